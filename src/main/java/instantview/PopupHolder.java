/*
 * Keeps its owning article page and opens a popup for the given content through a provider built
 * from this holder and the theme resources.
 */
package instantview;

import org.telegram.ui.ActionBar.ThemeResources;

import app.callbacks.MultiActionListener;

public class PopupHolder {
    public final Object owner;

    public PopupHolder(ArticlePage owner) {
        this.owner = owner;
    }

    public void open(PopupContent content, ThemeResources resources) {
        PopupProvider provider = new MultiActionListener(0, this, resources);
        provider.createPopup(content).show();
    }
}
