/*
 * Fetches store prices and raw product details for one-off products, subscriptions and bookstore
 * titles through the InAppPurchase singleton. It keeps them in static maps and mirrors them into
 * SharedPreferences, so price lookups still work when the maps start empty. Each init method
 * stores the context and calls setUp with a listener; only when setup reports success does it
 * request product info. The callback fills the maps, writes the caches and, for the book path,
 * refreshes the BookStoreActivity page. The purchase helpers then match a book id against the Play
 * response by substring to choose between a per-title SKU and a price-tier SKU, and leave that
 * choice in static fields that getters read afterwards.
 */
package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookShelf;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and methods, and the private constructor blocks instances, so every
 * caller shares one set of maps and one pending purchase choice.
 */
public class ProductPriceHandler {

	/**
	 * Price text by SKU for one-off products, filled by both the product-info and book callbacks
	 * and rebuilt from the Title_Price cache when empty.
	 */
	private static HashMap<String, String> hmapInAppProductPrice = new HashMap<String, String>();

	/**
	 * Price text by SKU for subscriptions, rebuilt from the Subscription_Price cache when empty.
	 */
	private static HashMap<String, String> hmapInAppSubsProductPrice = new HashMap<String, String>();
	
	/**
	 * Raw Play data per SKU from getjsonPlay, for one-off products and books; the line below keeps
	 * the same for subscriptions.
	 */
	private static HashMap<String, String> hmapInAppProductJson = new HashMap<String, String>();
	private static HashMap<String, String> hmapInAppSubProductJson = new HashMap<String, String>();

	/**
	 * Price by SKU written only by the book query; the book lookups search its keys by substring,
	 * and nothing in this class reloads it from storage, so it stays empty until the book callback
	 * has run.
	 */
	private static HashMap<String, String> playStoreResponse = new HashMap<String, String>();

	
	
	static BookView bookView=null;
	/**
	 * Purchase choice written by isBookConsumable, which resets the id and credits to "0" before
	 * each decision; the price keeps the last matched value.
	 */
	private static String currentBookIDtoBuy ="0";
	private static String currentBookPricetoBuy ="0";
	private static String creditsRequired ="0";

	/**
	 * Last context passed to any init method; the book callback casts whatever is stored here to
	 * BookStoreActivity when it finishes.
	 */
	private static Context context = null;

	private static BookShelf bookShelf = null;

	/**
	 * The store's title ids, taken afresh by each initNonConsumableBooks and turned into full SKUs
	 * by inAppGetNonComsumableBooks.
	 */
	static ArrayList<String> arrNonConsumableIds = BookStoreActivity
			.getStoreTitleIDs();

	/**
	 * SKUs sent in the book query: the list from getAllProductSkuIds with each converted store
	 * title SKU appended.
	 */
	public static ArrayList<String> arrAllProducts = new ArrayList<String>();

	private ProductPriceHandler() {

	}

	/**
	 * Only starts the fetch; prices land in the maps later from the listener, so getters called
	 * right after this see the cache or earlier values.
	 */
	public static void init(Context mContext) {

		context = mContext;

		inAppGetproductInfo(mContext);

	}

	/**
	 * Same flow as init, but the results go to the subscription maps and the subscription cache
	 * files.
	 */
	public static void initSubscriptionProductInfo(Context mContext) {

		context = mContext;

		inAppSubscriptionGetproductInfo(mContext);

	}

	/**
	 * Sets shelf and context and reloads the title ids before building SKUs; the page refresh at
	 * the end of the query needs the stored context to be a BookStoreActivity.
	 */
	public static void initNonConsumableBooks(Context mContext,
			BookShelf pBookShelf) {

		bookShelf = pBookShelf;

		context = mContext;

		arrNonConsumableIds = BookStoreActivity.getStoreTitleIDs();

		inAppGetNonComsumableBooks(mContext);

	}

	@SuppressWarnings("deprecation")
	private static void inAppGetproductInfo(final Context mContext) {

		// Only onSetUpComplete does work; purchase completion is ignored and launchAddAccount
		// answers false.
		InAppPurchaseListener InAppPurchaseListener = new InAppPurchaseListener() {

			@Override
			public void onPurchaseComplete(InAppPurchaseResult result) {
			}

			@Override
			public void onSetUpComplete(boolean isSuccessful) {

				if (isSuccessful) {
					
					// This loop only logs the ids; the request below fetches the list again.
					ArrayList<String> prodIds = InAppProductIds.getAllProductSkuIds(mContext);
					Iterator<String> iterator = prodIds.iterator();
					while(iterator.hasNext()){
						String id = iterator.next();
						Utils.Logd("InApp", "Before sending to Playstore by Carol Product ID --> " + id);	
					}
					

					// Entries with a null ProductInfo are skipped, and the maps are never cleared,
					// so SKUs missing from this response keep any earlier price.
					IProductInfo productInfoListener = new IProductInfo() {

						@Override
						public void onProductInfoRecieved(
								HashMap<String, ProductInfo> productInfo) {

							Iterator<Map.Entry<String, ProductInfo>> iterator = productInfo.entrySet().iterator();
							
							while (iterator.hasNext()) {
								
								Map.Entry<String, ProductInfo> element = iterator.next();
								String key = element.getKey();
							
								ProductInfo productInfo2= element.getValue();
								
								if (productInfo2 != null) {

									Utils.Logd("InApp", "by carol Response from play" + " --> "
											+ key 
											+ " : "
												+ productInfo2.getPrice());

									hmapInAppProductPrice.put(key, productInfo2.getPrice());
									hmapInAppProductJson.put(key, productInfo2.getjsonPlay());

									Utils.Logd("orla_inapp", "orla_inapp_1 " + hmapInAppProductPrice.toString());
									Utils.Logd("orla_inapp", "orla_inapp_1 " + productInfo2.getjsonPlay());

								}
							}
							// The whole maps are cached after each response, so the cache holds
							// everything merged so far, including book prices from the other
							// query; prices are stored as a JSON object, the raw data as the map's
							// toString text.
							ProductPriceHandler
									.setCachedTitlePrice(
															mContext,
															new JSONObject(hmapInAppProductPrice)
																	.toString());
	
							ProductPriceHandler
									.setCachedProdResp(
														mContext,
														hmapInAppProductJson
																.toString());
							
						}
					};

					InAppPurchase.getInstance().getProductInfo(
							InAppProductIds.getAllProductSkuIds(mContext),
							productInfoListener);
				}

			}

			@Override
			public boolean launchAddAccount() {
				return false;
			}

		};
		
		// The product request is only issued from inside onSetUpComplete, so if setup fails
		// nothing is fetched or cached.
		InAppPurchase.getInstance().setUp(mContext, "", InAppPurchaseListener);

	}

	@SuppressWarnings("deprecation")
	private static void inAppSubscriptionGetproductInfo(final Context mContext) {

		InAppPurchaseListener InAppPurchaseListener = new InAppPurchaseListener() {

			@Override
			public void onPurchaseComplete(InAppPurchaseResult result) {
			}

			@Override
			public void onSetUpComplete(boolean isSuccessful) {

				if (isSuccessful) {

					Iterator<String> iterator = InAppProductIds.getAllSubscriptionProductSkuIds(mContext).iterator();

					IProductInfo productInfoListener = new IProductInfo() {

						@Override
						public void onProductInfoRecieved(
								HashMap<String, ProductInfo> productInfo) {

							// Mirrors the product path, but fills only the subscription maps and
							// writes separate preference files.
							for (Map.Entry<String, ProductInfo> element : productInfo.entrySet()) {

								String key = element.getKey();

								ProductInfo productInfo2 = element.getValue();

								if (productInfo2 != null) {

									Utils.Logd("InApp", "by carol Response from play" + " --> "
										+ key 
										+ " : "
											+ productInfo2.getPrice());

									hmapInAppSubsProductPrice.put(key,
											productInfo2.getPrice());
									hmapInAppSubProductJson.put(key,
											productInfo2.getjsonPlay());

									Utils.Logd("orla_inapp", "orla_inapp_1 " + hmapInAppSubsProductPrice.toString());
									Utils.Logd("orla_inapp", "orla_inapp_1 " + productInfo2.getjsonPlay());

								}
							}
							ProductPriceHandler
									.setCachedSubscriptionPrice(
																mContext,
																new JSONObject(hmapInAppSubsProductPrice)
																	.toString());
						
							ProductPriceHandler
									.setCachedSubscriptionProdResp(
																	mContext,
																	hmapInAppSubProductJson
																			.toString());
						}
					};

					InAppPurchase.getInstance().getProductInfo(
							InAppProductIds
									.getAllSubscriptionProductSkuIds(mContext),
							productInfoListener);
				}

			}

			@Override
			public boolean launchAddAccount() {
				return false;
			}

		};
		
		InAppPurchase.getInstance().setUp(mContext, "", InAppPurchaseListener);

	}

	@SuppressWarnings("deprecation")
	private static void inAppGetNonComsumableBooks(final Context mContext) {



		// The list from getAllProductSkuIds becomes arrAllProducts itself, and the loop below
		// appends the book SKUs to it.
		arrAllProducts = InAppProductIds.getAllProductSkuIds(mContext);

		 
		try {
			

			// Each title id becomes a full SKU; for id "5012345" the title is "5012", the two
			// named package names give "net.dravafen.papertrell.shelf" + shelfId + ".book5012",
			// and any other package gives its own name + ".book5012".
			for (int i = 0; i < arrNonConsumableIds.size(); i++) {
				
				// getting titleId from bookId
				String sSkuTitleId = arrNonConsumableIds.get(i);
				// Drops the last three characters; an id shorter than three throws, which the
				// outer catch takes, leaving later ids unconverted.
				sSkuTitleId = sSkuTitleId.substring(0, sSkuTitleId.toString()
						.length() - 3);

			
				// bookshelf id without dashes
				String	shelfId = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace(
					"-", "");

				// getting Key to match in playStoreresponse
				String sSkuBookId = null;
				
				// The package name selects the SKU prefix, and the same three-way rule is repeated
				// in getBookIDFromPlaystoreResponse and isBookConsumable, so a change must be made
				// in all three.
				if(mContext.getPackageName().toString().equals(
					"net.dravafen.papertrell"))
				sSkuBookId = mContext.getPackageName() + ".shelf"
						+ shelfId + ".book" + sSkuTitleId;
				else 
				if(mContext.getPackageName().toString().equals("com.dravafen.sas"))
					sSkuBookId = "net.dravafen.papertrell" +".shelf"
					+ shelfId + ".book" + sSkuTitleId;
				else sSkuBookId = mContext.getPackageName() + ".book" + sSkuTitleId;
				
				
				// Overwrites this load's store id list in place with full SKU strings.
				arrNonConsumableIds.set(i, sSkuBookId);

				if (PapyrusConst.IS_KINDLE) {

					arrAllProducts.add(arrNonConsumableIds.get(i));
				} else

					arrAllProducts.add(arrNonConsumableIds.get(i));
			}
		} catch (Exception e) {
			// After a failure the setup and query below still run with whatever SKUs were appended
			// before it.
			e.printStackTrace();
		}

		InAppPurchaseListener InAppPurchaseListener = new InAppPurchaseListener() {

			@Override
			public void onPurchaseComplete(InAppPurchaseResult result) {
			}

			@Override
			public void onSetUpComplete(boolean isSuccessful) {

				if (isSuccessful) {

					Iterator<String> iterator1 = arrAllProducts.iterator();

					Utils.Logd("Tomas", "Playstore Product ID sent --> " );
					
					// Unlike the product path, every returned price also goes into
					// playStoreResponse; keys containing "tier" differ only in how they are
					// logged.
					IProductInfo productInfoListener = new IProductInfo() {

						@Override
						public void onProductInfoRecieved(
								HashMap<String, ProductInfo> productInfo) {
							
							Utils.Logd("ORLA", "-------11111e"+productInfo.toString());
							Utils.Logd("Tomas", "Response from play --> " );


							Iterator<Map.Entry<String, ProductInfo>> iterator = productInfo.entrySet().iterator();
							while (iterator.hasNext()) {
								
							
								Map.Entry<String, ProductInfo> element = iterator.next();
								
								String key = element.getKey();
								
								ProductInfo productInfo2 = element.getValue();

								if (productInfo2 != null) {

									Utils.Logd("ORLA","-------11111e"+productInfo.toString());
									if (key.contains("tier") ) {
										Utils.Logd("Tomas", "Consumable Book -->" + key
											+ " : " + productInfo2.getPrice() + "PLAY ---> " + productInfo2.getjsonPlay());
									}
									else
										{
											Utils.Logd("Tomas", "Non Consumable Book --> " + key
											+ " : " + productInfo2.getPrice() + "Play --> " + productInfo2.getjsonPlay());
										}
						

									playStoreResponse.put(key,
											productInfo2.getPrice());
									
									hmapInAppProductPrice.put(key,
											productInfo2.getPrice());
									hmapInAppProductJson.put(key,
											productInfo2.getjsonPlay());

								}
							}
						
							Utils.Logd("tomas", "Length of Response Ids --> " + playStoreResponse.size());

							// Writes the same cache files as inAppGetproductInfo, so the stored
							// prices mix one-off products and books.
							ProductPriceHandler
									.setCachedTitlePrice(
															mContext,
															new JSONObject(hmapInAppProductPrice)
																	.toString());
	
							ProductPriceHandler
									.setCachedProdResp(
														mContext,
														hmapInAppProductJson
																.toString());
							
							Utils.Logd("orla_inapp", "orla_inapp_2 " + hmapInAppProductPrice.toString());
							Utils.Logd("orla_inapp", "orla_inapp_2 " + hmapInAppProductJson.toString());
							 
							
							((BookStoreActivity)context).refreshPage(true, false, false);
							
						}
					};

					InAppPurchase.getInstance().getProductInfo(
							arrAllProducts, productInfoListener);
				}

			}

			@Override
			public boolean launchAddAccount() {
				return false;
			}

		};

		InAppPurchase.getInstance().setUp(mContext, "", InAppPurchaseListener);

	}


	/**
	 * Each cache is its own preferences file with one string key; commit writes before returning,
	 * so a read right after sees the new value.
	 */
	private static void setCachedTitlePrice(Context mContext, String tilePrice) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_Title_Price", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Title_Price", tilePrice);
		editor.commit();
	}

	private static void setCachedSubscriptionPrice(Context mContext, String tilePrice) {
		SharedPreferences prefs = mContext.getSharedPreferences("Cache_Subscription_Price", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Subscription_Price", tilePrice);
		editor.commit();
	}
	
	private static void setCachedProdResp(Context mContext, String respPrice) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_Prod_Resp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Prod_Resp", respPrice);
		editor.commit();
	}
	
	private static void setCachedSubscriptionProdResp(Context mContext, String respPrice) {
		SharedPreferences prefs = mContext.getSharedPreferences("Cache_Prod_Subscription_Resp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Prod_Subscription_Resp", respPrice);
		editor.commit();
	}
	
	/**
	 * Returns validationString when nothing is stored; callers in this class pass "" and treat ""
	 * as no cache.
	 */
	public static String getCachedSubscriptionPrice(Context mContext, String validationString) {
		SharedPreferences prefs = mContext.getSharedPreferences("Cache_Subscription_Price", Context.MODE_PRIVATE);
		return prefs.getString("Subscription_Price", validationString);
	}
	
	private static String getCachedTitlePrice(Context mContext,
			String validationString) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_Title_Price", Context.MODE_PRIVATE);
		return sharedPreferences.getString("Title_Price", validationString);
	}
	
	private static String getCachedProdResp(Context mContext,
			String validationString) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_Prod_Resp", Context.MODE_PRIVATE);
		return sharedPreferences.getString("Prod_Resp", validationString);
	}
	
	private static String getCachedSubscriptionProdResp(Context mContext,
			String validationString) {
		SharedPreferences prefs = mContext.getSharedPreferences("Cache_Prod_Subscription_Resp", Context.MODE_PRIVATE);
		return prefs.getString("Prod_Subscription_Resp", validationString);
	}
	
	/**
	 * A separate file for a Play response string supplied by the caller; nothing in this class
	 * calls this pair.
	 */
	public static void setCachedPlayStoreResponse(Context mContext,
			String playStoreResponse) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_PlayStore_Response", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("PlayStoreResponse", playStoreResponse);
		editor.commit();
	}

	public static String getCachedPlayStoreResponse(Context mContext,
			String validationString) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"Cache_PlayStore_Response", Context.MODE_PRIVATE);
		return sharedPreferences.getString("PlayStoreResponse",
				validationString);
	}

	/**
	 * If the map is empty it is refilled from the Title_Price JSON, each value turned into text by
	 * concatenation; then sSkuId is looked up, and if that is missing or empty, the non-consumable
	 * SKU for bookID. The result is null when neither key is present.
	 */
	public static String getInAppproductPrice(Context mContext, String sSkuId, String bookID) {

		Utils.Logd("Tomas", "getInAppproductPrice START--> " );

		if (hmapInAppProductPrice == null	|| hmapInAppProductPrice.isEmpty()) {
			String tilePriceValue = getCachedTitlePrice(mContext, "");
			// Refill happens only for an empty map, so a partly filled map is never merged with
			// the cache.
			if (!"".equals(tilePriceValue)) {
				try {
					JSONObject ObjectcachedTitlePrice = new JSONObject(
							tilePriceValue);
					Iterator<?> keys = ObjectcachedTitlePrice.keys();

					while (keys.hasNext()) {
						String strSkuId = (String) keys.next();

						Utils.Logd("Tomas", "getInAppproductPrice --> " + ObjectcachedTitlePrice.get(strSkuId));

						String strValue = "";
						try {
							strValue += ObjectcachedTitlePrice.get(strSkuId);
							hmapInAppProductPrice.put(strSkuId, strValue);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				} catch (JSONException e1) {
					// A cache that is not valid JSON is logged and skipped, leaving the map empty
					// for this call.
					e1.printStackTrace();
				}
			}
		}
		String sSkuPrice = hmapInAppProductPrice.get(sSkuId);
		
		if(sSkuPrice == null || sSkuPrice.equals(""))
		{
			sSkuPrice = hmapInAppProductPrice.get(InAppProductIds
			.getNonConsumableSku(mContext, bookID));
		}
		return sSkuPrice;
	}

	/**
	 * Same refill rule as getInAppproductPrice, with no bookID fallback, so a missing SKU gives
	 * null.
	 */
	public static String getInAppSubscriptionproductPrice(Context mContext,
			String sSkuId) {
		Utils.Logd("Tomas", "getInAppproductPrice START--> " );

		if (hmapInAppSubsProductPrice == null
				|| hmapInAppSubsProductPrice.isEmpty()) {
			String tilePriceValue = getCachedSubscriptionPrice(mContext, "");
			if (!"".equals(tilePriceValue)) {
				try {
					JSONObject ObjectcachedPrice = new JSONObject(tilePriceValue);
					Iterator<?> keys = ObjectcachedPrice.keys();

					while (keys.hasNext()) {
						String strSkuId = (String) keys.next();
						String strValue = "";
						try {
							strValue += ObjectcachedPrice.get(strSkuId);
							hmapInAppSubsProductPrice.put(strSkuId, strValue);
						} catch (Exception e) {
							
							e.printStackTrace();

						}

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		String sSkuPrice = hmapInAppSubsProductPrice.get(sSkuId);

		return sSkuPrice;
	}
	
	/**
	 * Refills like the method above and returns the shared static map itself, so changes made by a
	 * caller affect every later lookup.
	 */
	public static HashMap<String, String> getInAppSubscriptionproductHashMap(Context mContext,
			String sSkuId) {
		Utils.Logd("Tomas", "getInAppproductPrice START--> " );

		if (hmapInAppSubsProductPrice == null
				|| hmapInAppSubsProductPrice.isEmpty()) {
			String tilePriceValue = getCachedSubscriptionPrice(mContext, "");
			if (!"".equals(tilePriceValue)) {
				try {
					JSONObject ObjectcachedPrice = new JSONObject(tilePriceValue);
					Iterator<?> keys = ObjectcachedPrice.keys();

					while (keys.hasNext()) {
						String strSkuId = (String) keys.next();
						String strValue = "";
						try {
							strValue += ObjectcachedPrice.get(strSkuId);
							hmapInAppSubsProductPrice.put(strSkuId, strValue);
						} catch (Exception e) {
							
							e.printStackTrace();

						}

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return hmapInAppSubsProductPrice;
	}

	/**
	 * Looks up raw data by sSkuId and then by the non-consumable SKU for bookID; only callbacks
	 * run since launch fill this map.
	 */
	public static String getInAppproductResp(Context mContext, String sSkuId, String bookID) {
		
		if (hmapInAppProductJson == null || hmapInAppProductJson.isEmpty()) {
			// the cached response is read but not loaded into the map
			getCachedProdResp(mContext, "");
		}
		String sSkuprodResp = hmapInAppProductJson.get(sSkuId);
		
		if(sSkuprodResp == null || sSkuprodResp.equals(""))
		{
			sSkuprodResp = hmapInAppProductJson.get(InAppProductIds
			.getNonConsumableSku(mContext, bookID));
		}

		return sSkuprodResp;
	}

	public static String getInAppSubscriptionproductResp(Context mContext, String sSkuId) {

		if (hmapInAppSubProductJson == null
				|| hmapInAppSubProductJson.isEmpty()) {
			// the cached response is read but not loaded into the map
			getCachedSubscriptionProdResp(mContext, "");
		}
		String sSkuPrice = hmapInAppSubProductJson.get(sSkuId);

		return sSkuPrice;
	}

	/**
	 * For a 14-char bookID such as "10023456789012", the title id is "10023456789", and since 14 >
	 * 11 bookID is cut to the same text; an 11-char id loses three chars for the title id but
	 * stays whole for the SKU. Fewer than three chars throws before the try.
	 */
	public static String getBookIDFromPlaystoreResponse(Context mContext,String bookID) {
		
		// getting titleId from bookId
		String sSkuTitleId = bookID.substring(0, bookID.toString().length() - 3);
		

		String sSkuBookId = null;

		int length = bookID.toString().length();

		if (length > 11) {
			length = length - 3;
			bookID = bookID.substring(0, length);
		}
		
		String	shelfId = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace(
				"-", "");
		
		// getting Key to match in playStoreresponse
		if(mContext.getPackageName().toString().equals(
			"net.dravafen.papertrell"))
		sSkuBookId = mContext.getPackageName() + ".shelf"
				+ shelfId + ".book" + bookID;
		else 
		if(mContext.getPackageName().toString().equals("com.dravafen.sas"))
			sSkuBookId = "net.dravafen.papertrell" +".shelf"
			+ shelfId + ".book" + bookID;
		else sSkuBookId = mContext.getPackageName() + ".book" + bookID;
		
		try {
			if (playStoreResponse != null) {
				Iterator<Map.Entry<String, String>> iterator = playStoreResponse
						.entrySet().iterator();

				if (playStoreResponse.size() > 0) {
					
					// The first key containing the title id replaces the built SKU; HashMap order
					// is unspecified, so with several matching keys which one wins is not fixed.
					// With no match the SKU built above is used.
					while (iterator.hasNext()) {

						Map.Entry<String, String> entry = iterator.next();
						if ((entry.getKey().toString()).contains(sSkuTitleId)) {

							sSkuTitleId = entry.getKey().toString();
							
							Utils.Logd("tomas",	"Title ID found --> " + entry.getKey() + " Title Value Found -->  " + entry.getValue());	
							sSkuBookId = sSkuTitleId;
							break;
						}
						Utils.Logd("tomas","Key --> " + entry.getKey() + " Value -->  "	+ entry.getValue());
					}
				}
				Utils.Logd("tomas","playStoreResponse.size --> " + playStoreResponse.size());
				
				Utils.Logd("tomas", "titleID --> " + sSkuTitleId);
				Utils.Logd("tomas", "key Value --> " + sSkuBookId);

					
				Utils.Logd("tomas", "playStoreResponse key --> "+ playStoreResponse.get(sSkuBookId));	
					
				// When the chosen key has no entry, this call throws, the catch logs it and the
				// method returns null, which getProductPrice treats as a cue to use the price
				// tier.
				Utils.Logd("tomas", "index --> "+ playStoreResponse.get(sSkuBookId).indexOf("book")	+ " mlength --> "+ playStoreResponse.get(sSkuBookId).length());
				
					
				Utils.Logd("tomas", "ID found in playstore response --> "+ playStoreResponse.get(sSkuBookId));
	
				return playStoreResponse.get(sSkuBookId);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
		
	}
	
	/**
	 * Returns false and records the SKU and price when any Play key contains the book's title id;
	 * otherwise maps price to a tier SKU and returns true even when no tier matches, leaving the
	 * id "0". Call it before getCurrentBookIDtoBuy and getCreditsRequired.
	 */
	public static boolean isBookConsumable(Context mContext, String bookID, String price) {

		currentBookIDtoBuy ="0";

		creditsRequired = "0";

		Utils.Logd("PRICE", " Book id passed --> " + bookID);
		
		// getting titleId from bookId
		String sSkuTitleId = bookID.substring(0, bookID.toString().length() - 3);
		
		// Uses the same first-match substring search as getBookIDFromPlaystoreResponse, so both
		// pick a key by the same rule but in unspecified order.
		Iterator<Map.Entry<String, String>> iterator = playStoreResponse.entrySet().iterator();

		String	shelfId = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace(
				"-", "");
		String bookIdSplit = null;
			while (iterator.hasNext()) {
			
			Map.Entry<String, String> entry = iterator.next();
			bookIdSplit = entry.getKey().toString();	
			
			
			Utils.Logd("PRICE", "BookID BUY --> " + bookIdSplit + " id --> " + sSkuTitleId);
			if(bookIdSplit.contains(sSkuTitleId)) {
				Utils.Logd("PRICE", "Non Consumable BUY --> " + entry.getKey() + " = " + entry.getValue());
				currentBookIDtoBuy = bookIdSplit;
				currentBookPricetoBuy=entry.getValue().toString();
				return false;
			}		
		}
		
		String consumableId = InAppProductIds.getSkuByPrice(mContext,price);
		
		if(consumableId != null) {
		
		currentBookIDtoBuy=consumableId;
		
		Utils.Logd("PRICE", "Consumable BUY --> " + consumableId + " price --> " + price);

		int length = consumableId.length();
		// Takes the text after "tier": "pkg.tier25" gives "25", and the SKU is rebuilt with the
		// package rule, such as another package name + ".tier25".
		creditsRequired = consumableId.substring(consumableId.indexOf("tier") + 4, length);
		
		if(mContext.getPackageName().toString().equals(
					"net.dravafen.papertrell"))
				currentBookIDtoBuy = mContext.getPackageName() + ".shelf"
				+ shelfId + ".tier" + creditsRequired;
			else 
			if(mContext.getPackageName().toString().equals("com.dravafen.sas"))
				currentBookIDtoBuy = "net.dravafen.papertrell" +".shelf"
				+ shelfId + ".tier" + creditsRequired;
			else currentBookIDtoBuy = mContext.getPackageName() + ".tier" + creditsRequired;
			
		}
		

		return true;
	}

	public static String getCreditsRequired() {
		return creditsRequired;
	}

	/**
	 * Gives the Play price of the matching title SKU; when that is null or the literal "null",
	 * gives the price of the tier SKU for priceText, with bookID's non-consumable SKU as the last
	 * fallback.
	 */
	public static String getProductPrice(Context mContext, String bookID, String priceText) {

		String productPrice = getBookIDFromPlaystoreResponse(mContext, bookID);
		
		
		if (productPrice == null || productPrice.equals("null")) {
		
			String sSkuId = InAppProductIds.getSkuByPrice(mContext, priceText);		

			Utils.Logv("PRICE", "Book ID  --> " + sSkuId);

			productPrice = getInAppproductPrice(mContext, sSkuId, bookID);

		
			Utils.Logd("PRICE", "Consumable Book productPrice  --> " + productPrice);
		}

		return productPrice;
	}

	public static String getApplicationName(Context context) {
		return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	public static String getCurrentBookIDtoBuy() {
		return currentBookIDtoBuy;
	}
	
	/**
	 * Unlike the other helpers, matches bookID untrimmed and keeps the last matching entry; with
	 * no match it returns the price left by an earlier call, or "0" at first.
	 */
	public static String getNonConsumableBookPrice(String bookID) {
		
		Utils.Logd("BOOKID", "getNonConsumableBookPrice ID --> " + bookID);
		
		
		Iterator<Map.Entry<String, String>> iterator = playStoreResponse.entrySet().iterator();

		while (iterator.hasNext()) {

			Map.Entry<String, String> entry = iterator.next();
				
			if ((entry.getKey().toString()).contains(bookID)) {
				
				currentBookPricetoBuy = entry.getValue().toString();
			}

		}
		
		return currentBookPricetoBuy;
	}
	
	/**
	 * Runs the same first-match search as isBookConsumable but only returns the matching key,
	 * leaving the purchase fields unchanged; null when nothing matches or the map is still empty.
	 */
	public static String getNonConsumableBookID(String bookID) {
		
		Utils.Logd("BOOKID", "getNonConsumableBookPrice ID --> " + bookID);
		
		// getting titleId from bookId
		String sSkuTitleId = bookID.substring(0, bookID.toString().length() - 3);
		
		String bookIdSplit = null;
		
		Iterator<Map.Entry<String, String>> iterator = playStoreResponse.entrySet().iterator();

		while (iterator.hasNext()) {

			Map.Entry<String, String> entry = iterator.next();
			bookIdSplit = entry.getKey().toString();
			
			Utils.Logd("BOOKID", "BookID  --> " + bookIdSplit + " id --> " + sSkuTitleId);
				
			if ((entry.getKey().toString()).contains(sSkuTitleId)) {

				return bookIdSplit.toString();
			}

		}

		return null;
	}
	

}
