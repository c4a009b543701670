/*
 * Long-press callback by position and view; onViewLongClick defaults to not handling the press.
 */
package org.telegram.ui.Components;

import android.view.View;

public interface ItemLongClickListener {
    boolean handleViewClick(int position, View view);

    default boolean onViewLongClick(View view) {
        return false;
    }
}
