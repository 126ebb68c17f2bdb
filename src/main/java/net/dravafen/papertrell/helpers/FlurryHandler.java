package net.dravafen.papertrell.helpers;

import android.content.Context;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.utils.NotificationUtils;

/**
 * Shows Flurry push messages and hands the push token to Flurry's messaging.
 */
public class FlurryHandler {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static FlurryHandler instance = new FlurryHandler();

    private FlurryHandler() {
    }

    public static FlurryHandler getInstance() {
        return instance;
    }

    /**
     * Posts the message as a notification; its app data's "deeplink" opens on tap.
     */
    public void showNotification(Context _context, FlurryMessage _message) {
        // A message with no "deeplink" in its app data passes null as the link.
        new NotificationUtils(_context).showNotificationMessage(new PushNotificationObject(
                _message.getTitle(), _message.getBody(),
                _message.getAppData().get("deeplink"), _message.getSound(), 0));
    }

    public void setToken(String _token) {
        // The token goes to Flurry as is.
        FlurryMessaging.setToken(_token);
    }
}
