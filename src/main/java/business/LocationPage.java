/*
 * Holds a business location being edited: the map point and address, a preview line, and a done
 * flag that needs both. It registers itself as its fragment's page and opens a location picker
 * from that fragment.
 */
package business;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LocationPicker;

import app.callbacks.MultiActionListener;

/** The business location page: address and map point. */
public class LocationPage extends LinearLayout {
    public final PageFragment fragment;
    public final AddressField addressField;
    public final TextView preview;
    public TLRPC.GeoPoint geo;
    public String address;
    public boolean addressAutofilled;
    /**
     * Set around programmatic edits of the address field so AddressField leaves address and
     * addressAutofilled untouched.
     */
    public boolean ignoreTextChange;
    public boolean done;

    public LocationPage(Context context, PageFragment fragment) {
        super(context);
        setOrientation(VERTICAL);
        this.fragment = fragment;
        fragment.page = this;
        addView(addressField = new AddressField(context, this));
        addView(preview = new TextView(context));
    }

    public LocationPicker openPicker() {
        LocationPicker picker = new LocationPicker();
        picker.delegate = new MultiActionListener(0, this, picker);
        fragment.presentFragment(picker);
        return picker;
    }

    public void updatePreview() {
        // No point gives an empty preview; a point without an address shows its coordinates, e.g.
        // "52.5, 13.4".
        preview.setText(geo == null ? "" : TextUtils.isEmpty(address) ? geo.lat + ", " + geo._long : address);
    }

    public void checkDone(boolean animated) {
        // An address without a point, or a point without an address, is not done.
        done = geo != null && !TextUtils.isEmpty(address);
    }
}
