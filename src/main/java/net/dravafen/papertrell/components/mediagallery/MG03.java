/*
 * Builds one full-screen TextView that shows the player's state, read from SongService's static
 * fields and coloured with BitmapPalette's current colours; a tap toggles playback through
 * SongServiceManager and then reads the state again.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.BitmapPalette;

/**
 * The media gallery player's screen, opened from the media notification: shows whether the
 * player plays, in the artwork's colours; a tap plays or pauses.
 */
public class MG03 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView tvState = new TextView(this);
        // Until BitmapPalette.setBitmapIcon has run, these are its grey and white defaults.
        tvState.setBackgroundColor(BitmapPalette.dominantRGBColor);
        tvState.setTextColor(BitmapPalette.dominantTitleTextColor);
        tvState.setText(SongService.isPlaying() ? "Playing" : "Paused");
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current playing state makes playPauseEvent toggle: it pauses when
                // told the player plays. getCurrPos hands over the advanced position, e.g. started
                // at 1000 ms with 500 ms elapsed gives 1500, so a later resume continues from
                // there.
                SongServiceManager.playPauseEvent(false, SongService.isPlaying(), false,
                        SongService.getCurrPos());
                // Read again because playPauseEvent has just flipped SongService.playing.
                tvState.setText(SongService.isPlaying() ? "Playing" : "Paused");
            }
        });
        setContentView(tvState);
    }
}
