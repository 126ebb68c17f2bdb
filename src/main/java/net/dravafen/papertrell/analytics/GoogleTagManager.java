package net.dravafen.papertrell.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for Google Tag Manager (not served): logs each event pushed to the app's
 * container under the tag "GoogleTagManager".
 */
public class GoogleTagManager {

    /**
     * The app's package name, used as the container name in each log line.
     */
    private String container;

    public GoogleTagManager(Context _context) {
        container = _context.getPackageName();
    }

    public void pushEvent(String _event) {
        Log.i("GoogleTagManager", container + ": " + _event);
    }
}
