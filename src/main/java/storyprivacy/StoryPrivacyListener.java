/*
 * Receives the sheet's result; done() passes !allowScreenshots as noForwards, false as
 * trailingFlag and null actions.
 */
package storyprivacy;

import org.telegram.tgnet.TLRPC;

import storyviewer.StoryActions;

public interface StoryPrivacyListener {
    void sendStoryUpdate(PrivacySelection privacy, boolean messagesEnabled, boolean noForwards, boolean saveToProfile, boolean trailingFlag, TLRPC.InputPeer toPeer, int stars, DoneCallback callback, StoryActions actions);
}
