package app.callbacks;

/** Gets a media source's load events. */
public interface EventListener {
    void onEvent(int windowIndex, PeriodId periodId, LoadInfo loadInfo);
}
