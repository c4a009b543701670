package org.telegram.messenger;

/** The answer type a typed send of TL_messages_getShareThemeBackdrops expects. */
public class a_2 {
}
