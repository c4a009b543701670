package org.telegram.ui;

import java.util.ArrayDeque;

/** LaunchActivity's registry of screens that take the system back themselves. */
public class bm0 {

    public final ArrayDeque<am0> b = new ArrayDeque<>();
    public boolean enabled;

    /** Re-evaluates the registry after it changed. */
    public void a() {
        // Must be called after every change to b, because LaunchActivity reads enabled, not the
        // deque.
        enabled = !b.isEmpty();
    }
}
