/*
 * Declares group call holders: an id-only call reference, and a full call with message settings.
 * It also declares requests to fetch a stream URL and key for a peer, to change a call's message
 * settings and to discard a call. None override serialization.
 */
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class TL_phone {

    public static class TL_inputGroupCall extends TLObject {
        public long id;
    }

    /** A group call and its settings; a live story's media carries one. */
    public static class groupCall extends TL_inputGroupCall {
        public boolean messages_enabled;
        public long send_paid_messages_stars;
    }

    public static class groupCallStreamRtmpUrl extends TLObject {
        public String url;
        public String key;
    }

    public static class getGroupCallStreamRtmpUrl extends TLObject {
        public boolean live_story;
        public TLRPC.InputPeer peer;
    }

    public static class toggleGroupCallSettings extends TLObject {
        /**
         * Typed as TL_inputGroupCall, so either a bare reference or a full groupCall fits here.
         */
        public TL_inputGroupCall call;
        public boolean messages_enabled;
        public long send_paid_messages_stars;
    }

    public static class discardGroupCall extends TLObject {
        public TL_inputGroupCall call;
    }
}
