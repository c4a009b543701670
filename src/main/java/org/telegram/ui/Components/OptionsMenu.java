/*
 * A vertical list of toggle rows that is shown by adding it to a container and hidden by removing
 * it from its parent. Each row removes the menu before running its action, and addAlbumItems adds
 * one row per album, checked when the album's id is in the selected set. The popup constructor and
 * makeFor set container and resources, while the plain constructor leaves both null. addGap and
 * show read a theme color through resources, so resources must be set before either of them is
 * called.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ThemeResources;
import org.telegram.ui.ActionBar.n6_2;
import org.telegram.ui.Cells.ToggleCell;

import java.util.ArrayList;
import java.util.Set;

import albums.Album;

public class OptionsMenu extends LinearLayout {

    /**
     * This is where show attaches the menu; when it is null, show only sets the background.
     */
    public ViewGroup container;
    public ThemeResources resources;

    public OptionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** A popup with this content over the container. */
    public OptionsMenu(ViewGroup container, ThemeResources resources, View content, boolean dim, boolean swipeBack, boolean focusable) {
        this(container.getContext());
        this.container = container;
        this.resources = resources;
        addView(content);
    }

    public static OptionsMenu makeFor(ViewGroup container, ThemeResources resources, View anchor) {
        OptionsMenu menu = new OptionsMenu(container.getContext());
        menu.container = container;
        menu.resources = resources;
        return menu;
    }

    public ToggleCell addItem(int iconRes, CharSequence text, Runnable action, boolean checked) {
        ToggleCell cell = new ToggleCell(getContext(), text);
        cell.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        cell.setChecked(checked);
        cell.setOnClickListener(v -> {
            // The menu is removed before the action runs, so the action always sees it detached.
            dismiss();
            action.run();
        });
        addView(cell);
        return cell;
    }

    public void addGap() {
        View gap = new View(getContext());
        gap.setBackgroundColor(n6_2.w0(resources, n6_2.key_dialogTextBlack, false));
        // A full-width line one pixel high (-1 is MATCH_PARENT) in the dialog text color.
        addView(gap, new LayoutParams(-1, 1));
    }

    public static void addAlbumItems(OptionsMenu menu, ArrayList<Album> albums, Set<Integer> selected, boolean multiple, Object footer, Utilities.Callback<Album> onClick) {
        for (Album album : albums) {
            // Each row's action captures its own album, so a click passes that album to onClick;
            // rows keep the order of the list.
            menu.addItem(0, album.title, () -> onClick.run(album), selected.contains(album.id));
        }
    }

    public void show() {
        setBackgroundColor(n6_2.w0(resources, n6_2.key_dialogBackground, false));
        // The parent check stops a second show from adding the view again, which ViewGroup rejects
        // with an exception.
        if (getParent() == null && container != null) {
            container.addView(this);
        }
    }

    public void dismiss() {
        // This works for whichever group holds the menu, not only for container.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
