/*
 * Drives an auth-key import through a backend in a fixed order (stage, validate, commit,
 * activate), with each asynchronous callback re-entering through a static dispatcher into a
 * handler that first checks, under one lock, whether its run is still current. Shared flags record
 * whether a run is busy, whether staged data exists, and whether a rollback is running or still
 * owed. A generation counter lets cancel and newer runs turn older callbacks stale. Any failed
 * step starts a backend rollback whose outcome reaches the listener at most once, and a failed
 * rollback blocks new starts until recoverRollback or retryRollback succeeds.
 */
package org.telegram.messenger;

import java.util.Arrays;

public final class OpengramReloadImportMachine {
    /**
     * Failure codes handed to Listener.onFailure; a failed rollback replaces whatever code started
     * it with ROLLBACK_FAILED.
     */
    public static final int REJECTED = 1;
    public static final int INSTALL_FAILED = 2;
    public static final int VALIDATION_FAILED = 3;
    public static final int ACTIVATION_FAILED = 4;
    public static final int CANCELLED = 5;
    public static final int ROLLBACK_FAILED = 6;

    public interface Done { void onComplete(boolean ok); }
    /**
     * The reported id is compared with the expectedUserId given to start, and any mismatch rolls
     * the import back.
     */
    public interface ValidateDone { void onComplete(long validatedUserId); }
    public interface Listener { void onSuccess(); void onFailure(int code); }

    public interface Backend {
        void stage(int slot, byte[] opaque, Done done);
        void validate(ValidateDone done);
        void commit(Done done);
        boolean activate(long activeUserId);
        void rollback(Done done);
        void cancelPending();
        boolean accountFree(long userId);
    }

    private final Backend backend;
    private final Object lock = new Object();
    private boolean busy;
    private boolean staged;
    private boolean rollingBack;
    private boolean rollbackRequired;
    private int generation;
    private long expectedUserId;
    private Listener listener;

    public OpengramReloadImportMachine(Backend backend) {
        this.backend = backend;
    }

    public boolean start(int slot, byte[] authKey, long expectedUserId, Listener listener) {
        int g;
        synchronized (lock) {
            // Invalid input or an occupied machine returns false without calling the listener; a
            // rollback still owed keeps start refused until it is recovered.
            if (busy || rollingBack || rollbackRequired || authKey == null || authKey.length != OpengramReloadCrypto.AUTH_KEY_LENGTH || expectedUserId <= 0 || listener == null) return false;
            // A taken account is reported synchronously as REJECTED, yet start returns true
            // because the listener was already notified, and no state changes.
            if (!backend.accountFree(expectedUserId)) { listener.onFailure(REJECTED); return true; }
            // Bumping the generation makes every callback from earlier runs fail the current
            // check.
            busy = true; staged = false; this.listener = listener; this.expectedUserId = expectedUserId; g = ++generation;
        }
        // The backend gets a private copy, which is wiped once staging has been handed off.
        byte[] copy = Arrays.copyOf(authKey, authKey.length);
        try { backend.stage(slot, copy, ok -> dispatchStaged(this, g, ok)); }
        finally { Arrays.fill(copy, (byte) 0); }
        return true;
    }

    private void onStaged(int g, boolean ok) {
        boolean quiet = false, failed = false, proceed = false;
        synchronized (lock) {
            // A stale generation that staged successfully is rolled back without notifying anyone.
            if (!current(g)) { quiet = ok; }
            else if (!ok) { rollingBack = true; failed = true; }
            else { staged = true; proceed = true; }
        }
        if (quiet) { quietRollback(); return; }
        if (failed) { beginRollback(INSTALL_FAILED); return; }
        if (proceed) backend.validate(validated -> dispatchValidated(this, g, validated));
    }

    private void onValidated(int g, long validated) {
        boolean quiet = false, failed = false, proceed = false;
        synchronized (lock) {
            // A stale validation needs a quiet rollback only for staged data left behind while no
            // newer run or rollback is busy; a newer run's staged data is its own.
            if (!current(g)) { quiet = staged && !busy && !rollingBack; }
            else if (validated != expectedUserId) { rollingBack = true; failed = true; }
            else { proceed = true; }
        }
        if (quiet) { quietRollback(); return; }
        if (failed) { beginRollback(VALIDATION_FAILED); return; }
        if (proceed) backend.commit(ok -> dispatchCommitted(this, g, validated, ok));
    }

    private void onCommitted(int g, boolean ok, long validated) {
        boolean quiet = false, failed = false, proceed = false;
        synchronized (lock) {
            // A stale commit is undone quietly if it succeeded or staged data is left behind with
            // no newer run busy, but never while another rollback is in progress.
            if (!current(g)) { quiet = (ok || staged && !busy) && !rollingBack; }
            else if (!ok) { rollingBack = true; failed = true; }
            else { proceed = true; }
        }
        if (quiet) { quietRollback(); return; }
        if (failed) { beginRollback(INSTALL_FAILED); return; }
        if (!proceed) return;
        boolean activated = false;
        // An exception from activate is treated as a failed activation, so it leads to rollback
        // instead of escaping.
        try { activated = backend.activate(validated); } catch (Exception e) { activated = false; }
        Listener l = null; boolean activationFailed = false;
        synchronized (lock) {
            // Activation counts only if the run is still current; otherwise, unless a rollback is
            // already running, the activated data is undone and reported as ACTIVATION_FAILED.
            if (activated && current(g)) { staged = false; busy = false; l = listener; listener = null; }
            else if (!rollingBack) { rollingBack = true; activationFailed = true; }
        }
        if (activationFailed) { beginRollback(ACTIVATION_FAILED); return; }
        if (l != null) l.onSuccess();
    }

    public void cancel() {
        boolean needRollback; Listener l = null;
        synchronized (lock) {
            // Cancel does nothing while idle or rolling back; the generation bump stales in-flight
            // callbacks, and a rollback is needed only if staging already succeeded.
            if (!busy || rollingBack) return; generation++; needRollback = staged;
            if (!needRollback) { busy = false; l = listener; listener = null; }
            else { staged = false; }
        }
        // Called outside the lock, after the listener has been detached or the rollback decided.
        backend.cancelPending();
        if (!needRollback) { if (l != null) l.onFailure(CANCELLED); return; }
        beginRollback(CANCELLED);
    }

    private void beginRollback(int code) {
        // busy is set as well so that start and requestRollback refuse while the rollback runs.
        synchronized (lock) { rollingBack = true; busy = true; }
        backend.rollback(ok -> dispatchFinishRollback(this, code, ok));
    }
    private void finishRollback(int code, boolean ok) {
        Listener l; boolean success;
        synchronized (lock) {
            rollingBack = false; busy = false;
            // A failed rollback leaves data counted as staged and owed, so start stays blocked.
            if (!ok) { rollbackRequired = true; staged = true; code = ROLLBACK_FAILED; success = false; }
            else { rollbackRequired = false; staged = false; success = code == 0; }
            l = listener; listener = null;
        }
        if (l != null) { if (success) l.onSuccess(); else l.onFailure(code); }
    }

    private void quietRollback() { backend.rollback(ok -> dispatchQuietRollback(this, ok)); }
    private void onQuietRollback(boolean ok) {
        synchronized (lock) {
            // The quiet result is dropped once a newer run or rollback holds the flags, since that
            // run now owns them.
            if (busy || rollingBack) return;
            rollbackRequired = !ok; staged = !ok;
        }
    }

    public boolean needsRollback() { synchronized(lock) { return rollbackRequired; } }
    public boolean recoverRollback(Listener l) { return requestRollback(l, false); }
    public boolean retryRollback(Listener l) { return requestRollback(l, true); }
    private boolean requestRollback(Listener l, boolean requireKnown) {
        synchronized(lock) {
            // recoverRollback may run without a known owed rollback; retryRollback requires
            // rollbackRequired to be set.
            if (busy || rollingBack || l == null || requireKnown && !rollbackRequired) return false;
            busy = true; rollingBack = true; listener = l;
        }
        backend.rollback(ok -> dispatchRequestRollback(this, ok));
        return true;
    }
    /**
     * A callback is current only if its generation still matches, a run is busy, and no rollback
     * has taken over.
     */
    private boolean current(int g) { return busy && g == generation && !rollingBack; }

    /**
     * Each dispatcher forwards a backend callback to its handler; dispatchRequestRollback fixes
     * the code at 0 so that success is reported.
     */
    private static void dispatchStaged(OpengramReloadImportMachine m, int g, boolean ok) { m.onStaged(g, ok); }
    private static void dispatchValidated(OpengramReloadImportMachine m, int g, long uid) { m.onValidated(g, uid); }
    private static void dispatchCommitted(OpengramReloadImportMachine m, int g, long uid, boolean ok) { m.onCommitted(g, ok, uid); }
    private static void dispatchFinishRollback(OpengramReloadImportMachine m, int code, boolean ok) { m.finishRollback(code, ok); }
    private static void dispatchRequestRollback(OpengramReloadImportMachine m, boolean ok) { m.finishRollback(0, ok); }
    private static void dispatchQuietRollback(OpengramReloadImportMachine m, boolean ok) { m.onQuietRollback(ok); }
}
