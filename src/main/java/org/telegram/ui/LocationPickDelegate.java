/*
 * Receives a chosen location as message media, together with zoom, prompt, count and dialog
 * values.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public interface LocationPickDelegate {
    void onMediaUpdate(TLRPC.MessageMedia messageMedia, int zoom, boolean askForLocation, int count, long dialogId);
}
