/*
 * Full-screen QR scanner. Camera preview frames, and images picked from the gallery, go through
 * the same decode path into zxing's QR reader. A bottom bar holds a label, a gallery button and a
 * close button. The first successful decode sets done, so later frames are ignored. It then posts
 * the text to the result handler and closes, which releases the camera and reports onClosed. The
 * camera opens in the constructor and is freed by release or close.
 */
package app.qr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

import java.io.InputStream;

import scanner.QrResultHandler;

/** The scanner: the camera's preview frames (or a gallery image) decoded with zxing. */
public class QrScanView extends FrameLayout {
    private final Activity activity;
    private final QrResultHandler handler;
    private final RectF frame = new RectF();
    private final TextView label;
    private final TextView gallery;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null after release, so a second release does nothing.
     */
    private Camera camera;
    /**
     * Once true, decode returns at once. Nothing here resets it, so one view decodes at most one
     * code.
     */
    private boolean done;

    public QrScanView(Activity activity, RectF target, RectF frame, QrResultHandler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        // The rectangle is copied, so later changes to target do not move the drawn frame.
        this.frame.set(target);
        setClickable(true);
        setBackgroundColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(3));
        paint.setColor(0xFFFFFFFF);
        SurfaceView preview = new SurfaceView(activity);
        addView(preview, new LayoutParams(-1, -1));
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        label = text(bar, null);
        gallery = text(bar, LocaleController.getString(R.string.QrGallery));
        // Close is the only button wired here; the gallery button does nothing until setOnGallery
        // is called.
        text(bar, LocaleController.getString(R.string.Close)).setOnClickListener(v -> close());
        addView(bar, new LayoutParams(-1, AndroidUtilities.dp(64), Gravity.BOTTOM));
        // The camera starts while the view is still being constructed, before it is attached.
        startCamera(preview);
    }

    /**
     * Adds a white 15sp label with 12dp side padding to the bar and returns it so it can be wired.
     * s may be null.
     */
    private TextView text(LinearLayout bar, String s) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(15);
        view.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        bar.addView(view);
        return view;
    }

    public void setButtonLabel(String text) {
        label.setText(text);
    }

    public void setOnGallery(Runnable onGallery) {
        gallery.setOnClickListener(v -> onGallery.run());
    }

    private void startCamera(SurfaceView preview) {
        try {
            // Camera.open() opens the first back-facing camera. A failure, such as a missing
            // permission or a busy camera, is logged and leaves the view without a preview.
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            // Preview frames arrive as NV21 bytes by default. The luminance source reads only the
            // first width × height bytes, the Y plane.
            camera.setPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                // No crop and no rotation: the whole frame is searched as delivered.
                decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            });
            camera.startPreview();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Decodes a picked gallery image. */
    public void decodeImage(Uri uri) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for an unreadable image; the next line then throws, and
            // the error is logged.
            Bitmap b = BitmapFactory.decodeStream(in);
            // Needs one int per pixel: a 4000×3000 image takes 12 million ints, 48 MB.
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            decode(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px));
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void decode(LuminanceSource source) {
        if (done) {
            return;
        }
        try {
            // The reader throws when no code is found, as it does for most frames. The exception
            // is swallowed so the next frame can try.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Set before posting, so frames that arrive before the UI thread runs are dropped.
            done = true;
            // The handler and close run on the UI thread, whichever thread decoded.
            AndroidUtilities.runOnUIThread(() -> {
                handler.onResult(text);
                close();
            });
        } catch (Exception ignored) {
        }
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches decode after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void close() {
        release();
        // onClosed is reported on every close, including after a successful result.
        handler.onClosed();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the frame sits above the preview and the bar. The 24 is in
        // raw pixels and is not scaled by density.
        canvas.drawRoundRect(frame, 24, 24, paint);
    }
}
