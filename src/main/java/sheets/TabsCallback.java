package sheets;

import app.qr.ShareQrFragment;
import app.qr.TabsView;

/** A tab was chosen (kind 3): the grid shows that filter. */
public class TabsCallback {
    private final ShareQrFragment fragment;

    public TabsCallback(int kind, ShareQrFragment fragment, TabsView tabs) {
        this.fragment = fragment;
    }

    public void onTab(int tab) {
        // Without a grid the chosen tab is dropped.
        if (fragment.gridView != null) {
            fragment.gridView.filter = tab;
            fragment.headerView.reset();
        }
    }
}
