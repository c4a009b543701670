/*
 * Carries no fields; it only types the load details passed to EventListener.
 */
package app.callbacks;

public class LoadInfo {
}
