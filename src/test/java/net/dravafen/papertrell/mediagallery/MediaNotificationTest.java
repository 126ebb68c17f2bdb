/*
 * Drives the media gallery's NotificationHandler and SongService through the notification's remote
 * views. BitmapPalette's statics are set first so the colours and background take known values.
 * view inflates the posted notification with id 2 into real views, check compares both the small
 * and the big layout, and click taps a button and idles the main looper so the resulting broadcast
 * or service call runs before the next assertion. Native graphics mode makes the background bitmap
 * hold real pixels that can be read.
 */
package net.dravafen.papertrell.mediagallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.receiver.NotificationHandler;
import net.dravafen.papertrell.components.mediagallery.service.*;
import net.dravafen.papertrell.components.mediagallery.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaNotificationTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	View view(boolean big) {
		// Reads notification 2 afresh on each call, so it always sees the latest post.
		Notification n = shadowOf(nm).getNotification(2);
		return (big ? n.bigContentView : n.contentView).apply(app, new FrameLayout(app));
	}

	void check(String title, String chapter, boolean playing) {
		for (View v : new View[] {view(false), view(true)}) {
			TextView t = v.findViewById(R.id.songTitle);
			assertEquals(title, t.getText().toString());
			assertEquals(Color.YELLOW, t.getCurrentTextColor());
			assertEquals("Artist", ((TextView) v.findViewById(R.id.songArtist)).getText().toString());
			assertEquals(chapter, ((TextView) v.findViewById(R.id.chapter)).getText().toString());
			assertEquals(playing ? View.VISIBLE : View.GONE, v.findViewById(R.id.pauseNotifBtn).getVisibility());
			assertEquals(playing ? View.GONE : View.VISIBLE, v.findViewById(R.id.playNotifBtn).getVisibility());
			ImageView bg = v.findViewById(R.id.ivBackground);
			// Pixel (1,1) of the background must equal dominantRGBColor as set below.
			assertEquals(0xff336699, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(1, 1));
		}
	}

	void click(int id) {
		view(false).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mediaNotification() throws Exception {
		BitmapPalette.bitmapIcon = null;
		BitmapPalette.dominantRGBColor = 0xff336699;
		BitmapPalette.dominantTitleTextColor = Color.YELLOW;
		NotificationHandler h = NotificationHandler.getInstance(app);
		h.showNotif("Song", "Artist", "Ch1", false);
		check("Song", "Ch1", false);
		h.updateNotif("Song 2", "Artist", "Ch2", false);
		check("Song 2", "Ch2", false);
		// showNotif with playing true keeps the shown chapter Ch2 rather than ch2; the switch to
		// the pause button happens asynchronously, hence the waitUntil.
		h.showNotif("Song 2", "Artist", "ch2", true);
		StoreRun.waitUntil(() -> view(false).findViewById(R.id.pauseNotifBtn).getVisibility() == View.VISIBLE);
		check("Song 2", "Ch2", true);

		click(R.id.playNotifBtn);
		assertTrue(SongService.isPlaying());
		click(R.id.pauseNotifBtn);
		assertFalse(SongService.isPlaying());
		assertTrue(PlayerConstants.MANUALLY_PAUSED);
		// next and prev each move SongService.track by one.
		int track = SongService.track;
		click(R.id.nextNotifBtn);
		assertEquals(track + 1, SongService.track);
		click(R.id.prevNotifBtn);
		assertEquals(track, SongService.track);

		click(R.id.playNotifBtn);
		// After play, a first headset broadcast leaves playback on and a second one pauses it.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SongService.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SongService.isPlaying());

		// Close removes every notification and stops SongService.
		click(R.id.closeNotifBtn);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
