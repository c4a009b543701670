package app.qr;

/** What the screen shares: the link (null until a token arrives), its title and kind. */
public class LinkInfo {
    public final String link, title;
    public final boolean hasUsername, ownProfile, themeEditable;
    /**
     * The only mutable field; updatePrivacy turns it true once the number is hidden.
     */
    public boolean temporary;
    /**
     * Keys this peer's entry in the cached themes.
     */
    public final long peerId;

    public LinkInfo(String link, String title, boolean hasUsername, boolean temporary, boolean ownProfile, long peerId, boolean themeEditable) {
        this.link = link;
        this.title = title;
        this.hasUsername = hasUsername;
        this.temporary = temporary;
        this.ownProfile = ownProfile;
        this.peerId = peerId;
        this.themeEditable = themeEditable;
    }
}
