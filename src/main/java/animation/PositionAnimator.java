/*
 * Holds an x,y position and subscribes to a view's layout changes. Each change passes the new
 * bounds to a listener that holds the view only through a weak reference.
 */
package animation;

import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

import app.callbacks.MultiActionListener;
import geometry.BoundsListener;

/** Keeps an element at a view's position as the view's bounds change. */
public class PositionAnimator {
    public float x;
    public float y;

    public void follow(View view) {
        BoundsListener listener = new MultiActionListener(0, this, new WeakReference<>(view));
        // Turns the new left, top, right and bottom into a RectF; the old bounds are ignored.
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> listener.onBoundsChanged(new RectF(l, t, r, b), v));
    }

    public void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
