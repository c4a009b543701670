package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class DialogObject {

    /** Users are positive dialog ids, chats and channels negative. */
    public static long getPeerDialogId(TLRPC.InputPeer peer) {
        if (peer == null) {
            return 0;
        }
        if (peer.user_id != 0) {
            return peer.user_id;
        }
        return -(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
    }
}
