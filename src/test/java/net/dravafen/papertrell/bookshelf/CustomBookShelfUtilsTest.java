/*
 * Robolectric checks of CustomBookShelfUtils' static helpers: logout, routing to the login,
 * sign-in and detail screens, the force-login check, random cover choice and event tracking. Each
 * test sets statics on MBConst, PapyrusConst or BookShelfTheme, calls one helper, then reads the
 * outcome from shared preferences, the next started intent or the captured log. allOn wraps a
 * context so every boolean resource reads true and the store type reads "kindle", which sends
 * showLoginScreen to the register screen. Several tests put statics back at their end because
 * static fields outlive a single test.
 */
package net.dravafen.papertrell.bookshelf;

import static net.dravafen.papertrell.bookshelf.CustomBookShelfUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.*;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.baselibrary.*;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.sociallayer.*;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomBookShelfUtilsTest extends StoreRun {
	/**
	 * The Robolectric application, whose shared preferences the helpers write and the assertions
	 * read.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	/** Every bool setting on (social logins off, Kindle side load), in the Kindle store. */
	public static Context allOn(Context base) {
		Resources r = base.getResources();
		// Built over the same assets, display metrics and configuration, so only getBoolean and
		// getString change; any other string id still resolves from the real resources.
		final Resources on = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			public boolean getBoolean(int id) { return true; }
			public String getString(int id) { return id == R.string.curr_app_store_type ? "kindle" : super.getString(id); }
		};
		// Only getResources is overridden and the wrapper delegates everything else to base,
		// including startActivity, so intents started through it are read back from the original
		// activity.
		return new ContextWrapper(base) { public Resources getResources() { return on; } };
	}

	static TitleObject title(String name) {
		// Every call yields the same title id, 81b1_AN, with only the name varying; the download
		// and detail tests depend on that id.
		return new TitleObject(1, "81b1_AN", name, "http://h/c.png", "Ann", "ck", "ick", null, "", 0, "0.99", 0, "", "");
	}

	static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	/**
	 * Throws a NullPointerException on an intent with no component, so it is only used on intents
	 * that name a class.
	 */
	static String cls(Intent i) { return i.getComponent().getClassName(); }

	/**
	 * setup runs create, start and resume, so the activity is able to start others.
	 */
	Activity activity() { return Robolectric.buildActivity(Activity.class).setup().get(); }

	/**
	 * Returns the oldest intent started since the previous call, or null; each call consumes one
	 * intent.
	 */
	Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

	/**
	 * Fills every store that logout touches and starts a download, then checks that logoutUser
	 * empties the download queue, pending purchases, bookshelf, subscription and login
	 * preferences, and resets the login statics. It also checks that the credentials are kept as
	 * previous user details and that the restart flag is set.
	 */
	@Test
	public void logoutClearsUserDataAndKeepsPreviousUser() {
		PendingPurchases.storeData(app, "order1", "payload");
		SharedPref.setValueBookShelf(app, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, true);
		SharedPreferences sub = app.getSharedPreferences("SubscriptionInfo", Context.MODE_PRIVATE), login = app.getSharedPreferences("MBlurbLogin", Context.MODE_PRIVATE);
		sub.edit().putString("SubscriptionId", "s1").putInt("SubscriptionStatus", 2).commit();
		login.edit().putString("accessToken", "tok").putInt("loginType", 3).putString("twitterToken", "tw").commit();
		MBConst.CURRENT_LOGIN_TYPE = 3;
		MBConst.IS_LOGGED_IN = true;
		MBConst.ACCESS_TOKEN = "tok";
		MBConst.MB_USERNAME_PASSWORD = "ann:pw";
		PapyrusConst.CURRENT_BOOK_ID = "81b1_AN";
		DownloadService.startDownload(app, title("Moby Dick"));
		assertTrue(DownloadService.getDownloadingFiles().containsKey("81b1_AN"));

		logoutUser(app);

		assertTrue(DownloadService.getDownloadingFiles().isEmpty());

		assertEquals("", PendingPurchases.getStoreData(app, "order1"));
		assertEquals("{BookExtractedState=false}", SharedPref.getBookShelfSharedPref(app).getAll().toString());
		// The subscription preferences keep only SubscriptionStatus, reset to 0, while the login
		// preferences end up empty.
		assertEquals("{SubscriptionStatus=0} {}", sub.getAll() + " " + login.getAll());
		// Joined with | so a single assertion covers four statics: logged out, an empty current
		// book, access token -1 and empty credentials.
		assertEquals("false||-1|", MBConst.IS_LOGGED_IN + "|" + PapyrusConst.CURRENT_BOOK_ID + "|" + MBConst.ACCESS_TOKEN + "|" + MBConst.MB_USERNAME_PASSWORD);
		// The username:password pair set before logout survives under Previous_user_details.
		assertEquals("ann:pw", Utils.getDetails(app, "Previous_user_details", ""));
		assertTrue(LogoutActivity.RESTART_ACTIVITY);
	}

	/**
	 * Default resources route to the login landing page; under allOn the register screen opens
	 * whether SHOW_SIGNUP is on or off, and the extras are passed both as separate strings and
	 * inside BundleExtra.
	 */
	@Test
	public void loginScreenRoutesBySettingsAndExtras() {
		Activity a = activity();
		Bundle extras = bundle("RedeemCode", "R1");
		extras.putString("startActivityOnSuccess", "Store");
		extras.putString("FromActivity", "Detail");
		BookShelfTheme.SHOW_SIGNUP = true;
		showLoginScreen(a, extras);
		Intent i = next(a);
		assertEquals(LoginLandingPage.class.getName(), cls(i));
		assertEquals("R1", i.getBundleExtra("BundleExtra").getString("RedeemCode"));

		showLoginScreen(allOn(a), extras);
		i = next(a);
		assertEquals(BookShelfRegister.class.getName(), cls(i));
		assertEquals("R1 Detail", i.getStringExtra("Redeem") + " " + i.getStringExtra("From"));
		Bundle b = i.getBundleExtra("BundleExtra");
		assertEquals("R1 Store", b.getString("RedeemCode") + " " + b.getString("startActivityOnSuccess"));
		// showLoginScreen always passes loginType -1, whereas showSignInPage passes the caller's
		// type.
		assertEquals(-1, i.getBundleExtra("bundleExtras").getInt("loginType"));

		BookShelfTheme.SHOW_SIGNUP = false;
		showLoginScreen(allOn(a), extras);
		i = next(a);
		assertEquals(BookShelfRegister.class.getName(), cls(i));
		assertEquals("Detail", i.getBundleExtra("BundleExtra").getString("FromActivity"));
		// Puts the default back for later tests.
		BookShelfTheme.SHOW_SIGNUP = true;
	}

	/**
	 * The intent carries exactly NEW_TASK|CLEAR_TASK, and the register screen built from it shows
	 * a single text made of "Sign in as" and the name.
	 */
	@Test
	public void signInPageOpensRegisterWithItsExtras() {
		Activity a = activity();
		showSignInPage(a, true, "ann", 2, bundle("startActivityOnSuccess", "Store"));
		Intent i = next(a);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
		assertEquals("Store", i.getBundleExtra("BundleExtra").getString("startActivityOnSuccess"));
		Bundle b = i.getBundleExtra("bundleExtras");
		assertTrue(b.getBoolean("showScreen"));
		assertEquals(2, b.getInt("loginType"));
		Activity register = Robolectric.buildActivity(BookShelfRegister.class, i).setup().get();
		assertEquals(Arrays.asList("Sign in as ann"), texts(register.getWindow().getDecorView()));

		// With showScreen false and a null bundle, no loginType key is written.
		showSignInPage(a, false, "", 2, null);
		assertFalse(next(a).getBundleExtra("bundleExtras").containsKey("loginType"));
	}

	/**
	 * FORCE_LOGIN_TYPE 2 forces login at PURCHASE but not at LAUNCH, and only while MBlurbLogin
	 * holds no accessToken; the test ends by putting back 10.
	 */
	@Test
	public void forceLoginOnlyForLoggedOutUsersAtTheShelfsLevel() {
		PapyrusConst.FORCE_LOGIN_TYPE = 2;
		SharedPreferences login = app.getSharedPreferences("MBlurbLogin", Context.MODE_PRIVATE);
		login.edit().clear().commit();
		assertFalse(doShowFoceLogin(app, EnumForceLogin.LAUNCH));
		assertTrue(doShowFoceLogin(app, EnumForceLogin.PURCHASE));
		login.edit().putString("accessToken", "tok").commit();
		assertFalse(doShowFoceLogin(app, EnumForceLogin.PURCHASE));
		PapyrusConst.FORCE_LOGIN_TYPE = 10;
	}

	/**
	 * A source view with a transition name sets the transition extra to true, and a null view sets
	 * it to false.
	 */
	@Test
	public void detailViewOpensBookDetailWithTheBook() {
		Activity a = activity();
		FrameLayout cover = new FrameLayout(a);
		cover.setTransitionName("cover");
		startDetailViewActivity(a, "81b1_AN", title("Moby Dick"), cover);
		assertTrue(next(a).getBooleanExtra("transition", false));
		startDetailViewActivity(a, "81b1_AN", title("Moby Dick"), null);
		Intent i = next(a);
		assertEquals(BookDetailActivity.class.getName(), cls(i));
		assertFalse(i.getBooleanExtra("transition", true));
		// The detail screen shows only the title's name, so the TitleObject travels inside the
		// intent.
		Activity detail = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
		assertEquals(Arrays.asList("Moby Dick"), texts(detail.getWindow().getDecorView()));
	}

	/**
	 * getRandomBookImage returns null until the store has loaded mapTitles; after that it returns
	 * an {image, checksum} pair taken from a loaded title.
	 */
	@Test
	public void randomBookImageIsOneOfTheStoreTitles() throws Exception {
		BookStoreActivity.mapTitles = null;
		assertNull(getRandomBookImage());
		Robolectric.buildActivity(BookStoreActivity.class).setup();
		waitUntil(() -> BookStoreActivity.mapTitles != null);
		Set<String> covers = new HashSet<String>(), seen = new HashSet<String>();
		for (TitleObject t : BookStoreActivity.mapTitles.values()) {
			covers.add(t.getTitleImage() + " " + t.getImageChecksum());
		}
		// Forty draws: each must match a loaded cover, and at least two different covers must turn
		// up, so a constant answer fails.
		for (int n = 0; n < 40; n++) {
			String[] img = getRandomBookImage();
			seen.add(img[0] + " " + img[1]);
		}
		assertTrue(covers.containsAll(seen));
		assertTrue(seen.size() > 1);
	}

	/** After the launcher's start (it builds the Flurry agent) an event reaches Flurry, the tag manager and analytics. */
	@Test
	public void trackEventLogsToFlurryTagManagerAndAnalytics() {
		com.flurry.sdk.da.a(Log.VERBOSE); // Flurry's own log level: a refused event shows in the log
		Robolectric.buildActivity(BookStoreActivity.class).setup();
		PapyrusConst.ENABLE_GOOGLE_ANALYTICS = true;
		MBConst.ACCESS_TOKEN = "tok";
		ShadowLog.clear();
		trackBookShelfEvent(title("Moby Dick"), "Open", app);
		// An empty FlurryAgent log means Flurry accepted the event instead of logging a refusal.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		// A direct logEvent returning recorded shows the agent is initialised after the launcher's
		// start.
		assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("Open"));
		assertTrue(ShadowLog.getLogsForTag("GoogleTagManager").get(0).msg.endsWith("Title Name :-Moby Dick ,Event :- Open"));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg
				.endsWith("screen=Moby Dick category=USER_TRACKING label=Moby Dick user=tok"));
		// With analytics off, a second event adds a second tag manager line but no new analytics
		// line.
		PapyrusConst.ENABLE_GOOGLE_ANALYTICS = false;
		trackBookShelfEvent(title("Moby Dick"), "Open", app);
		assertEquals(2, ShadowLog.getLogsForTag("GoogleTagManager").size());
		assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").size());
		// Puts back the logged-out token for later tests.
		MBConst.ACCESS_TOKEN = "-1";
	}
}
