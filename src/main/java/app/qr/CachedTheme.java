package app.qr;

import org.telegram.tgnet.TLRPC;

/** A share theme chosen on this device for a peer. */
public class CachedTheme {
    /**
     * Stored per peer by LinkPresenter.keepTheme.
     */
    public final TLRPC.ShareTheme theme;

    public CachedTheme(TLRPC.ShareTheme theme) {
        this.theme = theme;
    }
}
