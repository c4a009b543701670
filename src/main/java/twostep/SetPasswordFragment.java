/*
 * askSave shows a two-button dialog; on save, onOptionChosen has the activity check the current
 * password, and onPasswordChecked sends the new password's hash with that check, setting saved to
 * true on success and false on error. Choosing discard, or save with no newPassword, clears
 * newPassword instead.
 */
package twostep;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.DialogButtonListener;
import org.telegram.ui.ActionBar.LoadingDialog;
import org.telegram.ui.TwoStepVerificationActivity;

import app.callbacks.MultiActionListener;
import requests.OptionItem;

/** Sets a new two-step password once the current one checks. */
public class SetPasswordFragment extends BaseFragment {
    final TwoStepVerificationActivity activity;
    final String currentPassword;
    public String newPassword;
    public boolean saved;

    public SetPasswordFragment(TwoStepVerificationActivity activity, String currentPassword) {
        this.activity = activity;
        this.currentPassword = currentPassword;
    }

    /** Asks whether to save the new password. */
    public LoadingDialog askSave(Context context) {
        // Id 0 means save and 1 discard; onOptionChosen reads these ids, not the button labels.
        OptionItem[] options = {new OptionItem(0, LocaleController.getString(R.string.PasswordSave)), new OptionItem(1, LocaleController.getString(R.string.PasswordDiscard))};
        DialogButtonListener listener = new MultiActionListener(4, this, options);
        return new AlertDialog.Builder(context).k(options[0].text, listener).h(options[1].text, listener).o();
    }

    public static void onOptionChosen(SetPasswordFragment fragment, OptionItem[] options, LoadingDialog dialog, int which) {
        // The positive button maps to options[0] and any other button to options[1]; e.g. positive
        // gives id 0 and starts the check when newPassword is set, while negative gives id 1 and
        // clears it.
        if (options[which == LoadingDialog.BUTTON_POSITIVE ? 0 : 1].id == 0 && fragment.newPassword != null) {
            fragment.activity.getCheck(fragment.currentPassword, new MultiActionListener(0, fragment, fragment.activity));
        } else {
            fragment.newPassword = null;
        }
    }

    public void onPasswordChecked(TLRPC.TL_inputCheckPasswordSRP srp, TwoStepVerificationActivity activity) {
        TL_account.updatePasswordSettings request = new TL_account.updatePasswordSettings();
        request.password = srp;
        // newPassword must be set here; onOptionChosen only starts the check when it is.
        request.new_password_hash = TwoStepVerificationActivity.hash(newPassword);
        ConnectionsManager.getInstance(activity.currentAccount).sendRequest(request, (response, error) -> saved = error == null);
    }
}
