/*
 * Robolectric tests for the share-QR screen: they log an account in, launch the main activity so
 * it opens ShareQrFragment, and drive that fragment by finding views by their text and clicking
 * them. After every step whose effect is posted, settle runs pending account work and one second
 * of main-looper time before anything is asserted. The tests cover which link is shown, theme
 * loading and picking, the reveal transition and its notification hold, the save, share and scan
 * flows, and the order in which back presses close things.
 */
package app.qr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.TestAccounts;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sheets.GiftSheet;
import widgets.LoadingPlaceholder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.TestAccounts.find;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the QR rendering, PNG output and code
 * decoding below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareQrFragmentTest {
    LaunchActivity activity;

    /**
     * Logs slot 0 in as the user and launches the activity, passing the id as a long extra under
     * key when key is not null. After settling, it returns the top fragment, which these tests
     * expect to be the share screen.
     */
    ShareQrFragment open(long user, String key, long id) throws Exception {
        TestAccounts.login(0, user);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (key != null) intent.putExtra(key, id);
        activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        settle();
        return (ShareQrFragment) activity.getLastFragment();
    }

    static void settle() {
        TestAccounts.idle();
        // Advancing the looper clock by a second also runs delayed posts and animations shorter
        // than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void tap(String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // The activity window is searched first; each shown dialog is searched only while nothing
        // has been found yet.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (v == null) v = find(d.getWindow().getDecorView(), text);
        // The text doubles as the failure message, so a missing label names itself.
        assertNotNull(text, v);
        v.performClick();
        settle();
    }

    static String texts(View v) {
        // Collects visible TextView text depth first, one line per view; isShown is false when the
        // view or any ancestor is hidden, so hidden labels are left out.
        String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static ArrayList<TLRPC.PrivacyRule> rules(TLRPC.PrivacyRule r) {
        // List.of gives an immutable list, so the rule is copied into the ArrayList type that
        // setPrivacyRules takes here.
        return new ArrayList<>(List.of(r));
    }

    @Test
    public void selfLinkPhoneThenTimedToken() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        // With default privacy, the user's own link is built from the phone number.
        assertEquals("https://msgr.example/+15550101", f.shareView.getCurrentLink());
        assertNotNull(find(f.shareView, "https://msgr.example/+15550101"));
        // the number gets hidden while the screen is open: a contact token follows
        ContactsController.getInstance(0).setPrivacyRules(7, rules(new TLRPC.TL_privacyValueDisallowAll()));
        settle();
        // Once rule set 7 disallows everyone, the open screen switches to a contact token link,
        // which carries an expiry label.
        assertTrue(f.shareView.getCurrentLink().startsWith("https://msgr.example/contact/"));
        assertTrue(texts(f.shareView).contains("Link expires in "));
    }

    @Test
    public void selfWithHiddenPhoneOpensOnToken() throws Exception {
        TestAccounts.login(0, 1001);
        ContactsController.getInstance(0).setPrivacyRules(6, rules(new TLRPC.TL_privacyValueAllowContacts()));
        // phoneShared is true while set 6 allows contacts, and becomes false once set 6 disallows
        // all and set 7 allows contacts.
        assertTrue(LinkPresenter.phoneShared(0));
        ContactsController.getInstance(0).setPrivacyRules(6, rules(new TLRPC.TL_privacyValueDisallowAll()));
        ContactsController.getInstance(0).setPrivacyRules(7, rules(new TLRPC.TL_privacyValueAllowContacts()));
        assertFalse(LinkPresenter.phoneShared(0));
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        ShareQrFragment f = (ShareQrFragment) activity.getLastFragment();
        // The activity is launched only after the rules change, so the screen must start on the
        // token link rather than switch to it.
        assertTrue(f.shareView.getCurrentLink().contains("/contact/"));
    }

    @Test
    public void otherUserLinkAndTheme() throws Exception {
        ShareQrFragment f = open(1001, "user_id", 1002);
        assertEquals("https://msgr.example/bobstone", f.shareView.getCurrentLink());
        try (FileOutputStream out = new FileOutputStream("target/bobstone-qr.png")) {
            f.shareView.createQrBitmap().compress(Bitmap.CompressFormat.PNG, 100, out); // for the README's scan
        }
        // Opening another user's screen should pick up that user's backdrop, id 3.
        assertEquals(3, f.shareView.palette.backdrop.id);
    }

    @Test
    public void chatLinksThemeEditableForAdmin() throws Exception {
        ShareQrFragment f = open(1001, "chat_id", 2001);
        // For chat 2001, seen by user 1001, the link is just the base address, the title is shown,
        // and there is no Theme control.
        assertEquals("https://msgr.example/", f.shareView.getCurrentLink());
        assertNotNull(find(f.shareView, "Weekend hikes"));
        assertNull(find(f.shareView, "Theme"));
        f = open(1002, "chat_id", 2002);
        assertEquals("https://msgr.example/townnews", f.shareView.getCurrentLink());
        // For chat 2002, seen by user 1002, the screen offers the Theme control.
        assertNotNull(find(f.shareView, "Theme"));
    }

    @Test
    public void backdropsRequestedOncePerAccount() throws Exception {
        open(1001, null, 0);
        // Dropping slot 0's cache makes the next fragment create a new one, so the request count
        // starts from scratch.
        ShareThemeCache.instances[0] = null;
        activity.presentFragment(new ShareQrFragment(null));
        activity.presentFragment(new ShareQrFragment(null));
        ShareThemeCache cache = ShareThemeCache.instances[0];
        // Both fragments are presented before settling, so they share one load in progress and
        // queue one pending task each instead of starting two loads.
        assertTrue(cache.loading);
        assertEquals(2, cache.pendingTasks.size());
        settle();
        assertTrue(cache.loaded);
        assertTrue(cache.pendingTasks.isEmpty());
        // After the load, the cache holds four backdrops and has run every queued task.
        assertEquals(4, cache.backdrops.backdrops.size());
        activity.presentFragment(new ShareQrFragment(null));
        // A fragment opened after loading is served from the cache with no new load and nothing
        // queued.
        assertFalse(cache.loading || cache.pendingTasks.size() > 0);
    }

    @Test
    public void revealTransitionAndLocks() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        assertTrue(f.opened);
        assertEquals(-1, f.windowAnimId);
        boolean[] ended = {false};
        // The reveal animator lasts 860 ms; settle advances 1000 ms, so the end callback has run
        // and windowAnimId is back to -1.
        assertEquals(860, f.onCustomTransitionAnimation(true, () -> ended[0] = true).getDuration());
        settle();
        assertTrue(ended[0] && f.windowAnimId == -1);
        // While a transition holds the locks, the account's notifications wait for its end.
        ShareQrFragment.beginTransition(f, new android.animation.AnimatorSet());
        int[] got = {0};
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> got[0]++, NotificationCenter.privacyRulesUpdated);
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.privacyRulesUpdated);
        settle();
        // The notification posted while the transition holds the locks is not delivered.
        assertEquals(0, got[0]);
        f.endAnimations();
        settle();
        // endAnimations releases the locks, and the held notification arrives exactly once.
        assertEquals(1, got[0]);
        f.finishFragment();
        settle();
        assertTrue(activity.fragmentsStack.isEmpty());
    }

    @Test
    public void saveToPicturesAndStorageBranch() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Forcing the no-scoped-storage branch makes Save ask for the storage permission, with
        // request code 4.
        BuildVars.NO_SCOPED_STORAGE = true;
        tap("Save");
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Result codes -1 and 0 are the platform's denied and granted values; neither result on
        // its own may start a save, and nothing is written.
        activity.onRequestPermissionsResult(4, new String[0], new int[]{-1});
        activity.onRequestPermissionsResult(4, new String[0], new int[]{0});
        settle();
        assertFalse(f.storagePermissionPending || dir.exists() && dir.list().length > 0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap("Save");
        // The static flag is put back right after the tap so later tests see the default branch.
        BuildVars.NO_SCOPED_STORAGE = false;
        // The save runs in the background, so this polls up to 50 settles, each one second of
        // looper time, until the saved message appears.
        for (int i = 0; i < 50 && find(f.shareView, "QR code saved to Pictures") == null; i++) settle();
        assertEquals(1, dir.list().length);
    }

    @Test
    public void shareSendsQrImage() throws Exception {
        open(1001, null, 0);
        tap("Share");
        // Share goes through a chooser; the real send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void scanDeniedOffersSettings() throws Exception {
        open(1001, null, 0);
        tap("Scan");
        // The camera permission is requested with code 34, and a denial (-1) leads to an option
        // that opens the app's details settings.
        assertEquals(34, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        settle();
        tap("Open settings");
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void scanGrantedDecodesCameraAndGallery() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        tap("Scan");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        settle();
        assertNotNull(f.scanView);
        // a preview frame (luminance plane) holding a code opens its link
        java.lang.reflect.Field field = QrScanView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(f.scanView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded as a square the size of the preview height, so it fits the frame
        // vertically.
        BitMatrix m = new QRCodeWriter().encode("https://msgr.example/bobstone", BarcodeFormat.QR_CODE, size.height, size.height);
        // The buffer has the YUV 4:2:0 size of width*height*3/2; for example, 640x480 gives 460800
        // bytes. Only the first width*height bytes, the luminance plane, are filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Dark modules become 0 and light modules 255; columns beyond the code's width are set to
        // 255, and the chroma bytes stay 0.
        for (int y = 0; y < size.height; y++) for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (x < m.getWidth() && m.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
        assertEquals("https://msgr.example/bobstone", shadowOf(activity).getNextStartedActivity().getDataString());
        // A decoded code opens its link and closes the scanner, clearing scanView.
        assertNull(f.scanView);
        // the gallery: a picked image of the own QR code
        tap("Scan");
        tap("Gallery");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File png = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The fragment's own QR is written as the picked image, so decoding it must open the
            // phone-number link checked at the end.
            f.shareView.createQrBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        assertEquals("https://msgr.example/+15550101", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void collectiblesFromMenu() throws Exception {
        open(1001, null, 0);
        tap("More");
        tap("Collectibles");
        GiftSheet sheet = (GiftSheet) ShadowDialog.getLatestDialog();
        // Collectibles opens the gift sheet restricted to collectibles, with a loading placeholder
        // as its empty view and the footer hidden.
        assertTrue(sheet.isShowing() && sheet.collectiblesOnly);
        assertTrue(sheet.emptyView instanceof LoadingPlaceholder);
        assertEquals(View.GONE, sheet.footerView.getVisibility());
    }

    @Test
    public void themePickAndBackOrder() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        tap("Theme");
        assertEquals(View.VISIBLE, f.headerView.getVisibility());
        tap("Dark");
        // Choosing Dark swaps the grid's entries, so the "Sand" entry is no longer in the header.
        assertNull(find(f.headerView, "Sand"));
        tap("Forest");
        assertEquals(2, f.shareView.palette.backdrop.id);
        tap("Apply theme");
        // Applying stores backdrop 2 in LinkPresenter's slot-0 cache under user 1001, and the
        // header becomes INVISIBLE rather than GONE.
        assertEquals(2, ((TLRPC.TL_shareThemeBackdrop) ((CachedTheme) LinkPresenter.getCache(0).get(1001)).theme).backdrop_id);
        assertEquals(View.INVISIBLE, f.headerView.getVisibility());
        tap("Theme");
        tap("More");
        activity.onBackPressed();
        settle();
        // With the theme sheet and the menu both open, the first back press closes only the theme
        // sheet; the menu stays fully open.
        assertEquals(0f, f.shareView.themeSheetProgress, 0);
        assertEquals(1f, f.shareView.menuProgress, 0);
        activity.onBackPressed();
        settle();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is already granted, so Scan opens the scanner directly.
        tap("Scan");
        activity.onBackPressed();
        settle();
        // Back closes the open scanner before it closes the fragment; only the next press empties
        // the stack.
        assertNull(f.scanView);
        assertEquals(1, activity.fragmentsStack.size());
        activity.onBackPressed();
        settle();
        assertTrue(activity.fragmentsStack.isEmpty());
    }

    @Test
    public void recreatedViewsSetUpTheGridAgain() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        tap("Theme");
        f.clearViews();
        f.createView(activity);
        f.updateHeader(0, 1, true);
        // After the views are torn down and rebuilt, updateHeader must attach a scroll listener to
        // the new grid.
        assertNotNull(f.headerView.getGrid().scrollListener);
    }

    @Test
    public void pauseRestoresBars() throws Exception {
        ShareQrFragment f = open(1001, null, 0);
        assertFalse(activity.getWindow().isNavigationBarContrastEnforced());
        f.onPause();
        // The open screen turns navigation-bar contrast enforcement off, and onPause turns it back
        // on.
        assertTrue(activity.getWindow().isNavigationBarContrastEnforced());
    }
}
