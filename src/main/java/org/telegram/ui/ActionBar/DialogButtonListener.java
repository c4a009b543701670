/*
 * Receives the dialog and which button was pressed, BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package org.telegram.ui.ActionBar;

public interface DialogButtonListener {
    void onDialogResult(LoadingDialog dialog, int which);
}
