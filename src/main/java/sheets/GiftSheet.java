/*
 * A dialog that lays out a title, a list frame holding an empty-state text, and a footer text in a
 * padded vertical column. count drives the empty view: ListAdapter.update shows it only while
 * count is zero, so count must be set before update is called.
 */
package sheets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

/** The gifts of a user, in a sheet; collectiblesOnly narrows it to collectibles. */
public class GiftSheet extends Dialog {
    public boolean collectiblesOnly;
    public View emptyView;
    public final View footerView;
    public final TextView infoText;
    public final ListAdapter listAdapter = new ListAdapter();
    /**
     * The empty text is visible from the start and hides only when update runs with a non-zero
     * count.
     */
    public int count;

    public GiftSheet(Activity activity, int account, long userId, Object filter, Object onPick) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = AndroidUtilities.dp(16);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(LocaleController.getString(R.string.Gift2Title));
        root.addView(title);
        FrameLayout list = new FrameLayout(activity);
        TextView empty = new TextView(activity);
        empty.setText(LocaleController.getString(R.string.Gift2Empty));
        list.addView(emptyView = empty);
        root.addView(list);
        // footerView and infoText refer to the same TextView.
        root.addView(footerView = infoText = new TextView(activity));
        setContentView(root);
    }

    public class ListAdapter {
        /** Refreshes the list: the empty view shows while there are no gifts. */
        public void update(boolean animated) {
            // GONE rather than INVISIBLE, so the hidden empty text takes up no room.
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
