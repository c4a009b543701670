package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;

import java.util.Arrays;

/** Installs an imported session into an account slot for OpengramReloadImportMachine. */
public class OpengramReloadBackend implements OpengramReloadImportMachine.Backend {

    private int slot = -1;
    private byte[] pendingKey;
    private long validatedUserId;
    private int request;

    @Override
    public synchronized void stage(int slot, byte[] opaque, OpengramReloadImportMachine.Done done) {
        wipePending();
        boolean ok = slot >= 0 && slot < UserConfig.MAX_ACCOUNT_COUNT && !UserConfig.getInstance(slot).isClientActivated();
        this.slot = ok ? slot : -1;
        if (ok) {
            pendingKey = opaque.clone();
        }
        done.onComplete(ok);
    }

    /** Asks the server which user the pending key belongs to; the answer comes on the UI thread. */
    @Override
    public synchronized void validate(OpengramReloadImportMachine.ValidateDone done) {
        int token = ++request;
        long userId = ConnectionsManager.userForAuthKey(pendingKey);
        AndroidUtilities.runOnUIThread(() -> {
            synchronized (this) {
                if (token != request) {
                    return;
                }
                validatedUserId = userId;
            }
            done.onComplete(userId);
        });
    }

    @Override
    public void commit(OpengramReloadImportMachine.Done done) {
        boolean ok = false;
        synchronized (this) {
            if (pendingKey != null && validatedUserId != 0) {
                UserConfig config = UserConfig.getInstance(slot);
                config.setAuthKey(pendingKey.clone());
                config.setClientUserId(validatedUserId);
                ok = config.saveConfig();
            }
        }
        done.onComplete(ok);
    }

    @Override
    public boolean activate(long activeUserId) {
        int active;
        synchronized (this) {
            UserConfig config = UserConfig.getInstance(slot);
            if (activeUserId == 0 || activeUserId != validatedUserId) {
                return false;
            }
            config.setActivated(true);
            if (!config.saveConfig()) {
                return false;
            }
            wipePending();
            active = slot;
            slot = -1;
        }
        UserConfig.selectedAccount = active;
        ApplicationLoader.startAccount(active);
        return true;
    }

    /** Wipes the slot's pending and saved key and config. */
    @Override
    public void rollback(OpengramReloadImportMachine.Done done) {
        boolean ok;
        synchronized (this) {
            request++;
            wipePending();
            ok = slot < 0 || UserConfig.getInstance(slot).clearConfig();
        }
        done.onComplete(ok);
    }

    @Override
    public synchronized void cancelPending() {
        request++;
    }

    @Override
    public boolean accountFree(long userId) {
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig config = UserConfig.getInstance(a);
            if (config.isClientActivated() && config.getClientUserId() == userId) {
                return false;
            }
        }
        return true;
    }

    private void wipePending() {
        if (pendingKey != null) {
            Arrays.fill(pendingKey, (byte) 0);
            pendingKey = null;
        }
        validatedUserId = 0;
    }
}
