/*
 * Robolectric tests that each drive one small piece in isolation: an event dispatcher's listeners,
 * extractor lookup by MIME type, the car-app notification receiver, a view-following animator, the
 * affiliate row's bot link, and the places intro sheet. Tests that need account state log slot 0
 * in through TestAccounts, and they call TestAccounts.idle after any step whose effect is posted,
 * so the result can be asserted.
 */
package app.callbacks;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.TestAccounts;
import org.telegram.ui.LaunchActivity;

import java.io.IOException;

import affiliate.AffiliateProgramFragment;
import animation.PositionAnimator;
import dispatch.EventDispatcher;
import extraction.Extractor;
import format.Format;
import places.IntroSheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadEventsReachListeners() {
        PeriodId period = new PeriodId();
        LoadInfo info = new LoadInfo();
        EventDispatcher dispatcher = new EventDispatcher(3, period);
        int[] got = new int[1];
        // The listener counts a call only when the index is 3 and both the period and the load
        // info are the very objects passed in, compared by identity.
        EventListener listener = (index, id, load) -> got[0] += index == 3 && id == period && load == info ? 1 : 0;
        dispatcher.addListener(listener);
        // The same listener is added twice, and the expected count of 2 shows that duplicates are
        // kept and each one is called.
        dispatcher.addListener(listener);
        dispatcher.loadCompleted(info);
        assertEquals(2, got[0]);
    }

    @Test
    public void supportedFormatParsedOtherFails() throws Exception {
        MediaSourceFactory factory = new MediaSourceFactory();
        assertEquals("hi", factory.extractorsFor(Uri.EMPTY, new Format("text/vtt"))[0].read("hi".getBytes()));
        Extractor other = factory.extractorsFor(Uri.EMPTY, new Format("video/x-none"))[0];
        // For a MIME type with no real extractor, the returned extractor still exists, but reading
        // from it is expected to throw IOException.
        assertThrows(IOException.class, () -> other.read(new byte[1]));
    }

    @Test
    public void carNotificationStartsCarApp() {
        Intent start = new Intent(app, LaunchActivity.class);
        // The launch intent travels as the "car_app_intent" extra, and idle() lets the broadcast
        // run before the started activity is checked.
        app.sendBroadcast(new Intent(app, CarAppNotificationBroadcastReceiver.class).putExtra("car_app_intent", start));
        TestAccounts.idle();
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void animatorFollowsBounds() {
        int[] invalidated = new int[1];
        View view = new View(app) {
            @Override
            public void invalidate() {
                invalidated[0]++;
            }
        };
        PositionAnimator animator = new PositionAnimator();
        animator.follow(view);
        view.layout(10, 20, 30, 40);
        // After layout(10, 20, 30, 40) the animator should hold the view's left and top as floats,
        // and the view should have been invalidated exactly once.
        assertEquals("10.0 20.0 1", animator.x + " " + animator.y + " " + invalidated[0]);
    }

    @Test
    public void affiliateRowOpensBot() throws Exception {
        TestAccounts.login(0, 1001L);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AffiliateProgramFragment fragment = new AffiliateProgramFragment();
        activity.presentFragment(fragment);
        TestAccounts.idle();
        View row = ((ViewGroup) fragment.getFragmentView()).getChildAt(0);
        // A long click on the row must report that it was not consumed.
        assertFalse(shadowOf(row).getOnLongClickListener().onLongClick(row));
        row.performClick();
        TestAccounts.tapDialog("Open bot");
        assertEquals("https://msgr.example/shopbot?start=_tgr_ada", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void placesIntroShownUntilViewed() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        IntroSheet intro = new IntroSheet();
        intro.show(activity);
        TestAccounts.tapDialog("Got it");
        // After "Got it", show returns null both on the same sheet and on a new one, so the viewed
        // state outlives the instance.
        assertNull(intro.show(activity));
        assertNull(new IntroSheet().show(activity));
    }
}
