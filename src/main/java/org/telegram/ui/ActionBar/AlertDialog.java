package org.telegram.ui.ActionBar;

import android.content.Context;

/** Builds the app's alert dialogs; the dialog itself is a LoadingDialog of type 0. */
public class AlertDialog {

    public static class Builder {

        /** The dialog being built (a and dialog are the same object). */
        public final LoadingDialog a;
        public final LoadingDialog dialog;

        public Builder(Context context) {
            // Type 0 with no theme resources, so colours come from n6_2's defaults.
            this(context, 0, null);
        }

        public Builder(Context context, int progressStyle, ThemeResources resources) {
            a = dialog = new LoadingDialog(context, progressStyle, resources);
        }

        /** Sets the positive button. */
        public Builder k(String text, DialogButtonListener listener) {
            // Calling again replaces the earlier text and listener.
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        /** Sets the negative button. */
        public Builder h(String text, DialogButtonListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        /** Sets the image above the title: a raw image resource, its height in dp and its background. */
        public Builder m(int rawRes, int size, int color, ThemeResources resources) {
            // A non-zero rawRes makes LoadingDialog add the image; 0 means no image.
            dialog.topImage = rawRes;
            dialog.topImageSize = size;
            dialog.topImageColor = color;
            return this;
        }

        /** Shows the dialog. */
        public LoadingDialog o() {
            // The layout is built in onCreate on the first show, so every setter must be called
            // before this.
            dialog.show();
            return dialog;
        }
    }
}
