/*
 * Robolectric tests for the ghost-mode read ledger kept by OpengramGhostReads, through its
 * statically imported calls. Each test enables ghost mode for a user in slot 0, which creates a
 * ledger file named after that user; reads marked in memory reach the file only on flush, and
 * restart clears memory and reloads from the file. The file is stored sealed with the user's
 * StrongBox key when that keystore feature is present, and otherwise as plaintext. drain after
 * each step waits for the global queue and the UI posts it makes.
 */
package org.telegram.messenger;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import keystore.StandInKeyStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.messenger.OpengramGhostReads.*;

@RunWith(RobolectricTestRunner.class)
public class GhostReadsTest {

    private static final OpengramSnapshotFile.Status OK = OpengramSnapshotFile.Status.OK;

    /** Each test is a new process: the ledger's memory starts empty. */
    @Before
    public void newProcess() throws Exception {
        // Pending background work from the previous test is finished first, so it cannot refill
        // fields after they are cleared.
        drain();
        for (Field field : OpengramGhostReads.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                // Booleans become false and every other non-final static becomes null; this relies
                // on those fields all being boolean or reference types, since setting a null into
                // another primitive type throws.
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
    }

    /** Waits for the global queue's work and what it posts to the UI thread. */
    static void drain() throws InterruptedException {
        // The first round waits for a countDown posted to the global queue and then idles the UI
        // thread; the second round catches work those UI tasks posted back.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            Utilities.globalQueue.postRunnable(latch::countDown);
            latch.await();
            TestAccounts.idle();
        }
    }

    private static void strongBox() {
        StandInKeyStore.install();
        // Installs the keystore used in tests and reports the StrongBox feature, so ledgers are
        // sealed from here on.
        shadowOf(ApplicationLoader.applicationContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE, true);
    }

    /** Slot 0 holds this user; ghost mode is switched on as the settings would. */
    private static void ghost(long userId) throws Exception {
        UserConfig config = UserConfig.getInstance(0);
        config.setClientUserId(userId);
        config.setActivated(true);
        config.setGhostMode(true);
        config.saveConfig();
        // onEnabled is called directly, and drain lets its background work create the ledger file.
        onEnabled(0);
        drain();
    }

    /** The program starts again: memory is gone, the ledger file and the keystore stay. */
    private static void restart() throws Exception {
        new GhostReadsTest().newProcess();
        ApplicationLoader.startAccount(0);
        drain();
    }

    private static File ledger(long userId) {
        // One file per user, in the no-backup directory.
        return new File(ApplicationLoader.applicationContext.getNoBackupFilesDir(), "opengram-ghost-" + userId + ".bin");
    }

    private static Set<String> lines(long userId) {
        // The tests pair mode 1 with the user's StrongBox for sealed files and mode 2 with null
        // for plaintext ones; peers holds one line per stored read.
        return OpengramSnapshotFile.read(ledger(userId), 1, OpengramStrongBox.forGhost(userId)).record.peers;
    }

    @Test
    public void enablingCreatesASealedLedgerAndClearDeletesItWithItsKey() throws Exception {
        strongBox();
        ghost(7001);
        OpengramStrongBox box = OpengramStrongBox.forGhost(7001);
        assertTrue(ledger(7001).exists());
        assertTrue(box.keyPresent());
        // Reading the sealed file as plaintext must not succeed.
        assertNotEquals(OK, OpengramSnapshotFile.read(ledger(7001), 2, null).status);
        markReaction(0, 5, 1);
        clear(0);
        drain();
        assertFalse(ledger(7001).exists());
        // Clear deletes both the file and its key, and also forgets the in-memory reads.
        assertFalse(box.keyPresent());
        assertFalse(isReactionRead(0, 5, 1));
        markReaction(0, 5, 2);
        flush(0);
        // A mark after clear is written again to a sealed file; markReaction(0, 5, 2) becomes the
        // line "r,5,2".
        assertEquals(Set.of("r,5,2"), lines(7001));
    }

    @Test
    public void reactionReadsAreFlushedAndSurviveARestart() throws Exception {
        ghost(7002);
        markReaction(0, -100, 5);
        markReaction(0, -100, 6);
        unmarkReaction(0, -100, 6);
        flush(0);
        // Unmarking before the flush cancels the mark, so only message 5 is written.
        assertEquals(Set.of("r,-100,5"), lines(7002));
        restart();
        assertTrue(isReactionRead(0, -100, 5));
        assertFalse(isReactionRead(0, -100, 6));
    }

    @Test
    public void serverBaselinesPerDialogAndTopicSurviveARestart() throws Exception {
        ghost(7003);
        // The first calls set the baselines: dialog -200 at server count 10 returns the local
        // count 3, and topic 9 at server count 4 returns 1.
        assertEquals(3, applyServerReactionCount(0, -200, 3, 10));
        assertEquals(1, applyServerTopicReactionCount(0, -200, 9, 1, 4));
        // Shifting by 1 raises the dialog baseline from 10 to 11; the topic baseline stays at 4.
        shiftServerReactionCount(0, -200, 1);
        flush(0);
        restart();
        // the server's new reactions since the baseline are added to the local count
        assertEquals(4, applyServerReactionCount(0, -200, 3, 12));
        // 1 + (6 - 4) = 3 for the topic.
        assertEquals(3, applyServerTopicReactionCount(0, -200, 9, 1, 6));
    }

    @Test
    public void ownFeedStoryReadsKeepTheHighestAcrossARestart() throws Exception {
        ghost(7004);
        rememberStory(0, 0, 3003, 7);
        // A lower value for the same story owner does not lower the remembered 7.
        rememberStory(0, 0, 3003, 5);
        rememberStory(0, 9999, 3004, 8);
        flush(0);
        restart();
        Map<Long, Integer> raised = new HashMap<>();
        overlayStories(0, 0, raised::put);
        // Only entries under the second argument 0 are overlaid, so story 3004, kept under 9999,
        // is absent.
        assertEquals(Map.of(3003L, 7), raised);
    }

    @Test
    public void anUnmarkBeforeTheLoadKeepsTheIdOut() throws Exception {
        ghost(7005);
        markReaction(0, -300, 5);
        flush(0);
        newProcess();
        // The unmark comes after the memory reset but before the ledger loads; it must win over
        // the stored mark, in memory and in the next flush.
        unmarkReaction(0, -300, 5);
        ApplicationLoader.startAccount(0);
        drain();
        flush(0);
        assertFalse(isReactionRead(0, -300, 5));
        assertTrue(lines(7005).isEmpty());
    }

    @Test
    public void aLedgerOfAnotherUserIsNeitherMergedNorOverwritten() throws Exception {
        // The file under 7006's name already holds a plaintext record whose account id is 7007.
        OpengramSnapshotFile.write(ledger(7006), new OpengramSnapshotFile.Record(2, 0L, new long[]{7007}, Set.of("r,-400,5")), null);
        ghost(7006);
        markReaction(0, -400, 6);
        flush(0);
        assertFalse(isReactionRead(0, -400, 5));
        // The foreign peer is not loaded, and after a flush the file still names 7007.
        assertArrayEquals(new long[]{7007}, OpengramSnapshotFile.read(ledger(7006), 2, null).record.accountIds);
    }

    @Test
    public void aPlaintextLedgerMigratesToSealedOnceStrongBoxIsThere() throws Exception {
        ghost(7008);
        markReaction(0, -500, 5);
        flush(0);
        // Without StrongBox, the ledger is written in plaintext mode 2.
        assertEquals(2, OpengramSnapshotFile.read(ledger(7008), 2, null).record.mode);
        strongBox();
        restart();
        // Once StrongBox is present, the next start rewrites the same ledger sealed, keeping its
        // lines and the in-memory read.
        assertNotEquals(OK, OpengramSnapshotFile.read(ledger(7008), 2, null).status);
        assertEquals(Set.of("r,-500,5"), lines(7008));
        assertTrue(isReactionRead(0, -500, 5));
    }
}
