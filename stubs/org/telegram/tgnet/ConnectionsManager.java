/*
 * Unlike the real class, which hands requests to the native network layer, this stub opens no
 * connection: sync copies the world's users, the chats the account's user belongs to or that are
 * broadcast, and that user's privacy rules into the client caches, and sendRequest builds each
 * answer in process through answer and StoryServer.answer.
 */
package org.telegram.tgnet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.OpengramReloadCrypto;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.tgnet.tl.TL_keyboard;
import org.telegram.tgnet.tl.TL_payments;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the native connection layer and the messenger's server together. The server's
 * world (users, chats and their participants, sessions, privacy rules, share themes and
 * backdrops, stories) is read from the JSON file named by the system property "tgnet.world"
 * (default stubs/world.json) and kept in memory; every request is answered from that state on the
 * UI thread through the caller's callback. An account is known to the server by its auth key.
 */
public class ConnectionsManager {

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static JSONObject world;
    private static Object worldProcess;
    private static int lastRequestId;

    public final int currentAccount;

    public static synchronized ConnectionsManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ConnectionsManager(account);
        }
        return instances[account];
    }

    public ConnectionsManager(int account) {
        currentAccount = account;
    }

    /** The server's state; read again for each new process (application context). */
    static synchronized JSONObject world() {
        if (world == null || worldProcess != ApplicationLoader.applicationContext) {
            try {
                File file = new File(System.getProperty("tgnet.world", "stubs/world.json"));
                world = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                FileLog.e(e);
                world = new JSONObject();
            }
            worldProcess = ApplicationLoader.applicationContext;
        }
        return world;
    }

    public int getCurrentTime() {
        // The real class returns server time corrected by the offset it measured to the server;
        // this stub reads the device clock, so contact-token expiry follows local time.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The user whose session holds this auth key, or 0 when the server knows no such key. */
    public static synchronized long userForAuthKey(byte[] authKey) {
        if (authKey == null || authKey.length != OpengramReloadCrypto.AUTH_KEY_LENGTH) {
            return 0;
        }
        long keyId = OpengramReloadCrypto.authKeyId(authKey);
        JSONArray sessions = world().optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            if (sessions.optJSONObject(i).optLong("auth_key_id") == keyId) {
                return sessions.optJSONObject(i).optLong("user_id");
            }
        }
        return 0;
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The user of this account's session, or 0 when it has none the server knows. */
    synchronized long selfId() {
        return userForAuthKey(UserConfig.getInstance(currentAccount).getAuthKey());
    }

    /** On an account's start: hands its users, chats and privacy rules to the client caches. */
    public void sync() {
        long self = selfId();
        if (self == 0) {
            return;
        }
        JSONObject state = world();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        synchronized (ConnectionsManager.class) {
            controller.linkPrefix = state.optString("link_prefix");
            JSONArray users = state.optJSONArray("users");
            JSONObject themes = state.optJSONObject("share_themes");
            for (int i = 0; users != null && i < users.length(); i++) {
                TLRPC.User user = user(users.optJSONObject(i));
                controller.putUser(user);
                if (themes != null && themes.has(String.valueOf(user.id))) {
                    TLRPC.UserFull full = new TLRPC.UserFull();
                    full.id = user.id;
                    full.share_theme = shareTheme(themes, user.id);
                    controller.putUserFull(full);
                }
            }
            JSONArray chats = state.optJSONArray("chats");
            for (int i = 0; chats != null && i < chats.length(); i++) {
                JSONObject item = chats.optJSONObject(i);
                JSONArray members = item.optJSONArray("participants");
                if (!contains(members, self) && !item.optBoolean("broadcast")) {
                    continue;
                }
                TLRPC.Chat chat = new TLRPC.Chat();
                chat.id = item.optLong("id");
                chat.title = item.optString("title");
                chat.username = item.optString("username", null);
                chat.broadcast = item.optBoolean("broadcast");
                chat.megagroup = item.optBoolean("megagroup");
                chat.creator = item.optLong("creator") == self;
                chat.participants_count = members == null ? 0 : members.length();
                controller.putChat(chat);
                TLRPC.ChatFull full = new TLRPC.ChatFull();
                full.id = chat.id;
                full.participants_count = chat.participants_count;
                full.share_theme = shareTheme(themes, -chat.id);
                full.participants = new TLRPC.ChatParticipants();
                full.participants.chat_id = chat.id;
                for (int j = 0; members != null && j < members.length(); j++) {
                    TLRPC.ChatParticipant participant = new TLRPC.ChatParticipant();
                    participant.user_id = members.optLong(j);
                    full.participants.participants.add(participant);
                }
                controller.putChatFull(full);
                org.telegram.messenger.MessagesStorage.getInstance(currentAccount).putChatParticipants(full.participants);
            }
        }
        JSONObject privacy = state.optJSONObject("privacy");
        JSONObject rules = privacy == null ? null : privacy.optJSONObject(String.valueOf(self));
        for (int key = 0; rules != null && key < 16; key++) {
            JSONArray list = rules.optJSONArray(String.valueOf(key));
            if (list != null) {
                ContactsController.getInstance(currentAccount).setPrivacyRules(key, privacyRules(list));
            }
        }
    }

    static boolean contains(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == id) {
                return true;
            }
        }
        return false;
    }

    static TLRPC.User user(JSONObject item) {
        TLRPC.User user = new TLRPC.User();
        user.id = item.optLong("id");
        user.first_name = item.optString("first_name");
        user.last_name = item.optString("last_name");
        user.username = item.optString("username", null);
        user.phone = item.optString("phone", null);
        return user;
    }

    /** A peer's share theme: "share_themes" maps a peer id (chats negative) to a backdrop id. */
    static TLRPC.ShareTheme shareTheme(JSONObject themes, long peer) {
        if (themes == null || !themes.has(String.valueOf(peer))) {
            return null;
        }
        TLRPC.TL_shareThemeBackdrop theme = new TLRPC.TL_shareThemeBackdrop();
        theme.backdrop_id = themes.optLong(String.valueOf(peer));
        return theme;
    }

    static ArrayList<TLRPC.PrivacyRule> privacyRules(JSONArray list) {
        ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            String rule = list.optString(i);
            rules.add("allow_all".equals(rule) ? new TLRPC.TL_privacyValueAllowAll()
                    : "allow_contacts".equals(rule) ? new TLRPC.TL_privacyValueAllowContacts()
                    : new TLRPC.TL_privacyValueDisallowAll());
        }
        return rules;
    }

    public int sendRequest(TLObject request, RequestDelegate onComplete) {
        int requestId;
        TLObject response;
        synchronized (ConnectionsManager.class) {
            requestId = ++lastRequestId;
            try {
                response = selfId() == 0 ? new TLRPC.TL_error(401, "AUTH_KEY_UNREGISTERED") : answer(request);
            } catch (Exception e) {
                FileLog.e(e);
                response = new TLRPC.TL_error(500, "INTERNAL");
            }
        }
        TLObject result = response;
        if (onComplete != null) {
            // The real connection layer calls the delegate on its network thread; this stub posts
            // it to the UI thread, so a caller sees the answer only once the main looper runs.
            AndroidUtilities.runOnUIThread(() -> onComplete.run(result instanceof TLRPC.TL_error ? null : result,
                    result instanceof TLRPC.TL_error ? (TLRPC.TL_error) result : null));
        }
        return requestId;
    }

    /** A typed send: the answer reaches the handler as for sendRequest. */
    public int sendRequestTyped(TLObject request, Object resultType, RequestDelegate onComplete) {
        return sendRequest(request, onComplete);
    }

    /** The server's answer to one request, from the world's state. */
    private TLObject answer(TLObject request) throws Exception {
        JSONObject state = world();
        TLObject stories = StoryServer.answer(state, request, selfId());
        if (stories != null) {
            return stories;
        }
        if (request instanceof TLRPC.TL_contacts_exportContactToken) {
            TLRPC.TL_exportedContactToken token = new TLRPC.TL_exportedContactToken();
            token.url = "https://" + state.optString("link_prefix") + "/contact/" + UUID.randomUUID().toString().replace("-", "");
            token.expires = getCurrentTime() + state.optInt("contact_token_ttl", 3600);
            return token;
        }
        if (request instanceof TL_account.checkPassword || request instanceof TL_account.updatePasswordSettings) {
            // A plain stand-in of the password check: the proof is the password's SHA-256.
            boolean update = request instanceof TL_account.updatePasswordSettings;
            TLRPC.TL_inputCheckPasswordSRP srp = update ? ((TL_account.updatePasswordSettings) request).password : ((TL_account.checkPassword) request).password;
            JSONObject passwords = state.optJSONObject("two_step");
            String self = String.valueOf(selfId());
            if (passwords == null || srp == null || !java.util.Arrays.equals(hex(passwords.optString(self)), srp.M1)) {
                return new TLRPC.TL_error(400, "PASSWORD_HASH_INVALID");
            }
            if (update) {
                passwords.put(self, String.format("%064x", new java.math.BigInteger(1, ((TL_account.updatePasswordSettings) request).new_password_hash)));
            }
            return new TLRPC.TL_boolTrue();
        }
        if (request instanceof TL_payments.getConnectedStarRefBots || request instanceof TL_account.getBusinessChatLinks) {
            boolean bots = request instanceof TL_payments.getConnectedStarRefBots;
            TL_payments.connectedStarRefBots botList = new TL_payments.connectedStarRefBots();
            TL_account.businessChatLinks links = new TL_account.businessChatLinks();
            JSONObject lists = state.optJSONObject(bots ? "star_ref_bots" : "business_chat_links");
            JSONArray list = lists == null ? null : lists.optJSONArray(String.valueOf(selfId()));
            for (int i = 0; list != null && i < list.length(); i++) {
                TL_payments.connectedBotStarRef bot = new TL_payments.connectedBotStarRef();
                TL_account.TL_businessChatLink link = new TL_account.TL_businessChatLink();
                bot.url = link.link = list.optJSONObject(i).optString("url");
                link.title = list.optJSONObject(i).optString("title");
                botList.connected_bots.add(bot);
                links.links.add(link);
            }
            return bots ? botList : links;
        }
        if (request instanceof TLRPC.TL_messages_getStickers) {
            TLRPC.TL_messages_stickers answer = new TLRPC.TL_messages_stickers();
            JSONArray ids = state.optJSONArray("stickers");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                TLRPC.Document document = new TLRPC.Document();
                document.id = ids.optLong(i);
                answer.stickers.add(document);
            }
            return answer;
        }
        if (request instanceof TL_keyboard.sendButton) {
            JSONArray users = state.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                if (users.optJSONObject(i).optLong("id") == ((TL_keyboard.sendButton) request).button.user_id) {
                    return user(users.optJSONObject(i));
                }
            }
            return new TLRPC.TL_error(400, "USER_ID_INVALID");
        }
        if (request instanceof TLRPC.TL_messages_getShareThemeBackdrops) {
            JSONObject set = state.optJSONObject("share_backdrops");
            long hash = set == null ? 0 : set.optLong("hash");
            if (hash != 0 && hash == ((TLRPC.TL_messages_getShareThemeBackdrops) request).hash) {
                return new TLRPC.TL_messages_shareThemeBackdropsNotModified();
            }
            TLRPC.TL_messages_shareThemeBackdrops answer = new TLRPC.TL_messages_shareThemeBackdrops();
            answer.hash = hash;
            JSONArray list = set == null ? null : set.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                TLRPC.TL_shareBackdrop backdrop = new TLRPC.TL_shareBackdrop();
                backdrop.id = list.getJSONObject(i).optLong("id");
                backdrop.title = list.getJSONObject(i).optString("title");
                backdrop.color1 = (int) Long.parseLong(list.getJSONObject(i).getString("color1"), 16);
                backdrop.color2 = (int) Long.parseLong(list.getJSONObject(i).getString("color2"), 16);
                answer.backdrops.add(backdrop);
            }
            return answer;
        }
        return new TLRPC.TL_error(400, "METHOD_NOT_SUPPORTED");
    }
}
