/*
 * Looks up the string resource as a label and passes it with the listener to the builder's k, then
 * calls o on the result.
 */
package dialogs;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.DialogButtonListener;

public class DialogHelper {

    public static void addOkAndShow(int textRes, AlertDialog.Builder builder, DialogButtonListener listener) {
        builder.k(LocaleController.getString(textRes), listener).o();
    }
}
