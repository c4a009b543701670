/*
 * Requests the account's business chat links and adds one row per link, titled with the link's
 * title, to a vertical list. Tapping a row opens a dialog headed by the link URL with a Copy Link
 * button, and onLinkSelected puts the title and URL on the clipboard.
 */
package business;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

import app.callbacks.MultiActionListener;

/** The business chat links screen; a tapped link is offered for copying. */
public class ChatLinksFragment extends BaseFragment {
    @Override
    public View createView(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The empty list is returned at once and filled when the answer arrives; an error or any
        // other answer type adds no rows.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TL_account.getBusinessChatLinks(), (response, error) -> {
            if (response instanceof TL_account.businessChatLinks) {
                for (TL_account.TL_businessChatLink link : ((TL_account.businessChatLinks) response).links) {
                    TextView row = new TextView(context);
                    row.setText(link.title);
                    row.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.dialog.title = link.link;
                        // The button's listener is built from this fragment and the tapped row's
                        // link.
                        builder.k(LocaleController.getString(R.string.CopyLink), new MultiActionListener(0, this, link)).o();
                    });
                    list.addView(row);
                }
            }
        });
        return fragmentView = list;
    }

    /**
     * The title becomes the clip label and the URL the copied text; the fragment must be attached,
     * because getParentActivity is dereferenced.
     */
    public static void onLinkSelected(ChatLinksFragment fragment, TL_account.TL_businessChatLink link) {
        ClipboardManager clipboard = (ClipboardManager) fragment.getParentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(link.title, link.link));
    }
}
