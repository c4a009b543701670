/*
 * Builds its whole view once in onCreate from fields set before the first show. The view has a
 * themed background, an optional top image, title, message, a spinner for type 3, and an
 * end-aligned row of negative and positive buttons. Each button reports to its listener and then
 * dismisses. showDelayed and dismiss share one stored Runnable, so dismissing cancels a pending
 * delayed show.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/** The app's dialog: an alert with title, message and buttons, or (type 3) a spinner. */
public class LoadingDialog extends Dialog {

    /**
     * Same values as Android's DialogInterface button constants; passed to the listener as which.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;

    public final int type;
    public final ThemeResources resources;
    public CharSequence title;
    public CharSequence message;
    /** The message as styled text; shown in place of message when set. */
    public CharSequence S;
    /**
     * Package-private so AlertDialog.Builder can fill them in. onCreate reads them once, so
     * changes after the first show are not displayed.
     */
    int topImage;
    int topImageSize;
    int topImageColor;
    CharSequence positiveText;
    CharSequence negativeText;
    DialogButtonListener positiveListener;
    DialogButtonListener negativeListener;
    /**
     * Held in one field so the cancel in dismiss receives the same Runnable object that
     * showDelayed posted.
     */
    private final Runnable showRunnable = this::show;

    public LoadingDialog(Context context, int type, ThemeResources resources) {
        super(context);
        this.type = type;
        this.resources = resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtilities.dp(20);
        layout.setPadding(padding, padding, padding, padding);
        // With null resources, the default theme colour is used.
        layout.setBackgroundColor(n6_2.w0(resources, n6_2.key_dialogBackground, false));
        // Zero means no image was set.
        if (topImage != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapFactory.decodeStream(getContext().getResources().openRawResource(topImage)));
            image.setBackgroundColor(topImageColor);
            // A translucent black layer drawn only over the image's own pixels.
            image.setColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);
            // -1 is MATCH_PARENT: full width, and topImageSize dp high.
            layout.addView(image, new LinearLayout.LayoutParams(-1, AndroidUtilities.dp(topImageSize)));
        }
        addText(layout, title, 20);
        // addText skips null text, so either line may be absent.
        addText(layout, S != null ? S : message, 16);
        if (type == 3) {
            // -2 is WRAP_CONTENT for both sides.
            layout.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(-2, -2));
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        // Negative is added first, so with END gravity the positive button sits rightmost.
        addButton(buttons, negativeText, negativeListener, BUTTON_NEGATIVE);
        addButton(buttons, positiveText, positiveListener, BUTTON_POSITIVE);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void addText(LinearLayout layout, CharSequence text, int size) {
        if (text == null) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(n6_2.w0(resources, n6_2.key_dialogTextBlack, false));
        layout.addView(view);
    }

    private void addButton(LinearLayout buttons, CharSequence text, DialogButtonListener listener, int which) {
        // A listener without text adds no button.
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(n6_2.w0(resources, n6_2.key_dialogButton, false));
        button.setOnClickListener(v -> {
            // The dialog closes even when no listener was set.
            if (listener != null) {
                listener.onDialogResult(this, which);
            }
            dismiss();
        });
        buttons.addView(button);
    }

    /** Shows the dialog only if it is still wanted after the delay. */
    public void showDelayed(long delay) {
        AndroidUtilities.runOnUIThread(showRunnable, delay);
    }

    @Override
    public void dismiss() {
        // Cancels a pending showDelayed, so dismissing within the delay keeps the dialog from
        // appearing.
        AndroidUtilities.cancelRunOnUIThread(showRunnable);
        // Skips super.dismiss when only a delayed show was pending.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
