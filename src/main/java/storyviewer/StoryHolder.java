/*
 * Mutable holder for the story a StoryViewerPage shows, set in its constructor.
 */
package storyviewer;

import org.telegram.tgnet.tl.TL_stories;

public class StoryHolder {
    public TL_stories.StoryItem story;
}
