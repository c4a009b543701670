/*
 * On refresh, rebuilds the cell text as a spannable, tinting the selected range when there is one.
 */
package instantview;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

/** A text cell of an article; shows its selection highlighted. */
public class ArticleCell extends TextView {
    public TextSelection selection;

    public ArticleCell(Context context) {
        super(context);
    }

    public void refresh() {
        SpannableString text = new SpannableString(getText().toString());
        // A negative start means no selection; the range must lie within the text, or setSpan
        // throws.
        if (selection != null && selection.start >= 0) {
            text.setSpan(new BackgroundColorSpan(0x6633a0ff), selection.start, selection.end, 0);
        }
        setText(text);
    }
}
