/*
 * Has two roles on the QR screen. As a dialog button handler it opens this app's system details
 * page. As a tab listener it scrolls the theme grid back to the top when a tab is selected again.
 */
package app.qr;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.telegram.ui.ActionBar.DialogButtonListener;
import org.telegram.ui.ActionBar.LoadingDialog;

/** "Open settings" of the camera alert; and a tab tapped again scrolls the grid to the top. */
public class GridTabListener implements DialogButtonListener, TabsView.Listener {
    private final ShareQrFragment fragment;

    public GridTabListener(ShareQrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogResult(LoadingDialog dialog, int which) {
        // A detached fragment has no activity; nothing is started then.
        if (fragment.getParentActivity() != null) {
            // The "package:" uri built from the app's own package name selects this app's details
            // page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + fragment.getParentActivity().getPackageName()));
            fragment.getParentActivity().startActivity(intent);
        }
    }

    @Override
    public void onTabReselected(int tab) {
        // Does nothing while the fragment has no grid.
        if (fragment.gridView != null) {
            fragment.gridView.smoothScrollTo(0, 0);
        }
    }
}
