package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import app.qr.CameraPermissionCallback;

/** Device permission helper. */
public class ca_2 {
    /** Mode 1 = camera: runs the callback when the permission is held, else asks for it (request 34). */
    public static boolean e0(Activity activity, int mode, CameraPermissionCallback callback) {
        // Without an activity the callback never runs and the result is false.
        if (activity == null) {
            return false;
        }
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // An already held permission runs the callback synchronously, on the calling thread.
            callback.run();
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult with request code 34; the
        // callback is not run from here.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 34);
        return false;
    }
}
