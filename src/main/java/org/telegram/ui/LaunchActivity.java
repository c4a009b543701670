/*
 * Hosts a stack of fragments inside one full-screen FrameLayout and routes intents, back presses,
 * permission and activity results, and pause and resume to the top of that stack. Each intent goes
 * first to SessionImport, and presentFirstScreen runs only when SessionImport declines it.
 * presentFragment and closeFragment follow the same pattern: the fragment may return a custom
 * AnimatorSet and call onEnd when it finishes, and when it returns null onEnd runs at once.
 * fragmentsStack runs from bottom to top, and the window bar settings follow whichever screen is
 * last.
 */
package org.telegram.ui;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

import app.qr.ShareQrFragment;

/** The launcher activity: hosts the screens in a stack. */
public class LaunchActivity extends Activity {

    /**
     * Once a() has run, its enabled flag is true while it holds any entry, and that makes
     * onBackPressed hand back to the top screen even when it is the only one.
     */
    public final bm0 q1 = new bm0();
    /**
     * Ordered bottom to top, and getLastFragment reads the end; within this class only
     * presentFragment and closeFragment add to it or remove from it.
     */
    public final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        // This runs before handleIntent so that presentFirstScreen checks the slot chosen here;
        // with no activated account the selected slot stays as it was.
        selectActivatedAccount();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Makes the first activated account slot the selected one. */
    public static void selectActivatedAccount() {
        // Slots are scanned from 0, so with slots 1 and 2 activated, slot 1 becomes selected.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            if (UserConfig.getInstance(a).isClientActivated()) {
                UserConfig.selectedAccount = a;
                return;
            }
        }
    }

    private void handleIntent(Intent intent) {
        // A session file intent is consumed here; the import then runs in dialogs and presents the
        // first screen itself on success.
        if (SessionImport.handle(this, intent)) {
            return;
        }
        presentFirstScreen(intent.getExtras());
    }

    /** Opens the first screen for the selected account; args may name a user_id or chat_id. */
    public void presentFirstScreen(Bundle args) {
        // A screen opens only for an activated account, and then either when extras are given or
        // when nothing is shown yet. A repeat intent without extras therefore stacks no second
        // screen, while one with extras always does.
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated() && (args != null || fragmentsStack.isEmpty())) {
            presentFragment(new ShareQrFragment(args));
        }
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public void presentFragment(BaseFragment fragment) {
        // The activity is set before onFragmentCreate, and a false return drops the fragment
        // without touching the stack.
        fragment.setParentActivity(this);
        if (!fragment.onFragmentCreate()) {
            return;
        }
        BaseFragment previous = getLastFragment();
        if (previous != null) {
            // The outgoing top is paused before the new screen is pushed, so only the top screen
            // stays resumed.
            previous.onPause();
        }
        fragmentsStack.add(fragment);
        android.view.View view = fragment.createView(this);
        if (view != null) {
            // A view that already has a parent is detached first, because addView throws for such
            // a view.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Each screen's view is laid over the earlier ones at full size (-1 is MATCH_PARENT).
            container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
        applyBars(fragment);
        fragment.onResume();
        // The one-element array lets the lambda keep a flag, so onTransitionAnimationEnd fires
        // once even if the fragment calls onEnd itself and also returns null.
        boolean[] done = new boolean[1];
        Runnable onEnd = () -> {
            if (!done[0]) {
                done[0] = true;
                fragment.onTransitionAnimationEnd(true, false);
            }
        };
        AnimatorSet animation = fragment.onCustomTransitionAnimation(true, onEnd);
        if (animation == null) {
            onEnd.run();
        }
    }

    /** Closes the screen with its own close animation, then destroys it. */
    public void closeFragment(BaseFragment fragment) {
        // Closing a fragment that is not on the stack, including one whose close already finished,
        // does nothing.
        if (!fragmentsStack.contains(fragment)) {
            return;
        }
        boolean[] done = new boolean[1];
        Runnable onEnd = () -> {
            if (done[0]) {
                return;
            }
            done[0] = true;
            // Teardown runs in this order: transition end, pause, views cleared, destroy, then
            // removal. Removal comes last, so until then the closing screen is still the top, and
            // getLastFragment below returns the screen underneath.
            fragment.onTransitionAnimationEnd(false, false);
            fragment.onPause();
            fragment.clearViews();
            fragment.onFragmentDestroy();
            fragmentsStack.remove(fragment);
            BaseFragment top = getLastFragment();
            // Closing the last screen finishes the activity.
            if (top == null) {
                finish();
            } else {
                // The screen underneath gets its bar settings back and is resumed, since it was
                // paused when the closed screen was presented over it.
                applyBars(top);
                top.onResume();
            }
        };
        AnimatorSet animation = fragment.onCustomTransitionAnimation(false, onEnd);
        if (animation == null) {
            onEnd.run();
        }
    }

    private void applyBars(BaseFragment fragment) {
        getWindow().setNavigationBarColor(fragment.getNavigationBarColor());
        AndroidUtilities.setLightStatusBar(getWindow(), fragment.isLightStatusBar());
        // setDecorFitsSystemWindows exists from API 30; below that, this method leaves
        // edge-to-edge as it is.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(!fragment.isSupportEdgeToEdge());
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = getLastFragment();
        // A screen registered in q1, or one above another, decides on back itself.
        if (top != null && (q1.enabled || fragmentsStack.size() > 1)) {
            // A true return closes the top screen and false keeps it open; in both cases the
            // system back is consumed.
            if (top.onBackPressed(true)) {
                closeFragment(top);
            }
            return;
        }
        // A single screen with nothing registered in q1 lets the activity handle back, which by
        // default finishes it.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the top screen receives the result; screens underneath it do not.
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This keeps the top screen's pause and resume in step with the activity's.
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onResume();
        }
    }
}
