/*
 * Network reply handler for a stream RTMP URL request. It closes the progress dialog and then
 * shows a dialog titled with StreamRtmpUrl, holding either the URL and the key on two lines or the
 * error text.
 */
package requests;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.LoadingDialog;

import dialogs.DialogHelper;
import storyprivacy.PrivacyPage;
import storyprivacy.StoryPrivacySheet;

public class RtmpUrlCallback implements RequestDelegate {

    private final PrivacyPage page;
    private final LoadingDialog progress;

    public RtmpUrlCallback(PrivacyPage page, LoadingDialog progress, TL_phone.getGroupCallStreamRtmpUrl request, int kind) {
        this.page = page;
        this.progress = progress;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // The progress dialog is dismissed first on every reply, so it never stays up once an
        // answer arrives.
        progress.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(page.getContext(), 0, StoryPrivacySheet.resourcesForRtmpLoading(page.sheet));
        builder.dialog.title = LocaleController.getString(R.string.StreamRtmpUrl);
        if (response instanceof TL_phone.groupCallStreamRtmpUrl) {
            TL_phone.groupCallStreamRtmpUrl url = (TL_phone.groupCallStreamRtmpUrl) response;
            builder.dialog.message = url.url + "\n" + url.key;
        } else {
            // A reply that is not the URL type and carries no error shows an empty message.
            builder.dialog.message = error == null ? "" : error.text;
        }
        DialogHelper.addOkAndShow(R.string.OK, builder, null);
    }
}
