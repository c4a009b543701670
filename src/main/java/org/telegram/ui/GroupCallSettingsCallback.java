/*
 * Network reply handler that, when the reply is a group call, stores it both on the host and as
 * the call of the current story's video stream media.
 */
package org.telegram.ui;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_phone;

import storyprivacy.StoryPrivacySheet;
import storyviewer.StoryPageHost;

public class GroupCallSettingsCallback implements RequestDelegate {

    private final StoryPageHost host;

    public GroupCallSettingsCallback(int kind, StoryPageHost host, StoryPrivacySheet sheet) {
        this.host = host;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // Any other reply, including an error, is ignored and leaves the stored call as it was.
        if (response instanceof TL_phone.groupCall) {
            // the next sheet opens from the saved call
            ((TLRPC.TL_messageMediaVideoStream) host.page.current.story.media).call = host.groupCall = (TL_phone.groupCall) response;
        }
    }
}
