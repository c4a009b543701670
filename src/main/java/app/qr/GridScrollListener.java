package app.qr;

/** Remembers how far the grid is pulled and lifts the tabs once it scrolls. */
public class GridScrollListener implements GridView.OnScroll {
    private final ShareQrFragment fragment;
    private final TabsView tabs;

    public GridScrollListener(ShareQrFragment fragment, GridView grid, TabsView tabs) {
        this.fragment = fragment;
        this.tabs = tabs;
    }

    @Override
    public void onScrolled(GridView grid, int dy) {
        // The absolute scroll is stored, not the delta dy.
        fragment.pullOffset = grid.getScrollY();
        // Elevation is 4 while scrolled at all, and 0 at the top.
        tabs.setElevation(grid.getScrollY() > 0 ? 4 : 0);
    }
}
