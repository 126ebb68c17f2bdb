/*
 * Constructing the helper creates the channel on Android O and later, so any instance can post at
 * once. Both posting methods build through getBuilder, which aims the tap at the package's
 * launcher activity with the given extras, then post under an id taken from the current time in
 * milliseconds. That id is also the PendingIntent request code, so each notification keeps its own
 * extras instead of taking another's.
 */
package net.dravafen.papertrell.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;

/**
 * Posts the app's notifications on its channel; a tap opens the launcher with the message's
 * extras ("deeplink" for push messages, the whole payload for Facebook cards).
 */
public class NotificationUtils {

    public static final String CHANNEL_ID = "papertrell_notifications";

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
        // Channels exist only from API 26; creating the same channel id again does not add a
        // second channel, so constructing many helpers is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void showNotificationMessage(PushNotificationObject message) {
        Bundle extras = new Bundle();
        extras.putString("deeplink", message.getDeepLink());
        int id = (int) System.currentTimeMillis();
        NotificationCompat.Builder builder = getBuilder(id, message.getTitle(), message.getBody(), extras)
                .setNumber(message.getBadge());
        // Any non-empty sound name turns on the device's default sound; the named sound itself is
        // not used.
        if (!android.text.TextUtils.isEmpty(message.getSound())) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        getManager().notify(id, builder.build());
    }

    /**
     * Posts a Facebook card payload ("fb_push_card" JSON) with its alert's title and body.
     */
    public void presentNotification(Bundle extras) {
        try {
            // A malformed payload or one without an alert object throws JSONException and nothing
            // is posted; a missing title or body becomes an empty string through optString.
            JSONObject alert = new JSONObject(extras.getString("fb_push_card")).getJSONObject("alert");
            int id = (int) System.currentTimeMillis();
            getManager().notify(id, getBuilder(id, alert.optString("title"), alert.optString("body"), extras).build());
        } catch (JSONException e) {
            Utils.Loge("NotificationUtils", "presentNotification: " + e);
        }
    }

    private NotificationCompat.Builder getBuilder(int id, String title, String text, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mContext.getPackageName()).putExtras(extras);
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
