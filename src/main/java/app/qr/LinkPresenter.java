package app.qr;

import android.os.SystemClock;
import android.util.LongSparseArray;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

import tokens.TokenCallback;

/** Keeps the share view's link, contact-token timer and theme current. */
public class LinkPresenter implements NotificationCenter.NotificationCenterDelegate {
    private static final LongSparseArray[] caches = new LongSparseArray[UserConfig.MAX_ACCOUNT_COUNT];
    private final int account;
    private final ShareView view;
    private final LinkInfo info;
    private final Runnable refresh = this::refreshLink;
    private boolean destroyed;
    public TLRPC.TL_exportedContactToken contactToken;
    public long tokenRequestTime;
    public TLRPC.ShareTheme theme;

    public LinkPresenter(int account, ShareView view, LinkInfo info) {
        this.account = account;
        this.view = view;
        this.info = info;
    }

    /** Themes chosen on this device, by peer id (users positive, chats negative). */
    public static synchronized LongSparseArray getCache(int account) {
        if (caches[account] == null) {
            caches[account] = new LongSparseArray<CachedTheme>();
        }
        return caches[account];
    }

    public void applyTheme(TLRPC.ShareTheme theme) {
        this.theme = theme;
        ShareView.Palette palette = new ShareView.Palette();
        if (theme instanceof TLRPC.TL_shareThemeBackdrop) {
            for (TLRPC.TL_shareBackdrop b : ShareThemeCache.list(account)) {
                if (b.id == ((TLRPC.TL_shareThemeBackdrop) theme).backdrop_id) {
                    palette.backdrop = b;
                    palette.backgroundColor = b.color1;
                    palette.overlayColor = b.color2 & 0xFFFFFF | 0x55000000;
                }
            }
        }
        view.setPalette(palette);
    }

    /** Keeps the previewed theme for this peer when the viewer may change it. */
    public void keepTheme() {
        if (info.themeEditable && theme != null) {
            getCache(account).put(info.peerId, new CachedTheme(theme));
        }
    }

    public void update() {
        String link = info.temporary ? (contactToken != null ? contactToken.url : null) : info.link;
        view.setLink(link, info.title);
        if (info.temporary && contactToken != null) {
            view.setLinkExpires(contactToken.expires);
        }
    }

    /** The own phone link turns into a temporary one once the privacy rules hide the number. */
    public void updatePrivacy() {
        if (info.ownProfile && !info.hasUsername && !info.temporary && !phoneShared(account)) {
            info.temporary = true;
            view.setTimerOnly(true);
            view.setTemporaryLink(true);
        }
    }

    /** Whether the phone rules (6, then 7) let the number be seen or found. */
    public static boolean phoneShared(int account) {
        ArrayList<TLRPC.PrivacyRule> rules = ContactsController.getInstance(account).getPrivacyRules(6);
        if (rules == null) {
            return false;
        }
        for (TLRPC.PrivacyRule rule : rules) {
            if (rule instanceof TLRPC.TL_privacyValueAllowAll || rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                return true;
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                break;
            }
        }
        rules = ContactsController.getInstance(account).getPrivacyRules(7);
        if (rules == null || rules.isEmpty()) {
            return true;
        }
        for (TLRPC.PrivacyRule rule : rules) {
            if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                return true;
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll || rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                return false;
            }
        }
        return false;
    }

    /** A temporary link asks for a new token when it has none or it expired, else waits for expiry. */
    public void refreshLink() {
        view.removeCallbacks(refresh);
        if (!info.temporary || destroyed || tokenRequestTime != 0) {
            return;
        }
        int left = contactToken == null ? 0 : contactToken.expires - ConnectionsManager.getInstance(account).getCurrentTime();
        if (left > 0) {
            view.postDelayed(refresh, left * 1000L);
        } else {
            tokenRequestTime = SystemClock.elapsedRealtime();
            MessagesController.getInstance(account).requestContactToken(new TokenCallback(this, 20));
        }
    }

    public void setToken(TLRPC.TL_exportedContactToken token) {
        tokenRequestTime = 0;
        if (destroyed || token == null) {
            return;
        }
        contactToken = token;
        update();
        refreshLink();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        updatePrivacy();
        update();
        refreshLink();
    }

    public void destroy() {
        destroyed = true;
        view.removeCallbacks(refresh);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.privacyRulesUpdated);
    }
}
