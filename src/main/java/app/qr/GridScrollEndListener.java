package app.qr;

import org.telegram.messenger.AndroidUtilities;

/** When scrolling stops with the tabs half hidden, the grid settles back to the top. */
public class GridScrollEndListener implements Runnable {
    private final GridView grid;

    public GridScrollEndListener(ShareQrFragment fragment, GridView grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        // Only a scroll strictly between 0 and 22dp snaps back. At 22dp or more the grid stays
        // put.
        if (grid.getScrollY() > 0 && grid.getScrollY() < AndroidUtilities.dp(22)) {
            grid.smoothScrollTo(0, 0);
        }
    }
}
