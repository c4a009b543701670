/*
 * Handles the reply to a request on a live call: a reply without error marks the call ended, and
 * an error leaves it untouched.
 */
package storyviewer;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class DiscardCallResponse implements RequestDelegate {

    private final LiveStreamCall call;

    public DiscardCallResponse(LiveStreamCall call, int kind) {
        this.call = call;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        if (error == null) {
            call.ended = true;
        }
    }
}
