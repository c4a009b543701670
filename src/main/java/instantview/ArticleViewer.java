/*
 * Wraps a list view; each relayout call increments the counter and requests a new layout of the
 * list.
 */
package instantview;

import android.view.View;

public class ArticleViewer {
    public final View listView;
    public int layouts;

    public ArticleViewer(View listView) {
        this.listView = listView;
    }

    public static void relayout(ArticleViewer viewer) {
        viewer.layouts++;
        viewer.listView.requestLayout();
    }
}
