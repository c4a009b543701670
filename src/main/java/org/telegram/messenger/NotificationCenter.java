package org.telegram.messenger;

import java.util.ArrayList;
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

    public void postNotificationName(int id, Object... args) {
        AndroidUtilities.runOnUIThread(() -> {
            ArrayList<NotificationCenterDelegate> list;
            synchronized (this) {
                list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<>();
            }
            for (NotificationCenterDelegate observer : list) {
                observer.didReceivedNotification(id, currentAccount, args);
            }
        });
    }

    /** Marks an animation running; returns its id for onAnimationFinish. */
    public synchronized int setAnimationInProgress(int lastId, int[] allowedNotifications, boolean checkState) {
        onAnimationFinish(lastId);
        lastAnimationId++;
        animationsInProgress.put(lastAnimationId, allowedNotifications);
        return lastAnimationId;
    }

    public synchronized void onAnimationFinish(int id) {
        animationsInProgress.remove(id);
    }

}
