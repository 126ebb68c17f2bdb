/*
 * Static holder for a single full wake lock that turns the screen on; acquire replaces any lock
 * already held, and release drops it.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static void acquire(Context _context) {
        // Releasing the previous lock first means only one lock is held at a time.
        if (wakeLock != null)
            wakeLock.release();

        PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        // Clearing the field makes a second release call do nothing.
        wakeLock = null;
    }
}
