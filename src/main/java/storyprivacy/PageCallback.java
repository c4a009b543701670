/*
 * A dialog button listener that rebuilds the privacy page's items, passing true, whichever button
 * was pressed.
 */
package storyprivacy;

import org.telegram.ui.ActionBar.DialogButtonListener;
import org.telegram.ui.ActionBar.LoadingDialog;

public class PageCallback implements DialogButtonListener {

    private final PrivacyPage page;

    public PageCallback(PrivacyPage page, int kind) {
        this.page = page;
    }

    @Override
    public void onDialogResult(LoadingDialog dialog, int which) {
        page.updateItems(true);
    }
}
