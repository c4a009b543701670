/*
 * A text view that adds itself to a given container when shown and removes itself duration
 * milliseconds later, or sooner if hide is called.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class Notice extends TextView {

    /**
     * The delay in milliseconds before the posted hide runs; it is read at each show, so a change
     * affects later shows only.
     */
    public int duration = 1500;
    private final ViewGroup container;
    /**
     * One Runnable instance is kept so that hide can cancel the very callback that show posts.
     */
    private final Runnable hide = this::hide;

    public Notice(Context context, ViewGroup container) {
        super(context);
        this.container = container;
    }

    public void show(boolean animated) {
        if (getParent() == null) {
            container.addView(this);
        }
        // Each show posts another delayed hide without moving the view; the first hide that runs
        // cancels any that are still pending.
        AndroidUtilities.runOnUIThread(hide, duration);
    }

    public void hide() {
        AndroidUtilities.cancelRunOnUIThread(hide);
        container.removeView(this);
    }
}
