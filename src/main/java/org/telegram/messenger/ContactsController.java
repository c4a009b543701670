package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** An account's contacts-side cache: the privacy rules by key. */
public class ContactsController {

    private static final ContactsController[] instances = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private final ConcurrentHashMap<Integer, ArrayList<TLRPC.PrivacyRule>> privacyRules = new ConcurrentHashMap<>();

    public static synchronized ContactsController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ContactsController(account);
        }
        return instances[account];
    }

    public ContactsController(int account) {
        currentAccount = account;
    }

    public ArrayList<TLRPC.PrivacyRule> getPrivacyRules(int type) {
        return privacyRules.get(type);
    }

    public void setPrivacyRules(int type, ArrayList<TLRPC.PrivacyRule> rules) {
        privacyRules.put(type, rules);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.privacyRulesUpdated);
    }
}
