/*
 * Holds the live call; StoryPageHost sets it only for live-stream stories.
 */
package storyviewer;

public class StoryViewerParams {
    public LiveStreamCall liveCall;
}
