package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** An account's storage, with its own queue for storage work. */
public class MessagesStorage {

    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private DispatchQueue storageQueue;
    private final java.util.concurrent.ConcurrentHashMap<Long, TLRPC.ChatParticipants> participants = new java.util.concurrent.ConcurrentHashMap<>();

    public static synchronized MessagesStorage getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesStorage(account);
        }
        return instances[account];
    }

    public MessagesStorage(int account) {
        currentAccount = account;
    }

    /** A chat's members as stored. */
    public TLRPC.ChatParticipants getChatParticipants(long chatId) {
        return participants.get(chatId);
    }

    public void putChatParticipants(TLRPC.ChatParticipants chatParticipants) {
        participants.put(chatParticipants.chat_id, chatParticipants);
    }

    public synchronized DispatchQueue getStorageQueue() {
        if (storageQueue == null) {
            storageQueue = new DispatchQueue("storageQueue_" + currentAccount);
        }
        return storageQueue;
    }
}
