/*
 * Forwards each frame of an animator to the share view's reveal.
 */
package anim;

import android.animation.ValueAnimator;

import app.qr.ShareQrFragment;

/** Drives the share view's reveal from the transition's animator (kind 13). */
public class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ShareQrFragment fragment;

    public RevealUpdateListener(ShareQrFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The share view can be gone before the animation ends; those frames are dropped.
        if (fragment.shareView != null) {
            // The cast requires a float-valued animator, such as one made with ofFloat.
            fragment.shareView.setReveal((Float) animation.getAnimatedValue());
        }
    }
}
