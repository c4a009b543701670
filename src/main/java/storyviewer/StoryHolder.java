package storyviewer;

import org.telegram.tgnet.tl.TL_stories;

/** The story a page shows. */
public class StoryHolder {
    public TL_stories.StoryItem story;
}
