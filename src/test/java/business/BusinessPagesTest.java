package business;

import android.content.ClipboardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.TestAccounts;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LocationPicker.Place;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BusinessPagesTest {
    LaunchActivity activity;
    PageFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestAccounts.login(0, 1001L);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        fragment = new PageFragment(activity);
    }

    @Test
    public void pickedPlacesFillTheAddressUntilTheUserTypesOne() {
        LocationPage page = new LocationPage(activity, fragment);
        activity.presentFragment(fragment);
        page.openPicker().pick(new Place("1 Main St", 51.5, 0));
        assertSame(fragment, activity.getLastFragment());
        assertEquals("1 Main St", page.addressField.getText().toString());
        assertTrue(page.addressAutofilled && page.done && fragment.actionButton.isEnabled());
        page.openPicker().pick(new Place(null, 51.6, 0));
        assertEquals("", page.address);
        page.addressField.setText("My shop");
        page.openPicker().pick(new Place("3 Far Rd", 52, 0));
        assertEquals("My shop", page.preview.getText().toString());
        assertEquals(52, page.geo.lat, 0);
    }

    @Test
    public void aPlaceWithoutAddressShowsItsPoint() {
        LocationPage page = new LocationPage(activity, fragment);
        activity.presentFragment(fragment);
        page.openPicker().pick(new Place(null, 1, 2));
        assertFalse(page.addressAutofilled || page.done);
        assertEquals("1.0, 2.0", page.preview.getText().toString());
    }

    @Test
    public void aPickedStickerShowsInPreviewAndRow() {
        StickerPickerPage page = new StickerPickerPage(activity, fragment);
        page.load();
        TestAccounts.idle();
        assertTrue(page.loading);
        page.grid.getChildAt(1).performClick();
        assertEquals(502L, page.preview.sticker.id);
        assertSame(page.sticker, page.row.sticker);
        assertFalse(page.loading);
        assertTrue(fragment.actionButton.isEnabled());
    }

    @Test
    public void aChosenChatLinkIsCopied() {
        ChatLinksFragment links = new ChatLinksFragment();
        activity.presentFragment(links);
        TestAccounts.idle();
        Ui.tap(links.getFragmentView(), "Hello link");
        Ui.tapDialog("Copy link");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("https://msgr.example/m/ada-hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
