package net.dravafen.papertrell.inapp.common;

/**
 * Callbacks of the billing store, see InAppPurchase.
 */
public interface InAppPurchaseListener {

	/**
	 * InAppPurchase calls this synchronously from purchaseItem.
	 */
	void onPurchaseComplete(InAppPurchaseResult result);

	void onSetUpComplete(boolean success);

	boolean launchAddAccount();
}
