/*
 * Receives new bounds as a rectangle together with their host view.
 */
package geometry;

import android.graphics.RectF;
import android.view.View;

public interface BoundsListener {
    void onBoundsChanged(RectF bounds, View host);
}
