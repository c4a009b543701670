/*
 * Builds Notice views for one container, each with a raw-resource image as its left icon, the
 * given text centred vertically and the dialog background and text colors of the given theme.
 */
package org.telegram.ui.Components;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ThemeResources;
import org.telegram.ui.ActionBar.n6_2;

public class NoticeFactory {

    private final ViewGroup container;
    private final ThemeResources resources;

    public NoticeFactory(ViewGroup container, ThemeResources resources) {
        this.container = container;
        this.resources = resources;
    }

    public Notice createSimple(int rawRes, int iconDp, String text) {
        Notice notice = new Notice(container.getContext(), container);
        // The raw resource is decoded anew on the calling thread each time, so no bitmap is shared
        // between notices.
        BitmapDrawable icon = new BitmapDrawable(container.getResources(), BitmapFactory.decodeStream(container.getResources().openRawResource(rawRes)));
        // The icon side is iconDp times six, in dp: iconDp 4 gives dp(24) pixels, used for both
        // width and height.
        int size = AndroidUtilities.dp(iconDp * 6);
        icon.setBounds(0, 0, size, size);
        notice.setCompoundDrawables(icon, null, null, null);
        notice.setText(text);
        notice.setGravity(Gravity.CENTER_VERTICAL);
        // Colors are read once here, so a later theme change does not recolor a notice that
        // already exists.
        notice.setBackgroundColor(n6_2.w0(resources, n6_2.key_dialogBackground, false));
        notice.setTextColor(n6_2.w0(resources, n6_2.key_dialogTextBlack, false));
        return notice;
    }
}
