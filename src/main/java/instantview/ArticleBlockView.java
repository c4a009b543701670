/*
 * A vertical article block that stores its host and adapter once bound, and turns table cells into
 * TableCell views whose text views it stacks in order.
 */
package instantview;

import android.content.Context;
import android.widget.Adapter;
import android.widget.LinearLayout;

import org.telegram.tgnet.tl.TL_iv;

import app.callbacks.MultiActionListener;

public class ArticleBlockView extends LinearLayout {
    public ArticleHost host;
    /** The list adapter showing this block; null while unbound. */
    public Adapter adapter;

    public ArticleBlockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(ArticleHost host, Adapter adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    public TableCell addCell(TL_iv.pageTableCell cell) {
        TableCell view = new TableCell(getContext(), cell);
        // The done callback is built from this block and the new cell before the cell's text view
        // is added.
        view.onDone = new MultiActionListener(0, this, view);
        addView(view.textView);
        return view;
    }
}
