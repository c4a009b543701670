package instantview;

import org.telegram.tgnet.tl.TL_iv;

public class TableTextWriter {
    public static void apply(TL_iv.pageTableCell cell, CharSequence text) {
        cell.text = text.toString();
    }
}
