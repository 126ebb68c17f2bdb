/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not
 * served). The host starts it with an Intent as FCM does: the NEW_TOKEN action with "token", or a
 * message whose "message_type" picks the callback (none: a received message, see RemoteMessage).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent.getStringExtra("message_type");
        String id = intent.getStringExtra("google.message_id");
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("deleted_messages".equals(type)) {
            onDeletedMessages();
        } else if ("send_event".equals(type)) {
            onMessageSent(id);
        } else if ("send_error".equals(type)) {
            onSendError(id, new Exception(intent.getStringExtra("error")));
        } else {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The callbacks an app overrides; as in Firebase, the base ones do nothing.
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
