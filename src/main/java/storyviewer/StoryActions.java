package storyviewer;

/** What a story offers besides its privacy; the sheet passes none. */
public interface StoryActions {
}
