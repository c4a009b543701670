/*
 * Helper around one StoryViewerPage: when the page's current story is a live stream it creates the
 * LiveStreamCall kept in params, openSettings opens a privacy sheet for that story, and
 * confirmClose shows a Cancel/OK dialog whose title says end live or close viewer depending on
 * that call.
 */
package storyviewer;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.LoadingDialog;

import app.callbacks.MultiActionListener;
import storyprivacy.StoryPrivacySheet;

public class StoryPageHost {

    public final StoryViewerPage page;
    public final StoryViewerParams params = new StoryViewerParams();
    public TL_phone.groupCall groupCall;

    public StoryPageHost(StoryViewerPage page) {
        this.page = page;
        // Checked once here; a later change of page.current neither creates nor clears the call.
        if (page.current.story.media instanceof TLRPC.TL_messageMediaVideoStream) {
            params.liveCall = new LiveStreamCall(page.account, ((TLRPC.TL_messageMediaVideoStream) page.current.story.media).call);
        }
    }

    public StoryPrivacySheet openSettings() {
        StoryPrivacySheet sheet = new StoryPrivacySheet(page.getContext(), page.account, null);
        sheet.open(page.current.story, new MultiActionListener(0, this, sheet));
        return sheet;
    }

    public LoadingDialog confirmClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(page.getContext(), 0, null);
        builder.dialog.title = LocaleController.getString(params.liveCall != null ? R.string.StoryEndLive : R.string.StoryCloseViewer);
        return builder.h(LocaleController.getString(R.string.Cancel), null).k(LocaleController.getString(R.string.OK), new MultiActionListener(9, this, params)).o();
    }
}
