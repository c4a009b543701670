/*
 * Runs one follow-up on the QR fragment, chosen by kind. Any kind outside 0 to 2 does nothing, and
 * so does kind 0 once the share view is gone.
 */
package app.qr;

/** Kind 0: the reveal follow-up after opening; 1: picks changed; 2: header laid out. */
public class RevealTask implements Runnable {
    private final ShareQrFragment fragment;
    private final int kind;

    public RevealTask(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0 && fragment.shareView != null) {
            fragment.shareView.setRevealOpening(false);
        } else if (kind == 1) {
            fragment.updateGridPadding();
        } else if (kind == 2) {
            fragment.updateHeaderLayout();
        }
    }
}
