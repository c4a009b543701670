/*
 * Receives the password check object built for a typed password.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public interface PasswordCheckCallback {
    void onPasswordSrp(TLRPC.TL_inputCheckPasswordSRP srp);
}
