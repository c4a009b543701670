/*
 * Click callback carrying the touch x and y, the list position and the view.
 */
package org.telegram.ui.Components;

import android.view.View;

public interface ItemClickListener {
    void onListItemClick(float x, float y, int position, View view);
}
