package net.dravafen.papertrell.pushnotification;

import android.content.Context;

/**
 * A push provider: gets this device's registration id and reports it to the listener.
 */
public interface IPNSListener {

    /**
     * The context comes with each call, not at construction.
     */
    void retrieveRegistrationID(Context _context, PushNotificationListener _listener);
}
