/*
 * Supplies default lifecycle, navigation and appearance hooks that screens override. A screen
 * records its account when constructed and its activity through setParentActivity. Presenting and
 * closing screens are handed to that activity only when it is a LaunchActivity. Activity results
 * arrive through onActivityResultFragment, which passes successful data to a one-shot
 * activityResult callback.
 */
package org.telegram.ui.ActionBar;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.LaunchActivity;

/** A screen hosted by LaunchActivity's stack. */
public abstract class BaseFragment {

    protected Bundle arguments;
    /**
     * Copied from selectedAccount when the object is built, so a later switch of the selected
     * account does not change an existing screen.
     */
    public int currentAccount = UserConfig.selectedAccount;
    protected View fragmentView;
    protected boolean hasOwnBackground;
    protected Activity parentActivity;
    /** Receives the data of the next successful startActivityForResult, once. */
    public Utilities.Callback<Intent> activityResult;

    public BaseFragment() {
        this(null);
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public UserConfig getUserConfig() {
        // The first call for an account creates and loads its UserConfig.
        return UserConfig.getInstance(currentAccount);
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public void clearViews() {
        // Detaches the view from its parent before dropping the reference, so the parent no longer
        // holds it.
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        fragmentView = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // The callback is taken and cleared before the checks, so it is used at most once: a
        // cancelled result or null data discards it without calling it.
        Utilities.Callback<Intent> callback = activityResult;
        activityResult = null;
        if (callback != null && resultCode == Activity.RESULT_OK && data != null) {
            callback.run(data);
        }
    }

    public boolean canBeginSlide() {
        return true;
    }

    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    /** Returns true when the screen may close. */
    public boolean onBackPressed(boolean isAnimation) {
        return true;
    }

    public boolean isSupportEdgeToEdge() {
        return false;
    }

    public boolean isLightStatusBar() {
        return true;
    }

    public boolean drawEdgeNavigationBar() {
        return true;
    }

    public int getNavigationBarColor() {
        // Opaque white in ARGB.
        return 0xFFFFFFFF;
    }

    public View createView(Context context) {
        return null;
    }

    public ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
    }

    /** A screen's own open or close animation, or null for the plain one. */
    public AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable onEnd) {
        return null;
    }

    public void presentFragment(BaseFragment fragment) {
        // Does nothing until setParentActivity has supplied a LaunchActivity.
        if (parentActivity instanceof LaunchActivity) {
            ((LaunchActivity) parentActivity).presentFragment(fragment);
        }
    }

    public void finishFragment() {
        // Asks the LaunchActivity to close this screen, and likewise does nothing without one.
        if (parentActivity instanceof LaunchActivity) {
            ((LaunchActivity) parentActivity).closeFragment(this);
        }
    }
}
