package instantview;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.ui.Components.OptionsMenu;

/** A page of an article; holds its open popup menu. */
public class ArticlePage extends FrameLayout {
    public OptionsMenu menu;

    public ArticlePage(Context context) {
        super(context);
    }
}
