package net.dravafen.papertrell.purchase;

/**
 * Purchase state of a store title.
 */
public enum PurchaseStates {
	/**
	 * The only value, so setTitlePurchaseState maps anything else, null included, to 0.
	 */
	PURCHASED
}
