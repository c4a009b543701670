package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

public class TL_keyboard {
    /**
     * A button kind that names a single user by id.
     */
    public static class TL_inlineButtonTypeUserProfile extends TLObject {
        public long user_id;
    }

    /** Answers a bot's inline button; the server answers with the user it names. */
    public static class sendButton extends TLObject {
        public String data;
        public TL_inlineButtonTypeUserProfile button;
    }
}
