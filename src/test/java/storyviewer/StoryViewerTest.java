/*
 * Signs slot 0 in as user 1001 and opens stories of the example world through StoriesStore and
 * StoryViewerPage, then checks that settings saved through StoryPrivacySheet reach the server,
 * what the close confirmation does for a live and a plain story, and how remembered ghost reads
 * merge into loaded stories.
 */
package storyviewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.OpengramGhostReads;
import org.telegram.messenger.TestAccounts;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;

import storyprivacy.StoryPrivacySheet;

import static org.junit.Assert.*;
import static org.telegram.messenger.TestAccounts.tap;

@RunWith(RobolectricTestRunner.class)
public class StoryViewerTest {

    private StoriesStore store;

    @Before
    public void login() throws Exception {
        TestAccounts.login(0, 1001L);
        store = MessagesController.getInstance(0).getStoriesController();
    }

    private StoryViewerPage page(long peer, int index) {
        store.loadPeerStories(peer);
        TestAccounts.idle();
        // Whichever of the two stores has the peer's stories is used; if neither has them, reading
        // stories.stories throws a NullPointerException.
        TL_stories.PeerStories stories = store.getPeerStories(peer) != null ? store.getPeerStories(peer) : store.getCachedPeerStories(peer);
        return new StoryViewerPage(RuntimeEnvironment.getApplication(), 0, stories.stories.get(index));
    }

    @Test
    public void editingWhoSeesAPostedStoryChangesItOnTheServer() {
        StoryViewerPage page = page(1001L, 0);
        StoryPrivacySheet sheet = page.editPrivacy(null);
        tap(sheet.page, "My contacts");
        int[] updates = new int[1];
        // The observer is added after the sheet opened, so only the save is counted.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> updates[0]++, NotificationCenter.storiesUpdated);
        tap(sheet.button, "Save");
        assertTrue(page.current.story.privacy.get(0) instanceof TLRPC.TL_privacyValueAllowContacts);
        assertEquals(1, updates[0]);
        // A fresh load reads the story back, showing the change was stored and not only applied to
        // the open page.
        assertTrue(page(1001L, 0).current.story.privacy.get(0) instanceof TLRPC.TL_privacyValueAllowContacts);
    }

    @Test
    public void keepInProfileAndLiveStreamSettingsGoToTheServer() {
        StoryPageHost host = new StoryPageHost(page(1001L, 1));
        StoryPrivacySheet sheet = host.openSettings();
        tap(sheet.page, "Keep on profile");
        tap(sheet.button, "Save");
        assertTrue(host.page.current.story.pinned);
        // One save both pins the story and enables messages in its live call; saving again with
        // Allow messages tapped disables them.
        assertTrue(host.groupCall.messages_enabled);
        assertTrue(page(1001L, 1).current.story.pinned);
        tap((sheet = host.openSettings()).page, "Allow messages");
        tap(sheet.button, "Save");
        assertFalse(host.groupCall.messages_enabled);
    }

    @Test
    public void theConfirmButtonEndsTheLiveStreamOrClosesThePage() {
        StoryPageHost live = new StoryPageHost(page(1001L, 1));
        tap(live.confirmClose().getWindow().getDecorView(), "OK");
        // For the live story OK leaves and ends the call but keeps the page open; for a plain
        // story of user 1002 it closes the page.
        assertTrue(live.params.liveCall.left);
        assertTrue(live.params.liveCall.ended);
        assertFalse(live.page.closed);
        StoryPageHost plain = new StoryPageHost(page(1002L, 0));
        tap(plain.confirmClose().getWindow().getDecorView(), "OK");
        assertTrue(plain.page.closed);
    }

    @Test
    public void ghostReadsRaiseLoadedStoriesAndNeverLowerThem() {
        UserConfig.getInstance(0).setGhostMode(true);
        OpengramGhostReads.rememberStory(0, 0, 1002L, 3);
        OpengramGhostReads.rememberStory(0, 0, 1003L, 2);
        int[] updates = new int[1];
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> updates[0]++, NotificationCenter.storiesUpdated);
        store.loadPeerStories(1003L);
        store.loadPeerStories(1002L);
        TestAccounts.idle();
        // Peer 1002 ends at the remembered 3, while for 1003 the loaded 4 stays above the
        // remembered 2; readIds keeps the remembered value for both.
        assertEquals(3, store.getPeerStories(1002L).max_read_id);
        assertEquals(3, (int) store.readIds.get(1002L));
        assertEquals(4, store.getCachedPeerStories(1003L).max_read_id);
        assertEquals(2, (int) store.readIds.get(1003L));
        assertTrue(updates[0] > 0);
    }
}
