/*
 * Declares a table cell holder with a single text field.
 */
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

public class TL_iv {
    public static class pageTableCell extends TLObject {
        public String text;
    }
}
