package org.telegram.ui;

/** An entry of a bm0 registry; b is the registry it was made for. */
public class am0 {

    /**
     * Holds the registry passed to the constructor.
     */
    public final Object b;
    public final int kind;

    public am0(bm0 registry, int kind) {
        this.b = registry;
        this.kind = kind;
    }
}
