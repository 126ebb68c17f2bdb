package net.dravafen.papertrell.inapp.common;

/**
 * A product's shown price and the store's JSON for it (Play: price_amount_micros,
 * price_currency_code, ...).
 */
public class ProductInfo {

	private String price;
	private String jsonPlay;

	public ProductInfo(String price, String jsonPlay) {
		// price is display text; take amounts from jsonPlay.
		this.price = price;
		this.jsonPlay = jsonPlay;
	}

	public String getPrice() {
		return price;
	}

	public String getjsonPlay() {
		return jsonPlay;
	}
}
