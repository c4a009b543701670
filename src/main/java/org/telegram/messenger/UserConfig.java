/*
 * Keeps one lazily created configuration object per account slot, each backed by its own private
 * SharedPreferences file. getInstance builds and loads a slot on first use and caches it. Setters
 * change only memory, so saveConfig must run for changes to last, while clearConfig resets memory
 * and empties the file together. All instance methods synchronize on the object, and getInstance
 * synchronizes on the class.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** One account slot's saved configuration. */
public class UserConfig {

    public static final int MAX_ACCOUNT_COUNT = 4;
    public static int selectedAccount;
    /**
     * Indexed by account, so getInstance with an index outside 0 to MAX_ACCOUNT_COUNT - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final UserConfig[] instances = new UserConfig[MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    private long clientUserId;
    private boolean activated;
    private boolean ghostMode;
    private byte[] authKey;

    public static synchronized UserConfig getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new UserConfig(account);
            // If the application context is not yet set, loadConfig returns early, and the cached
            // instance keeps its defaults until loadConfig runs again.
            instances[account].loadConfig();
        }
        return instances[account];
    }

    public UserConfig(int account) {
        currentAccount = account;
    }

    public static boolean isGhostMode(int account) {
        // The range check comes first, so an out-of-range slot such as -1 or 4 gives false instead
        // of an exception.
        return account >= 0 && account < MAX_ACCOUNT_COUNT && getInstance(account).ghostMode;
    }

    private SharedPreferences preferences() {
        Context context = ApplicationLoader.applicationContext;
        // Slot 2, for example, uses the file userconfig2; a null context makes loading and saving
        // do nothing.
        return context == null ? null : context.getSharedPreferences("userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    public synchronized void loadConfig() {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        clientUserId = preferences.getLong("clientUserId", 0);
        activated = preferences.getBoolean("activated", false);
        ghostMode = preferences.getBoolean("ghostMode", false);
        String key = preferences.getString("authKey", null);
        authKey = key == null ? null : Base64.decode(key, Base64.NO_WRAP);
    }

    public synchronized boolean saveConfig() {
        SharedPreferences preferences = preferences();
        // commit writes synchronously and returns false on failure, and a missing context also
        // gives false. A null authKey is put as null, which removes the entry, so a later load
        // yields null again.
        return preferences != null && preferences.edit()
                .putLong("clientUserId", clientUserId)
                .putBoolean("activated", activated)
                .putBoolean("ghostMode", ghostMode)
                .putString("authKey", authKey == null ? null : Base64.encodeToString(authKey, Base64.NO_WRAP))
                .commit();
    }

    /** Wipes the slot's saved key and config. */
    public synchronized boolean clearConfig() {
        clientUserId = 0;
        activated = false;
        ghostMode = false;
        authKey = null;
        SharedPreferences preferences = preferences();
        return preferences != null && preferences.edit().clear().commit();
    }

    public synchronized long getClientUserId() {
        return clientUserId;
    }

    public synchronized void setClientUserId(long userId) {
        clientUserId = userId;
    }

    public synchronized boolean isClientActivated() {
        return activated;
    }

    public synchronized void setActivated(boolean value) {
        activated = value;
    }

    public synchronized void setGhostMode(boolean value) {
        ghostMode = value;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public synchronized byte[] getAuthKey() {
        return authKey;
    }

    public synchronized void setAuthKey(byte[] key) {
        authKey = key;
    }
}
