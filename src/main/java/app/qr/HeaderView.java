/*
 * Builds the theme sheet's header as a frame holding a scrolling tile grid, with a fixed 44dp tab
 * strip over its top. reset rebuilds the tiles from the account's cached backdrop list, filtered
 * by the grid's filter. Each tile passes its theme to the HeaderListener when tapped. Backdrop
 * tiles use BackdropPreloader's bitmaps; the default tile uses ShareView's default colour.
 */
package app.qr;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

/** The theme sheet's header: tabs over a grid of the account's backdrops. */
public class HeaderView extends FrameLayout {
    public final ShareQrFragment fragment;
    private final int account;
    private final HeaderListener listener;
    private final TabsView tabs;
    private final GridView grid;
    /**
     * Starts true; this class never reads or changes it.
     */
    public boolean needsReset = true;

    public HeaderView(ShareQrFragment fragment, Activity activity, int account, HeaderListener listener) {
        super(activity);
        this.fragment = fragment;
        this.account = account;
        this.listener = listener;
        // Starts invisible: it is laid out but not drawn until made visible.
        setVisibility(INVISIBLE);
        grid = new GridView(activity);
        // The grid is added first, so the tabs added after it are drawn over its top.
        addView(grid, new LayoutParams(-1, -1));
        tabs = new TabsView(activity);
        addView(tabs, new LayoutParams(-1, AndroidUtilities.dp(44), Gravity.TOP));
    }

    public TabsView getTabs() {
        return tabs;
    }

    public GridView getGrid() {
        return grid;
    }

    public void setHeaderColor(int color) {
        setBackgroundColor(color);
    }

    /** Refills the grid: the default theme and each backdrop that passes the tab's filter. */
    public void reset() {
        GridLayout cells = grid.cells;
        // Old tiles are removed, so every reset starts from an empty grid.
        cells.removeAllViews();
        // The default theme tile appears only on the all tab (filter 0), and always first.
        if (grid.filter == 0) {
            addTile(LocaleController.getString(R.string.QrThemeDefault), null, new TLRPC.TL_shareThemeDefault());
        }
        for (TLRPC.TL_shareBackdrop b : ShareThemeCache.list(account)) {
            // A backdrop counts as dark when its first colour's luminance is below 0.4: pure black
            // (0) is dark and white (1) is light.
            boolean dark = Color.luminance(b.color1) < 0.4f;
            // Filter 0 keeps everything. Filter 1 keeps tiles where dark is true, and any other
            // filter keeps tiles where dark is false.
            if (grid.filter == 0 || dark == (grid.filter == 1)) {
                TLRPC.TL_shareThemeBackdrop theme = new TLRPC.TL_shareThemeBackdrop();
                // The theme refers to the backdrop only by id; LinkPresenter.applyTheme looks it
                // up again in the cache.
                theme.backdrop_id = b.id;
                addTile(b.title, b, theme);
            }
        }
    }

    private void addTile(String title, TLRPC.TL_shareBackdrop b, TLRPC.ShareTheme theme) {
        TextView tile = new TextView(getContext());
        tile.setText(title);
        tile.setTextColor(0xFFFFFFFF);
        tile.setGravity(Gravity.CENTER);
        if (b != null) {
            tile.setBackground(new BitmapDrawable(getResources(), BackdropPreloader.get(b)));
        } else {
            tile.setBackgroundColor(ShareView.DEFAULT_COLOR);
        }
        // Each tile's lambda captures its own theme object, so a tap reports that tile's choice.
        tile.setOnClickListener(v -> listener.onPick(theme));
        // Tiles are 88dp squares with 4dp margins on every side, so the three columns need 3 × (88
        // + 8) = 288dp of width.
        int size = AndroidUtilities.dp(88), m = AndroidUtilities.dp(4);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = size;
        lp.height = size;
        lp.setMargins(m, m, m, m);
        grid.cells.addView(tile, lp);
    }
}
