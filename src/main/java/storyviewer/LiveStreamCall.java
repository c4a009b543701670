/*
 * State for a live stream's group call on one account; ended is set by DiscardCallResponse on
 * success, and left by leave().
 */
package storyviewer;

import org.telegram.tgnet.tl.TL_phone;

public class LiveStreamCall {

    public final int account;
    public final TL_phone.TL_inputGroupCall inputCall;
    public boolean ended;
    public boolean left;

    public LiveStreamCall(int account, TL_phone.TL_inputGroupCall inputCall) {
        this.account = account;
        this.inputCall = inputCall;
    }

    public void leave() {
        left = true;
    }
}
