/*
 * Stand-in for Flurry's marketing messaging module (not served). A Flurry message is an FCM data
 * message carrying "fl.Data"; its "fl.Title", "fl.Body" and "fl.Sound" make the message and the
 * rest of its data is the app data. Received messages and the token are logged under the tag
 * "FlurryMessaging"; the token is kept.
 */
package com.flurry.android.marketing.messaging;

import android.util.Log;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FlurryMessaging {

    private static String token;

    public static boolean isFlurryMessage(RemoteMessage message) {
        return message.getData().containsKey("fl.Data");
    }

    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        return new FlurryMessage(data.remove("fl.Title"), data.remove("fl.Body"),
                data.remove("fl.Sound"), data);
    }

    public static void logNotificationReceived(FlurryMessage message) {
        Log.i("FlurryMessaging", "received: " + message.getTitle());
    }

    public static void setToken(String newToken) {
        token = newToken;
        Log.i("FlurryMessaging", "token: " + newToken);
    }

    public static String getToken() {
        return token;
    }
}
