// Stand-in for the car-app library's utils.d: a call the library dispatches.
package androidx.car.app.utils;

public interface d {
    void call();
}
