package app.qr;

import org.telegram.tgnet.TLRPC;

/** A theme tile was tapped in the header's grid: preview it and keep it as the pick. */
public class HeaderListener {
    private final ShareQrFragment fragment;

    public HeaderListener(ShareQrFragment fragment) {
        this.fragment = fragment;
    }

    public void onPick(TLRPC.ShareTheme theme) {
        // Both are null before the share view exists; taps then do nothing.
        if (fragment.linkPresenter != null && fragment.shareView != null) {
            fragment.linkPresenter.applyTheme(theme);
            fragment.shareView.setPick(theme);
        }
    }
}
