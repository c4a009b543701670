package handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.qr.ShareQrFragment;

/** Ends a page transition (kind 2): releases the animation locks and runs the host's onEnd. */
public class TransitionEndListener extends AnimatorListenerAdapter {
    private final ShareQrFragment fragment;
    private final Runnable onEnd;

    public TransitionEndListener(ShareQrFragment fragment, boolean isOpen, Runnable onEnd, int kind) {
        this.fragment = fragment;
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The locks are released before onEnd runs, so onEnd sees them released. This also runs
        // when the animation is cancelled.
        fragment.endAnimations();
        if (onEnd != null) {
            onEnd.run();
        }
    }
}
