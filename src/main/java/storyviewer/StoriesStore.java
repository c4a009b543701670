package storyviewer;

/** An account's stories controller: the stories it holds. */
public class StoriesStore {

    public final int account;

    public StoriesStore(int account) {
        this.account = account;
    }

    /** Applies Ghost Mode's stored story reads to the stories held here. */
    public void refreshGhostStoryReads() {
    }
}
