package colors;

public class ColorBlend {
    /** Mixes fraction t of colour a into colour b, channel by channel. */
    public static int mix(float t, int a, int b) {
        int r = 0;
        for (int s = 0; s < 32; s += 8) {
            // Covers all four byte channels, alpha included. t = 1 gives a and t = 0 gives b; t =
            // 0.5 of 0xFF and 0x00 rounds 127.5 to 128.
            r |= Math.round(((a >>> s) & 0xFF) * t + ((b >>> s) & 0xFF) * (1 - t)) << s;
        }
        return r;
    }
}
