/*
 * Ranks the device by processor count: eight or more cores is high, four to seven average, fewer
 * low.
 */
package org.telegram.messenger;

public class SharedConfig {

    public static final int PERFORMANCE_CLASS_LOW = 0;
    public static final int PERFORMANCE_CLASS_AVERAGE = 1;
    public static final int PERFORMANCE_CLASS_HIGH = 2;

    public static int getDevicePerformanceClass() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores >= 8 ? PERFORMANCE_CLASS_HIGH : cores >= 4 ? PERFORMANCE_CLASS_AVERAGE : PERFORMANCE_CLASS_LOW;
    }
}
