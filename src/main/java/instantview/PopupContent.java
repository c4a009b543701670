/*
 * A vertical linear layout that PopupHolder passes as a popup's content.
 */
package instantview;

import android.content.Context;
import android.widget.LinearLayout;

public class PopupContent extends LinearLayout {
    public PopupContent(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
