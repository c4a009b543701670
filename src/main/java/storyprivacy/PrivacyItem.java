/*
 * One row of a privacy list; the constructor's id goes into a different field depending on the
 * view type.
 */
package storyprivacy;

import org.telegram.tgnet.TLRPC;

public class PrivacyItem {

    public final int viewType;
    public final String text;
    public boolean locked;
    public boolean checked;
    public int privacyType;
    public int switchId;
    public int actionId;
    public TLRPC.Chat chat;
    public TLRPC.User user;

    public PrivacyItem(int viewType, int id, String text) {
        this.viewType = viewType;
        this.text = text;
        // viewType 3 puts id in privacyType, 7 puts it in switchId and any other value puts it in
        // actionId; the other two stay 0.
        if (viewType == 3) {
            privacyType = id;
        } else if (viewType == 7) {
            switchId = id;
        } else {
            actionId = id;
        }
    }
}
