package listeners;

import org.telegram.messenger.AndroidUtilities;

import app.qr.GridView;
import app.qr.ShareQrFragment;
import app.qr.TabsView;

/** Slides the tabs up with the grid's scroll (kind 2). */
public class TabsScrollListener implements GridView.OnScroll {
    private final TabsView tabs;

    public TabsScrollListener(int kind, ShareQrFragment fragment, TabsView tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onScrolled(GridView grid, int dy) {
        tabs.setTranslationY(-Math.min(grid.getScrollY(), AndroidUtilities.dp(44)));
    }
}
