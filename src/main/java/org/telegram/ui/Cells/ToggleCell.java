/*
 * A checkable text row with 16 and 12 dp padding whose checkbox drawable follows its checked
 * state, and which can append a sticker document's id to its original label.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.CheckedTextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

public class ToggleCell extends CheckedTextView {

    private final CharSequence label;

    public ToggleCell(Context context, CharSequence text) {
        super(context);
        setText(label = text);
        setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Swaps the drawable so it follows the checked state.
        setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    public void setValueSticker(TLRPC.Document document) {
        // Built from the stored label, so repeated calls replace the suffix: label Pack and id 5
        // give Pack #5.
        setText(label + " #" + document.id);
    }
}
