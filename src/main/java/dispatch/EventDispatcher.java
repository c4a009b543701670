/*
 * Keeps the listeners of one period, identified by index and period id, in a copy-on-write list.
 * loadCompleted wraps the load info in a single action, which forEach applies to each listener in
 * insertion order.
 */
package dispatch;

import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.EventListener;
import app.callbacks.LoadInfo;
import app.callbacks.MultiActionListener;
import app.callbacks.PeriodId;
import functional.Consumer;

/** Hands a media period's load events to its listeners. */
public class EventDispatcher {
    public final int index;
    public final Object periodId;
    /**
     * Copy-on-write lets listeners be added during a dispatch; the running loop keeps its
     * snapshot.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    public EventDispatcher(int index, PeriodId periodId) {
        this.index = index;
        this.periodId = periodId;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void loadCompleted(LoadInfo info) {
        forEach(new MultiActionListener(0, this, info));
    }

    private void forEach(Consumer<EventListener> action) {
        for (EventListener listener : listeners) {
            action.accept(listener);
        }
    }
}
