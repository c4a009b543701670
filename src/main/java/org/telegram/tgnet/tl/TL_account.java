/*
 * Declares account holders: a password check and a password settings update, both carrying a
 * TL_inputCheckPasswordSRP, and a business chat link request with its answer list. None override
 * serialization.
 */
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

public class TL_account {
    public static class checkPassword extends TLObject {
        public TLRPC.TL_inputCheckPasswordSRP password;
    }

    public static class updatePasswordSettings extends TLObject {
        public TLRPC.TL_inputCheckPasswordSRP password;
        public byte[] new_password_hash;
    }

    public static class TL_businessChatLink extends TLObject {
        public String link;
        public String title;
    }

    public static class getBusinessChatLinks extends TLObject {
    }

    public static class businessChatLinks extends TLObject {
        public ArrayList<TL_businessChatLink> links = new ArrayList<>();
    }
}
