/*
 * Handles scanner output for a fragment. onResult opens http, https or tg links, in any letter
 * case, with ACTION_VIEW and logs a failed start. onClosed releases and removes the scan view and
 * shows the scan control again.
 */
package scanner;

import android.content.Intent;
import android.net.Uri;

import org.telegram.messenger.FileLog;

import app.qr.ShareQrFragment;

/** Acts on the scanner (kind 4): a decoded link opens with ACTION_VIEW; closing removes it. */
public class QrResultHandler {
    private final ShareQrFragment fragment;

    public QrResultHandler(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
    }

    public void onResult(String text) {
        if (fragment.getParentActivity() != null && text != null && text.matches("(?i)(https?|tg)://.+")) {
            try {
                fragment.getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    public void onClosed() {
        if (fragment.scanView != null) {
            fragment.scanView.release();
            if (fragment.container != null) {
                fragment.container.removeView(fragment.scanView);
            }
            // Nulling the field makes a second onClosed skip the release and removal.
            fragment.scanView = null;
        }
        if (fragment.shareView != null) {
            fragment.shareView.setScanHidden(false);
        }
    }
}
