/*
 * A fragment that turns a picked Place into a geo message media, hands it to the delegate and
 * closes itself.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/** The map screen: the place picked goes to the delegate as a media. */
public class LocationPicker extends BaseFragment {
    /**
     * An address with its latitude and longitude; only lat and lng reach the media.
     */
    public static class Place {
        public final String address;
        public final double lat;
        public final double lng;

        public Place(String address, double lat, double lng) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public Place place;
    public LocationPickDelegate delegate;

    public void pick(Place picked) {
        place = picked;
        TLRPC.MessageMedia media = new TLRPC.MessageMedia();
        media.geo = new TLRPC.GeoPoint();
        media.geo.lat = picked.lat;
        media.geo._long = picked.lng;
        // The arguments are fixed: zoom 16, no location prompt, count 0 and dialog 0. The delegate
        // must be set before pick is called.
        delegate.onMediaUpdate(media, 16, false, 0, 0);
        // The screen closes only after the delegate returns, so the delegate runs while the screen
        // is still open.
        finishFragment();
    }
}
