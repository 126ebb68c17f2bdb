/*
 * Stand-in for Facebook's in-app notifications module (com.facebook.notifications, not served).
 * A push payload carrying "fb_push_card" (JSON with an "alert" {title, body}) is a card;
 * presenting it shows the card in a dialog over the activity the notification opened.
 */
package com.facebook.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

    private static final String CARD_KEY = "fb_push_card";

    public static boolean canPresentCard(Bundle notificationBundle) {
        return notificationBundle.containsKey(CARD_KEY);
    }

    /** Returns whether the activity's intent held a card it could show. */
    public static boolean presentCardFromNotification(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null || !canPresentCard(extras)) {
            return false;
        }
        try {
            JSONObject alert = new JSONObject(extras.getString(CARD_KEY)).getJSONObject("alert");
            new AlertDialog.Builder(activity).setTitle(alert.optString("title"))
                    .setMessage(alert.optString("body")).show();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
