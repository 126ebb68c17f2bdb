package net.dravafen.papertrell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.sociallayer.SocialLayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * Base of the tests that run the app against the store server replacement: starts it on loopback,
 * points SocialLayer at it, and lets the app's background tasks finish.
 */
public abstract class StoreRun {

	@Before
	public void startStore() throws Exception {
		// Port 0 lets the system pick a free port. start returns the URL the app then calls.
		SocialLayer.serverUrl = StoreServer.start(0);
	}

	@After
	public void stopStore() {
		StoreServer.stop();
		// Closes the app's library database after each test.
		LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).close();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks posted to the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives the background threads time to post more work.
			Thread.sleep(20);
		}
	}

	/** Lets queued background work run and its results reach the main looper. */
	public static void settle() throws Exception {
		// Ten rounds of 30 ms, about 300 ms in total, with no condition checked, so slower work
		// may still be running afterwards.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the shown text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Skips INVISIBLE and GONE views together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Buttons are TextViews, so their labels are listed too. Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
