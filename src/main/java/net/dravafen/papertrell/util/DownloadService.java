package net.dravafen.papertrell.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * The download queue: titles' zips are fetched one at a time, in the order asked. Called on the
 * UI thread only.
 */
public class DownloadService {

    /**
     * Written by setIsActivityActive and read by NotificationHelper.onProgress, which uses it to
     * choose between the shelf tiles and a notification.
     */
    static boolean isActivityActive;

    /** One daemon thread, so a pending download never keeps the process alive. */
    private static final Executor QUEUE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DownloadService");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Keyed by title id, so each title is queued at most once. Queue order is kept. The map is not
     * synchronized, which is why callers stay on the UI thread.
     */
    private static HashMap<String, DownloadFileAsync> downloadingFiles = new LinkedHashMap<String, DownloadFileAsync>();
    private static ArrayList<String> removedBooks = new ArrayList<String>();

    /**
     * Queues the title's download unless it is queued already.
     */
    public static void startDownload(Context context, TitleObject titleObject) {
        if (!downloadingFiles.containsKey(titleObject.getTitleID())) {
            // The application context is passed so a queued task holds no Activity.
            DownloadFileAsync task = new DownloadFileAsync(context.getApplicationContext(), titleObject);
            downloadingFiles.put(titleObject.getTitleID(), task);
            // The single-thread executor runs the tasks one at a time, in the order they were
            // queued.
            task.executeOnExecutor(QUEUE);
        }
    }

    /**
     * While a shelf screen is active its tiles show the progress; otherwise notifications do.
     */
    public static void setIsActivityActive(boolean isActive) {
        isActivityActive = isActive;
    }

    /**
     * Cancels every queued and running download.
     */
    public static void clearDownloadQueue(Context context) {
        for (DownloadFileAsync task : downloadingFiles.values()) {
            task.cancel(true);
            // Reporting "not downloaded" removes the title's entry from
            // NotificationHelper.mapProgress.
            task.getFileDownloadListener().onFinished(context, false);
        }
        // The map is cleared after the loop, because removing entries while iterating values()
        // would throw ConcurrentModificationException.
        downloadingFiles.clear();
    }

    /**
     * Queued and running downloads by title id.
     */
    public static HashMap<String, DownloadFileAsync> getDownloadingFiles() {
        // This is the live map, not a copy, so changing it changes the queue.
        return downloadingFiles;
    }

    /**
     * The ids of titles whose download failed (their files and download status are gone); a copy,
     * so the caller may call removeFromRemovedBooks while going through it.
     */
    public static ArrayList<String> getRemovedBooks() {
        return new ArrayList<String>(removedBooks);
    }

    public static void removeFromRemovedBooks(String bookID) {
        removedBooks.remove(bookID);
    }

    /**
     * Called by a download when it ends.
     */
    static void onDownloadEnded(String titleID, boolean downloaded) {
        downloadingFiles.remove(titleID);
        // A title that fails again is listed only once.
        if (!downloaded && !removedBooks.contains(titleID)) {
            removedBooks.add(titleID);
        }
    }
}
