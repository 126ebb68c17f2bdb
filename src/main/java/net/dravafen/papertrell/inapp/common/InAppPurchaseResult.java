package net.dravafen.papertrell.inapp.common;

/**
 * The store's answer to a purchase: paid or not, the store's purchase JSON (orderId,
 * purchaseToken, ...) and the product bought.
 */
public class InAppPurchaseResult {

	private boolean success;
	private String purchaseResponse;
	private String productIdentifier;

	public InAppPurchaseResult(boolean success, String purchaseResponse,
			String productIdentifier) {
		this.success = success;
		this.purchaseResponse = purchaseResponse;
		this.productIdentifier = productIdentifier;
	}

	/**
	 * When false, InAppPurchase gives "" as the response.
	 */
	public boolean isIssuccess() {
		return success;
	}

	public String getPurchaseResponse() {
		// The store's JSON on success; "" when unpaid.
		return purchaseResponse;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}
}
