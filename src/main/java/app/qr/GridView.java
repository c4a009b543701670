/*
 * A ScrollView wrapping a three-column GridLayout. Each scroll change is reported with its
 * vertical delta to one settable listener and to any number of added ones. scrollEndListener runs
 * each time a touch ends.
 */
package app.qr;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/** A scrolling grid of theme tiles, three a row. */
public class GridView extends ScrollView {
    public interface OnScroll {
        void onScrolled(GridView grid, int dy);
    }

    /**
     * Called before the listeners added through addOnScrollListener.
     */
    public OnScroll scrollListener;
    public Runnable scrollEndListener;
    /**
     * Read by HeaderView.reset: 0 shows every tile plus the default theme, 1 shows dark backdrops
     * only, and any other value shows light ones only.
     */
    public int filter;
    public final GridLayout cells;
    private final ArrayList<OnScroll> listeners = new ArrayList<>();

    public GridView(Context context) {
        super(context);
        cells = new GridLayout(context);
        cells.setColumnCount(3);
        addView(cells);
    }

    public void addOnScrollListener(OnScroll listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // dy is the change in scrollY: scrolling from 10 to 30 gives 20, and scrolling back up
            // gives a negative value.
            scrollListener.onScrolled(this, t - oldt);
        }
        for (OnScroll listener : listeners) {
            listener.onScrolled(this, t - oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class runs first, so the scroll has already moved when the end callback reads
        // scrollY.
        boolean r = super.onTouchEvent(event);
        // Only ACTION_UP counts; a cancelled gesture does not run the callback.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && scrollEndListener != null) {
            scrollEndListener.run();
        }
        return r;
    }
}
