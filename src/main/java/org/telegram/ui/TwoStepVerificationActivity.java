package org.telegram.ui;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The two-step verification screen; makes the check object of a typed password. */
public class TwoStepVerificationActivity extends BaseFragment {

    /** The password's check object: its SHA-256, which the server compares. */
    public void getCheck(String password, PasswordCheckCallback callback) {
        TLRPC.TL_inputCheckPasswordSRP srp = new TLRPC.TL_inputCheckPasswordSRP();
        // For example, "abc" gives the 32-byte SHA-256 of its UTF-8 bytes.
        srp.M1 = hash(password);
        callback.onPasswordSrp(srp);
    }

    public static byte[] hash(String password) {
        try {
            // The password is encoded as UTF-8; a null password throws.
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing SHA-256 provider surfaces as IllegalStateException rather than a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
