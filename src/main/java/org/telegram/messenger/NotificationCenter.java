package org.telegram.messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Events of an account (or the global one) delivered to observers on the UI thread. */
public class NotificationCenter {

    public static final int privacyRulesUpdated = 1;
    public static final int storiesUpdated = 2;

    private static final NotificationCenter[] instances = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];
    private static NotificationCenter globalInstance;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private final int currentAccount;
    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();
    private final HashMap<Integer, int[]> animationsInProgress = new HashMap<>();
    private final ArrayList<Runnable> delayed = new ArrayList<>();
    private int lastAnimationId;

    public static synchronized NotificationCenter getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new NotificationCenter(account);
        }
        return instances[account];
    }

    public static synchronized NotificationCenter getGlobalInstance() {
        if (globalInstance == null) {
            globalInstance = new NotificationCenter(-1);
        }
        return globalInstance;
    }

    public NotificationCenter(int account) {
        currentAccount = account;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.computeIfAbsent(id, k -> new ArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Delivers on the UI thread; held back while an animation that defers notifications runs. */
    public void postNotificationName(int id, Object... args) {
        Runnable deliver = () -> {
            ArrayList<NotificationCenterDelegate> list;
            synchronized (this) {
                list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<>();
            }
            for (NotificationCenterDelegate observer : list) {
                observer.didReceivedNotification(id, currentAccount, args);
            }
        };
        synchronized (this) {
            for (int[] allowed : animationsInProgress.values()) {
                if (Arrays.stream(allowed).noneMatch(a -> a == id)) {
                    delayed.add(deliver);
                    return;
                }
            }
        }
        AndroidUtilities.runOnUIThread(deliver);
    }

    /** Marks an animation running, deferring other notifications when checkState is set; returns its id. */
    public synchronized int setAnimationInProgress(int lastId, int[] allowedNotifications, boolean checkState) {
        onAnimationFinish(lastId);
        lastAnimationId++;
        if (checkState) {
            animationsInProgress.put(lastAnimationId, allowedNotifications == null ? new int[0] : allowedNotifications);
        }
        return lastAnimationId;
    }

    /** Ends an animation; the held notifications go out once none defers them. */
    public synchronized void onAnimationFinish(int id) {
        if (animationsInProgress.remove(id) != null && animationsInProgress.isEmpty()) {
            for (Runnable deliver : delayed) {
                AndroidUtilities.runOnUIThread(deliver);
            }
            delayed.clear();
        }
    }
}
