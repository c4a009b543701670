/*
 * Receives the id of the chosen user.
 */
package org.telegram.ui;

public interface UserPickCallback {
    void run(long userId);
}
