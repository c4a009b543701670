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
    public void stage(int slot, byte[] opaque, OpengramReloadImportMachine.Done done) {
        boolean ok = slot >= 0 && slot < UserConfig.MAX_ACCOUNT_COUNT && opaque != null
                && !UserConfig.getInstance(slot).isClientActivated();
        synchronized (this) {
            wipePending();
            if (ok) {
                this.slot = slot;
                pendingKey = Arrays.copyOf(opaque, opaque.length);
            }
        }
        done.onComplete(ok);
    }

    @Override
    public void validate(OpengramReloadImportMachine.ValidateDone done) {
        int token;
        byte[] key;
        synchronized (this) {
            token = ++request;
            key = pendingKey == null ? null : pendingKey.clone();
        }
        long userId = ConnectionsManager.userForAuthKey(key);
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
        boolean ok;
        synchronized (this) {
            ok = pendingKey != null && validatedUserId != 0;
            if (ok) {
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
        UserConfig config;
        synchronized (this) {
            if (slot < 0 || activeUserId == 0 || activeUserId != validatedUserId) {
                return false;
            }
            config = UserConfig.getInstance(slot);
            config.setClientUserId(activeUserId);
            config.setActivated(true);
            if (!config.saveConfig()) {
                return false;
            }
            wipePending();
        }
        UserConfig.selectedAccount = config.currentAccount;
        ApplicationLoader.startAccount(config.currentAccount);
        return true;
    }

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
