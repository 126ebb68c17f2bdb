package net.dravafen.papertrell.inapp.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Plain stand-in for the billing store. It knows no prices and answers every purchase unpaid;
 * only a test's own setTestProductInfo / setTestPurchaseResult calls give it prices or make it
 * answer paid. Nothing in the app calls those two.
 */
public class InAppPurchase {

	/**
	 * There is one shared instance, so each setUp replaces the product and listener of the one
	 * before. Only the last setUp is answered.
	 */
	private static InAppPurchase instance = new InAppPurchase();
	/**
	 * These are static, so test settings apply to every caller until they are reset.
	 */
	private static HashMap<String, ProductInfo> testProductInfo = new HashMap<String, ProductInfo>();
	private static String testPurchaseResponse = null;
	// Non-consumable products bought since the last setTestPurchaseResult.
	private static HashSet<String> owned = new HashSet<String>();

	private String productId;
	private InAppPurchaseListener listener;
	private boolean consumable;

	private InAppPurchase() {
	}

	public static InAppPurchase getInstance() {
		return instance;
	}

	/** Test hook: the products' details the store answers (null: none). */
	public static void setTestProductInfo(HashMap<String, ProductInfo> productInfo) {
		// null becomes an empty map, so getProductInfo can call get without a check.
		testProductInfo = productInfo == null ? new HashMap<String, ProductInfo>() : productInfo;
	}

	/** Test hook: purchases answer paid with this store response (null: unpaid again). */
	public static void setTestPurchaseResult(String purchaseResponse) {
		testPurchaseResponse = purchaseResponse;
		// Clearing owned lets a new test buy non-consumables again.
		owned.clear();
	}

	public void setUp(Context context, String productId, InAppPurchaseListener listener) {
		this.productId = productId;
		this.listener = listener;
		// Always reports success, synchronously, before setUp returns.
		listener.onSetUpComplete(true);
	}

	/** Answers only the asked products the store has details for. */
	public void getProductInfo(ArrayList<String> productIds, IProductInfo productInfoListener) {
		HashMap<String, ProductInfo> result = new HashMap<String, ProductInfo>();
		for (String id : productIds) {
			// Entries whose value is null are skipped too.
			if (testProductInfo.get(id) != null) {
				result.put(id, testProductInfo.get(id));
			}
		}
		productInfoListener.onProductInfoRecieved(result);
	}

	/**
	 * Stays set across setUp calls until it is changed.
	 */
	public void isConsumabaleProduct(boolean consumable) {
		this.consumable = consumable;
	}

	/**
	 * Buys the product set up last. A consumable can be bought again; a subscription or other
	 * non-consumable already owned answers unpaid, as the store does.
	 */
	public void purchaseItem(boolean isSubscription) {
		// A non-consumable bought once answers unpaid on the second call, with response "".
		boolean paid = testPurchaseResponse != null && !owned.contains(productId);
		if (paid && (isSubscription || !consumable)) {
			owned.add(productId);
		}
		// An unpaid answer carries "" rather than null as its response.
		listener.onPurchaseComplete(new InAppPurchaseResult(paid,
				paid ? testPurchaseResponse : "", productId));
	}
}
