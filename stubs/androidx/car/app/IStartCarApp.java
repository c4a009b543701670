// Stand-in for the car-app library's IStartCarApp: starts the car app for an intent.
package androidx.car.app;

import android.content.Context;
import android.content.Intent;

public class IStartCarApp {
    private final Context context;

    public IStartCarApp(Context context) {
        this.context = context;
    }

    public void startCarApp(Intent intent) {
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
