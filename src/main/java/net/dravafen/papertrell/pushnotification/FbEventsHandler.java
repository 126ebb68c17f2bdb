/*
 * Static bridge to the Facebook SDK for app events and push notifications. initSDK must run first,
 * because setPushRegID logs through the shared logger that initSDK creates. activateApp and
 * deactivateApp forward app lifecycle calls to the SDK. onPushReceive sends a Facebook-formatted
 * push Bundle to NotificationUtils as an in-app card. Any other Bundle is mapped from plain keys
 * into a PushNotificationObject and shown through the same NotificationUtils.
 */
package net.dravafen.papertrell.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;

public class FbEventsHandler {

    /**
     * Set by initSDK; setPushRegID dereferences it, so initSDK has to be called before it.
     */
    private static AppEventsLogger appEventsLogger;

    /**
     * Initializing facebook sdk
     *
     * @param _context context
     */
    public static void initSDK(Context _context) {
        FacebookSdk.sdkInitialize(_context);
        appEventsLogger = AppEventsLogger.newLogger(_context);
    }

    /**
     * To set push registration id in facebook sdk
     *
     * @param regID registration id
     */
    public static void setPushRegID(String regID) {
        AppEventsLogger.setPushNotificationsRegistrationId(regID);
        // Logs a marker event named REG_ID through the logger created in initSDK.
        appEventsLogger.logEvent("REG_ID");
    }

    /**
     * To notify facebook sdk about activated app
     *
     * @param _context context
     */
    public static void activateApp(Context _context) {
        AppEventsLogger.activateApp(_context);
    }

    /**
     * To notify facebook sdk about deactivated app
     *
     * @param _context context
     */
    public static void deactivateApp(Context _context) {
        AppEventsLogger.deactivateApp(_context);
    }

    /**
     * To notify facebook sdk on push receive
     *
     * @param _extras  payload of notification data
     * @param _context context
     */
    public static void onPushReceive(final Bundle _extras, final Context _context) {
        Utils.Logi("GCM", "Notification Received: " + _extras);
        NotificationUtils notificationUtils = new NotificationUtils(_context);
        if (_extras.containsKey("fl.Data")) {

        }
        // Payloads the Facebook notifications manager can present go to presentNotification;
        // everything else falls through to the generic key mapping below.
        if (NotificationsManager.canPresentCard(_extras)) {
            notificationUtils.presentNotification(_extras);
        } else {

            // Defaults for absent keys are empty strings and a zero badge, so a missing key yields
            // an empty value in the notification object rather than null.
            String title = "";
            String body = "";
            String deepLink = "";
            String sound = "";
            int badge = 0;

            // alert wins over title; for example, a bundle holding alert=A and title=T produces
            // the title A.
            if (_extras.containsKey("alert"))
                title = _extras.getString("alert");
            else if (_extras.containsKey("title"))
                title = _extras.getString("title");

            if (_extras.containsKey("body"))
                body = _extras.getString("body");

            if (_extras.containsKey("^d"))
                deepLink = _extras.getString("^d");

            if (_extras.containsKey("sound"))
                sound = _extras.getString("sound");

            // Bundle.getInt returns 0 when the badge value is not stored as an int.
            if (_extras.containsKey("badge"))
                badge = _extras.getInt("badge");

            if (_extras.containsKey("appData")) {
                String message = _extras.getString("appData");
            }

            notificationUtils.showNotificationMessage(
                    new PushNotificationObject(title, body,
                            deepLink, sound, badge));
        }
    }

    public static void presentCardFromNotification(Context _context) {
        // The cast requires the caller to pass an Activity; any other Context throws
        // ClassCastException.
        NotificationsManager.presentCardFromNotification((Activity) _context);
    }
}
