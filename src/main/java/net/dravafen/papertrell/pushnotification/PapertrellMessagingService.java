/*
 * Firebase Cloud Messaging service that routes incoming messages and token refreshes. Messages
 * that Flurry recognises are converted, logged as received and displayed through FlurryHandler.
 * Other messages with a data payload have that data turned into JSON and shown through
 * NotificationUtils, with the title and body taken from the notification payload when one is
 * present. onNewToken fetches the current instance ID token. When that token is non-empty, it is
 * sent to the backend with RegisterPushNotification and passed to FlurryHandler.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class PapertrellMessagingService extends FirebaseMessagingService {

    /**
     * The field initializer runs during construction, so mContext is this service itself.
     */
    Context mContext = this;

    @Override
    public void onMessageReceived(RemoteMessage p_remoteMessage) {
        super.onMessageReceived(p_remoteMessage);
        // Flurry campaign messages are handled entirely by the Flurry SDK and FlurryHandler and
        // skip the generic path.
        if (FlurryMessaging.isFlurryMessage(p_remoteMessage)) {
            FlurryMessage message = FlurryMessaging.convertFcmMessageToFlurryMessage(p_remoteMessage);
            FlurryMessaging.logNotificationReceived(message);
            FlurryHandler.getInstance().showNotification(mContext, message);
        } else {
            if (p_remoteMessage == null)
                return;
            // Check if message contains a notification payload.
            RemoteMessage.Notification notification = null;
            if (p_remoteMessage.getNotification() != null) {
                notification = p_remoteMessage.getNotification();
            }

            // Check if message contains a data payload.
            if (p_remoteMessage.getData().size() > 0) {
                // getData is a String map, so every JSON value is a string; any exception here or
                // in processNotification is printed and no notification is shown.
                try {
                    JSONObject json = new JSONObject(p_remoteMessage.getData());
                    processNotification(notification, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows one notification built from the payload's title and body plus the deeplink data key,
     * with an empty sound and a zero badge.
     */
    private void processNotification(RemoteMessage.Notification notification, JSONObject json) {
        NotificationUtils notificationUtils;
        notificationUtils = new NotificationUtils(mContext);

        // A data message without a notification payload has a null notification here, and is
        // shown without a title and body.
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;
        String deepLink = "";

        // All four keys are read in one try block, so a missing key stops the reads after it. For
        // example, data holding only deeplink=x keeps deepLink as x and then throws on
        // is_background. A missing deeplink leaves deepLink empty.
        try {
            deepLink = json.getString("deeplink");
            boolean isBackground = json.getBoolean("is_background");
            String imageUrl = json.getString("image");
            String timestamp = json.getString("timestamp");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when the JSON reads failed, so a notification is still shown with whatever
        // values were read.
        notificationUtils.showNotificationMessage(new PushNotificationObject(title, message, deepLink, "", 0));
    }

    /**
     * These overrides only delegate to FirebaseMessagingService.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String p_s) {
        super.onMessageSent(p_s);
    }

    @Override
    public void onSendError(String p_s, Exception p_e) {
        super.onSendError(p_s, p_e);
    }

    @Override
    public void onNewToken(String p_token) {
        super.onNewToken(p_token);
        // Instead of using p_token, the token is read again from FirebaseInstanceId; the listener
        // runs when that task completes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // After a failed lookup, neither the backend nor Flurry receives a token.
                        if (!task.isSuccessful()) {
                            Utils.Logd("PapertrellMessagingService", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Log
                        Utils.Logd("PapertrellMessagingService", "fcm token " + token);

                        if (token != null && !token.equalsIgnoreCase("")) {
                            // Sends the token to the server off the main thread;
                            // RegisterPushNotification records success in shared preferences.
                            AsyncTaskExecutor.executeConcurrently(new RegisterPushNotification(mContext), new String[]{token});
                            FlurryHandler.getInstance().setToken(token);
                        }
                    }
                });
    }
}
