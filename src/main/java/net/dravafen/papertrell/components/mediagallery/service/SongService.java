package net.dravafen.papertrell.components.mediagallery.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * The media gallery's player service and its state; SongServiceManager changes it.
 */
public class SongService extends Service {
    static boolean playing;
    /** Position (ms) when playback last started or stopped. */
    static int pos;
    /** elapsedRealtime when playback last started. */
    static long since;
    /** Index of the current song in the playlist. */
    public static int track;

    public static boolean isPlaying() {
        return playing;
    }

    /** The playing position in ms: it advances while playing. */
    public static int getCurrPos() {
        // Adds the time since the last start. For example, pos 5000 started 2000 ms ago gives
        // 7000.
        return playing ? pos + (int) (SystemClock.elapsedRealtime() - since) : pos;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
