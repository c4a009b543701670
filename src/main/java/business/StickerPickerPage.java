/*
 * A business sticker page that registers itself as its fragment's page, fetches stickers and lists
 * each one as a tappable id item in a grid. The fragment's Done button is active only when no load
 * is running and a sticker is set. load deactivates it, and a five-second timeout later clears the
 * loading flag and re-evaluates the button.
 */
package business;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.ToggleCell;

import app.callbacks.MultiActionListener;

/** The business sticker page: its row shows the sticker picked from the loaded set. */
public class StickerPickerPage extends LinearLayout {
    public static class Preview extends TextView {
        public TLRPC.Document sticker;

        public Preview(Context context) {
            super(context);
        }

        public void setSticker(TLRPC.Document document) {
            sticker = document;
            // Shows the document id after a hash, e.g. id 42 gives "#42".
            setText("#" + document.id);
        }
    }

    public final PageFragment fragment;
    public final Preview preview;
    public final ToggleCell row;
    public final LinearLayout grid;
    public TLRPC.Document sticker;
    public boolean loading;
    /**
     * Posted for 5000 ms by load; it is the only code that sets loading back to false, after which
     * the button is re-evaluated.
     */
    public final Runnable timeout = () -> {
        loading = false;
        updateButton(true);
    };

    public StickerPickerPage(Context context, PageFragment fragment) {
        super(context);
        setOrientation(VERTICAL);
        this.fragment = fragment;
        fragment.page = this;
        addView(preview = new Preview(context));
        addView(row = new ToggleCell(context, LocaleController.getString(R.string.BusinessSticker)));
        addView(grid = new LinearLayout(context));
    }

    public void load() {
        loading = true;
        updateButton(false);
        AndroidUtilities.runOnUIThread(timeout, 5000);
        ConnectionsManager.getInstance(fragment.currentAccount).sendRequest(new TLRPC.TL_messages_getStickers(), (response, error) -> {
            if (response instanceof TLRPC.TL_messages_stickers) {
                // One pick callback, built from this page and the toggle row, is shared by every
                // item; each tap passes the item's view, its document and false.
                Utilities.Callback3Return<View, TLRPC.Document, Boolean, Object> picked = new MultiActionListener(0, this, row);
                for (TLRPC.Document document : ((TLRPC.TL_messages_stickers) response).stickers) {
                    TextView item = new TextView(getContext());
                    item.setText("#" + document.id);
                    item.setOnClickListener(v -> picked.run(v, document, false));
                    grid.addView(item);
                }
            }
        });
    }

    public void updateButton(boolean animated) {
        // Active needs both: loading false and a sticker set, so it stays inactive during the five
        // seconds after load even if a sticker is already set.
        fragment.actionButton.setActive(!loading && sticker != null);
    }
}
