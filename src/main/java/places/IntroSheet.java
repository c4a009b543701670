/*
 * Shows a places intro dialog until it is marked as viewed, either in memory through the viewed
 * flag or on disk through the intro_viewed key in the places preferences. The dialog's button gets
 * a MultiActionListener that receives this sheet and the shared viewed array.
 */
package places;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.LoadingDialog;

import app.callbacks.MultiActionListener;

/** The places intro: shown until its button is tapped. */
public class IntroSheet {
    /**
     * A one-element array, so the button listener can share the flag; it lasts only as long as
     * this object.
     */
    final boolean[] viewed = new boolean[1];

    /** The intro dialog, or null once it was viewed. */
    public LoadingDialog show(Context context) {
        // Either check is enough: the flag covers this object's life, and the preference covers
        // restarts.
        if (viewed[0] || prefs().getBoolean("intro_viewed", false)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.dialog.title = LocaleController.getString(R.string.PlacesIntroTitle);
        return builder.k(LocaleController.getString(R.string.PlacesIntroOk), new MultiActionListener(13, this, viewed)).o();
    }

    public void onViewed() {
        // apply writes in the background; the in-memory flag is not set here.
        prefs().edit().putBoolean("intro_viewed", true).apply();
    }

    static SharedPreferences prefs() {
        return ApplicationLoader.applicationContext.getSharedPreferences("places", Context.MODE_PRIVATE);
    }
}
