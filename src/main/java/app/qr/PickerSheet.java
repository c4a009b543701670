/*
 * Draws over the theme header. It always shows a thin scroll indicator for the grid. While the
 * share view has at least one pick, it adds an "Apply theme" bar along the bottom whose tap runs
 * the callback. getContentDescription serves as both the accessibility label and the switch for
 * the bar: drawing, hit testing and clicking all check it.
 */
package app.qr;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import pickers.PickerCallback;

/** Lies over the theme header: the grid's scroll mark and, with a pick, the "Apply theme" bar. */
public class PickerSheet extends View {
    /**
     * Set by the owner after construction; while it is null no bar is shown.
     */
    public HeaderView header;
    public GridView grid;
    private final PickerCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerSheet(Activity activity, PickerCallback callback) {
        super(activity);
        this.callback = callback;
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AndroidUtilities.dp(15));
    }

    @Override
    public CharSequence getContentDescription() {
        ShareView view = header == null ? null : header.fragment.shareView;
        // Null when there are no picks, which hides the bar and lets touches fall through.
        return view != null && !view.picks.isEmpty() ? LocaleController.getString(R.string.QrApplyTheme) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), bar = AndroidUtilities.dp(56), mark = AndroidUtilities.dp(24);
        if (grid != null && grid.getChildCount() > 0) {
            // Maps scroll progress onto the track above the bar; the bar's height is subtracted
            // whether or not the bar is drawn. Example: with a 500px track, 2000px of content and
            // a 1000px grid, scrollY 500 gives y = 250. Math.max(1, …) avoids dividing by zero
            // when the content fits.
            float y = (h - bar - mark) * grid.getScrollY() / (float) Math.max(1, grid.getChildAt(0).getHeight() - grid.getHeight());
            paint.setColor(0x66FFFFFF);
            canvas.drawRect(w - AndroidUtilities.dp(3), y, w, y + mark, paint);
        }
        // Checked on every draw, so the bar follows the picks after each redraw.
        if (getContentDescription() != null) {
            paint.setColor(0xFF3A7BD5);
            canvas.drawRect(0, h - bar, w, h, paint);
            paint.setColor(0xFFFFFFFF);
            // The CENTER text align centres the label horizontally; its baseline sits at the bar's
            // vertical middle.
            canvas.drawText(String.valueOf(getContentDescription()), w / 2f, h - bar / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches above the bar, and every touch while no bar is shown, return false so the views
        // below receive them.
        if (getContentDescription() == null || event.getY() < getHeight() - AndroidUtilities.dp(56)) {
            return false;
        }
        // DOWN and MOVE inside the bar are consumed so the UP arrives here too; the click fires
        // only on UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // The base call does the standard click work, such as accessibility events and any
        // OnClickListener, before the callback runs.
        super.performClick();
        callback.run();
        return true;
    }
}
