/*
 * Shows a one-button alert about the story privacy limit: the constructor fills its title and
 * message, and show adds an OK button and displays it through DialogHelper with the stored
 * callback.
 */
package storyprivacy;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.ThemeResources;

import dialogs.DialogHelper;

public class PrivacyLimitSheet {

    private final AlertDialog.Builder builder;
    private final PageCallback callback;

    public PrivacyLimitSheet(Context context, int account, Object limitInfo, TLRPC.InputPeer peer, PageCallback callback, ThemeResources resources) {
        builder = new AlertDialog.Builder(context, 0, resources);
        builder.dialog.title = LocaleController.getString(R.string.StoryPrivacyLimit);
        // limitInfo is shown through its string form, so a null value becomes the text "null"
        // rather than failing.
        builder.dialog.message = String.valueOf(limitInfo);
        this.callback = callback;
    }

    public void show() {
        DialogHelper.addOkAndShow(R.string.OK, builder, callback);
    }
}
