package org.telegram.ui.ActionBar;

/** The theme: colour keys and their default colours. */
public class n6_2 {

    public static final int key_dialogBackground = 0;
    public static final int key_dialogTextBlack = 1;
    public static final int key_dialogButton = 2;
    /** The header colour of a dialog's top image. */
    public static final int L5 = 3;

    /**
     * Indexed by key, so the keys must stay 0 to 3 in this order. Any other key throws once the
     * defaults are used.
     */
    private static final int[] defaultColors = {0xFFFFFFFF, 0xFF222222, 0xFF3A7BD5, 0xFF3A7BD5};

    /** The colour of a key from the given resources, or the default theme's. */
    public static int w0(ThemeResources resources, int key, boolean forceDefault) {
        // forceDefault ignores resources even when they are given.
        return resources != null && !forceDefault ? resources.getColor(key) : defaultColors[key];
    }
}
