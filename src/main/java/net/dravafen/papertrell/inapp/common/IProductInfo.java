package net.dravafen.papertrell.inapp.common;

import java.util.HashMap;

/**
 * Receives the store's product details, keyed by product id.
 */
public interface IProductInfo {

	/**
	 * With InAppPurchase, ids without details are left out of the map rather than mapped to null.
	 */
	void onProductInfoRecieved(HashMap<String, ProductInfo> productInfo);
}
