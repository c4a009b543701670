/*
 * An address input tied to a LocationPage: user edits copy the text into the page, clear autofill,
 * and refresh the preview and done state.
 */
package business;

import android.content.Context;
import android.widget.EditText;

public class AddressField extends EditText {
    private final LocationPage page;

    public AddressField(Context context, LocationPage page) {
        super(context);
        this.page = page;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Typed by the user: later picks no longer overwrite it.
        if (page != null && !page.ignoreTextChange) {
            page.address = text.toString();
            page.addressAutofilled = false;
            page.updatePreview();
            page.checkDone(true);
        }
    }
}
