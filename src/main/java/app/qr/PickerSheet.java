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

/** Lies over the theme header: draws the grid's scroll mark and, with a pick, the "Apply theme" bar. */
public class PickerSheet extends View {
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

    private boolean hasPick() {
        return header != null && header.fragment.shareView != null && !header.fragment.shareView.picks.isEmpty();
    }

    @Override
    public CharSequence getContentDescription() {
        return hasPick() ? LocaleController.getString(R.string.QrApplyTheme) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), bar = AndroidUtilities.dp(56);
        if (grid != null && grid.getChildCount() > 0) {
            int range = Math.max(1, grid.getChildAt(0).getHeight() - grid.getHeight());
            float y = (h - bar) * Math.min(1f, grid.getScrollY() / (float) range);
            paint.setColor(0x66FFFFFF);
            canvas.drawRect(w - AndroidUtilities.dp(3), y, w, y + AndroidUtilities.dp(24), paint);
        }
        if (hasPick()) {
            paint.setColor(0xFF3A7BD5);
            canvas.drawRoundRect(AndroidUtilities.dp(12), h - bar, w - AndroidUtilities.dp(12), h - AndroidUtilities.dp(8), 16, 16, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(String.valueOf(getContentDescription()), w / 2f, h - bar / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasPick() || event.getY() < getHeight() - AndroidUtilities.dp(56)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        callback.run();
        return true;
    }
}
