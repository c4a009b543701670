/*
 * Empty interface passed last to sendStoryUpdate; done() there passes null.
 */
package storyviewer;

public interface StoryActions {
}
