package layout;

import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

/** Frame layout params; positive sizes are in dp. */
public class LayoutFactory {
    public static FrameLayout.LayoutParams createFrame(float width, int height) {
        return createFrame((int) width, height, 0);
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width > 0 ? AndroidUtilities.dp(width) : width,
                height > 0 ? AndroidUtilities.dp(height) : height, gravity);
    }
}
