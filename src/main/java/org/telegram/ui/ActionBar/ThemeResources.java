package org.telegram.ui.ActionBar;

/** Provides a screen's theme colours by key. */
public interface ThemeResources {
    /**
     * key is one of n6_2's colour keys, from 0 to 3.
     */
    int getColor(int key);
}
