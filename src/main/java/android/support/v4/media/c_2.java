/*
 * Dispatches an action code from the share view's controls to the QR fragment. The codes save the
 * image, share the current link, ask for the camera, show collectibles, or reposition the header.
 */
package android.support.v4.media;

import app.qr.ShareQrFragment;

/** ShareView's controls call the fragment through this (kind 25). */
public class c_2 {
    public static final int SAVE = 0, SHARE = 1, SCAN = 2, SHEET = 3, COLLECTIBLES = 4;
    private final ShareQrFragment fragment;

    public c_2(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
    }

    public void a(int action) {
        switch (action) {
            case SAVE: fragment.saveQrImage(); break;
            case SHARE: fragment.shareQrCode(fragment.shareView.getCurrentLink()); break;
            case SCAN: ShareQrFragment.requestCameraPermission(fragment); break;
            case COLLECTIBLES: ShareQrFragment.showCollectiblesSheet(fragment); break;
            // SHEET, and any unknown code, reposition the header from the theme sheet progress p.
            // At p = 0 the header sits a third of the view's height below the header top; at p = 1
            // it sits exactly at it. The last argument becomes true once p is above zero.
            default:
                float p = fragment.shareView.themeSheetProgress;
                fragment.updateHeader(fragment.shareView.getHeaderTop() + (1 - p) * fragment.shareView.getHeight() / 3f, p, p > 0);
        }
    }
}
