/*
 * Callback for a touch move over a view, with its x and y coordinates.
 */
package org.telegram.ui.Components;

import android.view.View;

public interface TouchMoveListener {
    void onTouchMove(View view, float x, float y);
}
