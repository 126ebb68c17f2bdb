/*
 * Turns prices into in-app product IDs read from asset JSON files and keeps them in static fields.
 * The first call to getSkuByPrice or getAllProductSkuIds parses inapp/PriceTier.json and rewrites
 * each value into a full product ID built from the package name and a shelf id. The subscription
 * list methods do the same with inapp/Subscription.json. Price lookups try an exact key first and
 * then fall back to comparing rounded whole values. getsubPricetype reads the subscription cache
 * without loading it, so getAllSubscriptionProductSkuIds must have run first.
 */
package net.dravafen.papertrell.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProductIds {

    /**
     * Maps price key to full product ID. Once it is non-null it is never reloaded, even if a
     * JSONException stopped the rewrite loop partway and left some values unrewritten.
     */
    private static JSONObject jsonObject = null;
    private static JSONObject jsonObjectNonConsumable = null ;
    private static JSONObject jsonSubsObject = null ;

    /**
     * Returns null when the price tier file could not be parsed. A price that is not a key falls
     * back to rounded matching, except "FREE" in any case, which yields null.
     */
    public static String getSkuByPrice(Context context, String price) {
        String sku = null ;
        createSkuJsonObject(context);
        if ( jsonObject == null)
            return null ;
        try {
        sku =jsonObject.getString(price);
        } catch (JSONException e) {
            if(!price.equalsIgnoreCase("FREE")) {
                // For example, "2.49" with no exact key rounds to 2 and takes the ID of the first
                // key, in iteration order, that also rounds to 2, such as "1.99".
                sku = getRoundedSkuByPrice(price);
            }else{
                e.printStackTrace();
            }
        }
        return sku  ;
    }

    private static String getRoundedSkuByPrice(String price) {
        String sku = null ;
        try {
            // Prices that round to zero or below yield null, as do non-numeric prices. A
            // non-numeric key met during the loop throws, and that also ends in null.
            int priceVal = (int) Math.round(Double.valueOf(Double.parseDouble(price)));
            if (priceVal > 0 ) {
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if(priceVal == (int) Math.round(Double.valueOf(Double.parseDouble(key)))){
                        sku=jsonObject.getString(key);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sku;
    }

    /**
     * Reverse lookup that returns the key whose rewritten ID equals sku, or null if none does.
     * jsonSubsObject must already be loaded, or the keys() call fails.
     */
    public static String getsubPricetype(String sku) {
        Iterator<String> iterator = jsonSubsObject.keys();

        while (iterator.hasNext()) {
            String priceTier=iterator.next();

            try {
                if(jsonSubsObject.get(priceTier).equals(sku)){
                    return priceTier.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null ;
    }

    /**
     * titleId is ignored, so the result depends only on price.
     */
    public static String getSkuByTitleId(Context context,String titleId, String price) {
    	return getSkuByPrice(context, price);
    }

    /**
     * The list follows key iteration order. It is empty when the file could not be parsed.
     */
    public static ArrayList<String> getAllProductSkuIds(Context context) {
        ArrayList<String> skuList = new ArrayList<String>();
        createSkuJsonObject(context);
        if ( jsonObject == null)
            return skuList;
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                String skuId = (String) jsonObject.get(key);
                skuList.add(skuId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return skuList ;
    }

    public static ArrayList<String> getAllSubscriptionProductSkuIds(Context context) {
        ArrayList<String> skuList = new ArrayList<String>();
        createSkuSubscriptionJsonObject(context);
        if ( jsonSubsObject == null)
            return skuList;
        Iterator<String> iterator = jsonSubsObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                String skuId = (String) jsonSubsObject.get(key);
                skuList.add(skuId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return skuList ;
    }

    /**
     * Values are rewritten in place, so later lookups and listings return full IDs rather than the
     * raw file values.
     */
    private static void createSkuJsonObject(Context context) {
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(
                        TextUtils.getStringData(context.getAssets(), "inapp/PriceTier.json"));
                Iterator<String> iterator = jsonObject.keys();
                String pkgName = context.getPackageName();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String prodIdInJson = (String) jsonObject.get(key);
                    String shelfId = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace("-", "");
                    // For package net.dravafen.papertrell with shelf id "a-b" and value "t1", this
                    // gives net.dravafen.papertrell.shelfab.t1. com.dravafen.sas gets the same
                    // net.dravafen.papertrell prefix, and any other package gets pkgName + "." +
                    // value.
                    String productID = (pkgName.toString().equals("net.dravafen.papertrell")) ? (pkgName + ".shelf" + shelfId + "." + prodIdInJson)
                            : ((pkgName.toString().equals("com.dravafen.sas")) ? ("net.dravafen.papertrell.shelf" + shelfId + "." + prodIdInJson)
                            : (pkgName + "." + prodIdInJson));
                    jsonObject.put(key, productID);
                    Utils.Logv("InApp", "jsonObject value -->" + jsonObject.get(key));
                    Utils.Logv("InApp", " consumable --> key : " + key
                            + " prodIdInJson : " + prodIdInJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void createSkuSubscriptionJsonObject(Context context) {
        if (jsonSubsObject == null) {
            try {
                jsonSubsObject = new JSONObject(
                        TextUtils.getStringData(context.getAssets(), "inapp/Subscription.json"));
                Iterator<String> iterator = jsonSubsObject.keys();
                String pkgName = context.getPackageName();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String prodIdInJson = (String) jsonSubsObject.get(key);
                    // The shelf segment comes from PapyrusConst.BOOK_SHELF_ID, not from the
                    // bookshelf theme default used for the price tier file, so the two caches can
                    // differ in that segment.
                    String shelfId = PapyrusConst.BOOK_SHELF_ID.replace("-", "");
                    String productID = (pkgName.toString().equals("net.dravafen.papertrell")) ? (pkgName + ".shelf" + shelfId + "." + prodIdInJson)
                            : ((pkgName.toString().equals("com.dravafen.sas")) ? ("net.dravafen.papertrell.shelf" + shelfId + "." + prodIdInJson)
                            : (pkgName + "." + prodIdInJson));
                    jsonSubsObject.put(key, productID);
                    Utils.Logv("InApp", "jsonObject value -->" + jsonSubsObject.get(key));
                    Utils.Logv("InApp", " consumable --> key : " + key
                            + " prodIdInJson : " + prodIdInJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	private static void createSkuJsonObjectFromStoreTitles(String pkgName, String shelfId){
        try {
            for(String titleId: BookStoreActivity.getStoreTitleIDs()){
                shelfId = PapyrusConst.BOOK_SHELF_ID.replace("-","");
                String productID = (pkgName.toString().equals("net.dravafen.papertrell")) ? (pkgName + ".shelf" + shelfId + "." + titleId)
                        : ((pkgName.toString().equals("com.dravafen.sas")) ? ("net.dravafen.papertrell.shelf" + shelfId + "." + titleId)
                        : (pkgName + "."+titleId));
                jsonObject.put(titleId,productID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ".book" product ID from the shortened sku, using the same three-way package rule as
     * the caches. A sku shorter than three characters makes substring throw.
     */
    public static String getNonConsumableSku(Context context, String sku){
        // Drops the trailing three-character price tier from the SKU
        String skuWithoutConsumedPricetier = sku.substring(0, sku.length() - 3 );
        String shelfId = PapyrusConst.BOOK_SHELF_ID.replace("-", "");
        return (context.getPackageName().toString().equals("net.dravafen.papertrell")) ? (context.getPackageName() + ".shelf" + shelfId + ".book" + skuWithoutConsumedPricetier)
                : ((context.getPackageName().toString().equals("com.dravafen.sas")) ? ("net.dravafen.papertrell.shelf" + shelfId + ".book" + skuWithoutConsumedPricetier)
                : (context.getPackageName() + ".book" + skuWithoutConsumedPricetier));
    }
}
