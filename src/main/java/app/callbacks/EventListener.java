/*
 * Callback for an event tied to a window index, a period and load details.
 */
package app.callbacks;

public interface EventListener {
    void onEvent(int windowIndex, PeriodId periodId, LoadInfo loadInfo);
}
