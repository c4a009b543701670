/*
 * A frame holding one single-line text input whose every text change forwards the new text to its
 * PrivacyPage, which filters and rebuilds its rows.
 */
package storyprivacy;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SearchField extends FrameLayout {

    public final Input input;
    public boolean selectionChanged;

    public SearchField(Context context, PrivacyPage page) {
        super(context);
        addView(input = new Input(context, page));
    }

    public void setText(String text) {
        input.setText(text);
    }

    public static class Input extends EditText {

        private final PrivacyPage page;

        Input(Context context, PrivacyPage page) {
            super(context);
            setSingleLine();
            this.page = page;
        }

        public void clearText() {
            setText("");
        }

        @Override
        protected void onTextChanged(CharSequence text, int start, int before, int after) {
            // onTextChanged can already run from the EditText constructor, before page is
            // assigned, so this null check is needed.
            if (page != null) {
                page.onQuery(text.toString());
            }
        }
    }
}
