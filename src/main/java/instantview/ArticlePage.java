/*
 * A frame layout page that carries an options menu assigned from outside.
 */
package instantview;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.ui.Components.OptionsMenu;

public class ArticlePage extends FrameLayout {
    public OptionsMenu menu;

    public ArticlePage(Context context) {
        super(context);
    }
}
