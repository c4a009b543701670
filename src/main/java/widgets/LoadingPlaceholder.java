/*
 * Draws a stack of rounded, translucent grey bars, one per row, that split the view's height
 * evenly. The minimum height comes from the dp value passed to the constructor.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/** Grey placeholder rows shown while a list loads. */
public class LoadingPlaceholder extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rows;

    public LoadingPlaceholder(Context context, int heightDp, int rows) {
        super(context);
        this.rows = rows;
        paint.setColor(0x22888888);
        setMinimumHeight(AndroidUtilities.dp(heightDp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar gets height/rows pixels and an 8dp inset on every side, which is also its
        // corner radius; with rows at zero the loop draws nothing.
        float h = getHeight() / (float) rows, pad = AndroidUtilities.dp(8);
        for (int i = 0; i < rows; i++) {
            canvas.drawRoundRect(pad, i * h + pad, getWidth() - pad, (i + 1) * h - pad, pad, pad, paint);
        }
    }
}
