/*
 * Immutable pair of a numeric album id and its display title.
 */
package albums;

public class Album {
    public final int id;
    public final String title;

    public Album(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
