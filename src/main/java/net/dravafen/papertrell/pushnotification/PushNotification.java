/*
 * Process-wide singleton that picks a push provider from the curr_app_store_type string resource
 * and asks it for a registration ID. Only the Kindle store type creates a provider, ADMKindle. The
 * result reaches the caller through the PushNotificationListener passed in.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.Utils;

public class PushNotification {

    private static PushNotification instance = new PushNotification();
    /**
     * Kept across calls on the singleton, so once assigned it stays assigned for later calls.
     */
    private IPNSListener pns;
    private PushNotificationListener pnsListener;
    private Context context;

    private PushNotification() {
    }

    public static PushNotification getInstance() {
        return instance;
    }

    public void getPNSToken(Context _context, PushNotificationListener _listener) {
        context = _context;
        pnsListener = _listener;
        String storeType= _context.getResources().getString(R.string.curr_app_store_type);
        // Without network access nothing is requested and the listener is not called.
        if (Utils.checkNetworkStatus(_context)) {
            if (storeType.equals(_context.getResources().getString(R.string.app_store_type_kindle))) {
                pns = new ADMKindle();
            }
            else if (storeType.equals(_context.getResources().getString(R.string.app_store_type_nook))) {

            }
            else if (storeType.equals(_context.getResources().getString(R.string.app_store_type_samsung))) {

            }
            if (pns != null) {
                // The kindle_side_load flag suppresses registration. Exceptions from the provider
                // are logged and swallowed, leaving the listener uncalled.
                if (!_context.getResources().getBoolean(R.bool.kindle_side_load)){
                    try {
                        pns.retrieveRegistrationID(_context, _listener);
                    }catch (Exception e){
                        Utils.Logd("PushNotification", "PushNotification :- "+e.getLocalizedMessage());
                    }
                }

            }
        }
    }
}
