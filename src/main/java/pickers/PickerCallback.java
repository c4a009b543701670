package pickers;

import app.qr.ShareQrFragment;

/** "Apply theme" on the picker sheet (kind 1): keeps the pick and closes the sheet. */
public class PickerCallback implements Runnable {
    private final ShareQrFragment fragment;

    public PickerCallback(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing unless both views exist and at least one pick is made.
        if (fragment.shareView == null || fragment.linkPresenter == null || fragment.shareView.picks.isEmpty()) {
            return;
        }
        // The theme is kept before the pick is cleared.
        fragment.linkPresenter.keepTheme();
        fragment.shareView.setPick(null);
        // A target of 0 is the closed position that animateSheets moves the sheet to.
        fragment.shareView.themeSheetTarget = 0f;
        fragment.shareView.animateSheets();
    }
}
