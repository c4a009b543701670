package app.qr;

/** Frame times (ms) of the open transition and the card's shape transforms (3x3, row-major). */
public class ShareGeometry {
    /**
     * 52 frame times spread evenly from 0 to 860 ms.
     */
    public static final float[] timings = new float[52];
    public static final float[][] transforms = {{1, 0, 0, 0, 6, 0, 0, 0, 0}};

    static {
        for (int i = 0; i < timings.length; i++) {
            // Evenly spaced, about 16.9 ms apart; i = 51 gives exactly 860.
            timings[i] = i * 860f / 51;
        }
    }
}
