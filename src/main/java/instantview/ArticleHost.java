package instantview;

/** Where an article's views live. */
public class ArticleHost {
    public final ArticleViewer viewer;

    public ArticleHost(ArticleViewer viewer) {
        this.viewer = viewer;
    }
}
