package org.telegram.messenger;

import android.os.Handler;
import android.os.HandlerThread;

/** A single background thread with a Looper that runs posted tasks in order. */
public class DispatchQueue extends HandlerThread {

    private final Handler handler;

    public DispatchQueue(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public boolean postRunnable(Runnable runnable) {
        return handler.post(runnable);
    }

    public Handler getHandler() {
        return handler;
    }
}
