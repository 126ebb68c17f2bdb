/*
 * Robolectric tests of the push code: they start the messaging service with message intents,
 * register tokens with the store server replacement, look up the provider's registration id,
 * handle Facebook push cards and events, and hold the wake lock. The three fields share the
 * application, its notification manager and that manager's shadow, and posted notifications are
 * read back through the shadow. shown() asserts that exactly one notification is posted and then
 * cancels all of them, so each later check sees only what the next step posts.
 */
package net.dravafen.papertrell.pushnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Method;
import java.util.*;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends StoreRun {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	ShadowNotificationManager nm = shadowOf(manager);

	/**
	 * Takes alternating key/value pairs; for example intent("A", "a", "1", "b", "2") carries a=1
	 * and b=2, and an odd count of pairs throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static Intent intent(String action, String... kv) {
		Intent i = new Intent(action);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	/**
	 * create() then startCommand(0, 1) delivers the intent given to buildService to the service's
	 * onStartCommand, as the system would deliver a push.
	 */
	void start(Intent i) {
		Robolectric.buildService(PapertrellMessagingService.class, i).create().startCommand(0, 1);
	}

	/** The one posted notification, checked and cleared. */
	Notification shown(String title, String body, String deepLink) {
		List<Notification> all = nm.getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The deep link is read from the intent saved in the notification's PendingIntent; passing
		// null asserts that the payload gave none, as the Facebook card does.
		assertEquals(deepLink, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("deeplink"));
		manager.cancelAll();
		return n;
	}

	@Test
	public void messages() {
		String m = "com.google.firebase.MESSAGING_EVENT";
		// A Firebase notification payload uses the gcm.n.* keys, while the next message uses the
		// fl.* keys with fl.Data present.
		start(intent(m, "gcm.n.title", "Sale", "gcm.n.body", "Half price", "deeplink", "papertrell://book/42"));
		shown("Sale", "Half price", "papertrell://book/42");
		start(intent(m, "fl.Data", "{}", "fl.Title", "Flurry", "fl.Body", "News", "deeplink", "papertrell://tag/x"));
		shown("Flurry", "News", "papertrell://tag/x");
		start(intent(m, "deeplink", "papertrell://book/1", "title", "data only")); // no notification payload
		// This count is 1 only because shown() cleared the two earlier notifications, so the
		// data-only message still posts one of its own.
		assertEquals(1, nm.size());
		assertEquals("papertrell://book/1", shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent()
				.getStringExtra("deeplink"));
	}

	@Test
	public void newTokenIsRegistered() throws Exception {
		start(intent(FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "given"));
		// The registration is compared with the instance id token, not with the "token" extra sent
		// to the service.
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		SharedPreferences p = SharedPref.getBookShelfSharedPref(app);
		// Registration finishes off the calling thread and sets this flag in the bookshelf
		// preferences only when it has finished.
		waitUntil(() -> p.getBoolean("storePnsUpdateValue", false));
		assertEquals(token, StoreServer.pushRegistrations.get(MBConst.ACCESS_TOKEN));
		assertEquals(token, FlurryMessaging.getToken());
		// a refused registration is not recorded
		p.edit().clear().commit();
		// The task's result array carries its status in element 1.
		assertEquals("Failure", new RegisterPushNotification(app).execute("").get()[1]);
		assertFalse(p.getBoolean("storePnsUpdateValue", false));
	}

	@Test
	public void providerAndRegistrationId() throws Exception {
		final Resources r = app.getResources();
		// Reports "kindle" as the store type and passes every other string lookup through to the
		// real resources, so one call can take the other provider's path.
		Context kindle = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.curr_app_store_type ? "kindle" : r.getString(id);
					}
				};
			}
		};
		List<String> got = new ArrayList<>();
		PushNotificationListener l = (id, isNew) -> got.add(id + "/" + isNew);
		// Stored registration id "r1" with appVersion 1 in the GCM preferences.
		app.getSharedPreferences("net.papertrell.GCM", Context.MODE_PRIVATE).edit().putString("regId", "r1").putInt("appVersion", 1).commit();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the kindle lookup reports nothing, and the default store type
		// reports nothing even once the network is back.
		cm.setActiveNetworkInfo(null);
		PushNotification.getInstance().getPNSToken(kindle, l);
		cm.setActiveNetworkInfo(net);
		PushNotification.getInstance().getPNSToken(app, l);
		assertEquals(0, got.size());
		PushNotification.getInstance().getPNSToken(kindle, l);
		assertEquals(Arrays.asList("r1/false"), got);
		// Once the stored appVersion is 0, "r1" is no longer reported: the callback arrives later
		// with an empty id marked as new.
		app.getSharedPreferences("net.papertrell.GCM", Context.MODE_PRIVATE).edit().putInt("appVersion", 0).commit();
		PushNotification.getInstance().getPNSToken(kindle, l);
		waitUntil(() -> got.size() == 2);
		assertEquals("/true", got.get(1));
	}

	/** The launcher starts the SDK and logs activateApp / deactivateApp on resume / pause. */
	@Test
	public void facebookEvents() throws Exception {
		Bundle card = new Bundle();
		card.putString("fb_push_card", "{\"alert\":{\"title\":\"Card\",\"body\":\"Read me\"}}");
		// the activity a card notification opens (made first: the SDK's activity tracking is slow here)
		Activity a = Robolectric.buildActivity(MG03.class, new Intent().putExtras(card)).setup().get();
		// Clearing the log here leaves only the events logged by the launcher below.
		ShadowLog.clear();
		// setup() resumes the launcher, which logs activateApp, and pause() logs deactivateApp.
		Robolectric.buildActivity(BookStoreActivity.class).setup().pause();
		assertEquals(app.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
		FbEventsHandler.setPushRegID("reg-7");
		// The SDK keeps the id in a private static method, so reflection reads back what
		// setPushRegID stored.
		Method m = AppEventsLogger.class.getDeclaredMethod("getPushNotificationsRegistrationId");
		m.setAccessible(true);
		assertEquals("reg-7", m.invoke(null));
		List<String> said = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(AppEventsLogger.class.getName()))
			said.add(i.msg.split(" ")[0]);
		assertEquals(Arrays.asList("activateApp", "deactivateApp"), said);
		// the SDK's install thread looks this up (play services 17 named androidx's Fragment here, and the thread died)
		assertNotNull(GooglePlayServicesUtil.class.getMethod("isGooglePlayServicesAvailable", Context.class));

		FbEventsHandler.onPushReceive(card, app);
		shown("Card", "Read me", null);
		Bundle plain = new Bundle();
		// Each string value is its key plus "!", so the asserts show which key fed each field:
		// alert wins over title, body gives the text, ^d the deep link, and badge 3 the
		// notification number.
		for (String k : new String[] {"alert", "title", "body", "^d", "sound"})
			plain.putString(k, k + "!");
		plain.putInt("badge", 3);
		FbEventsHandler.onPushReceive(plain, app);
		Notification n = shown("alert!", "body!", "^d!");
		assertEquals(3, n.number);
		// Without alert, the title key supplies the title.
		plain.remove("alert");
		FbEventsHandler.onPushReceive(plain, app);
		shown("title!", "body!", "^d!");

		// The activity was built with the card in its intent extras, so the dialog shows the
		// card's body.
		FbEventsHandler.presentCardFromNotification(a);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Read me", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void wakeLock() {
		// A second acquire replaces the held lock with a new one and releases the first.
		WakeLocker.acquire(app);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		WakeLocker.acquire(app);
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(first, second);
		assertFalse(first.isHeld());
		assertTrue(second.isHeld());
		// A second release with nothing held must not throw.
		WakeLocker.release();
		WakeLocker.release();
		assertFalse(second.isHeld());
	}
}
