/*
 * A callback with one no-argument method that finishes an action.
 */
package instantview;

public interface FinishListener {
    void finishAction();
}
