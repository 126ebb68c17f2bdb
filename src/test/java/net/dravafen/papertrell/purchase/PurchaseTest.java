/*
 * Covers pricing and purchasing against StoreServer, with InAppPurchase's test hooks supplying the
 * billing store's answers: setTestProductInfo gives products and prices, and setTestPurchaseResult
 * gives a purchase's outcome, where null means unpaid. clean resets static tables, dialogs and the
 * server's recorded purchases before each test; launcher starts BookStoreActivity or Kindle, waits
 * for mapTitles and settles so prices are fetched. Tests tap a tile's price, wait for the download
 * offer and read the XML that reached StoreServer. Stopping the server and starting it on a new
 * port, put into SocialLayer.serverUrl, exercises the pending purchase path.
 */
package net.dravafen.papertrell.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.bookshelf.AllTitlesActivity;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.CustomBookShelfUtils;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.SocialLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import storeserver.StoreServer;

/** Store prices, buying a title from its tile and buying a subscription, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends StoreRun {

	/**
	 * Prefix of every product id for this app; sells appends the sku.
	 */
	private static final String PKG = "net.dravafen.papertrell.papertrellbookshelf.";
	/**
	 * Builds up across sells calls within a test and is handed to InAppPurchase again each time,
	 * so each call adds a sku or replaces one.
	 */
	private final HashMap<String, ProductInfo> store = new HashMap<String, ProductInfo>();

	@Before
	public void clean() throws Exception {
		InAppProductIdsTest.reset();
		ShadowDialog.reset();
		StoreServer.purchases.clear();
		StoreServer.subscriptions.clear();
		((Map<?, ?>) InAppProductIdsTest.field(StoreServer.class, "purchased").get(null)).clear();
		BookStoreActivity.mapTitles = null;
	}

	/** The store sells the product at the price (Play's product JSON in micros, USD). */
	private void sells(String sku, String shown, long micros) {
		// Micros are millionths, so 1990000 is 1.99 USD; the shown string is what tiles display.
		store.put(PKG + sku, new ProductInfo(shown, "{\"price_amount_micros\":\"" + micros + "\",\"price_currency_code\":\"USD\"}"));
		InAppPurchase.setTestProductInfo(store);
	}

	/**
	 * Holds the last launch so a test can pause and resume it.
	 */
	private ActivityController<? extends BookStoreActivity> controller;

	private BookStoreActivity launcher() throws Exception {
		return launcher(BookStoreActivity.class);
	}

	/** The store app as built for the Kindle store: curr_app_store_type answers "kindle". */
	public static class Kindle extends BookStoreActivity {
		private Resources res;

		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			// Built once per activity, on the first getResources call.
			if (res == null) {
				res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					public String getString(int id) {
						return id == R.string.curr_app_store_type ? "kindle" : super.getString(id);
					}
				};
			}
			return res;
		}
	}

	/** The app's start: the launcher loads the store's titles, then asks the billing store for prices. */
	private BookStoreActivity launcher(Class<? extends BookStoreActivity> c) throws Exception {
		controller = Robolectric.buildActivity(c).setup();
		waitUntil(() -> BookStoreActivity.mapTitles != null);
		// Lets the price request that follows the title load finish.
		settle();
		return controller.get();
	}

	private static BookView tile(View view, String id) {
		// Unlike LibraryDownloadTest's tile, this assumes every BookView already has a title
		// object.
		if (view instanceof BookView && ((BookView) view).getTitleObject().getTitleID().equals(id)) {
			return (BookView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			BookView found = tile(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the price of the title's tile; returns the title. */
	private static TitleObject tapPrice(BookStoreActivity activity, String id) {
		BookView view = tile(activity.getWindow().getDecorView(), id);
		((ViewGroup) view.getChildAt(0)).getChildAt(3).performClick();
		return view.getTitleObject();
	}

	/**
	 * True while any dialog other than a ProgressDialog is showing, so the download offer counts
	 * and loaders do not.
	 */
	private static boolean offered() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!(d instanceof ProgressDialog) && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prices loaded at launch are served afterwards for a tier, the monthly subscription and a
	 * book's own product, and the tiles show the titles with their prices.
	 */
	@Test
	public void storePricesReachTheShelf() throws Exception {
		sells("tier2", "$1.99", 1990000);
		sells("book811002", "$1.49", 1490000);
		sells("monthly", "$4.99", 4990000);
		BookStoreActivity activity = launcher();
		assertEquals("$1.99", ProductPriceHandler.getInAppproductPrice(activity, PKG + "tier2", "811009_AN"));
		assertEquals("$4.99", ProductPriceHandler.getInAppSubscriptionproductPrice(activity, PKG + "monthly"));
		assertEquals("{" + PKG + "monthly=$4.99}", ProductPriceHandler.getInAppSubscriptionproductHashMap(activity, "").toString());
		assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Emma", "$1.49", "Treasure Island", "$1.99")));

		// the next shelf load (logout, back to the launcher) asks the store for the titles' products again
		sells("book811002", "$2.49", 2490000);
		CustomBookShelfUtils.logoutUser(activity);
		// The resume reloads the shelf, which asks the store again and shows the new $2.49.
		controller.pause().resume();
		waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("$2.49"));
	}

	@Test
	public void priceLookups() throws Exception {
		sells("tier2", "$1.99", 1990000);
		sells("tier3", "2,79 €", 2790000);
		sells("book811002", "$1.49", 1490000);
		BookStoreActivity activity = launcher();
		// a title with its own product, one sold at a tier, one whose price has no tier
		assertFalse(ProductPriceHandler.isBookConsumable(activity, "811002_AN", "0.99"));
		assertEquals(PKG + "book811002", ProductPriceHandler.getCurrentBookIDtoBuy());
		assertEquals("$1.49", ProductPriceHandler.getNonConsumableBookPrice("811002"));
		assertEquals(PKG + "book811002", ProductPriceHandler.getNonConsumableBookID("811002_AN"));
		assertTrue(ProductPriceHandler.isBookConsumable(activity, "811003_AN", "1.99"));
		assertEquals(PKG + "tier2", ProductPriceHandler.getCurrentBookIDtoBuy());
		// For the 1.99 price on tier2 the credits required are "2".
		assertEquals("2", ProductPriceHandler.getCreditsRequired());
		assertTrue(ProductPriceHandler.isBookConsumable(activity, "811004_AN", "7.49"));
		// 7.49 has no tier, so both the product and the credits read 0.
		assertEquals("0/0", ProductPriceHandler.getCurrentBookIDtoBuy() + "/" + ProductPriceHandler.getCreditsRequired());
		// a new process: the prices come back from the cache (a comma price too), a book's by its own product id
		clean();
		// clean has emptied ProductPriceHandler's maps, yet the prices still come back.
		assertEquals("$1.99", ProductPriceHandler.getProductPrice(activity, "811003_AN", "1.99"));
		assertEquals("2,79 €", ProductPriceHandler.getProductPrice(activity, "811005_AN", "2.99"));
		// A book with its own product gets that product's price even when asked with tier1.
		assertEquals("$1.49", ProductPriceHandler.getInAppproductPrice(activity, PKG + "tier1", "811002_AN"));
	}

	/**
	 * A paid purchase is sent once as PurchaseInfo XML, marks the title purchased and leaves
	 * nothing pending; confirming the offer downloads it.
	 */
	@Test
	public void buyTitle() throws Exception {
		sells("tier1", "$0.99", 990000);
		BookStoreActivity activity = launcher();
		InAppPurchase.setTestPurchaseResult("{\"orderId\":\"GPA.1\"}");
		TitleObject emma = tapPrice(activity, "811002_AN");
		waitUntil(() -> offered());
		// Element 2 of the recorded entry is the XML body.
		String xml = StoreServer.purchases.get(0)[2];
		assertTrue(xml, xml.startsWith("<PurchaseInfo><TitleId>811002_AN</TitleId><StoreResponse>"));
		// The store response is embedded URL-encoded, so quotes and colons appear as %22 and %3A.
		assertTrue(xml, xml.contains("storetype%22%3A%22play"));
		assertTrue(xml, xml.contains("<StorePrice>0.99</StorePrice><Currency>USD</Currency><TransactionId>GPA.1</TransactionId>"));
		assertTrue(xml, xml.contains("<PapertrellPrice>0.99</PapertrellPrice><Production>1</Production>"));
		assertEquals(1, emma.getTitlePurchaseStatus());
		assertEquals("", PendingPurchases.getStoreData(activity, "811002_AN"));
		assertFalse(PendingPurchases.isPushingData(activity, "811002_AN"));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> emma.getDownloadStatus() == 2);
	}

	@Test
	public void titleUnpaidOrNotSavedThenSentOnNextTap() throws Exception {
		BookStoreActivity activity = launcher();
		// With no purchase result set the tap ends unpaid: the loader closes, nothing is offered,
		// sent or saved.
		TitleObject emma = tapPrice(activity, "811002_AN");
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(offered());
		assertTrue(StoreServer.purchases.isEmpty());
		assertEquals("", PendingPurchases.getStoreData(activity, "811002_AN"));

		// paid, but the server cannot be reached: the purchase stays pending, encoded
		InAppPurchase.setTestPurchaseResult("{\"orderId\":\"GPA.2\"}");
		StoreServer.stop();
		tapPrice(activity, "811002_AN");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(offered());
		assertEquals(0, emma.getTitlePurchaseStatus());
		assertTrue(PendingPurchases.isPushingData(activity, "811002_AN"));
		assertTrue(PendingPurchases.getStoreData(activity, "811002_AN").startsWith("<PurchaseInfo><TitleId>811002_AN</TitleId>"));
		// Stored URL-encoded in bookshelf.pending.purchase under the title id, while getStoreData
		// returns it decoded.
		assertTrue(activity.getSharedPreferences("bookshelf.pending.purchase", Context.MODE_PRIVATE).getString("811002_AN", "").startsWith("%3CPurchaseInfo%3E"));

		// the next tap sends the saved purchase (the store, unpaid now, is not asked again) and offers the download
		InAppPurchase.setTestPurchaseResult(null);
		// The restarted server listens on a new port, so the URL has to be set again.
		SocialLayer.serverUrl = StoreServer.start(0);
		tapPrice(activity, "811002_AN");
		waitUntil(() -> offered());
		assertTrue(StoreServer.purchases.get(0)[2].contains("<TransactionId>GPA.2</TransactionId>"));
		assertEquals(1, emma.getTitlePurchaseStatus());
		assertFalse(PendingPurchases.isPushingData(activity, "811002_AN"));
	}

	/** From the slide menu: unpaid nothing is sent; paid while the server is down it stays pending, and the next tap sends it. */
	@Test
	public void subscribeFromSlideMenu() throws Exception {
		sells("monthly", "$4.99", 4990000);
		launcher();
		AllTitlesActivity activity = Robolectric.buildActivity(AllTitlesActivity.class, new Intent()
				.putExtra(AllTitlesActivity.ACTIVITY_TYPE, AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES)).setup().get();
		settle();
		ViewGroup menu = activity.findViewById(R.id.slideMenu);
		// Menu children 3 and 4 are the monthly and yearly entries; only monthly was sold, so only
		// its text carries a price.
		View monthly = menu.getChildAt(3);
		assertEquals("Subscribe 1 Month $4.99", ((TextView) monthly).getText().toString());
		assertEquals("Subscribe 1 Year", ((TextView) menu.getChildAt(4)).getText().toString());
		monthly.performClick();
		settle();
		assertTrue(StoreServer.subscriptions.isEmpty());
		// Unpaid, nothing is sent and the activity stays open.
		assertFalse(activity.isFinishing());

		InAppPurchase.setTestPurchaseResult("{\"orderId\":\"GPA.3\",\"purchaseToken\":\"tok\"}");
		StoreServer.stop();
		monthly.performClick();
		settle();
		assertTrue(PendingPurchases.isPushingData(activity, PKG + "monthly"));
		InAppPurchase.setTestPurchaseResult(null);
		SocialLayer.serverUrl = StoreServer.start(0);
		monthly.performClick();
		// Success finishes the activity and opens SubscriptionActivity.
		waitUntil(activity::isFinishing);
		assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String xml = StoreServer.subscriptions.get(0)[1];
		assertTrue(xml, xml.startsWith("<SubscriptionInfo><SubscriptionIdentifier>" + PKG + "monthly<"));
		assertTrue(xml, xml.contains("<StorePrice>4.99</StorePrice><Currency>USD</Currency>"));
		// For a subscription the TransactionId is the purchaseToken, not the orderId.
		assertTrue(xml, xml.contains("<SubscribedPeriod>1 Month</SubscribedPeriod><TransactionId>tok</TransactionId>"));
		assertEquals("", PendingPurchases.getStoreData(activity, PKG + "monthly"));
	}

	/**
	 * Runs the same unpaid tap and paid tap under Play and under Kindle, keeping each XML that was
	 * sent.
	 */
	@Test
	public void playAndKindleStoreValues() throws Exception {
		String[] xml = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each round starts from a clean state, since the first round leaves purchases and
			// prices behind.
			clean();
			sells("tier1", "$0.99", 990000);
			BookStoreActivity activity = launcher(i == 0 ? BookStoreActivity.class : Kindle.class);
			// unpaid: Play shows (and closes) a loader during setup, Kindle none
			Dialog before = ShadowDialog.getLatestDialog();
			tapPrice(activity, "811002_AN");
			// A new latest dialog appears only under Play.
			assertEquals(i == 0, ShadowDialog.getLatestDialog() != before);
			InAppPurchase.setTestPurchaseResult("{\"orderId\":\"GPA.4\"}");
			tapPrice(activity, "811002_AN");
			waitUntil(() -> offered());
			xml[i] = StoreServer.purchases.get(0)[2];
		}
		// Play: the orderId, the price in micros and its currency; Kindle: the whole response, the shown price
		assertTrue(xml[0], xml[0].contains("storetype%22%3A%22play"));
		assertTrue(xml[0], xml[0].contains("<StorePrice>0.99</StorePrice><Currency>USD</Currency><TransactionId>GPA.4<"));
		assertTrue(xml[1], xml[1].contains("storetype%22%3A%22kindle"));
		assertTrue(xml[1], xml[1].contains("<StorePrice>$0.99</StorePrice><Currency></Currency><TransactionId>{\"orderId\":\"GPA.4\"}<"));
	}
}
