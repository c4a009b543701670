package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    public static String getPublicUsername(TLRPC.Chat chat) {
        return chat == null || TextUtils.isEmpty(chat.username) ? null : chat.username;
    }

    public static boolean canChangeChatInfo(TLRPC.Chat chat) {
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.change_info);
    }
}
