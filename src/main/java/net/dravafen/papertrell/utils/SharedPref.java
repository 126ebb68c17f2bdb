/*
 * Two private preference files are used: one for bookshelf flags, one for subscription data. Every
 * write uses commit(), which saves synchronously on the calling thread, so the value is on disk
 * before the method returns.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bookshelf's preferences and the user's subscription preferences.
 */
public class SharedPref {

    private static final String BOOKSHELF_PREF = "BookShelfSharedPref";
    private static final String SUBSCRIPTION_PREF = "SubscriptionInfo";

    public interface BookShelfSharedPrefKeys {
        String BOOK_EXTRACTED_STATE = "BookExtractedState";
    }

    public static SharedPreferences getBookShelfSharedPref(Context context) {
        // Readers of the bookshelf flags use this; setValueBookShelf writes to the same file.
        return context.getSharedPreferences(BOOKSHELF_PREF, Context.MODE_PRIVATE);
    }

    public static void setValueBookShelf(Context context, String key, boolean value) {
        getBookShelfSharedPref(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removes the user's subscription details.
     */
    public static void clearSubscriptionInfo(Context context) {
        // clear() empties the whole SubscriptionInfo file, SubscriptionStatus included.
        context.getSharedPreferences(SUBSCRIPTION_PREF, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Keeps the user's subscription status (0: none).
     */
    public static void saveSubscriptionStatusPref(Context context, int status) {
        context.getSharedPreferences(SUBSCRIPTION_PREF, Context.MODE_PRIVATE).edit()
                .putInt("SubscriptionStatus", status).commit();
    }
}
