package instantview;

import android.content.Context;
import android.widget.EditText;

import org.telegram.tgnet.tl.TL_iv;

public class TableCell {
    public final TL_iv.pageTableCell cell;
    public final EditText textView;
    FinishListener onDone;

    public TableCell(Context context, TL_iv.pageTableCell cell) {
        this.cell = cell;
        textView = new EditText(context);
        textView.setText(cell.text);
        textView.setOnEditorActionListener((v, action, event) -> {
            onDone.finishAction();
            return true;
        });
    }
}
