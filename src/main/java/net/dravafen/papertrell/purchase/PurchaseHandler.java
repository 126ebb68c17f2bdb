/*
 * Runs an in-app purchase of either a single title or a subscription, then reports the store
 * receipt to the server. purchaseItem sets up the InAppPurchase singleton with
 * inAppPurchaseListener. Its onSetUpComplete starts the purchase, and onPurchaseComplete turns the
 * store result into an XML payload. That payload is saved in PendingPurchases before
 * pushDataToServer hands it to one of two AsyncTasks, which post it and clear the pending flag
 * when the server answers "success". The constructor chosen fixes the mode: the subscription
 * constructor leaves bookView and titleObject null, so only the book constructor supports the
 * title paths. The progress dialog and the price fields are shared across these callbacks.
 */
package net.dravafen.papertrell.purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.math.BigDecimal;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.BuyBookAlert;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHandler {

	private PapyrusBaseLibraryActivity baseLibrary;
	private BookView bookView;
	/**
	 * Single loader instance shared by setup, purchase and upload; it is null whenever no dialog
	 * is showing.
	 */
	private ProgressDialog pdDialog = null;
	private TitleObject titleObject = null;
	/**
	 * Filled from the store product data in onPurchaseComplete just before the payload is built.
	 */
	private String storePrice = "";
	private String priceCurrencyCode = "";
	private String storeCountryCode = "";
	private BookView.BookViewListener bookviewListener;
	/**
	 * Serves both as the store product id to buy and as the PendingPurchases key in subscription
	 * mode.
	 */
	private String SubscriptionId = "";
	/**
	 * Read by the listener callbacks, so they follow the mode fixed by the constructor rather than
	 * the argument given to purchaseItem.
	 */
	private boolean isSubscription = false;

	/**
	 * Subscription mode: bookView, titleObject and bookviewListener stay null, so any title branch
	 * would fail here.
	 */
	public PurchaseHandler(PapyrusBaseLibraryActivity baseLibrary,
			String SubscriptionId) {
		this.baseLibrary = baseLibrary;
		this.SubscriptionId = SubscriptionId;
		isSubscription = true;
	}

	public PurchaseHandler(PapyrusBaseLibraryActivity baseLibrary,
			BookView bookView, BookView.BookViewListener bookviewListener) {
		this.baseLibrary = baseLibrary;
		this.bookView = bookView;
		// The title is captured once; later purchase state changes are written to this same
		// object.
		this.titleObject = bookView.getTitleObject();
		this.bookviewListener = bookviewListener;
		isSubscription = false;
	}

	public void purchaseItem(boolean isSubscription) {
		// A purchase paid for but not yet saved on the server is sent again instead of bought again.
		String pendingKey = isSubscription ? SubscriptionId : titleObject.getTitleID();
		// An unfinished upload is resent without opening the store, so the user is not charged
		// twice for one item.
		if (PendingPurchases.isPushingData(baseLibrary, pendingKey)) {
			pushDataToServer(PendingPurchases.getStoreData(baseLibrary, pendingKey), isSubscription);
			return;
		}
		// The loader is shown for every store type except the one named by app_store_type_kindle.
		if (!baseLibrary.getResources()
				.getString(R.string.curr_app_store_type)
				.equals(baseLibrary.getResources().getString(
						R.string.app_store_type_kindle))) {
			// showLoader touches a dialog, so it is posted to the UI thread in case purchaseItem
			// is called from another thread.
			baseLibrary.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoader();
				}
			});
		}
		Utils.Logv("PURCHASE",
				"id --> " + ProductPriceHandler.getCurrentBookIDtoBuy());
		if (!isSubscription) {
			InAppPurchase inAppPurchase = InAppPurchase.getInstance();
			// The consumable flag must be set before setUp, because the singleton uses it for the
			// coming purchase.
			if (ProductPriceHandler.isBookConsumable(baseLibrary,
					titleObject.getTitleID(), titleObject.getPrice())) {
				inAppPurchase.isConsumabaleProduct(true);
			} else {
				inAppPurchase.isConsumabaleProduct(false);
			}
			// The product bought comes from ProductPriceHandler's current book id, not from
			// titleObject.
			inAppPurchase.setUp(baseLibrary,
					ProductPriceHandler.getCurrentBookIDtoBuy(),
					inAppPurchaseListener);
		} else {
			InAppPurchase inAppPurchase = InAppPurchase.getInstance();
			inAppPurchase.setUp(baseLibrary, SubscriptionId,
					inAppPurchaseListener);
		}
	}

	private InAppPurchaseListener inAppPurchaseListener = new InAppPurchaseListener() {

		@Override
		public boolean launchAddAccount() {
			return true;
		}

		@Override
		public void onSetUpComplete(boolean success) {
			hideLoader();
			if (success) {
				// Purchase starts only after a successful setup; on failure the hidden loader is
				// the only effect.
				InAppPurchase.getInstance().purchaseItem(isSubscription);
			}
		}

		@Override
		public void onPurchaseComplete(InAppPurchaseResult result) {
			// 0 when the isDebugMode resource is true, otherwise 1; it is sent as the Production
			// element.
			int productionBit = getProductionBit(baseLibrary);
			String emailID = getEmail(baseLibrary);
			if (!isSubscription) {
				// The SKU is picked from the title's price, and the cached product response for
				// that SKU supplies store price and currency.
				String productID = InAppProductIds.getSkuByPrice(baseLibrary,
						titleObject.getPrice());
				String inAppproductResp = ProductPriceHandler
						.getInAppproductResp(baseLibrary, productID,
								titleObject.getTitleID());
				storePrice = getStorePrice(inAppproductResp);
				priceCurrencyCode = getStoreCurrencyCode(inAppproductResp);
				storeCountryCode = "";
				// A null result ends the callback without any further action.
				if (result != null) {
					if (result.isIssuccess()) {
						String encodedstoreResp = "";
						String transactionId = "";
						JSONObject jsonObj = null;
						// If building or encoding the JSON throws, encodedstoreResp stays empty
						// and the payload is still built and sent.
						try {
							jsonObj = new JSONObject();
							jsonObj.put("StoreResponse",
									result.getPurchaseResponse());
							jsonObj.put("StoreProductResponse",
									inAppproductResp);
							jsonObj.put("storetype", baseLibrary.getResources()
									.getString(R.string.curr_app_store_type));
							jsonObj.put("devicetype", "Android");
							jsonObj.put("timemillis",
									System.currentTimeMillis());
							jsonObj.put("manufacturer", Build.MANUFACTURER);
							jsonObj.put("model", Build.MODEL);
							jsonObj.put("osnumber", Build.VERSION.RELEASE);
							jsonObj.put("serialno", Build.SERIAL);
							jsonObj.put("fingerprint", Build.FINGERPRINT);
							// A null email makes JSONObject.put remove the key, so googleaccount
							// is then left out of the JSON.
							jsonObj.put("googleaccount", emailID);
							String jsonStr = jsonObj.toString();
							encodedstoreResp = Encoder.utf8Encode(jsonStr);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Transaction id: orderId parsed from the response for the
						// app_store_type_play type, the raw response for app_store_type_kindle,
						// and empty for any other store type.
						if (baseLibrary
								.getResources()
								.getString(R.string.curr_app_store_type)
								.equalsIgnoreCase(
										baseLibrary
												.getResources()
												.getString(
														R.string.app_store_type_play))) {
							transactionId = getStoreTransactionId(
									result.getPurchaseResponse(), false);
						} else if (baseLibrary
								.getResources()
								.getString(R.string.curr_app_store_type)
								.equalsIgnoreCase(
										baseLibrary
												.getResources()
												.getString(
														R.string.app_store_type_kindle))) {
							transactionId = result.getPurchaseResponse();
						}

						// Values are joined into the XML as plain strings; PapertrellPrice carries
						// the app's own price next to the store price.
						String titleData = "<PurchaseInfo>" + "<TitleId>"
								+ titleObject.getTitleID() + "</TitleId>"
								+ "<StoreResponse>" + encodedstoreResp
								+ "</StoreResponse>" + "<StorePrice>"
								+ storePrice + "</StorePrice>" + "<Currency>"
								+ priceCurrencyCode + "</Currency>"
								+ "<TransactionId>" + transactionId
								+ "</TransactionId>" + "<CountryCode>"
								+ storeCountryCode + "</CountryCode>"
								+ "<OSVersion>" + Build.VERSION.RELEASE
								+ "</OSVersion>" + "<DeviceModel>"
								+ Build.MODEL + "</DeviceModel>"
								+ "<DeviceManufacturer>" + Build.MANUFACTURER
								+ "</DeviceManufacturer>"
								+ "<PapertrellPrice>" + titleObject.getPrice()
								+ "</PapertrellPrice>" + "<Production>"
								+ productionBit + "</Production>"
								+ "</PurchaseInfo>";
						// Saved before the upload so that a failed or interrupted push is found
						// and resent by purchaseItem.
						PendingPurchases.storeData(baseLibrary,
								titleObject.getTitleID(), titleData);
						pushDataToServer(titleData, false);
					} else {
						// An unsuccessful purchase only closes the loader; nothing is stored.
						dismissLoader();
					}
				}
			} else {
				// Only a successful subscription result is handled; a null or failed result leaves
				// everything unchanged.
				if (result != null && result.isIssuccess()) {
					String subPriceDetails = ProductPriceHandler
							.getInAppSubscriptionproductResp(baseLibrary,
									result.getProductIdentifier());
					storePrice = getStorePrice(subPriceDetails);
					priceCurrencyCode = getStoreCurrencyCode(subPriceDetails);
					storeCountryCode = "";

					// The purchaseToken fills both VerificationReceipt and TransactionId.
					String subscriptionId = getStoreTransactionId(
							result.getPurchaseResponse(), true);
					String subscriptionPeriod = getSubscriptionPeriod(result
							.getProductIdentifier());
					// Unlike the title payload, StoreResponse holds the raw purchase response, and
					// CountryCode and ExpiryDateUTC are sent empty.
					String titleData = "<SubscriptionInfo>"
							+ "<SubscriptionIdentifier>"
							+ result.getProductIdentifier()
							+ "</SubscriptionIdentifier>"
							+ "<StoreResponse>"
							+ result.getPurchaseResponse()
							+ "</StoreResponse>"
							+ "<StorePrice>"
							+ storePrice
							+ "</StorePrice>"
							+ "<Currency>"
							+ priceCurrencyCode
							+ "</Currency>"
							+ "<CountryCode>"
							+ ""
							+ "</CountryCode>"
							+ "<VerificationReceipt>"
							+ subscriptionId
							+ "</VerificationReceipt>"
							+ "<ExpiryDateUTC>"
							+ ""
							+ "</ExpiryDateUTC>"
							+ "<SubscribedPeriod>"
							+ subscriptionPeriod
							+ "</SubscribedPeriod>"
							+ "<TransactionId>"
							+ subscriptionId
							+ "</TransactionId>"
							+ "<OSVersion>"
							+ Build.VERSION.RELEASE
							+ "</OSVersion>"
							+ "<DeviceModel>"
							+ Build.MODEL
							+ "</DeviceModel>"
							+ "<DeviceManufacturer>"
							+ Build.MANUFACTURER
							+ "</DeviceManufacturer>"
							+ "<Production>"
							+ productionBit
							+ "</Production>" + "</SubscriptionInfo>";

					// Stored under the product identifier that the store returned.
					PendingPurchases.storeData(baseLibrary,
							result.getProductIdentifier(), titleData);
					pushDataToServer(titleData, true);
					// The upload task shows its own loader in onPreExecute.
					dismissLoader();
				}
			}
		}
	};

	private String getSubscriptionPeriod(String productId) {
		String subsPeriod = InAppProductIds.getsubPricetype(productId);
		return subsPeriod;
	}

	private int getProductionBit(PapyrusBaseLibraryActivity baseLibrary) {
		boolean isAppInDebug = baseLibrary.getResources().getBoolean(
				R.bool.isDebugMode);
		if (isAppInDebug) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * For the app_store_type_play type, this returns the first account's name or null when there
	 * is none; for any other store type it returns an empty string.
	 */
	static String getEmail(PapyrusBaseLibraryActivity baseLibrary) {
		String activeEmail = null;
		if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {
			AccountManager accountManager = AccountManager.get(baseLibrary);
			Account account = getAccount(accountManager);

			if (account == null) {
				activeEmail = null;
			} else {
				activeEmail = account.name;
			}
		} else {
			activeEmail = "";
		}

		return activeEmail;
	}

	private static Account getAccount(AccountManager accountManager) {
		// Only the first account of the requested type is used, and null is returned when the
		// array is empty.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * For the app_store_type_play type, the price is price_amount_micros divided by one million.
	 * For example, 4990000 gives "4.99" and 5000000 gives "5". For app_store_type_kindle it is
	 * looked up by the SKU for the title's price, and it is empty for other store types.
	 */
	private String getStorePrice(String storeProdResp) {
		String storePrice = "";
		if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {
			try {

				if (storeProdResp != null && !storeProdResp.equals(null)
						&& !storeProdResp.equals("")) {
					JSONObject prodPriceInfo = new JSONObject(storeProdResp);
					String priceAmount = prodPriceInfo.getString("price_amount_micros");
					long l = Long.parseLong(priceAmount);
				    BigDecimal outcome = new BigDecimal(l);
				    // BigDecimal keeps the division exact, so no floating-point rounding enters
				    // the price string.
				    outcome = outcome.divide(new BigDecimal(1000000));
					storePrice = outcome.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_kindle))) {
			String prodId = InAppProductIds.getSkuByPrice(baseLibrary,
					titleObject.getPrice());
			storePrice = ProductPriceHandler.getInAppproductPrice(baseLibrary,
					prodId, titleObject.getTitleID());
		}
		return storePrice;
	}

	private String getStoreTransactionId(String storeProdResp,
			boolean isSubscription) {
		// Subscriptions read purchaseToken and titles read orderId; an empty or null response
		// yields an empty string.
		String transacId = "";
		if (isSubscription) {
			try {
				if (storeProdResp != null && !storeProdResp.equals("")) {
					JSONObject subDetails = new JSONObject(storeProdResp);
					transacId = subDetails.getString("purchaseToken");
				}
			} catch (Exception e) {
			}
		} else {
			try {
				if (storeProdResp != null && !storeProdResp.equals("")) {
					JSONObject prodPriceInfo = new JSONObject(storeProdResp);
					transacId = prodPriceInfo.getString("orderId");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return transacId;
	}

	/**
	 * Only the app_store_type_play type provides a currency, from price_currency_code; other store
	 * types return an empty string.
	 */
	private String getStoreCurrencyCode(String storeProdResp) {
		String currencycode = "";
		if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_play))) {
			try {
				if (storeProdResp != null && !storeProdResp.equals(null)
						&& !storeProdResp.equals("")) {
					JSONObject prodPriceInfo = new JSONObject(storeProdResp);
					currencycode = prodPriceInfo
							.getString("price_currency_code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (baseLibrary
				.getResources()
				.getString(R.string.curr_app_store_type)
				.equalsIgnoreCase(
						baseLibrary.getResources().getString(
								R.string.app_store_type_kindle))) {

		}
		return currencycode;
	}

	/**
	 * Reads country_code from the product JSON and returns an empty string on missing input or a
	 * parse error.
	 */
	private String getStoreCountryCode(String storeProdResp) {
		String countrycode = "";
		try {

			if (storeProdResp != null && !storeProdResp.equals(null)
					&& !storeProdResp.equals("")) {
				JSONObject prodPriceInfo = new JSONObject(storeProdResp);
				countrycode = prodPriceInfo.getString("country_code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countrycode;
	}

	/**
	 * Public so a stored payload can be resent, and the flag chooses which server call and pending
	 * key apply.
	 */
	public void pushDataToServer(String purchaseInfo, boolean isSubscription) {
		if (isSubscription) {
			new SaveSubscriptionPurchaseInfoAsynch().execute(purchaseInfo);
		} else {
			new SavePurchaseInfoAsynch().execute(purchaseInfo);
		}
	}

	/**
	 * Posts a title payload and, on a non-"1" status code, shows the download prompt.
	 */
	private class SavePurchaseInfoAsynch extends
			AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			baseLibrary.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoader();
				}
			});
		}

		@Override
		protected String[] doInBackground(String... params) {
			// The pending flag is raised before the network call, so a crash mid-upload still
			// leaves the purchase marked for retry.
			PendingPurchases.setIsPushindData(baseLibrary,
					titleObject.getTitleID(), true);
			String dataToPush = params[0];
			// The last argument tells the server whether the user is signed in without an email
			// login.
			String storeValue = SocialLayer.savePurchaseInfo(dataToPush,
					MBConst.ACCESS_TOKEN,
					!MBlurbUtils.isLoggedInWithEmail(baseLibrary));
			// Indexes follow the requested tags: 0 StatusCode, 1 Status, 2 Value, 3 Message.
			String[] resp = XMLUtils.getDocNodeValue(storeValue, new String[] {
					"StatusCode", "Status", "Value", "Message" }, false);
			// Only a "success" status marks the title purchased, resets its download status to 0
			// and clears the pending flag.
			if (resp != null && resp.length > 1
					&& resp[1].equalsIgnoreCase("success")) {
				titleObject.setTitlePurchaseState(PurchaseStates.PURCHASED);
				titleObject.setDownloadStatus(0);
				PendingPurchases.setIsPushindData(baseLibrary,
						titleObject.getTitleID(), false);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			dismissLoader();
			// When StatusCode is not "1", Value is taken as the book's download URL and the buy
			// alert is shown.
			if (!result[0].equals("1")) {
				titleObject.setBookDownloadUrl(result[2]);
				BuyBookAlert pdfBookAlert;
				try {
					pdfBookAlert = new BuyBookAlert(baseLibrary, titleObject,
							new BuyBookAlert.OnBuyClickListner() {

								@Override
								public void OnBtnBuyClicked() {
									try {
										// Starts the download with 100 and false as passed here,
										// then asks the book view listener, if any, to refresh its
										// buttons with state 1.
										bookView.getAppClickListener()
												.startDownload(titleObject,
														100, false);
										if (bookView.getBookViewListener() != null) {
											bookView.getBookViewListener()
													.updateButtons(1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onDismissbtnClicked() {
									// Closing the alert reports a cancelled purchase to the
									// listener from the constructor.
									if (bookviewListener != null) {
										bookviewListener.onCancelPurchase();
									}
								}
							}, false);
					pdfBookAlert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reuses the existing dialog and builds a new one only after a dismiss has cleared the field.
	 */
	private void showLoader() {
		try {
			if (pdDialog == null) {
				pdDialog = Utils.getNewProgressDialog(baseLibrary,
						"Loading...", false, false);
			}
			if (pdDialog != null) {
				pdDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both this and dismissLoader clear the field after dismissing, so the next showLoader creates
	 * a fresh dialog.
	 */
	private void hideLoader() {
		try {
			if (pdDialog != null) {
				pdDialog.dismiss();
				pdDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoader() {
		try {
			if (pdDialog != null) {
				pdDialog.dismiss();
				pdDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a subscription payload and opens the subscription screen on success.
	 */
	private class SaveSubscriptionPurchaseInfoAsynch extends
			AsyncTask<String, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			baseLibrary.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoader();
				}
			});
		}

		@Override
		protected String[] doInBackground(String... params) {
			// The pending flag uses SubscriptionId, the same key purchaseItem checks before
			// buying.
			PendingPurchases.setIsPushindData(baseLibrary, SubscriptionId, true);
			String dataToPush = params[0];
			String storeValue = SocialLayer.saveSubscriptionPurchaseInfo(
					dataToPush, MBConst.ACCESS_TOKEN);
			String[] resp = XMLUtils.getDocNodeValue(storeValue, new String[] {
					"StatusCode", "Status", "Value", "Message" }, false);
			// Only a "success" status clears the pending flag, so any other reply leaves the
			// payload queued for the next purchaseItem call.
			if (resp[1].equalsIgnoreCase("success")) {
				PendingPurchases.setIsPushindData(baseLibrary, SubscriptionId, false);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			dismissLoader();
			// On success the subscription screen opens with request code 1 and the current
			// activity finishes.
			if (result[1].equalsIgnoreCase("success")) {
				Intent intent = new Intent(baseLibrary,
						SubscriptionActivity.class);
				baseLibrary.startActivityForResult(intent, 1);
				baseLibrary.finish();
			}
		}
	}
}
