package instantview;

import app.callbacks.MultiActionListener;

public class TextSelection {
    public int start = -1;
    public int end = -1;
    private FinishListener onEnd;

    public void select(ArticleCell cell, int start, int end) {
        end();
        this.start = start;
        this.end = end;
        cell.selection = this;
        onEnd = new MultiActionListener(20, this, cell);
        cell.refresh();
    }

    /** The selection's action mode ends. */
    public void end() {
        if (onEnd != null) {
            onEnd.finishAction();
        }
    }

    public void clear() {
        start = end = -1;
        onEnd = null;
    }
}
