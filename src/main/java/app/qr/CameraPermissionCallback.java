package app.qr;

import org.telegram.ui.ActionBar.BaseFragment;

/** Runs once the camera permission is held: opens the scanner. */
public class CameraPermissionCallback implements Runnable {
    private final BaseFragment fragment;

    public CameraPermissionCallback(int account, BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only a ShareQrFragment can show the scanner; other fragments do nothing.
        if (fragment instanceof ShareQrFragment) {
            ((ShareQrFragment) fragment).showScanner();
        }
    }
}
