package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import storyviewer.StoriesStore;

/** An account's cache of what the server's sync handed over. */
public class MessagesController {

    private static final MessagesController[] instances = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    public String linkPrefix = "";
    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.UserFull> fullUsers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    private final ArrayList<Runnable> pendingReadTasks = new ArrayList<>();
    private TLRPC.TL_exportedContactToken contactToken;
    private StoriesStore storiesController;

    public static synchronized MessagesController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new MessagesController(account);
        }
        return instances[account];
    }

    public MessagesController(int account) {
        currentAccount = account;
    }

    /** Starts the account: the server hands over its users, chats and privacy rules. */
    public void start() {
        ConnectionsManager.getInstance(currentAccount).sync();
    }

    public void putUser(TLRPC.User user) {
        users.put(user.id, user);
    }

    public void putChat(TLRPC.Chat chat) {
        chats.put(chat.id, chat);
    }

    public void putUserFull(TLRPC.UserFull userFull) {
        fullUsers.put(userFull.id, userFull);
    }

    public void putChatFull(TLRPC.ChatFull chatFull) {
        fullChats.put(chatFull.id, chatFull);
    }

    public ArrayList<TLRPC.User> getUsersList() {
        ArrayList<TLRPC.User> list = new ArrayList<>(users.values());
        list.sort((a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    public ArrayList<TLRPC.Chat> getChatsList() {
        ArrayList<TLRPC.Chat> list = new ArrayList<>(chats.values());
        list.sort((a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    public TLRPC.User getUser(long id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(long id) {
        return chats.get(id);
    }

    public TLRPC.UserFull getUserFull(long id) {
        return fullUsers.get(id);
    }

    public TLRPC.ChatFull getChatFull(long id) {
        return fullChats.get(id);
    }

    public TLRPC.InputPeer getInputPeer(long dialogId) {
        TLRPC.InputPeer peer;
        if (dialogId >= 0) {
            peer = new TLRPC.TL_inputPeerUser();
            peer.user_id = dialogId;
            return peer;
        }
        TLRPC.Chat chat = getChat(-dialogId);
        if (chat != null && (chat.broadcast || chat.megagroup)) {
            peer = new TLRPC.TL_inputPeerChannel();
            peer.channel_id = -dialogId;
        } else {
            peer = new TLRPC.TL_inputPeerChat();
            peer.chat_id = -dialogId;
        }
        return peer;
    }

    /** Drops the account's read work that has not run yet. */
    public void dropPendingReadTasks() {
        synchronized (pendingReadTasks) {
            for (Runnable task : pendingReadTasks) {
                AndroidUtilities.cancelRunOnUIThread(task);
            }
            pendingReadTasks.clear();
        }
    }

    /** The contact token while it is still valid, else null. */
    public TLRPC.TL_exportedContactToken getCachedContactToken() {
        TLRPC.TL_exportedContactToken token = contactToken;
        return token != null && token.expires > ConnectionsManager.getInstance(currentAccount).getCurrentTime() ? token : null;
    }

    public void requestContactToken(Utilities.Callback<TLRPC.TL_exportedContactToken> callback) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_contacts_exportContactToken(), (response, error) -> {
            if (response instanceof TLRPC.TL_exportedContactToken) {
                contactToken = (TLRPC.TL_exportedContactToken) response;
            }
            callback.run(response instanceof TLRPC.TL_exportedContactToken ? contactToken : null);
        });
    }

    public synchronized StoriesStore getStoriesController() {
        if (storiesController == null) {
            storiesController = new StoriesStore(currentAccount);
        }
        return storiesController;
    }
}
