/*
 * Holds pending purchase data in a private shared preferences file, encoding values with Encoder
 * on write and decoding them on read. Each data key has a companion "<key>_pushing" flag. Clearing
 * the flag also removes the data, and deleteAllPendingDatas wipes both.
 */
package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import net.dravafen.papertrell.utils.Encoder;

public class PendingPurchases {

    /**
     * Created on first use from whichever context asks first, then reused.
     */
    private static SharedPreferences sharedPref;

    public static void storeData(Context context, String key, String data) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        data = Encoder.utf8Encode(data);
        editor.putString(key, data);
        editor.commit();
    }

    public static String getStoreData(Context context, String key) {
        String data;
        SharedPreferences sharedPref = getSharedPref(context);
        data = sharedPref.getString(key, "");
        // A missing key gives an empty string without decoding.
        if (data.equals(""))
            return "";
        return Encoder.utf8Decode(data);
    }

    public static void setIsPushindData(Context context, String key, boolean val) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        // Setting true only adds the flag and keeps the stored data. Setting false drops flag and
        // data in one commit.
        if (val) {
            editor.putBoolean(key + "_pushing", val);
        } else {
            editor.remove(key + "_pushing");
            editor.remove(key);
        }
        editor.commit();
    }

    public static void deleteAllPendingDatas(Context context) {
        SharedPreferences.Editor editor = getSharedPref(context).edit();
        editor.clear();
        editor.commit();
    }

    public static boolean isPushingData(Context context, String key) {
        SharedPreferences prefs = getSharedPref(context);
        return prefs.getBoolean(key + "_pushing", false);
    }

    private static SharedPreferences getSharedPref(Context context) {
        if (sharedPref == null)
            sharedPref = context.getSharedPreferences("bookshelf.pending.purchase", Context.MODE_PRIVATE);
        return sharedPref;
    }

}
