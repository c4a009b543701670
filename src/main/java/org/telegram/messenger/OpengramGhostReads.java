/*
 * Keeps, per client user id, an in-memory ledger of read reaction ids, reaction count baselines
 * and story read ids, and mirrors it to one file per user. Public calls change the maps under one
 * static lock and then call scheduleSave, which marks the user dirty and posts at most one
 * drainSaves on the global queue. drainSaves calls saveDirty, which calls saveNow for each dirty
 * user. saveNow reads the file first when the user is not yet loaded, and does not write over an
 * existing file until the user is marked loaded. Loading runs from ensure through generate or
 * readNow, guarded by loading and loaded flags and an epoch captured before the work is posted;
 * every later step compares that epoch so clear can cancel it. Failed saves re-mark the user dirty
 * and retry after a delay that grows with each consecutive failure.
 */
package org.telegram.messenger;

import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Ghost mode's locally recorded view state, per client user: reaction-read message ids, server
 * reaction count baselines (per dialog and per forum topic) and own-feed story reads.
 *
 * Stored in noBackupFilesDir as "opengram-ghost-<userId>.bin", sealed with the user's StrongBox key
 * when it is available and written as plaintext where StrongBox is unsupported. One entry per line:
 *   "r,<dialogId>,<messageId>"          - a read reaction
 *   "c,<dialogId>,<count>"              - the last server reaction count of a dialog
 *   "t,<dialogId>,<topicId>,<count>"    - the last server reaction count of a forum topic
 *   "s,<peerId>,<storyId>"              - the highest read story id (max wins)
 *
 * State is loaded lazily on the global queue and kept in memory; changes mark the user dirty and are
 * written by a single queued drain. Each user has an epoch that clear() advances, so stale loads and
 * saves are discarded.
 */
public final class OpengramGhostReads {

    private static final String FILE_PREFIX = "opengram-ghost-";
    private static final String FILE_SUFFIX = ".bin";
    /**
     * A single shared file name, not per user; readNow deletes it on each load attempt and clear
     * deletes it too.
     */
    private static final String LEGACY_FILE = "opengram-ghost-reads.bin";

    /**
     * Guards every static map below and saveQueued; file reads, writes and StrongBox calls are
     * made outside it, apart from nested helper calls that only touch memory or account settings.
     */
    private static final Object lock = new Object();
    // userId -> dialogId -> read reaction message ids
    private static LongSparseArray<LongSparseArray<HashSet<Integer>>> readReactions;
    // userId -> dialogId -> last server reaction count
    private static LongSparseArray<LongSparseArray<Integer>> serverReactionCounts;
    // userId -> dialogId -> topicId -> last server reaction count
    private static LongSparseArray<LongSparseArray<LongSparseArray<Integer>>> topicReactionCounts;
    // userId -> dialogId -> message ids unmarked before the ledger was loaded
    private static LongSparseArray<LongSparseArray<HashSet<Integer>>> reactionTombstones;
    // userId -> peerId -> highest read story id
    private static LongSparseArray<LongSparseArray<Integer>> storyReads;
    // userId -> consecutive failed saves, drives the retry backoff
    private static LongSparseArray<Integer> failedSaveCounts;
    /**
     * Only key presence matters. readNow sets it after a good read, and saveNow sets it after a
     * successful write, since the file then equals memory.
     */
    private static LongSparseArray<Boolean> loadedUsers;
    /**
     * Set by ensure or saveNow before a read starts; abandon and readNow's finally clear it, but
     * only while the epoch is unchanged.
     */
    private static LongSparseArray<Boolean> loadingUsers;
    // userId -> generation; clear() advances it to invalidate in-flight loads and saves.
    private static LongSparseArray<Integer> epochs;
    /**
     * Users with unsaved changes; saveDirty copies and clears the whole set before writing, so
     * changes made during a write mark the user again.
     */
    private static LongSparseArray<Boolean> dirtyUsers;
    /**
     * True from the moment a drain is posted until a drain finds nothing dirty, including the
     * two-second wait of drainSaves' delayed retry; scheduleSave posts a new drain only while it
     * is false.
     */
    private static boolean saveQueued;

    private OpengramGhostReads() {
    }

    /** Loads the account's ledger on the global queue, creating the file when it is missing. */
    public static void load(int account) {
        long clientUserId = clientUserId(account);
        File clientFile = clientUserId == 0 ? null : file(clientUserId);
        // A missing file, or a null file because no application context exists yet, sends ensure
        // down the generate path; generate abandons at once when the file is null.
        boolean loadMissing = clientUserId != 0 && (clientFile == null || !clientFile.exists());
        ensure(account, loadMissing);
    }

    private static void ensure(int account, boolean loadIfMissing) {
        long userId = clientUserId(account);
        if (!UserConfig.isGhostMode(account) || userId == 0) {
            return;
        }
        int epoch;
        synchronized (lock) {
            // The check and markLoading share one lock section, so two concurrent callers cannot
            // both post a load for the same user.
            if (isLoaded(userId) || isLoading(userId)) {
                return;
            }
            // Captured before posting so that generate and readNow can tell whether clear ran
            // while the task waited on the queue.
            epoch = currentEpoch(userId);
            markLoading(userId);
        }
        Utilities.globalQueue.postRunnable(() -> {
            if (loadIfMissing) {
                generate(userId, epoch);
            } else {
                readNow(userId, epoch);
            }
        });
    }

    /** Creates a missing ledger file in the current StrongBox mode, then loads it. */
    private static void generate(long userId, int epoch) {
        // Rechecked on the queue because Ghost Mode or the epoch may have changed since ensure;
        // abandon frees the loading flag so a later ensure can try again.
        if (!ghostEnabled(userId) || userId == 0 || epoch != currentEpoch(userId)) {
            abandon(userId, epoch);
            return;
        }
        File file = file(userId);
        if (file == null) {
            abandon(userId, epoch);
            return;
        }
        if (!file.exists()) {
            OpengramStrongBox box = OpengramStrongBox.forGhost(userId);
            // A probe that is neither AVAILABLE nor UNSUPPORTED gives mode 0, and nothing is
            // written.
            int mode = modeForProbe(box.inspect());
            if (mode == 0 || epoch != currentEpoch(userId) || !ghostEnabled(userId)) {
                abandon(userId, epoch);
                return;
            }
            OpengramStrongBox sealer = mode == 1 ? box : null;
            // Writes an empty record whose only account id is this user, which is the shape owns
            // later requires when the file is read back.
            if (!OpengramSnapshotFile.write(file,
                    new OpengramSnapshotFile.Record(mode, 0L, new long[]{userId}, new LinkedHashSet<>()), sealer)
                    || epoch != currentEpoch(userId) || !ghostEnabled(userId)) {
                // A failed write or a clear during the write leaves neither the file nor, in
                // sealed mode, the key behind.
                if (file.exists()) {
                    file.delete();
                }
                if (mode == 1) {
                    box.deleteKey();
                }
                abandon(userId, epoch);
                return;
            }
        }
        // Runs for both a freshly created file and one that already existed, so onEnabled can
        // reach here with an existing ledger.
        readNow(userId, epoch);
        boolean dirty = false;
        synchronized (lock) {
            // Changes recorded while the file was being created leave the user dirty; a new save
            // is scheduled so those changes reach disk now that the ledger is loaded.
            if (epoch == currentEpoch(userId) && dirtyUsers != null && dirtyUsers.get(userId) != null) {
                dirty = true;
            }
        }
        if (dirty) {
            scheduleSave(userId);
        }
    }

    /** Records a reaction as read and drops any tombstone for it. */
    public static void markReaction(int account, long dialogId, int messageId) {
        long userId = clientUserId(account);
        if (!UserConfig.isGhostMode(account) || userId == 0 || dialogId == 0 || messageId <= 0) {
            return;
        }
        boolean newMark;
        synchronized (lock) {
            // Clearing the tombstone first matters: applyLines and capture both skip tombstoned
            // ids, so a stale tombstone would hide this new mark from both the disk merge and the
            // next save.
            HashSet<Integer> tombstones = existingTombstones(userId, dialogId);
            if (tombstones != null) tombstones.remove(messageId);
            newMark = messages(userId, dialogId).add(messageId);
        }
        // Only a newly added id triggers a save.
        if (newMark) {
            scheduleSave(userId);
        }
    }

    /** Removes a read reaction; before the ledger is loaded a tombstone keeps it from coming back. */
    public static void unmarkReaction(int account, long dialogId, int messageId) {
        // Unlike markReaction there is no Ghost Mode check here; memory is updated either way,
        // while scheduleSave does nothing for a disabled user.
        long userId = clientUserId(account);
        if (userId == 0 || dialogId == 0 || messageId <= 0) {
            return;
        }
        boolean removed;
        synchronized (lock) {
            boolean tombstoned = false;
            // Before loading, the disk file may still list this id; the tombstone stops applyLines
            // from re-adding it and stops capture from writing it.
            if (!isLoaded(userId)) {
                tombstones(userId, dialogId).add(messageId);
                tombstoned = true;
            }
            HashSet<Integer> messages = existingMessages(userId, dialogId);
            // A tombstone alone counts as a change, so a save is scheduled even when memory never
            // held the id, for example when the id exists only on disk.
            removed = (messages != null && messages.remove(messageId)) || tombstoned;
        }
        if (removed) {
            scheduleSave(userId);
        }
    }

    /**
     * Looks only at memory: before the ledger is loaded, ids stored only on disk report false.
     */
    public static boolean isReactionRead(int account, long dialogId, int messageId) {
        long userId = clientUserId(account);
        if (userId == 0) {
            return false;
        }
        synchronized (lock) {
            HashSet<Integer> messages = existingMessages(userId, dialogId);
            return messages != null && messages.contains(messageId);
        }
    }

    /** Raises the stored read story id of a peer in the client's own feed. */
    public static void rememberStory(int account, long ownerUserId, long storyPeerId, int storyId) {
        long clientUserId = clientUserId(account);
        // A zero owner means the client user itself.
        if (ownerUserId == 0) {
            ownerUserId = clientUserId;
        }
        // Only the client's own feed is tracked.
        if (!UserConfig.isGhostMode(account) || ownerUserId == 0 || ownerUserId != clientUserId || storyPeerId == 0 || storyId <= 0) {
            return;
        }
        boolean raised;
        synchronized (lock) {
            LongSparseArray<Integer> peerStories = stories(ownerUserId);
            Integer currentRead = peerStories.get(storyPeerId);
            // Max of the stored and new ids. With a stored 10, story 7 gives 10 and no change;
            // story 12 stores 12; no stored value with story 5 stores 5 and counts as raised.
            int nextRead = storyReadId(currentRead == null ? 0 : currentRead, storyId);
            raised = currentRead == null || currentRead != nextRead;
            if (raised) peerStories.put(storyPeerId, nextRead);
        }
        // Equal or lower reads cause no save.
        if (raised) {
            scheduleSave(ownerUserId);
        }
    }

    /** Saves the account's ledger and blocks until the write on the global queue has finished. */
    public static void flush(int account) {
        long userId = clientUserId(account);
        if (userId == 0 || !UserConfig.isGhostMode(account)) {
            return;
        }
        Handler globalHandler = Utilities.globalQueue.getHandler();
        // On the global queue's own thread the save runs inline, because posting and then waiting
        // on the latch would block the thread that has to run the posted task.
        if (globalHandler != null && Thread.currentThread() == globalHandler.getLooper().getThread()) {
            saveNow(userId);
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        Utilities.globalQueue.postRunnable(() -> {
            try {
                saveNow(userId);
            } finally {
                // Released in finally so a save that throws does not leave the caller waiting
                // forever.
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller then returns without waiting for the write
            // to finish.
            Thread.currentThread().interrupt();
        }
    }

    /** Drops the account's in-memory ledgers and deletes its files. */
    public static void clear(int account) {
        long userId = clientUserId(account);
        if (userId == 0) return;
        synchronized (lock) {
            // A new epoch makes in-flight loads and saves of this user stale.
            nextEpoch(userId);
            if (readReactions != null) readReactions.remove(userId);
            if (storyReads != null) storyReads.remove(userId);
            if (serverReactionCounts != null) serverReactionCounts.remove(userId);
            if (topicReactionCounts != null) topicReactionCounts.remove(userId);
            if (reactionTombstones != null) reactionTombstones.remove(userId);
            if (failedSaveCounts != null) failedSaveCounts.remove(userId);
            if (loadedUsers != null) loadedUsers.remove(userId);
            if (loadingUsers != null) loadingUsers.remove(userId);
            if (dirtyUsers != null) dirtyUsers.remove(userId);
        }
        MessagesController.getInstance(account).dropPendingReadTasks();
        // The deletion is queued behind any work already posted to the global queue; a save that
        // copied data before the new epoch deletes the file and key itself when it sees the epoch
        // change.
        Utilities.globalQueue.postRunnable(() -> {
            deleteLegacy();
            deleteUser(userId);
        });
    }

    private static void abandon(long userId, int epoch) {
        synchronized (lock) {
            // Only the load that owns the current epoch may drop the flag; after clear, a newer
            // load may already hold it.
            if (epoch == currentEpoch(userId) && loadingUsers != null) {
                loadingUsers.remove(userId);
            }
        }
    }

    /** Fills a count from disk only where memory holds none. */
    public static void applyDiskCount(LongSparseArray<Integer> counts, long dialogId, int count) {
        // A baseline recorded in memory since startup is newer than the disk value. With memory 8
        // and disk 5 the 8 stays; with no memory entry the 5 is used.
        if (counts != null && counts.get(dialogId) == null) {
            counts.put(dialogId, count);
        }
    }

    /** In-memory entries win over the disk snapshot; story reads merge by max. */
    private static void applyLines(long userId, Set<String> lines) {
        // Called by readNow while holding the lock.
        if (lines == null) return;
        for (String line : lines) {
            Entry entry = parse(line);
            if (entry == null) continue;
            if (entry.reaction) {
                // Existing tombstones are looked up, not created, so parsing does not allocate
                // empty tombstone sets.
                applyReactionLine(messages(userId, entry.dialogId), existingTombstones(userId, entry.dialogId), entry.value);
            } else if (entry.topic) {
                applyDiskCount(topicCounts(userId, entry.dialogId), entry.topicId, entry.value);
            } else if (entry.serverCount) {
                applyDiskCount(serverCounts(userId), entry.dialogId, entry.value);
            } else {
                LongSparseArray<Integer> peerStories = stories(userId);
                Integer currentRead = peerStories.get(entry.dialogId);
                // Max merge. A story read of 9 in memory and 7 on disk keeps 9; with no memory
                // entry, 7 is stored.
                peerStories.put(entry.dialogId, storyReadId(currentRead == null ? 0 : currentRead, entry.value));
            }
        }
    }

    public static void applyReactionLine(HashSet<Integer> messages, HashSet<Integer> tombstones, int messageId) {
        // Ignores non-positive ids, a null target set and ids tombstoned before the load.
        if (messageId > 0 && messages != null && (tombstones == null || !tombstones.contains(messageId))) {
            messages.add(messageId);
        }
    }

    /**
     * Reconciles a local reaction count with a new server count against the stored baseline and
     * returns the count to show. The server count becomes the new baseline once the ledger is loaded.
     */
    public static int applyServerReactionCount(int account, long dialogId, int localCount, int serverCount) {
        if (!UserConfig.isGhostMode(account) || dialogId == 0) {
            // With Ghost Mode off the raw server count is shown unchanged.
            return serverCount;
        }
        long userId = clientUserId(account);
        if (userId == 0) {
            return reactionCountFromServer(localCount, serverCount);
        }
        int previousServer;
        boolean loaded;
        synchronized (lock) {
            loaded = isLoaded(userId);
            // -1 means there is no baseline; before the load it stays -1, so the result is only
            // the local count capped by the server count.
            previousServer = loaded ? storedServerReactionCount(userId, dialogId) : -1;
            // Nothing is stored before the load, so the disk baseline can still fill in through
            // applyDiskCount instead of being shadowed by this value.
            if (loaded) rememberServerCount(true, serverCounts(userId), dialogId, serverCount);
        }
        // A missing baseline (-1) always differs from a real count, so the first baseline recorded
        // for a dialog is always saved.
        if (loaded && previousServer != serverCount) scheduleSave(userId);
        return reactionCountAfterServer(localCount, serverCount, previousServer);
    }

    /**
     * The forum-topic twin of {@link #applyServerReactionCount}, kept in its own per-topic baseline ledger.
     * Falls back to the raw server count with Ghost Mode off.
     */
    public static int applyServerTopicReactionCount(int account, long dialogId, long topicId, int localCount, int serverCount) {
        if (!UserConfig.isGhostMode(account) || dialogId == 0 || topicId == 0) {
            return serverCount;
        }
        long userId = clientUserId(account);
        if (userId == 0) {
            return reactionCountFromServer(localCount, serverCount);
        }
        int previousServer;
        boolean loaded;
        synchronized (lock) {
            loaded = isLoaded(userId);
            previousServer = loaded ? storedTopicReactionCount(userId, dialogId, topicId) : -1;
            if (loaded) rememberServerCount(true, topicCounts(userId, dialogId), topicId, serverCount);
        }
        if (loaded && previousServer != serverCount) scheduleSave(userId);
        return reactionCountAfterServer(localCount, serverCount, previousServer);
    }

    /** Without a baseline the local count is capped by the server count. */
    public static int reactionCountFromServer(int localCount, int serverCount) {
        // Negative inputs count as 0. Local 5 with server 3 shows 3; local 2 with server 9 shows
        // 2.
        int local = localCount < 0 ? 0 : localCount;
        int server = serverCount < 0 ? 0 : serverCount;
        return Math.min(local, server);
    }

    /** Moves the local count by the server's change since the previous baseline, within 0..server. */
    public static int reactionCountAfterServer(int localCount, int incomingServerCount, int previousServerCount) {
        int local = localCount < 0 ? 0 : localCount;
        int server = incomingServerCount < 0 ? 0 : incomingServerCount;
        if (previousServerCount < 0) return reactionCountFromServer(local, server);
        // Shifts local by the server's change since the baseline. Baseline 10, server 12, local 3
        // gives 5, and min(5, 12) is 5; baseline 10, server 4, local 3 gives -3, which is raised
        // to 0.
        int expanded = server - previousServerCount + local;
        if (expanded < 0) expanded = 0;
        return Math.min(expanded, server);
    }

    /**
     * Returns -1 when any level is missing; every caller in this class holds the lock.
     */
    private static int storedServerReactionCount(long userId, long dialogId) {
        if (serverReactionCounts == null) return -1;
        LongSparseArray<Integer> counts = serverReactionCounts.get(userId);
        if (counts == null) return -1;
        Integer stored = counts.get(dialogId);
        return stored == null ? -1 : stored;
    }

    /** Stores a non-negative baseline; returns false when nothing was stored. */
    public static boolean rememberServerCount(boolean serverCountable, LongSparseArray<Integer> serverBaselines, long dialogId, int count) {
        if (!serverCountable || serverBaselines == null) {
            return false;
        }
        // Negative counts are stored as 0; every caller in this class passes true for the first
        // argument.
        serverBaselines.put(dialogId, Math.max(0, count));
        return true;
    }

    /** Shifts a stored baseline by a local delta. */
    public static void shiftServerReactionCount(int account, long dialogId, int delta) {
        if (!UserConfig.isGhostMode(account) || dialogId == 0 || delta == 0) {
            return;
        }
        long userId = clientUserId(account);
        if (userId == 0) {
            return;
        }
        boolean changed;
        synchronized (lock) {
            // Only an existing baseline of a loaded ledger is adjusted; a missing baseline stays
            // missing rather than being created from the delta.
            if (!isLoaded(userId)) {
                return;
            }
            int stored = storedServerReactionCount(userId, dialogId);
            if (stored < 0) {
                return;
            }
            // Clamped at 0. Stored 3 with delta -5 gives 0 and counts as a change; stored 0 with
            // delta -1 stays 0 and causes no save.
            int nextStored = Math.max(0, stored + delta);
            changed = nextStored != stored;
            if (changed) {
                rememberServerCount(true, serverCounts(userId), dialogId, nextStored);
            }
        }
        if (changed) {
            scheduleSave(userId);
        }
    }

    /** The forum-topic twin of {@link #shiftServerReactionCount}. */
    public static void shiftServerTopicReactionCount(int account, long dialogId, long topicId, int delta) {
        if (!UserConfig.isGhostMode(account) || dialogId == 0 || topicId == 0 || delta == 0) {
            return;
        }
        long userId = clientUserId(account);
        if (userId == 0) {
            return;
        }
        boolean changed;
        synchronized (lock) {
            if (!isLoaded(userId)) {
                return;
            }
            // Same clamping and skip rules as the dialog version, applied to the topic's own
            // baseline.
            int stored = storedTopicReactionCount(userId, dialogId, topicId);
            if (stored < 0) {
                return;
            }
            int nextStored = Math.max(0, stored + delta);
            changed = nextStored != stored;
            if (changed) {
                rememberServerCount(true, topicCounts(userId, dialogId), topicId, nextStored);
            }
        }
        if (changed) {
            scheduleSave(userId);
        }
    }

    /**
     * Three nested lookups by user, dialog and topic; any missing level gives -1.
     */
    private static int storedTopicReactionCount(long userId, long dialogId, long topicId) {
        if (topicReactionCounts == null) return -1;
        LongSparseArray<LongSparseArray<Integer>> byDialog = topicReactionCounts.get(userId);
        if (byDialog == null) return -1;
        LongSparseArray<Integer> byTopic = byDialog.get(dialogId);
        if (byTopic == null) return -1;
        Integer stored = byTopic.get(topicId);
        return stored == null ? -1 : stored;
    }

    /**
     * Records a known server reaction total as the baseline once the ledger is loaded and
     * schedules a save on change.
     */
    public static void noteServerReactionCount(int account, long dialogId, int totalCount) {
        if (!UserConfig.isGhostMode(account) || dialogId == 0) {
            return;
        }
        long userId = clientUserId(account);
        if (userId == 0) return;
        boolean changed = false;
        synchronized (lock) {
            if (isLoaded(userId)) {
                // Compares the raw total with the stored value; before the load the total is
                // dropped rather than stored.
                changed = storedServerReactionCount(userId, dialogId) != totalCount;
                if (changed) rememberServerCount(true, serverCounts(userId), dialogId, totalCount);
            }
        }
        if (changed) scheduleSave(userId);
    }

    /** Loads, or creates, the ledger when Ghost Mode is on. */
    public static void onEnabled(int account) {
        if (!UserConfig.isGhostMode(account)) {
            return;
        }
        // Passing true runs generate, which skips creation when the file already exists and then
        // reads it.
        ensure(account, true);
    }

    /** Raises the floor for every stored story read of the client's own feed. */
    public static void overlayStories(int account, long ownerUserId, StoryFloor floor) {
        long clientUserId = clientUserId(account);
        if (ownerUserId == 0) {
            ownerUserId = clientUserId;
        }
        if (floor == null || !UserConfig.isGhostMode(account) || ownerUserId == 0 || ownerUserId != clientUserId) {
            return;
        }
        long[] peers;
        int[] reads;
        // The entries are copied under the lock and the callback runs after the lock is released,
        // so floor code never runs while the lock is held.
        synchronized (lock) {
            LongSparseArray<Integer> entries = existingStories(ownerUserId);
            if (entries == null || entries.size() == 0) return;
            peers = new long[entries.size()];
            reads = new int[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                peers[i] = entries.keyAt(i);
                Integer read = entries.valueAt(i);
                reads[i] = read == null ? 0 : read;
            }
        }
        for (int i = 0; i < peers.length; i++) {
            int read = reads[i];
            // Zero or negative reads are skipped, so raise only receives positive ids.
            if (read <= 0) continue;
            floor.raise(peers[i], read);
        }
    }

    /**
     * Receives one raise call per peer that has a positive stored read id.
     */
    public interface StoryFloor {
        void raise(long peerId, int readId);
    }

    // -- internals -----------------------------------------------------------------------------

    private static File directory() {
        Context context = ApplicationLoader.applicationContext;
        // Null until the application context is set; file then returns null and callers abandon
        // the load or keep the user dirty.
        return context == null ? null : context.getNoBackupFilesDir();
    }

    private static long clientUserId(int account) {
        // Out-of-range account indexes give 0, which every public entry point treats as no user.
        if (account < 0 || account >= UserConfig.MAX_ACCOUNT_COUNT) return 0;
        return UserConfig.getInstance(account).getClientUserId();
    }

    private static File file(long userId) {
        File directory = directory();
        return directory == null ? null : new File(directory, FILE_PREFIX + userId + FILE_SUFFIX);
    }

    private static int currentEpoch(long userId) {
        // Takes the lock itself; callers already inside the lock re-enter it. A user never cleared
        // has epoch 0.
        synchronized (lock) {
            if (epochs == null) return 0;
            Integer value = epochs.get(userId);
            return value == null ? 0 : value;
        }
    }

    /**
     * The caller holds the lock. The first clear moves a user from 0 to 1.
     */
    private static void nextEpoch(long userId) {
        if (epochs == null) epochs = new LongSparseArray<>();
        epochs.put(userId, currentEpoch(userId) + 1);
    }

    /**
     * A lookup that does not create anything, used by read-only paths so a query does not allocate
     * empty sets.
     */
    private static HashSet<Integer> existingMessages(long userId, long dialogId) {
        if (readReactions == null) return null;
        LongSparseArray<HashSet<Integer>> messages = readReactions.get(userId);
        return messages == null ? null : messages.get(dialogId);
    }

    /**
     * Creates the user and dialog levels on demand; the caller holds the lock.
     */
    private static HashSet<Integer> messages(long userId, long dialogId) {
        if (readReactions == null) readReactions = new LongSparseArray<>();
        LongSparseArray<HashSet<Integer>> messages = readReactions.get(userId);
        if (messages == null) {
            messages = new LongSparseArray<>();
            readReactions.put(userId, messages);
        }
        HashSet<Integer> result = messages.get(dialogId);
        if (result == null) {
            result = new HashSet<>();
            messages.put(dialogId, result);
        }
        return result;
    }

    /**
     * Lookup-only twin of tombstones, returning null instead of creating sets.
     */
    private static HashSet<Integer> existingTombstones(long userId, long dialogId) {
        if (reactionTombstones == null) return null;
        LongSparseArray<HashSet<Integer>> byDialog = reactionTombstones.get(userId);
        return byDialog == null ? null : byDialog.get(dialogId);
    }

    /**
     * Creates the tombstone levels on demand; only unmarkReaction calls it, and only before the
     * load.
     */
    private static HashSet<Integer> tombstones(long userId, long dialogId) {
        if (reactionTombstones == null) reactionTombstones = new LongSparseArray<>();
        LongSparseArray<HashSet<Integer>> byDialog = reactionTombstones.get(userId);
        if (byDialog == null) {
            byDialog = new LongSparseArray<>();
            reactionTombstones.put(userId, byDialog);
        }
        HashSet<Integer> result = byDialog.get(dialogId);
        if (result == null) {
            result = new HashSet<>();
            byDialog.put(dialogId, result);
        }
        return result;
    }

    private static LongSparseArray<Integer> existingStories(long userId) {
        return storyReads == null ? null : storyReads.get(userId);
    }

    /**
     * Creates the user's story map on demand; existingStories is the lookup-only variant.
     */
    private static LongSparseArray<Integer> stories(long userId) {
        if (storyReads == null) storyReads = new LongSparseArray<>();
        LongSparseArray<Integer> result = storyReads.get(userId);
        if (result == null) {
            result = new LongSparseArray<>();
            storyReads.put(userId, result);
        }
        return result;
    }

    /**
     * Creates the user's dialog baseline map on demand; the caller holds the lock.
     */
    private static LongSparseArray<Integer> serverCounts(long userId) {
        if (serverReactionCounts == null) {
            serverReactionCounts = new LongSparseArray<>();
        }
        LongSparseArray<Integer> result = serverReactionCounts.get(userId);
        if (result == null) {
            result = new LongSparseArray<>();
            serverReactionCounts.put(userId, result);
        }
        return result;
    }

    /** Per-topic server baselines for one dialog, created on demand. */
    private static LongSparseArray<Integer> topicCounts(long userId, long dialogId) {
        if (topicReactionCounts == null) {
            topicReactionCounts = new LongSparseArray<>();
        }
        LongSparseArray<LongSparseArray<Integer>> byDialog = topicReactionCounts.get(userId);
        if (byDialog == null) {
            byDialog = new LongSparseArray<>();
            topicReactionCounts.put(userId, byDialog);
        }
        LongSparseArray<Integer> byTopic = byDialog.get(dialogId);
        if (byTopic == null) {
            byTopic = new LongSparseArray<>();
            byDialog.put(dialogId, byTopic);
        }
        return byTopic;
    }

    /**
     * loadedUsers and loadingUsers store only Boolean.TRUE, so a non-null value means the flag is
     * set.
     */
    private static boolean isLoaded(long userId) {
        return loadedUsers != null && loadedUsers.get(userId) != null;
    }

    private static boolean isLoading(long userId) {
        return loadingUsers != null && loadingUsers.get(userId) != null;
    }

    private static void markLoading(long userId) {
        if (loadingUsers == null) loadingUsers = new LongSparseArray<>();
        loadingUsers.put(userId, Boolean.TRUE);
    }

    private static void markLoaded(long userId) {
        if (loadedUsers == null) loadedUsers = new LongSparseArray<>();
        loadedUsers.put(userId, Boolean.TRUE);
    }

    private static boolean ghostEnabled(long userId) {
        if (userId == 0) return false;
        // The first account slot whose client id matches decides; when no slot holds this user,
        // queued work for it stops.
        for (int i = 0; i < UserConfig.MAX_ACCOUNT_COUNT; i++) {
            if (UserConfig.getInstance(i).getClientUserId() == userId) return UserConfig.isGhostMode(i);
        }
        return false;
    }

    // 1: sealed with the StrongBox key, 2: plaintext, 0: no usable mode.
    public static int modeForProbe(OpengramStrongBox.Probe probe) {
        if (probe == OpengramStrongBox.Probe.AVAILABLE) return 1;
        if (probe == OpengramStrongBox.Probe.UNSUPPORTED) return 2;
        return 0;
    }

    /** Writes a new ledger file in the given mode. */
    public static boolean ensureLedgerFile(File file, int mode, long userId, Set<String> peers, OpengramSnapshotFile.Sealer sealer) {
        // Rejects a null file, user 0 and any mode other than 1 or 2.
        if (file == null || userId == 0 || (mode != 1 && mode != 2)) return false;
        // A sealed file needs a sealer.
        if (mode == 1 && sealer == null) return false;
        // A null set of lines writes an empty ledger.
        Set<String> payload = peers == null ? new LinkedHashSet<>() : peers;
        return OpengramSnapshotFile.write(file, new OpengramSnapshotFile.Record(mode,
            0L, new long[]{userId}, payload), sealer);
    }

    private static OpengramSnapshotFile.ReadResult readForProbe(File file, OpengramStrongBox.Probe probe,
            OpengramStrongBox box) {
        if (file == null) {
            return null;
        }
        // A sealed read is used only when the probe is not UNSUPPORTED and a key exists; otherwise
        // the file is read as plaintext mode 2, including when the probe is AVAILABLE but no key
        // is present.
        if (probe != OpengramStrongBox.Probe.UNSUPPORTED && box != null && box.keyPresent()) {
            return OpengramSnapshotFile.read(file, 1, box);
        }
        return OpengramSnapshotFile.read(file, 2, null);
    }

    private static void readNow(long userId, int epoch) {
        boolean migrateAfterLoad;
        try {
            // Checked again on the queue because Ghost Mode or the epoch may have changed since
            // the task was posted.
            if (!ghostEnabled(userId) || userId == 0 || epoch != currentEpoch(userId)) {
                return;
            }
            File file = file(userId);
            if (file == null) {
                return;
            }
            deleteLegacy();
            OpengramStrongBox box = OpengramStrongBox.forGhost(userId);
            OpengramStrongBox.Probe probe = box.inspect();
            OpengramSnapshotFile.ReadResult result = readForProbe(file, probe, box);
            // readForProbe returns null only for a null file, which was already ruled out above.
            if (result == null) return;
            // Any read that is not OK leaves the ledger unloaded.
            if (result.status != OpengramSnapshotFile.Status.OK || result.record == null
                || !owns(result.record, userId)) {
                return;
            }
            synchronized (lock) {
                // A clear during the read, or a load that finished first, for example from
                // saveNow, makes this result get dropped without being merged.
                if (epoch != currentEpoch(userId) || isLoaded(userId)) return;
                applyLines(userId, result.record.peers);
                // A plaintext file is saved again once StrongBox is available.
                migrateAfterLoad = probe == OpengramStrongBox.Probe.AVAILABLE
                    && result.record.mode == 2;
                markLoaded(userId);
            }
        } finally {
            // Runs on every exit, including the early returns, so a failed read never leaves the
            // user marked as loading.
            synchronized (lock) {
                if (epoch == currentEpoch(userId) && loadingUsers != null) {
                    loadingUsers.remove(userId);
                }
            }
        }
        // Reached only after a successful merge, because every early return inside the try leaves
        // the method.
        if (migrateAfterLoad) {
            scheduleSave(userId);
        }
        // Posted to the UI thread only after a successful load.
        AndroidUtilities.runOnUIThread(OpengramGhostReads::publishStories);
    }

    /** Lets every activated account's stories controller pick up the loaded story reads. */
    private static void publishStories() {
        // Only accounts reporting an activated client are notified.
        for (int i = 0; i < UserConfig.MAX_ACCOUNT_COUNT; i++) {
            if (UserConfig.getInstance(i).isClientActivated()) {
                MessagesController.getInstance(i).getStoriesController().refreshGhostStoryReads();
            }
        }
    }

    private static void deleteUser(long userId) {
        // Deletes the file and, in sealed mode, the key; clear and saveNow (after a clear) both
        // use this.
        OpengramSnapshotFile.delete(file(userId));
        OpengramStrongBox.forGhost(userId).deleteKey();
    }

    private static void deleteLegacy() {
        File directory = directory();
        if (directory == null) return;
        OpengramSnapshotFile.delete(new File(directory, LEGACY_FILE));
    }

    /**
     * Requires exactly one account id equal to the user; any other record is treated like a failed
     * read and the ledger stays unloaded.
     */
    private static boolean owns(OpengramSnapshotFile.Record record, long userId) {
        return record.accountIds != null && record.accountIds.length == 1 && record.accountIds[0] == userId;
    }

    /**
     * Formats lines that parse accepts as reactions.
     */
    public static String reactionLine(long dialogId, int messageId) {
        return "r," + dialogId + "," + messageId;
    }

    /**
     * Formats lines that parse accepts as story reads; the first argument is written in the peer
     * field.
     */
    public static String storyLine(long userId, int storyId) {
        return "s," + userId + "," + storyId;
    }

    public static int storyReadId(int currentRead, int storyId) {
        return Math.max(currentRead, storyId);
    }

    /** "c,<dialogId>,<count>" — a dialog's last server reaction count. */
    public static String serverCountLine(long dialogId, int count) {
        return "c," + dialogId + "," + count;
    }

    /** "t,<dialogId>,<topicId>,<count>" — a forum topic's last server reaction count. */
    public static String topicCountLine(long dialogId, long topicId, int count) {
        return "t," + dialogId + "," + topicId + "," + count;
    }

    /**
     * One parsed line. reaction, topic and serverCount flag the line kind, and a line with all
     * three false is a story read whose dialogId holds the peer id.
     */
    public static final class Entry {
        final boolean reaction;
        final boolean topic;
        final boolean serverCount;
        final long dialogId;
        final long topicId;
        final int value;

        /**
         * Sets serverCount to false, so with reaction false it describes a story line.
         */
        public Entry(boolean reaction, long dialogId, int value) {
            this(reaction, false, dialogId, value);
        }

        public Entry(boolean reaction, boolean serverCount, long dialogId, int value) {
            this.reaction = reaction;
            this.serverCount = serverCount;
            this.topic = false;
            this.dialogId = dialogId;
            this.topicId = 0;
            this.value = value;
        }

        public Entry(long dialogId, long topicId, int count) {
            this.reaction = false;
            this.serverCount = false;
            this.topic = true;
            this.dialogId = dialogId;
            this.topicId = topicId;
            this.value = count;
        }
    }

    public static Entry parse(String line) {
        if (line == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so a trailing comma adds an empty part and the
        // line is rejected by the part count or by parseLong.
        String[] parts = line.split(",", -1);
        // Only topic lines have four parts; any other first field with four parts is rejected.
        if (parts.length == 4) {
            if (!"t".equals(parts[0])) {
                return null;
            }
            try {
                long dialogId = Long.parseLong(parts[1]);
                long topicId = Long.parseLong(parts[2]);
                // Parsed as long so out-of-range values are rejected by the range check instead of
                // throwing. For example, "t,5,9,3000000000" gives null.
                long count = Long.parseLong(parts[3]);
                if (dialogId == 0 || topicId == 0 || count < 0 || count > Integer.MAX_VALUE) {
                    return null;
                }
                return new Entry(dialogId, topicId, (int) count);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        if (parts.length != 3) {
            return null;
        }
        boolean reaction = "r".equals(parts[0]);
        boolean story = "s".equals(parts[0]);
        boolean serverCount = "c".equals(parts[0]);
        if (!reaction && !story && !serverCount) {
            return null;
        }
        try {
            long dialogId = Long.parseLong(parts[1]);
            long value = Long.parseLong(parts[2]);
            if (dialogId == 0 || value < 0 || value > Integer.MAX_VALUE) {
                return null;
            }
            if (reaction) {
                // Reaction ids must be positive, while counts and story ids may be 0.
                return value <= 0 ? null : new Entry(true, dialogId, (int) value);
            }
            return new Entry(false, serverCount, dialogId, (int) value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static void saveNow(long userId) {
        // Also covers the case where Ghost Mode was turned off after the save was queued.
        if (userId == 0 || !ghostEnabled(userId)) return;
        boolean loaded;
        int loadEpoch;
        synchronized (lock) {
            loaded = isLoaded(userId);
            loadEpoch = currentEpoch(userId);
            // Marks the user as loading so a concurrent ensure does not post a second read while
            // this thread reads the file.
            if (!loaded && !isLoading(userId)) markLoading(userId);
        }
        if (!loaded) {
            readNow(userId, loadEpoch);
        }
        synchronized (lock) {
            // Read again because readNow may have returned without loading.
            loaded = isLoaded(userId);
        }
        File file = file(userId);
        if (file == null) {
            // With no files directory the user stays dirty; no retry is scheduled from here.
            rememberDirty(userId);
            return;
        }
        if (!loaded && file.exists()) {
            // One more read attempt; the epoch is read again because clear may have advanced it in
            // the meantime.
            readNow(userId, loadEpoch);
            synchronized (lock) {
                loaded = isLoaded(userId);
                loadEpoch = currentEpoch(userId);
            }
        }
        // An existing file that could not be merged is not written over, so its lines are not
        // lost; the failure path keeps the user dirty and retries later.
        if (!loaded && file.exists()) {
            failSave(userId);
            return;
        }
        OpengramStrongBox box = OpengramStrongBox.forGhost(userId);
        int mode = modeForProbe(box.inspect());
        if (mode == 0) {
            failSave(userId);
            return;
        }
        LinkedHashSet<String> lines = new LinkedHashSet<>();
        int copyEpoch;
        OpengramStrongBox saveBox;
        // The data and the epoch are captured together, and the write itself happens outside the
        // lock.
        synchronized (lock) {
            copyEpoch = currentEpoch(userId);
            capture(userId, lines);
            saveBox = mode == 1 ? box : null;
        }
        // A missing file goes through ensureLedgerFile, which also checks the mode and sealer; an
        // existing file is written over directly.
        boolean saved = !file.exists()
            ? ensureLedgerFile(file, mode, userId, lines, saveBox)
            : OpengramSnapshotFile.write(file, new OpengramSnapshotFile.Record(mode,
                0L, new long[]{userId}, lines), saveBox);
        boolean discard;
        synchronized (lock) { discard = copyEpoch != currentEpoch(userId); }
        // An epoch change means clear ran during the write, so the file just written holds cleared
        // data and is deleted along with its key.
        if (discard) { deleteUser(userId); return; }
        if (!saved) { failSave(userId); return; }
        synchronized (lock) {
            // A full write makes the file equal to memory, so the user counts as loaded even when
            // no earlier read succeeded, for example when the file did not exist yet.
            if (copyEpoch == currentEpoch(userId)) {
                markLoaded(userId);
                if (failedSaveCounts != null) failedSaveCounts.remove(userId);
            }
        }
    }

    private static void failSave(long userId) {
        int previousFailures;
        synchronized (lock) {
            if (failedSaveCounts == null) failedSaveCounts = new LongSparseArray<>();
            Integer current = failedSaveCounts.get(userId);
            previousFailures = current == null ? 0 : current;
            // Counts consecutive failures; a successful save removes the count.
            failedSaveCounts.put(userId, previousFailures + 1);
        }
        rememberDirty(userId);
        // Retry with exponential backoff, capped at 2000 << 5 ms.
        AndroidUtilities.runOnUIThread(
            () -> {
                boolean start;
                synchronized (lock) {
                    // Starts a drain only if none is queued and something is still dirty. With 0,
                    // 1 and 5 or more earlier failures, the delay is 2000, 4000 and 64000 ms.
                    start = ghostEnabled(userId) && !saveQueued && dirtyUsers != null && dirtyUsers.size() > 0;
                    if (start) saveQueued = true;
                }
                if (start) Utilities.globalQueue.postRunnable(OpengramGhostReads::drainSaves);
            },
            2000L << Math.min(Math.max(previousFailures, 0), 5)
        );
    }

    /**
     * The caller holds the lock. Tombstoned and non-positive reaction ids, negative counts, zero
     * topic ids and non-positive story reads are left out, so each written line passes parse.
     */
    private static void capture(long userId, Set<String> target) {
        if (readReactions != null) {
            LongSparseArray<HashSet<Integer>> byDialog = readReactions.get(userId);
            for (int i = 0; byDialog != null && i < byDialog.size(); i++) {
                long dialogId = byDialog.keyAt(i);
                HashSet<Integer> tombstones = existingTombstones(userId, dialogId);
                for (Integer messageId : byDialog.valueAt(i)) {
                    if (messageId != null && messageId > 0 && (tombstones == null || !tombstones.contains(messageId))) {
                        target.add(reactionLine(dialogId, messageId));
                    }
                }
            }
        }
        LongSparseArray<Integer> serverCounts = serverReactionCounts == null ? null : serverReactionCounts.get(userId);
        for (int i = 0; serverCounts != null && i < serverCounts.size(); i++) {
            Integer count = serverCounts.valueAt(i);
            if (count != null && count >= 0) {
                target.add(serverCountLine(serverCounts.keyAt(i), count));
            }
        }
        LongSparseArray<LongSparseArray<Integer>> topicCounts = topicReactionCounts == null ? null : topicReactionCounts.get(userId);
        for (int i = 0; topicCounts != null && i < topicCounts.size(); i++) {
            LongSparseArray<Integer> byTopic = topicCounts.valueAt(i);
            if (byTopic == null) continue;
            for (int j = 0; j < byTopic.size(); j++) {
                Integer count = byTopic.valueAt(j);
                if (count != null && count >= 0 && byTopic.keyAt(j) != 0) {
                    target.add(topicCountLine(topicCounts.keyAt(i), byTopic.keyAt(j), count));
                }
            }
        }
        LongSparseArray<Integer> peerStories = storyReads == null ? null : storyReads.get(userId);
        for (int i = 0; peerStories != null && i < peerStories.size(); i++) {
            Integer read = peerStories.valueAt(i);
            if (read != null && read > 0) target.add(storyLine(peerStories.keyAt(i), read));
        }
    }

    private static void rememberDirty(long userId) {
        synchronized (lock) {
            // Nothing is queued for a user with Ghost Mode off.
            if (!ghostEnabled(userId)) return;
            if (dirtyUsers == null) dirtyUsers = new LongSparseArray<>();
            dirtyUsers.put(userId, Boolean.TRUE);
        }
    }

    private static void scheduleSave(long userId) {
        if (!ghostEnabled(userId) || userId == 0) return;
        boolean enqueue;
        synchronized (lock) {
            if (dirtyUsers == null) dirtyUsers = new LongSparseArray<>();
            dirtyUsers.put(userId, Boolean.TRUE);
            // Only the first caller while no drain is pending posts one; later callers rely on the
            // pending drain to see their dirty mark.
            enqueue = !saveQueued;
            if (enqueue) saveQueued = true;
        }
        if (enqueue) Utilities.globalQueue.postRunnable(OpengramGhostReads::drainSaves);
    }

    private static void drainSaves() {
        // saveQueued is reset under lock together with the emptiness check. A concurrent
        // scheduleSave therefore either sees saveQueued true with its user still dirty, or
        // enqueues a new drain.
        // Up to four passes absorb changes that arrive during a write. After that, the drain
        // yields to a delayed retry instead of spinning on the queue.
        for (int pass = 0; pass < 4; pass++) {
            // Each pass saves the users dirty when it starts; users marked dirty during the pass
            // are picked up by the next pass.
            saveDirty();
            synchronized (lock) {
                if (dirtyUsers == null || dirtyUsers.size() == 0) {
                    saveQueued = false;
                    return;
                }
            }
        }
        // Still dirty after four passes: try again later.
        AndroidUtilities.runOnUIThread(
            () -> {
                boolean start;
                synchronized (lock) {
                    start = dirtyUsers != null && dirtyUsers.size() > 0;
                    // saveQueued stays true during the delay, so scheduleSave calls in that window
                    // only mark users dirty and leave posting to this retry.
                    saveQueued = start;
                }
                if (start) Utilities.globalQueue.postRunnable(OpengramGhostReads::drainSaves);
            },
            2000L
        );
    }

    private static void saveDirty() {
        long[] users;
        synchronized (lock) {
            // The set is copied and cleared before any write, so users marked during the writes
            // remain for the next pass, and a failing saveNow marks its user again.
            if (dirtyUsers == null || dirtyUsers.size() == 0) return;
            users = new long[dirtyUsers.size()];
            for (int i = 0; i < users.length; i++) users[i] = dirtyUsers.keyAt(i);
            dirtyUsers.clear();
        }
        for (long userId : users) { saveNow(userId); }
    }

}
