/*
 * The test starts the launcher and waits until BookStoreActivity.mapTitles is filled from the
 * store server. Then, for each of two activity types, it clicks the matching launcher button and
 * builds AllTitlesActivity from the intent that the click started. Each screen's visible texts are
 * printed, not asserted, so the test fails only on an exception or when the ten-second wait runs
 * out. For the all-titles type it also taps the subheader and prints the category list.
 */
package net.dravafen.papertrell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import net.dravafen.papertrell.bookshelf.AllTitlesActivity;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README: mvn -B -q test -Dtest=AppStart): the store server
 * replacement, the launcher, then All titles, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends StoreRun {

	@Test
	public void start() throws Exception {
		final BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		waitUntil(() -> BookStoreActivity.mapTitles != null);
		settle();
		print("Launcher (BookStoreActivity)", store);

		for (int type : new int[] {AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES, AllTitlesActivity.ACTIVITY_TYPE_LIBRARY}) {
			// Buttons are counted in depth-first layout order: the first opens All titles, the
			// second the Library.
			clickButton(store.getWindow().getDecorView(), type == AllTitlesActivity.ACTIVITY_TYPE_LIBRARY ? 1 : 0);
			// Robolectric does not launch the started activity; its intent is read back here and
			// used to build the next screen by hand.
			Intent intent = shadowOf(store).getNextStartedActivity();
			Activity titles = Robolectric.buildActivity(AllTitlesActivity.class, intent).setup().get();
			settle();
			print(type == AllTitlesActivity.ACTIVITY_TYPE_LIBRARY ? "Library (AllTitlesActivity)" : "All titles (AllTitlesActivity)", titles);
			if (type == AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES) {
				titles.findViewById(R.id.rlsubheaderlayout).performClick();
				settle();
				print("All titles, its category list opened", titles.findViewById(R.id.flgvlayout));
			}
		}
	}

	private static void clickButton(View root, int index) {
		java.util.List<Button> buttons = new java.util.ArrayList<Button>();
		collect(root, buttons);
		buttons.get(index).performClick();
	}

	private static void collect(View view, java.util.List<Button> buttons) {
		if (view instanceof Button) {
			buttons.add((Button) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}

	private static void print(String screen, Activity activity) {
		print(screen, activity.getWindow().getDecorView());
	}

	private static void print(String screen, View view) {
		System.out.println("== " + screen + " ==");
		for (String text : texts(view)) {
			System.out.println("  " + text);
		}
	}
}
