/*
 * Shows a Done button stacked above the page view, which a page assigns through the
 * package-private page field. createView must run only after such a page exists, since adding a
 * null child fails.
 */
package business;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;

/** A business settings screen: its page under an action button. */
public class PageFragment extends BaseFragment {
    public static class ActionButton extends TextView {
        public ActionButton(Context context) {
            super(context);
            setText(LocaleController.getString(R.string.Done));
        }

        /**
         * An inactive button is both disabled and drawn at half alpha.
         */
        public void setActive(boolean active) {
            setEnabled(active);
            setAlpha(active ? 1f : 0.5f);
        }
    }

    public final ActionButton actionButton;
    View page;

    public PageFragment(Context context) {
        actionButton = new ActionButton(context);
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(actionButton);
        layout.addView(page);
        return fragmentView = layout;
    }
}
