/*
 * Declares holders for listing connected star-ref bots: a request with no fields, and an answer
 * list whose entries each hold a URL.
 */
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

import java.util.ArrayList;

public class TL_payments {
    public static class connectedBotStarRef extends TLObject {
        public String url;
    }

    public static class getConnectedStarRefBots extends TLObject {
    }

    public static class connectedStarRefBots extends TLObject {
        public ArrayList<connectedBotStarRef> connected_bots = new ArrayList<>();
    }
}
