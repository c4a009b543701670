/*
 * When a view intent's path ends in .ogreload, this asks for a passphrase in a dialog. On a
 * background queue it reads the file, opens it with that passphrase and zeroes the passphrase
 * characters. Back on the UI thread it picks the first slot without an activated account and
 * passes the key and user id to one shared import machine, reporting each outcome in a message
 * dialog. Once a file has been opened, its data is wiped after use on each of these paths.
 */
package org.telegram.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.OpengramReloadBackend;
import org.telegram.messenger.OpengramReloadCrypto;
import org.telegram.messenger.OpengramReloadImportMachine;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;

import java.io.InputStream;
import java.util.Arrays;

/** Opening a .ogreload session file: asks its passphrase, opens it and imports it into a free slot. */
final class SessionImport {

    /**
     * The machine is shared by all imports and kept across calls, so retryRollback in a failure
     * listener reaches the same machine that failed.
     */
    private static final OpengramReloadImportMachine machine = new OpengramReloadImportMachine(new OpengramReloadBackend());

    /** Returns true when the intent views a session file; the import then runs in dialogs. */
    static boolean handle(LaunchActivity activity, Intent intent) {
        Uri uri = intent.getData();
        // String.valueOf turns a null path into the text "null", so an intent whose URI has no
        // path is declined instead of throwing.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null || !String.valueOf(uri.getPath()).endsWith(".ogreload")) {
            return false;
        }
        EditText field = new EditText(activity);
        field.setHint(R.string.ImportPassphrase);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ImportTitle)
                .setView(field)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, (d, w) -> {
                    // The passphrase is copied into a char array sized to the field, and the field
                    // is cleared straight away.
                    char[] passphrase = new char[field.length()];
                    field.getText().getChars(0, passphrase.length, passphrase, 0);
                    field.setText("");
                    // Reading and opening run on the global queue, off the UI thread, and the
                    // result comes back through runOnUIThread because run shows dialogs.
                    Utilities.globalQueue.postRunnable(() -> {
                        OpengramReloadCrypto.Opened opened = OpengramReloadCrypto.open(read(activity, uri), passphrase);
                        // The passphrase is zeroed as soon as open returns, before the hop to the
                        // UI thread.
                        Arrays.fill(passphrase, '\0');
                        AndroidUtilities.runOnUIThread(() -> run(activity, opened));
                    });
                })
                .show();
        // This returns true before the user answers, so LaunchActivity presents no screen for this
        // intent.
        return true;
    }

    private static byte[] read(LaunchActivity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // It reads at most one byte past FILE_LENGTH, so a longer file can be told apart from
            // one of exact length without reading all of it. Any read error, including a null
            // stream, yields null, which is passed to open as is.
            return in.readNBytes(OpengramReloadCrypto.FILE_LENGTH + 1);
        } catch (Exception e) {
            return null;
        }
    }

    private static void run(LaunchActivity activity, OpengramReloadCrypto.Opened opened) {
        // A null from open is reported as a wrong passphrase.
        if (opened == null) {
            message(activity, activity.getString(R.string.ImportWrongPassphrase)).show();
            return;
        }
        // This finds the first slot whose account is not activated: with slots 0 and 1 active,
        // slot 2 is used.
        int slot = 0;
        while (slot < UserConfig.MAX_ACCOUNT_COUNT && UserConfig.getInstance(slot).isClientActivated()) {
            slot++;
        }
        // With every slot active, slot ends equal to MAX_ACCOUNT_COUNT; the opened data is wiped
        // because nothing will use it.
        if (slot == UserConfig.MAX_ACCOUNT_COUNT) {
            opened.wipe();
            message(activity, activity.getString(R.string.ImportNoSlot)).show();
            return;
        }
        // The name is read before start and wipe so that the success message can show it.
        String name = UserObject.getUserName(opened.user);
        OpengramReloadImportMachine.Listener listener = new OpengramReloadImportMachine.Listener() {
            @Override
            public void onSuccess() {
                message(activity, activity.getString(R.string.ImportDone, name)).show();
                // With null args, presentFirstScreen opens a screen only if the selected account
                // is activated and nothing is shown yet.
                activity.presentFirstScreen(null);
            }

            @Override
            public void onFailure(int code) {
                // The code indexes FAILURES directly, so code 2 shows ImportInstallFailed.
                AlertDialog.Builder builder = message(activity, activity.getString(FAILURES[code]));
                if (code == OpengramReloadImportMachine.ROLLBACK_FAILED) {
                    // Only a failed rollback offers Retry, and it passes this same listener, so
                    // the retry reports back through these callbacks.
                    builder.setNegativeButton(R.string.Retry, (d, w) -> machine.retryRollback(this));
                }
                builder.show();
            }
        };
        // A false return from start shows the busy message; the opened data is wiped after start
        // in either case.
        if (!machine.start(slot, opened.authKey, opened.userId, listener)) {
            message(activity, activity.getString(R.string.ImportBusy)).show();
        }
        opened.wipe();
    }

    // message per OpengramReloadImportMachine failure code
    private static final int[] FAILURES = {0, R.string.ImportRejected, R.string.ImportInstallFailed, R.string.ImportValidationFailed,
            R.string.ImportActivationFailed, R.string.ImportCancelled, R.string.ImportRollbackFailed};

    /**
     * A message dialog with an OK button that only dismisses it; callers may add buttons before
     * calling show.
     */
    private static AlertDialog.Builder message(LaunchActivity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(R.string.OK, null);
    }
}
