/*
 * Robolectric tests for business-profile pages and a few related screens: the location page's
 * address autofill, sticker picking, copying a chat link, and saving a two-step password. setUp
 * logs slot 0 in as user 1001 and builds a PageFragment for the activity without presenting it;
 * each page is constructed against that fragment, and picks or dialog taps are followed by idle so
 * that posted results land before asserts.
 */
package business;

import android.content.ClipboardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.TestAccounts;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LocationPicker.Place;
import org.telegram.ui.TwoStepVerificationActivity;

import twostep.PasswordStep;
import twostep.SetPasswordFragment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    LaunchActivity activity;
    PageFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestAccounts.login(0, 1001L);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        fragment = new PageFragment(activity);
    }

    @Test
    public void placesFillAddressUntilTyped() {
        LocationPage page = new LocationPage(activity, fragment);
        activity.presentFragment(fragment);
        // Picking a place returns to the page's fragment, fills the address while the user has not
        // typed one, marks the page done and enables the action button.
        page.openPicker().pick(new Place("1 Main St", 51.5, 0));
        assertSame(fragment, activity.getLastFragment());
        assertEquals("1 Main St", page.addressField.getText().toString());
        assertTrue(page.addressAutofilled && page.done && fragment.actionButton.isEnabled());
        page.openPicker().pick(new Place(null, 1, 2));
        // A place with no name falls back to its coordinates, formatted as "lat, lon" from the
        // doubles.
        assertEquals("1.0, 2.0", page.preview.getText().toString());
        page.addressField.setText("My shop");
        page.openPicker().pick(new Place("3 Far Rd", 52, 0));
        // Once the user has typed an address, later picks leave it and the preview unchanged.
        assertEquals("My shop", page.preview.getText().toString());
    }

    @Test
    public void pickedStickerShows() {
        StickerPickerPage page = new StickerPickerPage(activity, fragment);
        page.load();
        TestAccounts.idle();
        // The second grid cell is sticker 502; picking it updates the preview and the row label,
        // and enables the action button.
        page.grid.getChildAt(1).performClick();
        assertEquals(502L, page.preview.sticker.id);
        assertEquals("Sticker #502", page.row.getText().toString());
        assertTrue(fragment.actionButton.isEnabled());
    }

    @Test
    public void chosenChatLinkIsCopied() {
        ChatLinksFragment links = new ChatLinksFragment();
        activity.presentFragment(links);
        TestAccounts.idle();
        TestAccounts.tap(links.getFragmentView(), "Hello link");
        TestAccounts.tapDialog("Copy link");
        assertEquals("https://msgr.example/m/ada-hello", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * Submits the password to a new verification step each time, idles so the asynchronous check
     * finishes, and returns whether it passed.
     */
    boolean check(String password) {
        PasswordStep step = new PasswordStep(new TwoStepVerificationActivity());
        step.submit(password);
        TestAccounts.idle();
        return step.passed;
    }

    @Test
    public void newPasswordSavedAfterCheck() {
        assertFalse(check("wrong"));
        SetPasswordFragment password = new SetPasswordFragment(new TwoStepVerificationActivity(), "hunter2");
        password.newPassword = "s3cret";
        password.askSave(activity);
        TestAccounts.tapDialog("Save password");
        TestAccounts.idle();
        // Saving through the dialog makes the new password the one the check accepts.
        assertTrue(password.saved && check("s3cret"));
        password.askSave(activity);
        TestAccounts.tapDialog("Discard");
        // Discard clears the pending new password.
        assertNull(password.newPassword);
        password.askSave(activity);
        TestAccounts.tapDialog("Save password");
        // Saving again with no pending password leaves the stored one as it was.
        assertTrue(check("s3cret"));
    }
}
