package org.telegram.messenger;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.telegram.tgnet.ConnectionsManager;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Signs an account slot in with a session of the example world, as an import would leave it. */
public final class TestAccounts {

    /** Signs the slot in with the example world's session of this user. */
    public static void login(int account, long userId) throws Exception {
        login(account, sessionKey(userId));
    }

    /** The auth key of this user's session in the example world (whose sessions hold its id). */
    public static byte[] sessionKey(long userId) {
        byte[] key = new byte[OpengramReloadCrypto.AUTH_KEY_LENGTH];
        // Seeded with the user id, so each user gets the same key on every run.
        new Random(userId).nextBytes(key);
        return key;
    }

    public static void login(int account, byte[] authKey) {
        UserConfig config = UserConfig.getInstance(account);
        config.setAuthKey(authKey);
        // 0 when the server knows no such key; the slot is still marked activated.
        config.setClientUserId(ConnectionsManager.userForAuthKey(authKey));
        config.setActivated(true);
        config.saveConfig();
        UserConfig.selectedAccount = account;
        ApplicationLoader.startAccount(account);
        idle();
    }

    /** Runs what is due on the UI thread, after the background queues finished what they had. */
    public static void idle() {
        // Three rounds, since work run on one queue or the main looper may post more to another.
        for (int i = 0; i < 3; i++) {
            // -1 stands for the global queue.
            for (int a = -1; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                CountDownLatch done = new CountDownLatch(1);
                (a < 0 ? Utilities.globalQueue : MessagesStorage.getInstance(a).getStorageQueue()).postRunnable(done::countDown);
                try {
                    // A queue that stays busy past 10 seconds is passed over, not failed.
                    done.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        idle();
    }

    public static void tapDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The visible view that shows this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds before ||: the content description is matched on any view, not only text views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
