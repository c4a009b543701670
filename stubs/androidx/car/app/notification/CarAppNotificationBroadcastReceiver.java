// Stand-in for the car-app library's notification receiver: a tapped car notification starts the car app.
package androidx.car.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.car.app.IStartCarApp;
import androidx.car.app.utils.d;

import app.callbacks.MultiActionListener;

public class CarAppNotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_INTENT = "car_app_intent";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = intent.getParcelableExtra(EXTRA_INTENT, Intent.class);
        if (start != null) {
            dispatch(new MultiActionListener(0, new IStartCarApp(context), start));
        }
    }

    static void dispatch(d call) {
        call.call();
    }
}
