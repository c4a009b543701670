package org.telegram.messenger;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;

public class AndroidUtilities {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    private static float density() {
        return ApplicationLoader.applicationContext == null ? 1f
                : ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
    }

    public static int dp(float value) {
        return value == 0 ? 0 : (int) Math.ceil(density() * value);
    }

    public static float dpf2(float value) {
        return density() * value;
    }

    public static boolean isTablet() {
        return ApplicationLoader.applicationContext != null
                && (ApplicationLoader.applicationContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setLightNavigationBar(Activity activity, boolean enable) {
        if (activity != null) {
            setLightNavigationBar(activity.getWindow(), enable);
        }
    }

    private static void setLightNavigationBar(Window window, boolean enable) {
        setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, enable);
    }

    public static void setLightStatusBar(Window window, boolean enable) {
        setFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, enable);
    }

    private static void setFlag(Window window, int flag, boolean enable) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(enable ? flags | flag : flags & ~flag);
    }

    /** Turns "**bold**" markers into bold spans. */
    public static SpannableStringBuilder replaceTags(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] parts = text == null ? new String[0] : text.split("\\*\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i]);
            if (i % 2 == 1) {
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** Writes the bitmap into the app's cache and returns its file uri, or null. */
    public static Uri getBitmapShareUri(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        if (ApplicationLoader.applicationContext == null || bitmap == null) {
            return null;
        }
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), fileName);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(format, 87, stream);
            return Uri.fromFile(file);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }
}
