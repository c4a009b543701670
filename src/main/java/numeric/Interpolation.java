package numeric;

public class Interpolation {
    /** t2 * (b - a * t): with (t, 2, 3, t*t) the smoothstep. */
    public static float cubic(float t, float a, float b, float t2) {
        return t2 * (b - a * t);
    }
}
