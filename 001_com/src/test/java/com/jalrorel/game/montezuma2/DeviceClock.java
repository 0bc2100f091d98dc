package com.jalrorel.game.montezuma2;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The device's clock: SystemClock.sleep on the app's own threads waits, as on Android (Robolectric's
 * only moves its clock on, so a thread that polls with it, such as a billing request waiting for the
 * store's answer, races the clock days ahead). On the main thread it stays Robolectric's.
 */
@Implements(SystemClock.class)
public class DeviceClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
