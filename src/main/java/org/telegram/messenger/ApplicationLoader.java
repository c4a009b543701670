package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

/** The application: holds the context and starts each saved account. */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).loadConfig();
            startAccount(a);
        }
    }

    /** Starts an activated account: its caches sync from the server and its ghost ledger loads. */
    public static void startAccount(int account) {
        if (!UserConfig.getInstance(account).isClientActivated()) {
            return;
        }
        MessagesController.getInstance(account).start();
        if (UserConfig.isGhostMode(account)) {
            OpengramGhostReads.load(account);
        }
    }
}
