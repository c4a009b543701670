/*
 * A frame for one dialog's stories: it starts with one story as current and as the only list
 * entry, takes account and dialogId from it, opens the privacy sheet for the current story, and
 * close marks it closed and hides it.
 */
package storyviewer;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.ThemeResources;

import java.util.ArrayList;

import app.callbacks.MultiActionListener;
import storyprivacy.StoryPrivacySheet;

public class StoryViewerPage extends FrameLayout {

    public final int account;
    public final long dialogId;
    public final StoryHolder current = new StoryHolder();
    public final ArrayList<TL_stories.StoryItem> storyList = new ArrayList<>();
    public boolean closed;

    public StoryViewerPage(Context context, int account, TL_stories.StoryItem story) {
        super(context);
        this.account = account;
        // dialogId is fixed at construction from the first story.
        dialogId = story.dialogId;
        current.story = story;
        storyList.add(story);
    }

    public StoryPrivacySheet editPrivacy(ThemeResources resources) {
        StoryPrivacySheet sheet = new StoryPrivacySheet(getContext(), account, resources);
        sheet.open(current.story, new MultiActionListener(7, this, current.story));
        return sheet;
    }

    public static void close(StoryViewerPage page) {
        page.closed = true;
        page.setVisibility(GONE);
    }
}
