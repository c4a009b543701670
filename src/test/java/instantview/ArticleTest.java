/*
 * Robolectric tests for article-view pieces built on a plain activity: popup menu placement,
 * text-selection highlight spans, writing an edited table cell back to its data, and an inline
 * button that sends a picked profile. JUnit creates a new test instance, and so a new activity,
 * for every test method.
 */
package instantview;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.TestAccounts;
import org.telegram.tgnet.tl.TL_iv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void popupMenuIsStoredOnThePage() {
        ArticlePage page = new ArticlePage(context);
        PopupContent content = new PopupContent(context);
        // The key function returns 0 for every key; the menu must be attached to the page, with
        // the content inside the menu.
        new PopupHolder(page).open(content, key -> 0);
        assertSame(page, page.menu.getParent());
        assertSame(page.menu, content.getParent());
    }

    int highlights(ArticleCell cell) {
        // The range 0..99 covers all of these short texts; text that is not Spanned counts as zero
        // highlights.
        return cell.getText() instanceof Spanned ? ((Spanned) cell.getText()).getSpans(0, 99, BackgroundColorSpan.class).length : 0;
    }

    @Test
    public void endingSelectionClearsHighlight() {
        ArticleCell cell = new ArticleCell(context);
        cell.setText("Hello world");
        TextSelection selection = new TextSelection();
        ArticleCell moved = new ArticleCell(context);
        moved.setText("Hello again");
        selection.select(cell, 0, 5);
        assertEquals(1, highlights(cell));
        selection.select(moved, 0, 5);
        // Selecting in another cell removes the first cell's highlight, so only one highlight
        // exists at a time.
        assertEquals(0, highlights(cell));
        selection.end();
        assertEquals(-1, selection.start);
        // Ending the selection resets start to -1 and removes the highlight from the current cell.
        assertEquals(0, highlights(moved));
    }

    @Test
    public void editedTableCellIsWritten() {
        ArticleViewer viewer = new ArticleViewer(new View(context));
        ArticleBlockView block = new ArticleBlockView(context);
        TL_iv.pageTableCell data = new TL_iv.pageTableCell();
        TableCell cell = block.addCell(data);
        block.bind(new ArticleHost(viewer), new ArrayAdapter<>(context, 0));
        cell.textView.setText("42");
        cell.textView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done action copies the cell text into its data object and asks the viewer for
        // exactly one layout.
        assertEquals("42", data.text);
        assertEquals(1, viewer.layouts);
    }

    @Test
    public void inlineButtonSendsPickedProfile() throws Exception {
        TestAccounts.login(0, 1001L);
        InlineButtonHandler handler = new InlineButtonHandler(0, 2001L);
        handler.onButton(context, "profile");
        // clickOnItem(1) picks the second list entry; after idling, the handler should have sent
        // that user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestAccounts.idle();
        assertEquals("Bob", handler.sent.first_name);
    }
}
