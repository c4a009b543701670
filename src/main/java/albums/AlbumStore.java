/*
 * Keeps albums in memory, grouped by dialog id, and hands out ids from one counter shared by every
 * dialog.
 */
package albums;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumStore {

    private final HashMap<Long, ArrayList<Album>> albums = new HashMap<>();
    /**
     * Pre-incremented in add, so the first album gets id 1.
     */
    private int lastId;

    public ArrayList<Album> getAlbums(long dialogId, boolean create) {
        ArrayList<Album> list = albums.get(dialogId);
        if (list == null && create) {
            albums.put(dialogId, list = new ArrayList<>());
        }
        // Without create, a missing dialog yields a fresh empty list that is not stored, so
        // anything added to it is lost.
        return list == null ? new ArrayList<>() : list;
    }

    public Album add(long dialogId, String title) {
        Album album = new Album(++lastId, title);
        getAlbums(dialogId, true).add(album);
        return album;
    }
}
