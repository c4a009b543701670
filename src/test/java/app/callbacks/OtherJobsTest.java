package app.callbacks;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.TestAccounts;
import org.telegram.ui.LaunchActivity;

import java.io.IOException;
import java.util.ArrayList;

import affiliate.AffiliateProgramFragment;
import animation.PositionAnimator;
import business.Ui;
import dispatch.EventDispatcher;
import extraction.Extractor;
import fallback.UnsupportedFormatExtractor;
import format.Format;
import places.IntroSheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadEventsReachEveryListener() {
        PeriodId period = new PeriodId("p");
        LoadInfo info = new LoadInfo(Uri.EMPTY, 10);
        EventDispatcher dispatcher = new EventDispatcher(3, period);
        ArrayList<Object> got = new ArrayList<>();
        EventListener listener = (index, id, load) -> got.add(index + " " + (id == period) + " " + (load == info));
        dispatcher.addListener(listener);
        dispatcher.addListener(listener);
        dispatcher.loadCompleted(info);
        assertEquals("[3 true true, 3 true true]", got.toString());
    }

    @Test
    public void aSupportedFormatIsParsedAnOtherFails() throws Exception {
        MediaSourceFactory factory = new MediaSourceFactory();
        assertEquals("hi", factory.extractorsFor(Uri.EMPTY, new Format("text/vtt"))[0].read("hi".getBytes()));
        Extractor other = factory.extractorsFor(Uri.EMPTY, new Format("video/x-none"))[0];
        assertTrue(other instanceof UnsupportedFormatExtractor);
        assertThrows(IOException.class, () -> other.read(new byte[1]));
    }

    @Test
    public void aCarNotificationStartsTheCarApp() {
        Intent start = new Intent(app, LaunchActivity.class);
        new CarAppNotificationBroadcastReceiver().onReceive(app, new Intent().putExtra(CarAppNotificationBroadcastReceiver.EXTRA_INTENT, start));
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAnimatorFollowsTheViewsBounds() {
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
        assertEquals(10, animator.x, 0);
        assertEquals(20, animator.y, 0);
        assertEquals(1, invalidated[0]);
    }

    @Test
    public void anAffiliateRowOpensItsBotAndIgnoresLongPress() throws Exception {
        TestAccounts.login(0, 1001L);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AffiliateProgramFragment fragment = new AffiliateProgramFragment();
        activity.presentFragment(fragment);
        TestAccounts.idle();
        View row = ((android.view.ViewGroup) fragment.getFragmentView()).getChildAt(0);
        assertFalse(row.performLongClick());
        row.performClick();
        Ui.tapDialog("Open bot");
        assertEquals("https://msgr.example/shopbot?start=_tgr_ada", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePlacesIntroIsShownUntilViewed() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        IntroSheet intro = new IntroSheet();
        assertNotNull(intro.show(activity));
        Ui.tapDialog("Got it");
        assertNull(intro.show(activity));
        assertNull(new IntroSheet().show(activity));
    }
}
