package storyviewer;

/** What the viewer's pages share: the live stream it has joined, if any. */
public class StoryViewerParams {
    public LiveStreamCall liveCall;
}
