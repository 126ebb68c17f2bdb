package net.dravafen.papertrell.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for Google Analytics tracking (not served whole): logs each hit under the tag
 * "GoogleAnalytics".
 */
public class GoogleAnalyticsTracking {

    /**
     * Package name, read once when the object is built; it prefixes every logged hit.
     */
    private String app;

    public GoogleAnalyticsTracking(Context _context) {
        app = _context.getPackageName();
    }

    /**
     * Any argument may be null; the string concatenation logs it as "null" rather than failing.
     */
    public void setAnalyticsParameters(String _screen, String _category, String _label,
            String _userId) {
        Log.i("GoogleAnalytics", app + ": screen=" + _screen + " category=" + _category
                + " label=" + _label + " user=" + _userId);
    }
}
