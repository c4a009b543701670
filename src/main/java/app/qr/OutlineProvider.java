/*
 * Supplies view outlines for the QR screen. Kind 0 gives a round rect over the whole view with
 * 16dp corners. Any other kind gives a 20dp-rounded rect inset by the fragment's current insets.
 */
package app.qr;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import org.telegram.messenger.AndroidUtilities;

/** Kind 0: the header's rounded card; 1: the tabs' card inside its insets. */
public class OutlineProvider extends ViewOutlineProvider {
    private final ShareQrFragment fragment;
    private final int kind;

    public OutlineProvider(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (kind == 0) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), AndroidUtilities.dp(16));
        } else {
            // Both sides use insetLeft, so the shape is horizontally symmetric. The insets are
            // read on each query, and Android keeps an outline until invalidateOutline is called.
            outline.setRoundRect(fragment.insetLeft, fragment.insetTop, view.getWidth() - fragment.insetLeft,
                    view.getHeight() - fragment.insetBottom, AndroidUtilities.dp(20));
        }
    }
}
