/*
 * Keeps, per account slot, the share backdrops received from the server, flags for a running or
 * finished load, and tasks queued until the load ends; list reads one account's backdrops.
 */
package app.qr;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** An account's share backdrops from the server, and the tasks waiting for them. */
public class ShareThemeCache {
    public static final ShareThemeCache[] instances = new ShareThemeCache[UserConfig.MAX_ACCOUNT_COUNT];
    public final int account;
    public TLRPC.TL_messages_shareThemeBackdrops backdrops;
    public boolean loaded, loading;
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public ShareThemeCache(int account) {
        this.account = account;
    }

    public static ArrayList<TLRPC.TL_shareBackdrop> list(int account) {
        ShareThemeCache c = instances[account];
        // An empty slot or a cache without an answer yields a fresh empty list, never null;
        // otherwise the server's own list object is returned.
        return c == null || c.backdrops == null ? new ArrayList<>() : c.backdrops.backdrops;
    }
}
