package app.callbacks;

/** Names a period of a media timeline. */
public class PeriodId {
    public final Object uid;

    public PeriodId(Object uid) {
        this.uid = uid;
    }
}
