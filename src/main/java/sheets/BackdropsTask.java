/*
 * Preloads the backdrop list, taking the cache's list over the one given at construction. It then
 * re-applies the current theme and resets the header, each only when it exists.
 */
package sheets;

import java.util.ArrayList;

import app.qr.BackdropPreloader;
import app.qr.ShareQrFragment;
import app.qr.ShareThemeCache;

/** Runs when the account's backdrops are known (kind 4): re-applies the theme, refills the grid. */
public class BackdropsTask implements Runnable {
    private final ShareQrFragment fragment;
    private final ShareThemeCache cache;
    private ArrayList backdrops;

    public BackdropsTask(ShareQrFragment fragment, ShareThemeCache cache, ArrayList backdrops, int kind) {
        this.fragment = fragment;
        this.cache = cache;
        this.backdrops = backdrops;
    }

    @Override
    public void run() {
        // When the cache holds a list, it replaces the constructor's list for this run and for any
        // later run.
        if (cache.backdrops != null) {
            backdrops = cache.backdrops.backdrops;
        }
        BackdropPreloader.preload(backdrops);
        if (fragment.linkPresenter != null) {
            fragment.linkPresenter.applyTheme(fragment.linkPresenter.theme);
        }
        if (fragment.headerView != null) {
            fragment.headerView.reset();
        }
    }
}
