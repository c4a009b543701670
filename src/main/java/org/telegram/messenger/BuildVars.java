package org.telegram.messenger;

public class BuildVars {
    public static boolean NO_SCOPED_STORAGE = false;
}
