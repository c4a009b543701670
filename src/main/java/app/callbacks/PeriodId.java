/*
 * Carries no fields; it only types the period passed to EventListener.
 */
package app.callbacks;

public class PeriodId {
}
