/*
 * submit passes the password to the activity's getCheck; checkPassword sends the resulting check
 * to the server and records the outcome in passed, which is null until a reply arrives, then true
 * on success and false on any error.
 */
package twostep;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.TwoStepVerificationActivity;

import app.callbacks.MultiActionListener;

/** The step that asks for the current two-step password. */
public class PasswordStep {
    public final TwoStepVerificationActivity activity;
    public Boolean passed;

    public PasswordStep(TwoStepVerificationActivity activity) {
        this.activity = activity;
    }

    public void submit(String password) {
        activity.getCheck(password, new MultiActionListener(3, this, activity));
    }

    public void checkPassword(boolean retry, long delay, TLRPC.TL_inputCheckPasswordSRP srp, TwoStepVerificationActivity activity) {
        TL_account.checkPassword request = new TL_account.checkPassword();
        request.password = srp;
        // Uses the account of the activity passed in, not the field.
        ConnectionsManager.getInstance(activity.currentAccount).sendRequest(request, (response, error) -> passed = error == null);
    }
}
