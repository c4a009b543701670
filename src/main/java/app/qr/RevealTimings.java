package app.qr;

/**
 * A mutable global; 1 makes the circle span the diagonal.
 */
public class RevealTimings {
    /** Scale of the reveal circle relative to the screen diagonal. */
    public static float scale = 1f;
}
