package org.telegram.ui;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_phone;

import storyprivacy.StoryPrivacySheet;
import storyviewer.StoryPageHost;

public class GroupCallSettingsCallback implements RequestDelegate {

    private final StoryPageHost host;
    private final StoryPrivacySheet sheet;

    public GroupCallSettingsCallback(int kind, StoryPageHost host, StoryPrivacySheet sheet) {
        this.host = host;
        this.sheet = sheet;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        if (response instanceof TL_phone.groupCall) {
            host.groupCall = (TL_phone.groupCall) response;
            sheet.extraOption = host.groupCall.messages_enabled;
            sheet.stars = (int) host.groupCall.send_paid_messages_stars;
        }
    }
}
