/*
 * Runs one of three jobs for a ShareQrFragment chosen by kind, with arg cast to the type that job
 * needs: an AnimatorSet for 22, a Bitmap for 23 and a QrScanView for 24. Any other kind does
 * nothing.
 */
package tasks;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import java.io.File;
import java.io.FileOutputStream;

import app.qr.QrScanView;
import app.qr.ShareQrFragment;

/** Kind 22: start the transition; 23: write the QR image to Pictures; 24: pick a gallery image to scan. */
public class FragmentTask implements Runnable {
    private final int kind;
    private final ShareQrFragment fragment;
    private final Object arg;

    public FragmentTask(int kind, ShareQrFragment fragment, Object arg) {
        this.kind = kind;
        this.fragment = fragment;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 22) {
            ShareQrFragment.beginTransition(fragment, (AnimatorSet) arg);
        } else if (kind == 23) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, "qr_" + System.currentTimeMillis() + ".png");
            boolean ok = false;
            // Creates the Pictures folder if it is missing, before the stream opens the file.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect; ok stays false if compress
                // returns false or anything throws.
                ok = ((Bitmap) arg).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                FileLog.e(e);
            }
            String status = LocaleController.getString(ok ? R.string.QrSaved : R.string.QrSaveFailed);
            // The status is shown on the UI thread, and only if the share view still exists.
            AndroidUtilities.runOnUIThread(() -> {
                if (fragment.shareView != null) {
                    fragment.shareView.showStatus(status);
                }
            });
        } else if (kind == 24) {
            // The result handler is stored before the picker starts, so it is in place when the
            // result for request code 24 comes back.
            fragment.activityResult = data -> ((QrScanView) arg).decodeImage(data.getData());
            fragment.getParentActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 24);
        }
    }
}
