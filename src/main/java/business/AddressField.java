package business;

import android.content.Context;
import android.widget.EditText;

/** The business address input. */
public class AddressField extends EditText {
    public AddressField(Context context) {
        super(context);
    }
}
