/*
 * Holds a shared DispatchQueue and generic callback interfaces taking one argument, or three and
 * returning a result.
 */
package org.telegram.messenger;

public class Utilities {

    public static final DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    public interface Callback<T> {
        void run(T arg);
    }

    public interface Callback3Return<T1, T2, T3, R> {
        R run(T1 arg1, T2 arg2, T3 arg3);
    }
}
