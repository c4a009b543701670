/*
 * Lists the bots the account is connected to through the affiliate program, one row per bot
 * showing its link. A single server request fills the shared bots list when the view is created.
 * Each row sends clicks, long clicks and move events to one MultiActionListener made for this
 * fragment. The static onItemClicked and openBot take the fragment as a parameter: the first turns
 * a row position into a dialog for that bot, and the second opens a chosen bot's link.
 */
package affiliate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

import app.callbacks.MultiActionListener;

/** The affiliate program screen: the bots the user is connected to. */
public class AffiliateProgramFragment extends BaseFragment {
    /**
     * Filled only by the response callback in createView, in server order. A row's position is its
     * index here, and onItemClicked looks bots up by that index.
     */
    public final ArrayList<TL_payments.connectedBotStarRef> bots = new ArrayList<>();

    @Override
    public View createView(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        MultiActionListener listener = new MultiActionListener(0, this, context);
        // The empty list is returned at once and filled when the reply arrives. An error, or a
        // reply of any other type, leaves it empty.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TL_payments.getConnectedStarRefBots(), (response, error) -> {
            if (response instanceof TL_payments.connectedStarRefBots) {
                bots.addAll(((TL_payments.connectedStarRefBots) response).connected_bots);
                // Rows are built after the list is filled, so row i always shows bots.get(i).
                for (int i = 0; i < bots.size(); i++) {
                    TextView row = new TextView(context);
                    row.setText(bots.get(i).url);
                    // The loop counter is copied into an effectively final local because a lambda
                    // cannot capture a changing variable.
                    int position = i;
                    row.setOnClickListener(v -> listener.handleViewClick(position, v));
                    row.setOnLongClickListener(listener::onViewLongClick);
                    row.setOnTouchListener((v, e) -> {
                        if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            listener.onTouchMove(v, e.getX(), e.getY());
                        }
                        // Returning false leaves the event unconsumed, so the row's own click and
                        // long-click handling still receive it.
                        return false;
                    });
                    list.addView(row);
                }
            }
        });
        // Assigning fragmentView keeps the base fragment's reference to the root view.
        return fragmentView = list;
    }

    public static boolean onItemClicked(AffiliateProgramFragment fragment, Context context, View view, int position) {
        // Rejects stale or out-of-range positions, for example any position while bots is still
        // empty. The false return tells the caller that no dialog was shown.
        if (position < 0 || position >= fragment.bots.size()) {
            return false;
        }
        TL_payments.connectedBotStarRef bot = fragment.bots.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.dialog.title = bot.url;
        // The dialog's single button gets its own listener, which carries the chosen bot.
        builder.k(LocaleController.getString(R.string.AffiliateOpenBot), new MultiActionListener(14, fragment, bot)).o();
        return true;
    }

    public static void openBot(AffiliateProgramFragment fragment, TL_payments.connectedBotStarRef bot) {
        // Hands the bot's url to the system as a VIEW intent. This needs an attached fragment,
        // because getParentActivity is dereferenced.
        fragment.getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bot.url)));
    }
}
