/*
 * Derives display strings from a user: a non-empty username or null, and a trimmed full name.
 */
package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static String getPublicUsername(TLRPC.User user) {
        return user == null || TextUtils.isEmpty(user.username) ? null : user.username;
    }

    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim();
        // First name Ann with no last name gives Ann; no names and phone 123 give +123; no names
        // and no phone give an empty string.
        return name.isEmpty() && user.phone != null ? "+" + user.phone : name;
    }
}
