/*
 * Signs slot 0 in as user 1001, opens StoryPrivacySheet and drives it by tapping whatever visible
 * view shows a given text. pick returns the pager to its first page, taps an option and checks
 * both the resulting type and the page it leads to; the tests then read the sheet's public fields
 * and the latest dialog's text.
 */
package storyprivacy;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.TestAccounts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.LoadingDialog;
import org.telegram.ui.Components.Notice;
import org.telegram.ui.Components.OptionsMenu;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.telegram.messenger.TestAccounts.tap;

@RunWith(RobolectricTestRunner.class)
public class PrivacySheetTest {

    private StoryPrivacySheet sheet;

    @Before
    public void open() throws Exception {
        TestAccounts.login(0, 1001L);
        sheet = new StoryPrivacySheet(RuntimeEnvironment.getApplication(), 0, null);
    }

    private void pick(String option, int type, int page) {
        // Starting from page 0 makes the page check below show only where this tap led.
        sheet.pager.scrollToPage(0);
        tap(sheet.page, option);
        assertEquals(type, sheet.selectedType);
        assertEquals(option, page, sheet.pager.current);
    }

    @Test
    public void optionTypesSelectAndOpenThePickerByTheirRules() {
        // With the close friends list empty, choosing it opens the picker on page 1 in type 1.
        pick("Close friends", 1, 1);
        assertEquals(1, sheet.picker.type);
        sheet.closeFriends.add(1002L);
        pick("My contacts", 2, 0);
        // Once the list has someone, a first tap only selects and stays on page 0, and a tap on
        // the already selected row opens the picker; My contacts and Everyone follow the same
        // rule.
        pick("Close friends", 1, 0);
        pick("Close friends", 1, 1);
        pick("My contacts", 2, 0);
        pick("My contacts", 2, 1);
        pick("Everyone", 4, 0);
        pick("Everyone", 4, 1);
        // With nobody picked this opens the picker at once, while after a pick it only selects.
        pick("Selected people", 3, 1);
        assertEquals(3, sheet.picker.type);
        sheet.pickedUsers.add(1003L);
        pick("Everyone", 4, 0);
        pick("Selected people", 3, 0);
        pick("Just me", 5, 0);
        assertTrue(sheet.pickedUsers.isEmpty());
        sheet.limited = true;
        sheet.limitInfo = "Only public stories for now";
        // While limited, My contacts keeps type 5 and shows limitInfo in a dialog instead.
        pick("My contacts", 5, 0);
        assertEquals("Only public stories for now", ((LoadingDialog) ShadowDialog.getLatestDialog()).message);
    }

    @Test
    public void chatsSelectTheirMembersAndAUserTapDissolvesThem() {
        sheet.scrollToType = 3;
        sheet.pager.scrollToPage(1);
        tap(sheet.picker, "Weekend hikes");
        // Of the chat's three cached members, only 1002 and 1003 are stored under its id.
        assertEquals(Arrays.asList(1002L, 1003L), sheet.pickedChats.get(2001L));
        // Tapping a member of a picked chat turns the chat into single picks of its stored
        // members; a second tap on that user drops only that user.
        tap(sheet.picker, "Bob Stone");
        assertTrue(sheet.pickedChats.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(1002L, 1003L)), new HashSet<>(sheet.pickedUsers));
        tap(sheet.picker, "Bob Stone");
        assertEquals(Arrays.asList(1003L), sheet.pickedUsers);
        // members unknown to the cache come from storage, behind the loading dialog
        TLRPC.ChatFull partial = new TLRPC.ChatFull();
        partial.id = 2001L;
        partial.participants_count = 3;
        // Replaces the cached ChatFull with one holding a count but no participant list; sync also
        // wrote the participants to MessagesStorage.
        MessagesController.getInstance(0).putChatFull(partial);
        sheet.picker.searchField.input.setText("hikes");
        tap(sheet.picker, "Weekend hikes");
        assertEquals(0L, sheet.picker.loadingChatId);
        assertNull(sheet.picker.query);
        assertEquals("", sheet.picker.searchField.input.getText().toString());
        assertEquals(Arrays.asList(1002L, 1003L), sheet.pickedChats.get(2001L));
    }

    @Test
    public void aChatOverTwoHundredMembersIsRefused() {
        TLRPC.Chat big = new TLRPC.Chat();
        big.id = 2009L;
        big.title = "Big club";
        // A count of 201 is refused with a dialog titled Group too large, and nothing is picked.
        big.participants_count = 201;
        MessagesController.getInstance(0).putChat(big);
        sheet.scrollToType = 3;
        sheet.pager.scrollToPage(1);
        tap(sheet.picker, "Big club");
        assertTrue(sheet.pickedChats.isEmpty());
        assertEquals("Group too large", ((LoadingDialog) ShadowDialog.getLatestDialog()).title);
    }

    @Test
    public void switchesAndActionRows() {
        sheet.live = true;
        sheet.showHint = true;
        // live and showHint are set before updateItems(false) rebuilds the rows, so the RTMP and
        // Hide hint rows tapped below are present.
        sheet.page.updateItems(false);
        tap(sheet.page, "Allow screenshots");
        assertFalse(sheet.allowScreenshots);
        tap(sheet.page, "Keep on profile");
        assertTrue(sheet.keepInProfile);
        Notice notice = (Notice) sheet.container.getChildAt(sheet.container.getChildCount() - 1);
        assertEquals("The story stays on your profile.", notice.getText().toString());
        tap(sheet.page, "Albums");
        tap(sheet.page, "New album");
        assertEquals(1, sheet.selectedAlbums.size());
        tap(sheet.page, "Albums");
        // The albums menu is read as the page's last child; tapping the album there again
        // deselects it.
        OptionsMenu menu = (OptionsMenu) sheet.page.getChildAt(sheet.page.getChildCount() - 1);
        tap(menu, "New album 1");
        assertTrue(sheet.selectedAlbums.isEmpty());
        tap(sheet.page, "Stream with RTMP");
        assertEquals("rtmps://live.msgr.example:443/s/\n1001:k7Qw2", ((LoadingDialog) ShadowDialog.getLatestDialog()).message);
        tap(sheet.page, "Hide hint");
        assertEquals(View.GONE, sheet.hint.getVisibility());
    }
}
