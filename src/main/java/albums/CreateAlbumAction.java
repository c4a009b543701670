/*
 * Creates a numbered new album for a dialog on the privacy page's sheet and selects it
 * immediately.
 */
package albums;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import storyprivacy.PrivacyPage;

public class CreateAlbumAction implements Runnable {

    private final PrivacyPage page;
    private final long dialogId;

    public CreateAlbumAction(PrivacyPage page, long dialogId, int kind) {
        this.page = page;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        AlbumStore store = page.sheet.albums();
        // The number is one past the current count: with two albums the title is the localized
        // prefix plus " 3". Reading with create false avoids storing an empty list.
        String title = LocaleController.getString(R.string.StoriesAlbumNewAlbum) + " " + (store.getAlbums(dialogId, false).size() + 1);
        // Only the new album's id goes into the selection. updateButton runs afterwards, so it
        // sees the changed selection.
        page.sheet.selectedAlbums.add(store.add(dialogId, title).id);
        page.updateButton(true);
    }
}
