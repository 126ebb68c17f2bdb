package net.dravafen.papertrell.components.mediagallery.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

/**
 * Drives the player: play/pause, next, previous and stop.
 */
public class SongServiceManager {

    /**
     * Pauses at position (ms) when forcePause (headset unplugged) or isPlaying, else plays from it.
     * fromNotification says a notification button asked.
     */
    public static void playPauseEvent(boolean forcePause, boolean isPlaying,
            boolean fromNotification, int position) {
        // forcePause wins, so it pauses even when isPlaying is false.
        SongService.playing = !forcePause && !isPlaying;
        SongService.pos = position;
        // Reset on every call, so getCurrPos counts forward from position.
        SongService.since = SystemClock.elapsedRealtime();
        if (SongService.playing)
            PlayerConstants.MANUALLY_PAUSED = false;
    }

    public static void playNext() {
        changeTrack(SongService.track + 1);
    }

    public static void playPrev() {
        // Stops at track 0, while playNext has no upper bound here.
        changeTrack(Math.max(0, SongService.track - 1));
    }

    /**
     * Keeps the playing flag and restarts the position at 0 from now.
     */
    private static void changeTrack(int track) {
        SongService.track = track;
        SongService.pos = 0;
        SongService.since = SystemClock.elapsedRealtime();
    }

    /** Stops playback and the service. */
    public static void stopService(Context context) {
        // since is left as is; getCurrPos ignores it while not playing.
        SongService.playing = false;
        SongService.pos = 0;
        context.stopService(new Intent(context, SongService.class));
    }
}
