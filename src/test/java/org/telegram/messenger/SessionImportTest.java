/*
 * Tests importing a sealed session into an account slot, end to end through LaunchActivity and its
 * passphrase dialog, and directly through OpengramReloadImportMachine's start, cancel and rollback
 * calls. The one listener writes each outcome into result, and UserConfig and MessagesController
 * then show what the slot kept. Answers posted to the UI thread run only when TestAccounts.idle or
 * GhostReadsTest.drain idles the main looper, so where a call sits relative to idle decides what
 * the machine has seen.
 */
package org.telegram.messenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.OpengramReloadImportMachine.*;

@RunWith(RobolectricTestRunner.class)
public class SessionImportTest {

    /**
     * Stays -1 until a callback fires; onSuccess writes 0 and onFailure the machine's code, and a
     * later callback overwrites an earlier one.
     */
    private int result = -1;
    private final OpengramReloadImportMachine.Listener listener = new OpengramReloadImportMachine.Listener() {
        @Override
        public void onSuccess() {
            result = 0;
        }

        @Override
        public void onFailure(int code) {
            result = code;
        }
    };
    /**
     * JUnit builds a new instance for each test method, so every test starts with a fresh machine
     * and no pending rollback.
     */
    private final OpengramReloadImportMachine machine = new OpengramReloadImportMachine(new OpengramReloadBackend());

    /** Opens the example file (target/example.ogreload, written here) with the app and types the passphrase. */
    private static String openExample(String passphrase) throws Exception {
        File example = new File("target/example.ogreload").getAbsoluteFile();
        Files.write(example.toPath(), SessionFileTest.sealed());
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(example))).setup();
        // After setup() the latest dialog must be the passphrase prompt, and its own view is cast
        // straight to EditText, so a view that wraps the field would fail that cast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(passphrase);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the import's background and UI-thread steps finish, so the latest dialog read next
        // is the outcome message rather than the prompt.
        GhostReadsTest.drain();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theExampleFileSignsItsUserInThroughTheApp() throws Exception {
        assertEquals("Ada Lovelace is signed in.", openExample(SessionFileTest.PASSPHRASE));
        assertTrue(UserConfig.getInstance(0).isClientActivated());
        assertEquals(1001, UserConfig.getInstance(0).getClientUserId());
        assertEquals("Bob", MessagesController.getInstance(0).getUser(1002L).first_name);
    }

    @Test
    public void aWrongPassphraseSaysSoAndImportsNothing() throws Exception {
        assertEquals("Wrong passphrase or damaged file.", openExample("guess"));
        assertFalse(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void anAccountAlreadyHereIsRejected() throws Exception {
        TestAccounts.login(0, 1001L);
        // Slot 0 already holds user 1001, so importing the same user into slot 1 is refused inside
        // start: it returns true and REJECTED is set with no idle call.
        assertTrue(machine.start(1, TestAccounts.sessionKey(1001), 1001, listener));
        assertEquals(REJECTED, result);
        assertFalse(UserConfig.getInstance(1).isClientActivated());
    }

    @Test
    public void aSessionOfAnotherUserFailsValidationAndLeavesTheSlotEmpty() throws Exception {
        // The key is user 1002's session while 1001 is expected, so validation fails and the slot
        // must end with no auth key and user id 0.
        machine.start(0, TestAccounts.sessionKey(1002), 1001, listener);
        TestAccounts.idle();
        assertEquals(VALIDATION_FAILED, result);
        assertNull(UserConfig.getInstance(0).getAuthKey());
        assertEquals(0, UserConfig.getInstance(0).getClientUserId());
    }

    @Test
    public void cancellingBeforeTheServerAnswersRollsBack() throws Exception {
        machine.start(0, TestAccounts.sessionKey(1002), 1002, listener);
        // ConnectionsManager posts its answers to the UI thread, so cancel runs before any answer
        // arrives and the later idle only carries out the rollback.
        machine.cancel();
        TestAccounts.idle();
        assertEquals(CANCELLED, result);
        assertFalse(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void aFailedRollbackIsReportedAndCanBeRetried() throws Exception {
        machine.start(0, TestAccounts.sessionKey(1002), 1001, listener);
        Context context = ApplicationLoader.applicationContext;
        ApplicationLoader.applicationContext = null; // the slot's storage is out of reach during the rollback
        TestAccounts.idle();
        ApplicationLoader.applicationContext = context;
        assertEquals(ROLLBACK_FAILED, result);
        assertTrue(machine.needsRollback());
        // The machine keeps the failed rollback pending; a successful retry reports 0 through the
        // same listener and clears needsRollback.
        assertTrue(machine.retryRollback(listener));
        assertEquals(0, result);
        assertFalse(machine.needsRollback());
    }

    @Test
    public void aRollbackAfterAFinishedImportKeepsTheAccount() throws Exception {
        machine.start(0, TestAccounts.sessionKey(1001), 1001, listener);
        TestAccounts.idle();
        // recoverRollback after a completed import returns true yet leaves the account activated.
        assertTrue(machine.recoverRollback(listener));
        assertTrue(UserConfig.getInstance(0).isClientActivated());
    }
}
