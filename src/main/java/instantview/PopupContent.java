package instantview;

import android.content.Context;
import android.widget.LinearLayout;

/** The rows a popup shows. */
public class PopupContent extends LinearLayout {
    public PopupContent(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
