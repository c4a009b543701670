/*
 * Decides which link the share view shows and keeps it valid. A permanent link shows info.link. A
 * temporary link shows the contact token's url; a timer re-runs refreshLink at expiry, a new token
 * is requested once it has run out, and setToken takes the reply. Privacy-rule notifications can
 * turn the own phone link temporary, then re-run update and refreshLink. applyTheme previews a
 * theme, keepTheme stores it per account and peer in a static cache, and destroy stops the timer
 * and later token replies.
 */
package app.qr;

import android.os.SystemClock;
import android.util.LongSparseArray;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

import tokens.TokenCallback;

/** Keeps the share view's link, contact-token timer and theme current. */
public class LinkPresenter implements NotificationCenter.NotificationCenterDelegate {
    /**
     * One lazily created cache per account index, so account must be below MAX_ACCOUNT_COUNT.
     */
    private static final LongSparseArray[] caches = new LongSparseArray[UserConfig.MAX_ACCOUNT_COUNT];
    private final int account;
    private final ShareView view;
    private final LinkInfo info;
    /**
     * Created once so removeCallbacks can match the same Runnable instance that postDelayed
     * received.
     */
    private final Runnable refresh = this::refreshLink;
    private boolean destroyed;
    public TLRPC.TL_exportedContactToken contactToken;
    /**
     * Elapsed-realtime of the pending token request, or 0 when none is pending. While it is
     * non-zero, refreshLink will not send a second request.
     */
    public long tokenRequestTime;
    public TLRPC.ShareTheme theme;

    public LinkPresenter(int account, ShareView view, LinkInfo info) {
        this.account = account;
        this.view = view;
        this.info = info;
    }

    /** CachedThemes chosen on this device, by peer id (chats negative). */
    public static synchronized LongSparseArray getCache(int account) {
        // Synchronized so two threads cannot create two caches for the same account.
        return caches[account] != null ? caches[account] : (caches[account] = new LongSparseArray<CachedTheme>());
    }

    public void applyTheme(TLRPC.ShareTheme theme) {
        this.theme = theme;
        ShareView.Palette palette = new ShareView.Palette();
        // Scans every cached backdrop. With no match, for example for the default theme, the
        // palette keeps its initial values.
        for (TLRPC.TL_shareBackdrop b : ShareThemeCache.list(account)) {
            if (theme instanceof TLRPC.TL_shareThemeBackdrop && b.id == ((TLRPC.TL_shareThemeBackdrop) theme).backdrop_id) {
                palette.backdrop = b;
                palette.backgroundColor = b.color1;
                // Keeps color2's RGB and sets the alpha to 0x55: 0xFF112233 becomes 0x55112233.
                palette.overlayColor = b.color2 & 0xFFFFFF | 0x55000000;
            }
        }
        view.setPalette(palette);
    }

    /** Keeps the previewed theme for this peer when the viewer may change it. */
    public void keepTheme() {
        if (info.themeEditable && theme != null) {
            // Replaces any earlier choice stored for the same peer.
            getCache(account).put(info.peerId, new CachedTheme(theme));
        }
    }

    public void update() {
        // A temporary link without a token shows a null link. The title is passed either way.
        view.setLink(info.temporary ? (contactToken != null ? contactToken.url : null) : info.link, info.title);
        if (info.temporary && contactToken != null) {
            // expires is in unix seconds, the unit refreshLink compares it in.
            view.setLinkExpires(contactToken.expires);
        }
    }

    /** The own phone link turns temporary once the privacy rules hide the number. */
    public void updatePrivacy() {
        // Only the own profile's phone link without a username qualifies, and only once, because
        // temporary is never set back to false here.
        if (info.ownProfile && !info.hasUsername && !info.temporary && !phoneShared(account)) {
            info.temporary = true;
            view.setTimerOnly(true);
            view.setTemporaryLink(true);
        }
    }

    /** Whether the number may be seen (rules 6) or else found (rules 7); the first deciding rule counts. */
    public static boolean phoneShared(int account) {
        ArrayList<TLRPC.PrivacyRule> see = ContactsController.getInstance(account).getPrivacyRules(6);
        ArrayList<TLRPC.PrivacyRule> find = ContactsController.getInstance(account).getPrivacyRules(7);
        // A missing see list counts as not shared. Otherwise the number is shared when the first
        // deciding see rule allows all or contacts. Failing that, it is shared when the find list
        // is missing or empty, or its first deciding rule allows all. Example: see [disallow all]
        // with find [] gives true; see [disallow all] with find [disallow all] gives false.
        int seen = see == null ? 2 : first(see);
        return see != null && (seen == 1 || seen == 3 || find == null || find.isEmpty() || first(find) == 1);
    }

    /** 1 allow all, 2 disallow all, 3 contacts, 0 none. */
    private static int first(ArrayList<TLRPC.PrivacyRule> rules) {
        for (TLRPC.PrivacyRule r : rules) {
            // Rules of other kinds are skipped, so [allow users, disallow all] yields 2, and a
            // list with no deciding rule yields 0.
            int kind = r instanceof TLRPC.TL_privacyValueAllowAll ? 1 : r instanceof TLRPC.TL_privacyValueDisallowAll ? 2
                    : r instanceof TLRPC.TL_privacyValueAllowContacts ? 3 : 0;
            if (kind != 0) {
                return kind;
            }
        }
        return 0;
    }

    /** A temporary link asks for a token when it has none or it expired, else waits for expiry. */
    public void refreshLink() {
        // Cancels any scheduled run first, so at most one timer is pending.
        view.removeCallbacks(refresh);
        if (!info.temporary || destroyed || tokenRequestTime != 0) {
            return;
        }
        // Seconds left, with a missing token counting as expired (0). With expires = 1000 and the
        // clock at 940 this gives 60, and the next run is posted after 60000 ms.
        long left = contactToken == null ? 0 : contactToken.expires - System.currentTimeMillis() / 1000;
        if (left > 0) {
            view.postDelayed(refresh, left * 1000);
        } else {
            // Set before the request, so any refreshLink call before setToken returns early.
            tokenRequestTime = SystemClock.elapsedRealtime();
            MessagesController.getInstance(account).requestContactToken(new TokenCallback(this, 20));
        }
    }

    public void setToken(TLRPC.TL_exportedContactToken token) {
        // Cleared even for a null token, so the next refreshLink can ask again. A null token keeps
        // the old one and schedules nothing.
        tokenRequestTime = 0;
        if (!destroyed && token != null) {
            contactToken = token;
            update();
            // Schedules the next run for the new token's expiry.
            refreshLink();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The notification id is not checked; any delivered notification triggers the same
        // recheck.
        updatePrivacy();
        update();
        refreshLink();
    }

    public void destroy() {
        // Set first, so setToken ignores later replies and refreshLink returns at once.
        destroyed = true;
        view.removeCallbacks(refresh);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.privacyRulesUpdated);
    }
}
