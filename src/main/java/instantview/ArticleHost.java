/*
 * Holds one ArticleViewer, fixed at construction.
 */
package instantview;

public class ArticleHost {
    public final ArticleViewer viewer;

    public ArticleHost(ArticleViewer viewer) {
        this.viewer = viewer;
    }
}
