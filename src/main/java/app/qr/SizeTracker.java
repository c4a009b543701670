package app.qr;

/** A remembered size (px). */
public class SizeTracker {
    /**
     * Fixed at construction; a different size needs a new instance.
     */
    public final int size;

    public SizeTracker(int size) {
        this.size = size;
    }
}
