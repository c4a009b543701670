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

import java.util.ArrayList;

/** The gifts of a user, in a sheet; collectiblesOnly narrows it to collectibles. */
public class GiftSheet extends Dialog {
    public final long userId;
    public boolean collectiblesOnly;
    public View emptyView;
    public final View footerView;
    public final TextView infoText;
    public final ListAdapter listAdapter = new ListAdapter();
    public final ArrayList<String> gifts = new ArrayList<>();
    final LinearLayout list;

    public GiftSheet(Activity activity, int account, long userId, Object filter, Object onPick) {
        super(activity);
        this.userId = userId;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(16);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(activity);
        title.setText(LocaleController.getString(R.string.Gift2Title));
        title.setTextSize(20);
        root.addView(title);
        FrameLayout frame = new FrameLayout(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        frame.addView(list);
        TextView empty = new TextView(activity);
        empty.setText(LocaleController.getString(R.string.Gift2Empty));
        frame.addView(emptyView = empty);
        root.addView(frame);
        LinearLayout footer = new LinearLayout(activity);
        infoText = new TextView(activity);
        footer.addView(infoText);
        root.addView(footerView = footer);
        setContentView(root);
        listAdapter.update(false);
    }

    public class ListAdapter {
        /** Rebuilds the rows; the empty view shows while there are none. */
        public void update(boolean animated) {
            list.removeAllViews();
            for (String gift : gifts) {
                TextView row = new TextView(getContext());
                row.setText(gift);
                list.addView(row);
            }
            emptyView.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
