/*
 * Reply handler for a story edit: when the reply is a story item, it copies that item's privacy
 * onto the local item, redraws the page and runs done.
 */
package storyedit;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;

import storyprivacy.DoneCallback;
import storyprivacy.PrivacySelection;
import storyviewer.StoryViewerPage;

public class EditStoryCallback implements RequestDelegate {

    private final StoryViewerPage page;
    private final DoneCallback done;
    private final TL_stories.StoryItem item;

    public EditStoryCallback(StoryViewerPage page, DoneCallback done, TL_stories.StoryItem item, PrivacySelection selection, int kind) {
        this.page = page;
        this.done = done;
        this.item = item;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // Errors and other replies change nothing, and done is not called.
        if (response instanceof TL_stories.StoryItem) {
            item.privacy = ((TL_stories.StoryItem) response).privacy;
            page.invalidate();
            done.run();
        }
    }
}
