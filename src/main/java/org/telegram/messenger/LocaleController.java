package org.telegram.messenger;

public class LocaleController {

    public static String getString(int res) {
        return ApplicationLoader.applicationContext == null ? "" : ApplicationLoader.applicationContext.getString(res);
    }
}
