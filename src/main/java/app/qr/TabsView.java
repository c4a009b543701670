/*
 * Lays out three equal-width text tabs in a row and reports taps: a tap on another tab makes it
 * current, dims the rest and notifies callback, while a tap on the current tab goes only to
 * listener.
 */
package app.qr;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import sheets.TabsCallback;

/** The theme header's tabs: all, dark and light backdrops. */
public class TabsView extends LinearLayout {
    public interface Listener {
        void onTabReselected(int tab);
    }

    public TabsCallback callback;
    public Listener listener;
    public int selected;

    public TabsView(Context context) {
        super(context);
        int[] names = {R.string.QrThemesAll, R.string.QrThemesDark, R.string.QrThemesLight};
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            TextView view = new TextView(context);
            view.setText(LocaleController.getString(names[i]));
            view.setTextColor(0xFFFFFFFF);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> select(tab));
            addView(view, new LayoutParams(0, -1, 1f));
        }
    }

    /**
     * selected starts at 0 with no tab dimmed, so a first tap on tab 0 counts as a reselect, and
     * all three keep full alpha until another tab is picked; a reselect with no listener does
     * nothing.
     */
    public void select(int tab) {
        if (tab == selected && listener != null) {
            listener.onTabReselected(tab);
        } else if (tab != selected) {
            selected = tab;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(i == tab ? 1f : 0.6f);
            }
            if (callback != null) {
                callback.onTab(tab);
            }
        }
    }
}
