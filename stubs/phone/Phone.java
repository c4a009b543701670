package phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.Utilities;
import org.telegram.ui.LaunchActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import keystore.StandInKeyStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: runs LaunchActivity under Robolectric, writes the screen to a PNG
 * (system property "phone.screen", default phone-screen.png), prints the texts on the screen and
 * follows typed lines:
 *   tap TEXT | type TEXT | back | open FILE | start KEY=LONG ... | allow | deny | pick FILE | screen | quit
 * and after each line prints the activities that the app started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static void main(String[] args) {
        List<Failure> failures = JUnitCore.runClasses(Phone.class).getFailures();
        for (Failure failure : failures) {
            System.err.println(failure.getTrace());
        }
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    private ActivityController<LaunchActivity> controller;

    @Test
    public void run() throws Exception {
        // The phone has StrongBox: the keystore stand-in serves it.
        StandInKeyStore.install();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE, true);
        controller = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            switch (command) {
                case "tap":
                    View view = find(rest);
                    if (view == null) {
                        System.out.println("! nothing shows \"" + rest + "\"");
                    } else {
                        while (!view.isClickable() && view.getParent() instanceof View) {
                            view = (View) view.getParent();
                        }
                        // A real tap sends touch events through the view tree; here the nearest
                        // clickable ancestor only gets performClick, so code that reacts to touch
                        // events rather than clicks does not run.
                        view.performClick();
                    }
                    break;
                case "type":
                    View focused = windows().get(windows().size() - 1).findFocus();
                    EditText field = focused instanceof EditText ? (EditText) focused : firstEditText(windows().get(windows().size() - 1));
                    if (field == null) {
                        System.out.println("! no text field");
                    } else {
                        // A real keyboard inserts characters at the cursor through an input
                        // connection; here the field's whole text is replaced at once, with no key
                        // events.
                        field.setText(rest);
                    }
                    break;
                case "back":
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.onBackPressed();
                    } else {
                        controller.get().onBackPressed();
                    }
                    break;
                case "open":
                    Intent view1 = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(rest).getAbsoluteFile()));
                    controller.newIntent(view1);
                    break;
                case "start":
                    Intent start = new Intent(Intent.ACTION_MAIN);
                    for (String pair : rest.split("\\s+")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2) {
                            start.putExtra(kv[0], Long.parseLong(kv[1]));
                        }
                    }
                    controller.pause().stop().destroy();
                    controller = Robolectric.buildActivity(LaunchActivity.class, start).setup();
                    break;
                case "allow":
                case "deny":
                    ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
                    if (asked == null) {
                        System.out.println("! no permission request");
                        break;
                    }
                    int[] results = new int[asked.requestedPermissions.length];
                    // A real phone shows a system dialog and the user answers each permission;
                    // here one typed line grants or denies every requested permission together,
                    // and the unfilled zeros in results stand for PERMISSION_GRANTED.
                    if (command.equals("allow")) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    } else {
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                    break;
                case "pick":
                    ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
                    if (request == null) {
                        System.out.println("! no request for content");
                    } else {
                        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(rest).getAbsoluteFile())));
                    }
                    break;
                case "screen":
                case "":
                    break;
                case "quit":
                    return;
                default:
                    System.out.println("! commands: tap TEXT | type TEXT | back | open FILE | start KEY=LONG ... | allow | deny | pick FILE | screen | quit");
                    continue;
            }
            settle();
            report();
            show();
        }
    }

    /** Prints each activity that the app started since the last line: its action and data or type. */
    private void report() {
        Intent started;
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            String what = started.getData() != null ? started.getDataString() : started.getType();
            if (shared != null) {
                Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
                what = shared.getType() + " " + (stream != null ? stream : shared.getStringExtra(Intent.EXTRA_TEXT));
            }
            System.out.println("> started " + started.getAction() + (what != null ? " " + what : ""));
        }
    }

    /** Lets the UI thread and the background queues finish their work, animations included. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            CountDownLatch drained = new CountDownLatch(1);
            Utilities.globalQueue.postRunnable(drained::countDown);
            drained.await();
        }
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity activity = controller.get();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void show() throws Exception {
        View decor = controller.get().getWindow().getDecorView();
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        String path = System.getProperty("phone.screen", "phone-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen written to " + path);
        for (View root : windows()) {
            printTexts(root);
        }
        System.out.println("---");
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println((view instanceof EditText ? "[field] " : "") + shown);
            }
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private View find(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                || view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
