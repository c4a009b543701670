package org.telegram.messenger;

/** An account's storage, with its own queue for storage work. */
public class MessagesStorage {

    private static final MessagesStorage[] instances = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private DispatchQueue storageQueue;

    public static synchronized MessagesStorage getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesStorage(account);
        }
        return instances[account];
    }

    public MessagesStorage(int account) {
        currentAccount = account;
    }

    public synchronized DispatchQueue getStorageQueue() {
        if (storageQueue == null) {
            storageQueue = new DispatchQueue("storageQueue_" + currentAccount);
        }
        return storageQueue;
    }
}
