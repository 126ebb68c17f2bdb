package net.dravafen.papertrell.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.utils.NotificationUtils;

/**
 * Follows one title's download: keeps mapProgress (title id -> percent, read by the shelf tiles)
 * current and, while no shelf screen is active, shows the progress as a notification.
 */
public class NotificationHelper {

    /**
     * A concurrent map, so entries can be written and read from different threads. Null ids or
     * percents are rejected.
     */
    public static Map<String, Integer> mapProgress = new ConcurrentHashMap<String, Integer>();

    private TitleObject titleObject;

    NotificationHelper(TitleObject titleObject) {
        this.titleObject = titleObject;
    }

    public TitleObject getCurrentFileObject() {
        return titleObject;
    }

    void onProgress(Context context, int percent) {
        // put returns the previous percent. If it equals the new one (e.g. 42 then 42), nothing is
        // shown again.
        if (Integer.valueOf(percent).equals(mapProgress.put(titleObject.getTitleID(), percent))) {
            return;
        }
        if (DownloadService.isActivityActive) {
            // Removes any notification posted before a shelf screen became active.
            getManager(context).cancel(titleObject.getTitleID().hashCode());
            return;
        }
        new NotificationUtils(context); // makes sure the channel exists
        // The id is the title id's hash code, so two titles with equal hashes share one
        // notification.
        getManager(context).notify(titleObject.getTitleID().hashCode(),
                new NotificationCompat.Builder(context, NotificationUtils.CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(titleObject.getTitleName())
                        .setProgress(100, percent, false)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .build());
    }

    /**
     * Ends the notification; a downloaded title stays at 100 percent, any other leaves the map.
     */
    void onFinished(Context context, boolean downloaded) {
        // Uses the same id as onProgress.
        getManager(context).cancel(titleObject.getTitleID().hashCode());
        if (downloaded) {
            mapProgress.put(titleObject.getTitleID(), 100);
        } else {
            mapProgress.remove(titleObject.getTitleID());
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
