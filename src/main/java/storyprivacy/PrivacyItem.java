package storyprivacy;

import org.telegram.tgnet.TLRPC;

/** A row of the privacy sheet: an option (3), a chat or user (3), a switch (7) or an action (9). */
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
        if (viewType == 3) {
            privacyType = id;
        } else if (viewType == 7) {
            switchId = id;
        } else {
            actionId = id;
        }
    }
}
