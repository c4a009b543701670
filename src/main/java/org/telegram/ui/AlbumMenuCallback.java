/*
 * Toggles an album's id in the privacy sheet's selected set and then refreshes the page's button.
 */
package org.telegram.ui;

import org.telegram.messenger.Utilities;
import org.telegram.ui.Components.OptionsMenu;

import albums.Album;
import storyprivacy.PrivacyPage;

public class AlbumMenuCallback implements Utilities.Callback<Album> {

    private final PrivacyPage page;

    public AlbumMenuCallback(int kind, PrivacyPage page, OptionsMenu menu) {
        this.page = page;
    }

    @Override
    public void run(Album album) {
        // remove returns false when the id was not present, and then it is added, so each call
        // flips membership.
        if (!page.sheet.selectedAlbums.remove(album.id)) {
            page.sheet.selectedAlbums.add(album.id);
        }
        page.updateButton(true);
    }
}
