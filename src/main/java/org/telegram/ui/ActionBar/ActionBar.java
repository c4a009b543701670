package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.FrameLayout;

/** The bar at the top of a screen. */
public class ActionBar extends FrameLayout {

    /**
     * A plain FrameLayout; BaseFragment.createActionBar returns one by default.
     */
    public ActionBar(Context context) {
        super(context);
    }
}
