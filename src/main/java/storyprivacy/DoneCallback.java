/*
 * A callback with no arguments, run when an operation has finished.
 */
package storyprivacy;

public interface DoneCallback {
    void run();
}
