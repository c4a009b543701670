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
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** The share screen's view: a card with the link's QR code, title and link, and the controls. */
public class ShareView extends FrameLayout {
    public static final Object sharedLock = new Object();
    public static final int DEFAULT_COLOR = 0xFF24364D;

    public static class Palette {
        public int backgroundColor = DEFAULT_COLOR, overlayColor = 0x33FFFFFF;
        public TLRPC.TL_shareBackdrop backdrop;
    }

    private final c_2 actions;
    private final int account;
    private final LinearLayout card, menu, controls;
    private final TextView collectibles;
    private final View qrView;
    private final TextView titleView, linkView, timerView, statusView;
    private final Paint paint = new Paint();
    private final Path clip = new Path();
    private final Runnable tick = this::animateSheets, timer = this::updateTimer, hideStatus = () -> showStatus(null);
    private String link;
    private Bitmap qr;
    private float reveal = 1f;
    private int expires;
    private boolean revealOpening, immediate, instantTheme, themeEditable;
    public boolean animateReveal = true;
    public float themeSheetProgress, themeSheetTarget, menuProgress, menuTarget;
    public Palette palette = new Palette();
    public int headerBaseColor, headerColor;
    public long giftsOwner, feeStars;
    public final ArrayList<Object> picks = new ArrayList<>();
    private Runnable onPicksChanged;
    public final RectF qrRect = new RectF(), cardRect = new RectF();

    public ShareView(Context context, int account, String link, String title, boolean hasUsername, c_2 actions) {
        super(context);
        this.account = account;
        this.actions = actions;
        setWillNotDraw(false);
        paint.setFilterBitmap(false);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AndroidUtilities.dp(16);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(AndroidUtilities.dp(24));
        card.setBackground(bg);
        qrView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (qr != null) {
                    canvas.drawBitmap(qr, null, new RectF(0, 0, getWidth(), getHeight()), paint);
                }
            }
        };
        card.addView(qrView, new LinearLayout.LayoutParams(AndroidUtilities.dp(200), AndroidUtilities.dp(200)));
        titleView = text(card, 20, 0xFF222222);
        titleView.setText(hasUsername ? "@" + title : title);
        linkView = text(card, 13, 0xFF3A7BD5);
        timerView = text(card, 13, 0xFF888888);
        LayoutParams lp = new LayoutParams(-1, -2, Gravity.TOP);
        lp.leftMargin = lp.rightMargin = AndroidUtilities.dp(32);
        addView(card, lp);
        menu = column(context);
        statusView = text(menu, 14, 0xFFFFFFFF);
        collectibles = button(menu, R.string.QrCollectibles, c_2.COLLECTIBLES);
        collectibles.setVisibility(GONE);
        statusView.setVisibility(GONE);
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        button(controls, R.string.QrShare, c_2.SHARE);
        button(controls, R.string.QrSave, c_2.SAVE);
        button(controls, R.string.QrScan, c_2.SCAN);
        button(controls, R.string.QrTheme, -1).setOnClickListener(v -> toggle(true));
        button(controls, R.string.QrMore, -1).setOnClickListener(v -> toggle(false));
        addView(controls, new LayoutParams(-1, AndroidUtilities.dp(56), Gravity.BOTTOM));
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

    private LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(-1, -2, Gravity.BOTTOM);
        lp.bottomMargin = AndroidUtilities.dp(56);
        addView(column, lp);
        return column;
    }

    private TextView button(LinearLayout parent, int text, int action) {
        TextView view = text(parent, 14, 0xFFFFFFFF);
        view.setText(LocaleController.getString(text));
        view.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12));
        view.setOnClickListener(v -> actions.a(action));
        return view;
    }

    /** Opens or closes the theme sheet (true) or the menu. */
    private void toggle(boolean sheet) {
        if (sheet) {
            themeSheetTarget = themeSheetTarget > 0 ? 0 : 1;
            menuTarget = 0;
        } else {
            menuTarget = menuTarget > 0 ? 0 : 1;
        }
        animateSheets();
    }

    /** Moves the sheet and menu toward their targets; keeps watching while either is open. */
    public void animateSheets() {
        removeCallbacks(tick);
        themeSheetProgress = step(themeSheetProgress, themeSheetTarget);
        menuProgress = step(menuProgress, menuTarget);
        collectibles.setVisibility(menuProgress > 0 ? VISIBLE : GONE);
        collectibles.setAlpha(menuProgress);
        statusView.setVisibility(statusView.length() > 0 ? VISIBLE : GONE);
        card.setAlpha(1 - 0.7f * themeSheetProgress);
        actions.a(c_2.SHEET);
        if (themeSheetProgress + themeSheetTarget + menuProgress + menuTarget > 0) {
            postDelayed(tick, 16);
        }
    }

    private static float step(float value, float target) {
        return value < target ? Math.min(target, value + 0.2f) : Math.max(target, value - 0.2f);
    }

    public void showStatus(String text) {
        removeCallbacks(hideStatus);
        statusView.setText(text);
        if (text != null) {
            postDelayed(hideStatus, 4000);
        }
        animateSheets();
    }

    public void setLink(String link, String title) {
        this.link = link;
        linkView.setText(link != null ? link : LocaleController.getString(R.string.QrLinkLoading));
        qr = null;
        if (link != null) {
            try {
                BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 0, 0,
                        Collections.singletonMap(EncodeHintType.MARGIN, 1));
                int[] px = new int[m.getWidth() * m.getHeight()];
                for (int i = 0; i < px.length; i++) {
                    px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
                }
                qr = Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                qr = null;
            }
        }
        qrView.invalidate();
    }

    public String getCurrentLink() {
        return link;
    }

    /** The QR code with the link under it, on white, for saving and sharing. */
    public Bitmap createQrBitmap() {
        if (qr == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(600, 680, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(qr, null, new RectF(40, 40, 560, 560), paint);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(24);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(link, 300, 630, text);
        return bitmap;
    }

    public void setLinkExpires(int expires) {
        this.expires = expires;
        updateTimer();
    }

    private void updateTimer() {
        removeCallbacks(timer);
        int left = expires - ConnectionsManager.getInstance(account).getCurrentTime();
        if (expires == 0) {
            timerView.setText(null);
        } else if (left > 0) {
            timerView.setText(LocaleController.getString(R.string.QrLinkExpires) + " " + clock(left));
            postDelayed(timer, 1000);
        } else {
            timerView.setText(LocaleController.getString(R.string.QrLinkExpired));
        }
    }

    private static String clock(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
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
        picks.clear();
        if (pick != null) {
            picks.add(pick);
        }
        if (onPicksChanged != null) {
            onPicksChanged.run();
        }
    }

    public void setOnPicksChanged(Runnable r) {
        onPicksChanged = r;
    }

    public int getStateHash() {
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
        hsv[2] = Math.max(minValue, Math.min(1, hsv[2] * value));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public void setReveal(float value) {
        reveal = value;
        invalidate();
    }

    public void setRevealOpening(boolean opening) {
        revealOpening = opening;
    }

    public void setImmediateOnOpen(boolean immediate) {
        this.immediate = immediate;
    }

    public void setInstantTheme(boolean instant) {
        instantTheme = instant;
    }

    public void setThemeEditable(boolean editable) {
        themeEditable = editable;
    }

    public void setGiftsOwner(long owner) {
        giftsOwner = owner;
    }

    public void setFeeStars(long stars) {
        feeStars = stars;
    }

    public void setScanHidden(boolean hidden) {
        card.setVisibility(hidden ? INVISIBLE : VISIBLE);
        controls.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutParams lp = (LayoutParams) card.getLayoutParams();
        lp.topMargin = Math.max(0, (int) (getHeight() - AndroidUtilities.dp(56) - card.getMeasuredHeight()) / 2);
        super.onLayout(changed, l, t, r, b);
        cardRect.set(card.getLeft(), card.getTop(), card.getRight(), card.getBottom());
        qrRect.set(cardRect.left + qrView.getLeft(), cardRect.top + qrView.getTop(),
                cardRect.left + qrView.getRight(), cardRect.top + qrView.getBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (reveal < 1f && animateReveal) {
            clip.rewind();
            clip.addCircle(cardRect.centerX(), cardRect.centerY(), reveal * (float) Math.hypot(getWidth(), getHeight()), Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (palette.backdrop != null) {
            canvas.drawBitmap(BackdropPreloader.get(palette.backdrop), null, new RectF(0, 0, getWidth(), getHeight()), paint);
        } else {
            canvas.drawColor(palette.backgroundColor);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void destroy() {
        removeCallbacks(tick);
        removeCallbacks(timer);
        removeCallbacks(hideStatus);
    }
}
