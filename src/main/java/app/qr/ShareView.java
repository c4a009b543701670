/*
 * Builds the share screen as a frame: a white rounded card with the QR bitmap, title, link, timer
 * and status lines, over a bottom row of five controls and a hidden collectibles menu. Control
 * taps either go to the actions object or flip the theme-sheet and menu targets, which
 * animateSheets steps toward on a 16 ms loop. setLink encodes the link into a one-pixel-per-module
 * bitmap shared by the card and createQrBitmap. onLayout centres the card and records its bounds
 * and the QR's, which dispatchDraw uses for the circular reveal clip over the backdrop or colour.
 */
package app.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.media.c_2;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** The share screen: a card with the link's QR code, title and link, and the controls. */
public class ShareView extends FrameLayout {
    public static final int DEFAULT_COLOR = 0xFF24364D;

    public static class Palette {
        public int backgroundColor = DEFAULT_COLOR, overlayColor = 0x33FFFFFF;
        public TLRPC.TL_shareBackdrop backdrop;
    }

    private final c_2 actions;
    private final LinearLayout card, controls;
    private final View qrView;
    private final TextView linkView, timerView, statusView, collectibles;
    private final Paint paint = new Paint();
    private final Path clip = new Path();
    /**
     * Kept as fields so removeCallbacks cancels the exact instances that were posted; a fresh
     * lambda on each call would never match.
     */
    private final Runnable tick = this::animateSheets, timer = this::updateTimer, hideStatus = () -> showStatus(null);
    private String link;
    private Bitmap qr;
    /**
     * Below 1 the content is clipped to a circle that grows with this value; at 1 nothing is
     * clipped.
     */
    private float reveal = 1f;
    private int expires;
    private boolean revealOpening, immediate, instantTheme;
    public boolean animateReveal = true;
    /**
     * Progress values run from 0 to 1; the targets are only ever 0 or 1, flipped by the Theme and
     * More controls.
     */
    public float themeSheetProgress, themeSheetTarget, menuProgress, menuTarget;
    public Palette palette = new Palette();
    public int headerBaseColor, headerColor;
    public long giftsOwner, feeStars;
    public final ArrayList<Object> picks = new ArrayList<>();
    private Runnable onPicksChanged;
    public final RectF qrRect = new RectF(), cardRect = new RectF();

    public ShareView(Context context, int account, String link, String title, boolean hasUsername, c_2 actions) {
        super(context);
        this.actions = actions;
        setWillNotDraw(false);
        // Filtering off keeps module edges hard when the small QR bitmap is stretched to 200 dp.
        paint.setFilterBitmap(false);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp16 = AndroidUtilities.dp(16);
        card.setPadding(dp16, dp16, dp16, dp16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp16);
        card.setBackground(bg);
        card.addView(qrView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (qr != null) {
                    canvas.drawBitmap(qr, null, new RectF(0, 0, getWidth(), getHeight()), paint);
                }
            }
        }, new LinearLayout.LayoutParams(AndroidUtilities.dp(200), AndroidUtilities.dp(200)));
        text(card, 20, 0xFF222222).setText(hasUsername ? "@" + title : title);
        linkView = text(card, 13, 0xFF3A7BD5);
        timerView = text(card, 13, 0xFF888888);
        statusView = text(card, 13, 0xFF2E7D32);
        // Width matches the parent and height wraps, with 32 dp side margins; the top margin is
        // set in onLayout.
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.leftMargin = lp.rightMargin = AndroidUtilities.dp(32);
        addView(card, lp);
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        int[] labels = {R.string.QrShare, R.string.QrSave, R.string.QrScan, R.string.QrTheme, R.string.QrMore};
        // Negative kinds are handled inside this view; the array order also puts the Theme control
        // at child index 3, which setThemeEditable relies on.
        int[] kinds = {c_2.SHARE, c_2.SAVE, c_2.SCAN, -1, -2};
        for (int i = 0; i < 5; i++) {
            button(controls, labels[i], kinds[i]);
        }
        addView(controls, new LayoutParams(-1, AndroidUtilities.dp(56), Gravity.BOTTOM));
        LinearLayout menu = new LinearLayout(context);
        menu.setGravity(Gravity.CENTER);
        collectibles = button(menu, R.string.QrCollectibles, c_2.COLLECTIBLES);
        collectibles.setVisibility(GONE);
        // Added after the controls, so it is drawn over them in the bottom 112 dp; its only button
        // stays gone until menuProgress rises above 0.
        addView(menu, new LayoutParams(-1, AndroidUtilities.dp(112), Gravity.BOTTOM));
        showStatus(null);
        setLink(link, title);
    }

    private TextView text(LinearLayout parent, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        parent.addView(view);
        return view;
    }

    /** A control: kind -1 toggles the theme sheet, -2 the menu, others go to the fragment. */
    private TextView button(LinearLayout parent, int text, int kind) {
        TextView view = text(parent, 14, 0xFFFFFFFF);
        view.setText(LocaleController.getString(text));
        view.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12));
        view.setOnClickListener(v -> {
            if (kind >= 0) {
                actions.a(kind);
                return;
            }
            if (kind == -1) {
                // Flips the target between 0 and 1; a second tap mid-animation reverses it from
                // the current progress.
                themeSheetTarget = 1 - themeSheetTarget;
            } else {
                menuTarget = 1 - menuTarget;
            }
            animateSheets();
        });
        return view;
    }

    /** Moves the sheet and menu toward their targets; keeps watching while either is open. */
    public void animateSheets() {
        // Dropping any pending tick first keeps a single loop alive however often this is called.
        removeCallbacks(tick);
        themeSheetProgress = step(themeSheetProgress, themeSheetTarget);
        menuProgress = step(menuProgress, menuTarget);
        // From closed, progress goes 0.2, 0.4, 0.6, 0.8, 1.0 over five ticks, fading the
        // collectibles in and the card down to 1 - 0.7 = 0.3 alpha.
        collectibles.setVisibility(menuProgress > 0 ? VISIBLE : GONE);
        collectibles.setAlpha(menuProgress);
        card.setAlpha(1 - 0.7f * themeSheetProgress);
        actions.a(c_2.SHEET);
        // None of the four terms is ever negative, so the loop stops only when both are closed and
        // settled at 0; while either target is 1 it keeps posting every 16 ms.
        if (themeSheetProgress + themeSheetTarget + menuProgress + menuTarget > 0) {
            postDelayed(tick, 16);
        }
    }

    private static float step(float value, float target) {
        // Moves 0.2 toward the target without passing it: 0.9 toward 1 gives min(1, 1.1) = 1.
        return value < target ? Math.min(target, value + 0.2f) : Math.max(target, value - 0.2f);
    }

    public void showStatus(String text) {
        // Cancelling first gives each new message its full four seconds; null hides the line and
        // schedules nothing.
        removeCallbacks(hideStatus);
        statusView.setText(text);
        statusView.setVisibility(text != null ? VISIBLE : GONE);
        if (text != null) {
            postDelayed(hideStatus, 4000);
        }
    }

    public void setLink(String link, String title) {
        this.link = link;
        linkView.setText(link != null ? link : LocaleController.getString(R.string.QrLinkLoading));
        // Cleared first so a failed encode leaves no code from the previous link on screen.
        qr = null;
        try {
            // A requested size of 0 by 0 makes the writer return one pixel per module with a
            // one-module quiet zone; a null or empty link throws and is caught below.
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 0, 0, Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int w = m.getWidth();
            int[] px = new int[w * m.getHeight()];
            for (int i = 0; i < px.length; i++) {
                // Row-major fill: with width 23, index 25 is x = 25 % 23 = 2, y = 25 / 23 = 1.
                px[i] = m.get(i % w, i / w) ? 0xFF000000 : 0xFFFFFFFF;
            }
            qr = Bitmap.createBitmap(px, w, m.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // no link yet
        }
        qrView.invalidate();
    }

    public String getCurrentLink() {
        return link;
    }

    /** The QR code, sharp at 16 px a module, for saving and sharing. */
    public Bitmap createQrBitmap() {
        // Nearest-neighbour scaling by 16: a 21-module code plus its two margin modules is 23 px
        // wide and becomes 368 px.
        return qr == null ? null : Bitmap.createScaledBitmap(qr, qr.getWidth() * 16, qr.getHeight() * 16, false);
    }

    public void setLinkExpires(int expires) {
        this.expires = expires;
        updateTimer();
    }

    private void updateTimer() {
        removeCallbacks(timer);
        // expires is in Unix seconds, so left is the number of seconds remaining.
        int left = expires - (int) (System.currentTimeMillis() / 1000);
        // With 125 seconds left the label is followed by " 2:05"; 0 or less shows the expired text
        // instead.
        timerView.setText(left > 0 ? LocaleController.getString(R.string.QrLinkExpires) + String.format(" %d:%02d", left / 60, left % 60)
                : LocaleController.getString(R.string.QrLinkExpired));
        // Reposts each second only while time remains, so the countdown stops by itself at expiry.
        if (left > 0) {
            postDelayed(timer, 1000);
        }
    }

    public void setTimerOnly(boolean timerOnly) {
        timerView.setVisibility(timerOnly ? VISIBLE : GONE);
    }

    public void setTemporaryLink(boolean temporary) {
        linkView.setAlpha(temporary ? 0.8f : 1f);
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
        invalidate();
    }

    public void setPick(Object pick) {
        // Holds at most one pick; null empties the list, and the listener runs in both cases.
        picks.clear();
        if (pick != null) {
            picks.add(pick);
        }
        if (onPicksChanged != null) {
            onPicksChanged.run();
        }
    }

    public void setOnPicksChanged(Runnable r) { onPicksChanged = r; }
    public void setReveal(float value) { reveal = value; invalidate(); }
    public void setRevealOpening(boolean opening) { revealOpening = opening; }
    public void setImmediateOnOpen(boolean immediate) { this.immediate = immediate; }
    public void setInstantTheme(boolean instant) { instantTheme = instant; }
    /** The Theme control shows only where the theme may be changed. */
    public void setThemeEditable(boolean editable) { controls.getChildAt(3).setVisibility(editable ? VISIBLE : GONE); }
    public void setGiftsOwner(long owner) { giftsOwner = owner; }
    public void setFeeStars(long stars) { feeStars = stars; }

    public int getStateHash() {
        // Only the link, sheet target, pick count and background colour feed the hash, so other
        // changes, such as a new backdrop, leave it unchanged.
        return Objects.hash(link, themeSheetTarget, picks.size(), palette.backgroundColor);
    }

    public float getHeaderTop() {
        return getHeight() * 0.3f;
    }

    public float getHeaderBottom() {
        return controls.getTop() - AndroidUtilities.dp(8);
    }

    /** Scales saturation and value of a colour, keeping value at least minValue. */
    public static int adjustColor(int color, float saturation, float value, float minValue) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(1, hsv[1] * saturation);
        // Example: value 0.2 with a factor of 0.5 gives 0.1, which is raised to a minValue of 0.3;
        // saturation is capped at 1 and alpha is kept.
        hsv[2] = Math.max(minValue, Math.min(1, hsv[2] * value));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public void setScanHidden(boolean hidden) {
        // INVISIBLE keeps both in the layout, so positions and the recorded rectangles stay put
        // while hidden.
        card.setVisibility(hidden ? INVISIBLE : VISIBLE);
        controls.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutParams lp = (LayoutParams) card.getLayoutParams();
        // Centres the card in the height left above the 56 dp controls, clamped at 0: 800 px tall
        // with 112 px controls and a 488 px card gives (800 - 112 - 488) / 2 = 100. It is set
        // before super.onLayout so this same pass uses it.
        lp.topMargin = Math.max(0, (b - t - AndroidUtilities.dp(56) - card.getMeasuredHeight()) / 2);
        super.onLayout(changed, l, t, r, b);
        cardRect.set(card.getLeft(), card.getTop(), card.getRight(), card.getBottom());
        qrRect.set(qrView.getLeft(), qrView.getTop(), qrView.getRight(), qrView.getBottom());
        // The QR view's bounds are relative to the card, so they are shifted by the card's origin
        // into this view's coordinates.
        qrRect.offset(cardRect.left, cardRect.top);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The circle is centred on the card with a radius of reveal times the view's diagonal, so
        // at 0 nothing shows.
        if (reveal < 1f && animateReveal) {
            clip.rewind();
            clip.addCircle(cardRect.centerX(), cardRect.centerY(), reveal * (float) Math.hypot(getWidth(), getHeight()), Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (palette.backdrop != null) {
            // The backdrop bitmap is stretched over the whole view, otherwise the palette colour
            // fills it; either is drawn before the children so the card stays on top.
            canvas.drawBitmap(BackdropPreloader.get(palette.backdrop), null, new RectF(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(palette.backgroundColor);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void destroy() {
        // Cancels all three posted runnables; without this the open-sheet loop and the countdown
        // can keep reposting after the screen is gone.
        removeCallbacks(tick);
        removeCallbacks(timer);
        removeCallbacks(hideStatus);
    }
}
