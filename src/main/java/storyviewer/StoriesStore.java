/*
 * Keeps one account's peer stories in two maps, stories for peers with unread items and hidden for
 * peers whose items are all read, and moves a peer between them whenever loadPeerStories gets
 * fresh data. setStoryPinned changes the pinned flag on the server and then on the local items,
 * posting storiesUpdated on success.
 */
package storyviewer;

import android.util.LongSparseArray;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.OpengramGhostReads;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_stories;

import java.util.ArrayList;

import albums.AlbumStore;
import app.callbacks.MultiActionListener;

/** An account's stories controller: the stories it holds. */
public class StoriesStore {

    public final int account;
    public final LongSparseArray<Integer> readIds = new LongSparseArray<>();
    public final AlbumStore albums = new AlbumStore();
    /**
     * Only loadPeerStories writes these two maps, and after a load a peer sits in at most one of
     * them.
     */
    private final LongSparseArray<TL_stories.PeerStories> stories = new LongSparseArray<>();
    private final LongSparseArray<TL_stories.PeerStories> hidden = new LongSparseArray<>();

    public StoriesStore(int account) {
        this.account = account;
    }

    public TL_stories.PeerStories getPeerStories(long dialogId) {
        return stories.get(dialogId);
    }

    public TL_stories.PeerStories getCachedPeerStories(long dialogId) {
        return hidden.get(dialogId);
    }

    public void loadPeerStories(long dialogId) {
        TL_stories.TL_stories_getPeerStories request = new TL_stories.TL_stories_getPeerStories();
        request.peer = MessagesController.getInstance(account).getInputPeer(dialogId);
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> {
            // Replies of any other type, including errors, change nothing.
            if (response instanceof TL_stories.PeerStories) {
                TL_stories.PeerStories peerStories = (TL_stories.PeerStories) response;
                // Uses the id of the last story in the reply, or 0 for an empty list. E.g. ids [3,
                // 5, 8] with max_read_id 5 give 8 > 5, so the peer goes into stories and leaves
                // hidden; an empty list gives 0, which is not above a max_read_id of 0, so it goes
                // to hidden.
                int last = peerStories.stories.isEmpty() ? 0 : peerStories.stories.get(peerStories.stories.size() - 1).id;
                (last > peerStories.max_read_id ? stories : hidden).put(dialogId, peerStories);
                (last > peerStories.max_read_id ? hidden : stories).remove(dialogId);
                refreshGhostStoryReads();
            }
        });
    }

    public void setStoryPinned(long dialogId, ArrayList<TL_stories.StoryItem> list, boolean pinned, Runnable done) {
        TL_stories.TL_stories_togglePinned request = new TL_stories.TL_stories_togglePinned();
        request.peer = MessagesController.getInstance(account).getInputPeer(dialogId);
        request.pinned = pinned;
        for (TL_stories.StoryItem item : list) {
            request.id.add(item.id);
        }
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> {
            // Local items change only on success, while done runs after errors too.
            if (error == null) {
                for (TL_stories.StoryItem item : list) {
                    item.pinned = pinned;
                }
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.storiesUpdated);
            }
            if (done != null) {
                done.run();
            }
        });
    }

    /** Applies Ghost Mode's stored story reads to the stories held here. */
    public void refreshGhostStoryReads() {
        // A one-element array handed into the listener so a change can be flagged back; it is read
        // right after overlayStories returns, so only a flag set by then posts storiesUpdated.
        boolean[] changed = new boolean[1];
        OpengramGhostReads.overlayStories(account, 0, new MultiActionListener(0, this, changed));
        if (changed[0]) {
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.storiesUpdated);
        }
    }
}
