/*
 * Static helpers used across the reader app: SharedPreferences storage for current-book,
 * last-read, alert, rating and tracking values; book-id prefix and suffix conversions;
 * query-string parsing; size and date formatting; device memory and storage reports; and logging
 * gated by PapyrusConst.IS_DEBUG_MODE. Many methods read or write static fields of PapyrusConst
 * and BookShelfTheme, so call order matters. setCurrBookDetails loads the "_currentBookShared"
 * file named by PapyrusConst.CURRENT_BOOK_ID, so that field must already name the book;
 * storeBookStartID and storeFlurryKey write into that same file. parseBookShelfAppXML finds the
 * start component's properties in the app XML and, for content categories, copies them into
 * BookShelfTheme. getStructureContentFile renders a Mustache template with JSON data into a cached
 * HTML file under the open book's checksum folder.
 */
package net.dravafen.papertrell.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.customviews.CustomToast;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;

/***
 * Utility Class
 *
 */

public final class Utils {
	/**
	 * Set by setMemoryDetails to the process's private dirty memory in bytes, which is the kB
	 * figure from Debug.MemoryInfo times 1024; it stays 0 until that method has run.
	 */
	public static long HEAP_SIZE = 0;

    public static final int GET_USERNAME = 0;

    public static final int GET_PASSWORD = 1;

    /**
     * One Bundle shared by every caller of getBundleImageExtra for the life of the process.
     */
    private static Bundle imageBundleExtra = new Bundle();

    /**
     * Filled once at class load by createComponentMapp and wrapped as unmodifiable, so lookups
     * through getPackageName always see the same six entries.
     */
    private static final Map<String, String> COMPONENT_MAP = createComponentMapp();

    /**
     * Clears and returns the same shared Bundle on every call, so a Bundle handed out earlier
     * loses its extras as soon as anyone calls this again; use it before the next call or copy it.
     */
    public static Bundle getBundleImageExtra() {

        imageBundleExtra.clear();
        return imageBundleExtra;

    }

    /**
     * Reads the process's proportional, private dirty and shared dirty totals, which
     * Debug.MemoryInfo reports in kB, and divides them by 1024 for the MB summary. It stores the
     * private figure in bytes in HEAP_SIZE. Everything else only goes through the debug-gated log
     * helpers, so nothing is printed unless PapyrusConst.IS_DEBUG_MODE is set.
     */
    public static void setMemoryDetails() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        String memoryDetails = String.format(
                "Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0,
                memoryInfo.getTotalSharedDirty() / 1024.0);

        Logd("private mem "+ memoryInfo.getTotalPrivateDirty(),
                "logmem");
        Logd("logmemmsg "+memoryDetails,
                "logmemmsg");

        // Example: 20480 kB of private dirty memory becomes 20480 * 1024 = 20971520 bytes.
        HEAP_SIZE = memoryInfo.getTotalPrivateDirty() * 1024;

        Logd("Total Memory :: " + Runtime.getRuntime().totalMemory(),
                "logmem");
        Logd("freeMemory :: " + Runtime.getRuntime().freeMemory(), "logmem");
        Logv("maxMemory :: " + Runtime.getRuntime().maxMemory(), "logmem");
        Logv("heap free :: " + Debug.getNativeHeapFreeSize(),
                "logmem");

        Logd("Heap size    :: " + HEAP_SIZE, "logmem");

    }

    /**
     * Asks the runtime to collect garbage first, so the used figure counts fewer dead objects.
     * Used is total minus free, and available is max minus used. With max 256 MB, total 64 MB and
     * free 16 MB, used is 48 MB and available is 208 MB.
     */
    public static void getMemoryDetails() {

        Runtime.getRuntime().gc();
        long maxMemory = Runtime.getRuntime().maxMemory();
        long usedMemory = Runtime.getRuntime().totalMemory()
                - Runtime.getRuntime().freeMemory();
        long availableMemory = Runtime.getRuntime().maxMemory() - usedMemory;

        Logv("MEMORY", "START*****");
        Logv("MEMORY", "maxMemory --> " + formatFileSize(maxMemory));
        Logv("MEMORY", "usedMemory --> " + formatFileSize(usedMemory));
        Logv("MEMORY", "availableMemory --> " + formatFileSize(availableMemory));
    }

    /**
     *
     * @param size
     * @return formatted fileSize with indicators
     */

    public static String formatFileSize(long size) {
        // Divides by 1024 once per unit and picks the largest unit whose value is strictly above
        // 1, formatted with two decimals in the default locale. Example: 1536 bytes is 1.5 KB and
        // prints "1.50 KB". Exactly 1024 bytes is not above 1 KB, so it prints "1024.00 Bytes".
        // Zero or negative sizes fall through to the Bytes branch.
        long kb = 1024;

        double lsize = (double) size;
        double ksize = (double) size / kb;
        double msize = ksize / kb;
        double gsize = msize / kb;
        double tsize = gsize / kb;

        String fileSize = null;
        DecimalFormat decimalFormat;
        if (tsize > 1) {
            decimalFormat = new DecimalFormat("0.00");
            fileSize = decimalFormat.format(tsize).concat(" TB");
        } else if (gsize > 1) {
            decimalFormat = new DecimalFormat("0.00");
            fileSize = decimalFormat.format(gsize).concat(" GB");
        } else if (msize > 1) {
            decimalFormat = new DecimalFormat("0.00");
            fileSize = decimalFormat.format(msize).concat(" MB");
        } else if (ksize > 1) {
            decimalFormat = new DecimalFormat("0.00");
            fileSize = decimalFormat.format(ksize).concat(" KB");
        } else {
            decimalFormat = new DecimalFormat("0.00");
            fileSize = decimalFormat.format(lsize).concat(" Bytes");
        }
        return fileSize;
    }

    /**
     * @param map
     * @param key
     * @param defaultvalue
     * @return the value of the hashmap key "key". If value not found,
     * "defaultValue" will be assigned
     */
    public static final String getKeyValue(HashMap<String, String> map,
                                           String key, String defaultvalue) {
        // A null map or null key yields an empty string rather than defaultvalue, because only a
        // null lookup result is replaced. A missing key returns defaultvalue, and an empty stored
        // value is returned as is.
        String value = (map != null && key != null) ? map.get(key) : "";
        value = (value == null) ? defaultvalue : value;
        return value;
    }

    /**
     * Unlike the three-argument form, this needs a non-null map. With checkNullOrEmpty true, both
     * a missing key and an empty value give defaultvalue. With it false, only a missing key or
     * null value does, so for {"a":""} and key "a" it returns "".
     */
    public static final String getKeyValue(HashMap<String, String> map,
                                           String key, String defaultvalue, boolean checkNullOrEmpty) {
        String value = map.get(key);

        if (checkNullOrEmpty && (value == null || value.equals(""))) {
            return defaultvalue;
        } else {
            return (value == null) ? defaultvalue : value;
        }

    }

    /**
     * @param textviewObj
     * @param context
     * @param typeFace    to set the app typeface
     */
    public static void setTypeFace(TextView textviewObj, Context context,
                                   String typeFace) {
        // Creates a new Typeface from the given asset path on every call; nothing is cached here.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                typeFace);
        textviewObj.setTypeface(typeface);
    }

    /**
     * @param textviewObj
     * @param context
     * @param typeFace    to set the app typeface
     */
    public static void setTypeFace(Button textviewObj, Context context,
                                   String typeFace) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                typeFace);
        textviewObj.setTypeface(typeface);
    }

    /**
     * @param queryString This method used to add the extra param in the query
     *                    string and return bundle value
     */
    public static Bundle getHashMapWithQueryString(String queryString,
                                                   String processImage) {

        // The query string must be non-empty. getQueryStringMap returns null for null or empty
        // input, and the put below would then throw NullPointerException.
        HashMap<String, Object> map = getQueryStringMap(queryString);
        Bundle bundle = new Bundle();
        // The key is stored literally as "processimage=", including the equals sign, so readers of
        // the "hashMapExtra" map must use that exact key.
        map.put("processimage=", processImage);
        bundle.putSerializable("hashMapExtra", map);
        return bundle;

    }

    /**
     * @param queryString Used to convert the query string into hashmap and return
     *                    the hash map
     */
    public static HashMap<String, Object> getQueryStringMap(String queryString) {

        // Null or empty input returns null, not an empty map.
        if (queryString == null || queryString.length() < 1)
            return null;

        // Splits on '&' and then on the first '=' of each pair, so "k=a=b" maps k to "a=b". Pairs
        // with no '=' are dropped, later duplicates overwrite earlier ones, and keys and values
        // are trimmed. Example: "a=1&b=x%20y&flag" gives {a=1, b=x y}.
        HashMap<String, Object> params = new HashMap<String, Object>();
        String[] pairs = queryString.split("&");

        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx == -1) {
                continue;
            } else {
                String param = pair.substring(0, idx);
                String value = "";
                boolean decodeFailed = false;
                // URLDecoder also turns '+' into a space. A malformed escape such as "%zz" makes
                // it throw; the raw, still-encoded text is then kept instead of dropping the pair.
                try {
                    value = URLDecoder
                            .decode(pair.substring(idx + 1), "utf-8");
                    decodeFailed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    decodeFailed = true;
                }

                if (decodeFailed) {
                    value = pair.substring(idx + 1);
                }

                params.put(param.trim(), value.trim());
            }
        }

        return params;

    }

    /**
     * Returns what follows the first '?', up to any second '?', or the whole string when there is
     * no '?'. Example: "img.png?w=10&h=5" gives "w=10&h=5". A null argument throws
     * NullPointerException.
     */
    public static String getQueryStringFromImageUri(String imageOnSelectedUri) {

        Logv("bannerImage", "bannerImage_uriPath " + imageOnSelectedUri);
        String[] params = imageOnSelectedUri.split("\\?");

        Logv("bannerImage", "bannerImage_params " + params[0]);

        return (params.length > 1 ? params[1] : params[0]);

    }

    /**
     * Null streams are ignored and close failures are only printed, so this can be called from
     * finally blocks without extra checks.
     */
    public static void closeInputStream(InputStream ism) {
        if (ism != null)
            try {
                ism.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Both calls only ask the VM to collect garbage; the VM decides whether and when to run it.
     */
    public static void GarbageCollect() {
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Passes the pending navigation data in PapyrusConst.appNavExtradata to the CustomWebClient
     * singleton, then clears it so the same data is not processed a second time.
     */
    public static void startStandaloneComponent(Context context) {
        CustomWebClient.getInstance().processUrl(context, PapyrusConst.appNavExtradata, null, null);
        PapyrusConst.appNavExtradata = null;
    }

    /**
     * Builds the id-to-name table used by getPackageName. Wrapping it unmodifiable makes any later
     * put on COMPONENT_MAP throw.
     */
    private static Map<String, String> createComponentMapp() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("HS", "homescreen");
        map.put("FF",
                "freeflowcontent");
        map.put("MN", "menu");
        map.put("MG", "mediagallery");
        map.put("QZ",
                "quiz");
        map.put("MA",
                "microapp");

        return Collections.unmodifiableMap(map);
    }

    /**
     * Maps a component id such as "MN" to "menu"; ids not in the table return null.
     */
    public static String getPackageName(String compId) {
        return COMPONENT_MAP.get(compId);
    }

    /**
     * True whenever ConnectivityManager reports an active network, false when it reports none.
     */
    public static boolean checkNetworkStatus(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns whether an active network exists. When there is none and checkForReachableServer is
     * true, it records the current time in PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME and
     * shows the disconnected toast. When it is false, no toast is shown; the stored time is only
     * refreshed once more than 15 minutes (900000 ms) have passed since it was last set.
     */
    public static boolean checkNetworkAndShowToast(final Context context,
                                                   boolean checkForReachableServer) {
        boolean isConnected = false;

        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork != null) {
            isConnected = true;
        } else {

            if (checkForReachableServer) {
                PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME = System.currentTimeMillis();
                showToast(context,
                        context.getResources().getString(R.string.str_wifi_disconnected_msg));
            } else {

                if (System.currentTimeMillis() > (PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME + 15 * 60 * 1000)) {
                    PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME = System.currentTimeMillis();

                }
            }
        }

        return isConnected;
    }

    public static void showToast(Context context, String msg) {
        CustomToast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showSuccessToast(Context context, String msg) {
        CustomToast.makeText(context, msg, Toast.LENGTH_LONG,
                Color.parseColor("#00A988")).show();
    }

    /**
     * Builds the dialog but does not show it; the caller must call show(). The message is
     * concatenated to an empty string, so a null msg is displayed as "null". Returns null if
     * construction or the window call throws.
     */
    public static ProgressDialog getNewProgressDialog(Context context,
                                                      String msg, boolean cancelabel, boolean hideDimBG) {

        try {
            ProgressDialog progress;

            progress = new ProgressDialog(context);
            progress.setCancelable(cancelabel);
            progress.setMessage("" + msg);

            if (hideDimBG) {
                // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
                progress.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            return progress;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }


    /**
     * Saves key, value pair in "SharedPreference"
     */
    public static void saveDetails(Context context, String saveAs,
                                   String saveValue) {

        // Writes to the "SharedPreference" file that getDetails reads; commit writes synchronously
        // before returning.
        SharedPreferences preferenceObject = context.getSharedPreferences(
                "SharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferenceObject.edit();
        editor.putString(saveAs, saveValue);
        editor.commit();
    }


    /**
     * Stores raw JSON text under key in "prodInfoSharedPreference", the same file
     * getProductJsonInfo reads.
     */
    public static void saveProductJsonInfo(Context context, String key,
                                           String jsonStr) {

        SharedPreferences.Editor edit = context.getSharedPreferences(
                "prodInfoSharedPreference", Context.MODE_PRIVATE).edit();
        edit.putString(key, jsonStr);
        edit.commit();
    }

    /**
     * Returns defaultValue when key has never been saved.
     */
    public static String getProductJsonInfo(Context context, String key, String defaultValue) {

        return context.getSharedPreferences("prodInfoSharedPreference", Context.MODE_PRIVATE).getString(
                key, defaultValue);
    }

    public static String getDetails(Context context, String getKey,
                                    String getDefaultValue) {
        SharedPreferences preferenceObject = context.getSharedPreferences(
                "SharedPreference", Context.MODE_PRIVATE);
        return preferenceObject.getString(getKey, getDefaultValue);
    }

    /**
     * Returns true only when canEnableHardwareFlag allows it and setting FLAG_HARDWARE_ACCELERATED
     * did not throw; otherwise it returns false.
     */
    public static boolean setHardWareFlags(Window win) {

        boolean isHardWareInjectionDone = false;
        if (canEnableHardwareFlag()) {
            Utils.Logd("setting hardware accelerated ", "logversion");
            try {
                win.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                isHardWareInjectionDone = true;
            } catch (Exception e) {
                e.printStackTrace();
                isHardWareInjectionDone = false;
            }

        }

        return isHardWareInjectionDone;
    }


    /**
     * Keeps JavaScript running in file URLs from reading content of other origins,
     * from Jelly Bean on.
     */
    public static void fixJellyBeanWebviewIssues(WebView webview) {

        try {
            // setAllowUniversalAccessFromFileURLs exists from API 16. NoSuchMethodError is caught
            // separately because it is an Error, which the Exception handler does not catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
        } catch (Exception exp) {
            System.out.println(exp.toString());
        } catch (NoSuchMethodError noSuchMethod) {
            noSuchMethod.printStackTrace();
        }
    }

    /**
     * True from Honeycomb (API 11) on, reading Build.VERSION.SDK_INT directly.
     */
    public static boolean doExecuteOnExecutor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same Honeycomb threshold but reads PapyrusConst.DEVICE_API_LEVEL, so the result
     * depends on that field having been set.
     */
    public static boolean canEnableHardwareFlag() {

        if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after each line, so
     * "a\r\nb" becomes "a\nb\n". The passed stream is closed in every case, and on a read error
     * the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Returns local time as year-month-day, a literal T, then 24-hour time, with no time zone or
     * milliseconds.
     */
    public static final String getDateNow() {

        return DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", new Date())
                .toString();

    }

    public static final String loginValidation(String EditText_email) {
        String emailID = EditText_email;
        emailID = emailID.trim();

        String outputMessage = "";

        Pattern pattern;
        int patternFlag = Pattern.CASE_INSENSITIVE;
        String EMAIL_PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

        pattern = Pattern.compile(EMAIL_PATTERN, patternFlag);

        if (emailID.equals("")) {

            outputMessage = "Email cannot be empty";

            return outputMessage;

        } else if (!pattern.matcher(emailID).matches()) {

            outputMessage = "Email is invalid";

            return outputMessage;

        } else {
            return outputMessage;
        }
    }


    /**
     * Writes to a preference file named bookId plus "_currentBookShared". setCurrBookDetails,
     * storeBookStartID and storeFlurryKey use that same file once PapyrusConst.CURRENT_BOOK_ID
     * holds this id. The current PapyrusConst.IS_LOGIN_SKIPPED value is saved along with the
     * details.
     */
    public static final void storeCurrBookDetails(Context context,
                                                  String bookId, String bookName, String XMLLocation, boolean isStandLone) {
        SharedPreferences.Editor edit = context.getSharedPreferences(bookId + "_currentBookShared", Context.MODE_PRIVATE).edit();
        edit.putString("bookID", bookId);
        edit.putString("bookName", bookName);
        edit.putString("appXMLLoc", XMLLocation);
        edit.putBoolean("isStandAloneApp", isStandLone);
        edit.putBoolean("isSkipped", PapyrusConst.IS_LOGIN_SKIPPED);

        edit.commit();
    }

    /**
     * Picks the file from PapyrusConst.CURRENT_BOOK_ID, so that field must already name the book.
     */
    public static final void storeBookStartID(Context ctx, String startid) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID + "_currentBookShared", Context.MODE_PRIVATE).edit();

        edit.putString("startID", startid);
        edit.commit();

    }

    /**
     * Loads the saved book details back into PapyrusConst. The file is chosen by the current
     * PapyrusConst.CURRENT_BOOK_ID, which is then overwritten with the stored "bookID". If the
     * file has no entries, CURRENT_BOOK_ID becomes "" and IS_STANDALONE_APP defaults to true. It
     * also stores the context's AssetManager in PapyrusConst and returns the saved start id, or
     * "".
     */
    public static final String setCurrBookDetails(Context ctx) {

        String bookID, startID = "";

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID
                + "_currentBookShared", Context.MODE_PRIVATE);
        bookID = sharedPreferences.getString("bookID", "");
        PapyrusConst.CURRENT_BOOK_ID = bookID;


        PapyrusConst.APP_NAME = sharedPreferences.getString("bookName", "");
        PapyrusConst.CURR_BOOK_XML_LOC = sharedPreferences.getString(
                "appXMLLoc", "");

        PapyrusConst.FLURRY_KEY = sharedPreferences.getString("flurryKey", "");

        PapyrusConst.IS_STANDALONE_APP = sharedPreferences.getBoolean(
                "isStandAloneApp", true);

        PapyrusConst.IS_LOGIN_SKIPPED = sharedPreferences.getBoolean(
                "isSkipped", false);

        startID = sharedPreferences.getString("startID", "");

        PapyrusConst.assetManager = ctx.getAssets();

        return startID;

    }


    /**
     * Adds "flurryKey" to the current book's file, where setCurrBookDetails reads it into
     * PapyrusConst.FLURRY_KEY; the argument is returned unchanged.
     */
    public static String storeFlurryKey(Context m_Context, String flurryKey) {

        SharedPreferences pref = m_Context.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID
                + "_currentBookShared", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = (pref.edit());

        edit = pref.edit();
        edit.putString("flurryKey", flurryKey);
        edit.commit();

        return flurryKey;
    }

    // util based logs
    public static void Logd(String TAG, String message) {
        // Logging happens only while PapyrusConst.IS_DEBUG_MODE is true. Each message goes to
        // CustomLog.writeCustomLog before the Android log.
        if (PapyrusConst.IS_DEBUG_MODE) {

            CustomLog.writeCustomLog(message);

            Log.d(TAG, message);
        }
    }

    public static void Logd(String TAG, String message, Throwable t) {
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(message);
            Log.d(TAG, message, t);
        }
    }

    public static void Logv(String TAG, String message) {
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(message);
            Log.v(TAG, message);
        }
    }

    public static void Logi(String TAG, String message) {
    }

    /**
     * Error logs use the same debug-mode gate, so with IS_DEBUG_MODE false even errors are not
     * written.
     */
    public static void Loge(String TAG, String message) {
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(message);
            Log.e(TAG, message);
        }
    }

    public static void Loge(String TAG, String message, Throwable t) {
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(message);
            Log.e(TAG, message, t);
        }
    }

    public static void onHSDestroy() {
    }

    public static String getStructureContentFile(String contentDataID,
                                                 String contentDataPath, String templatePath) {

        String mainGeneratedContent = null;
        String csumFolderPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                + PapyrusConst.CURRENT_BOOK_ID + File.separator
                + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator
                + "content";

        // Example: templatePath "tpl/card.html" and contentDataID "42" give "card_42.html" in the
        // generated folder.
        String filePrefix = getTemplateFileName(templatePath);

        filePrefix = csumFolderPath + File.separator + "generated"
                + File.separator + filePrefix + "_" + contentDataID + ".html";

        File contentFile = new File(filePrefix);

        if (contentFile.exists()) {
            return "file://" + filePrefix;
        } else {

            String templateData = TextUtils.getStringData(FileUtils
                    .getSDCardPathOf(templatePath));

            if (templateData == null) {
                return null;
            }

            // HTML escaping is off, so values from the JSON are inserted into the page verbatim,
            // markup included.
            Mustache.Compiler compiler = Mustache.compiler()
                    .escapeHTML(false);

            Template tmpl = compiler.compile(templateData);

            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                String data = TextUtils.getStringData(FileUtils
                        .getSDCardPathOf(contentDataPath));
                // MapUtils.toJavaMap fills map from the JSON so the template can look values up by
                // key. Unparsable data makes the JSONObject constructor throw, and the method then
                // returns null.
                MapUtils.toJavaMap(new JSONObject(data), map);

                csumFolderPath = csumFolderPath + File.separator + "generated"
                        + File.separator;
                File path = new File(csumFolderPath);

                // mkdir creates only the final "generated" folder, not any missing parent folders.
                if (!path.exists()) {
                    path.mkdir();
                }

                FileUtils.writeTextToFile(tmpl.execute(map), contentFile);

                mainGeneratedContent = "file://" + filePrefix;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mainGeneratedContent;
        }

    }

    /**
     * Strips the directory part and the last ".html", so "a/b/card.html" and "a/b/card" both give
     * "card".
     */
    private static String getTemplateFileName(String templatePath) {

        String templateFileName = "";

        int indexof = templatePath
                .lastIndexOf(".html");

        if (indexof != -1) {
            templateFileName = templatePath.substring(
                    templatePath.lastIndexOf("/") + 1, indexof);
        } else {
            templateFileName = templatePath.substring(
                    templatePath.lastIndexOf("/") + 1, templatePath.length());
        }

        return templateFileName;
    }


    /**
     * Keeps only the listed books. Each id gets the "81" prefix, and the array is rewritten in
     * place. The ids are joined into a "BookID != '…' AND …" clause for deleteByID, and a
     * colon-joined list such as "81123:81456:" goes to deleteBaseDirectory. With a null or empty
     * array, all books are deleted, the last-read "bookId" and "contextkey" entries are cleared,
     * and null is passed instead. In both cases the bookshelf table is emptied and the
     * extracted-state flag is set to false.
     */
    public static void clearPrevUserData(String[] allBookIDs, PapyrusBaseLibraryActivity context) {

        String where = "";
        String booksDBID = "";
        if (allBookIDs != null && allBookIDs.length > 0) {
            int i = 0;
            for (String bookID : allBookIDs) {

                allBookIDs[i] = getBookIDWithISBN(allBookIDs[i]);
                where += "BookID != '" + allBookIDs[i] + "'";
                booksDBID += allBookIDs[i] + ":";

                if (i != allBookIDs.length - 1) {
                    where += " AND ";
                }
                i++;

            }
            context.booksDao.deleteByID(where);

        } else {
            context.booksDao.deleteAll();
            clearlastFFReadDetails(context, "bookId");
            clearlastFFReadDetails(context, "contextkey");
            booksDBID = null;
        }
        Logv("Check_skip_user", "Check_skip_user_clearPrevUserData");

        PapyrusBaseLibraryActivity.deleteBaseDirectory(booksDBID, null,
                null);
        context.bookShelfDao.deleteAll();

        SharedPref.setValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, false);


    }

    /**
     * Adds the "81" prefix unless it is already there, so "12345" becomes "8112345" and "8112345"
     * is returned unchanged. Null input throws NullPointerException.
     */
    public static final String getBookIDWithISBN(String bookID) {
        String bookId = bookID;
        if (!bookId.startsWith("81")) {
            bookId = "81" + bookId;
        }
        return bookId;
    }

    /**
     * Drops a leading "81", then at most one trailing indicator, checking the regular, sample and
     * development indicators in that order. A null id throws NullPointerException.
     */
    public static final String removeISBN_COUNTRYCODE(String bookId) {

        if (bookId.startsWith("81") && bookId.indexOf("81") == 0) {

            bookId = bookId.substring(2,
                    bookId.length());
        }

        if (bookId
                .endsWith(PapyrusConst.ANDROID_BOOK_ID_INDICATOR)) {
            bookId = bookId.substring(
                    0,
                    bookId.lastIndexOf(PapyrusConst.ANDROID_BOOK_ID_INDICATOR));

        } else if (bookId
                .endsWith(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR)) {
            bookId = bookId
                    .substring(
                            0,
                            bookId.lastIndexOf(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR));

        } else if (bookId
                .endsWith(PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR)) {
            bookId = bookId
                    .substring(
                            0,
                            bookId.lastIndexOf(PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR));
        }

        return bookId;
    }

    /**
     * Compares the last three characters with each of the three indicators and appends
     * ANDROID_BOOK_ID_INDICATOR only if none match. Ids shorter than three characters make
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getISBNBookId(String bookId) {
        if (!(bookId
                .substring(bookId.length()
                        - 3).equals(
                PapyrusConst.ANDROID_BOOK_ID_INDICATOR))
                && !(bookId
                .substring(bookId.length()
                        - 3).equals(
                PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR))
                && !(bookId
                .substring(bookId.length()
                        - 3).equals(
                PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR))) {
            bookId += PapyrusConst.ANDROID_BOOK_ID_INDICATOR;
        }
        return bookId;
    }


    /**
     * Always writes the fixed key "hideAlert" in the "hide_alert" file.
     */
    public static void storehideAlertvalue(Context context, String alertValue) {
        SharedPreferences prefs = context.getSharedPreferences("hide_alert", Context.MODE_PRIVATE);
        prefs.edit();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("hideAlert", alertValue);
        edit.commit();
    }

    /**
     * Reads the entry named by bookId from the "hide_alert" file, falling back to defaultValue.
     */
    public static String getalertAction(Context context, String bookId, String defaultValue) {
        SharedPreferences preferenceObject = context.getSharedPreferences("hide_alert", Context.MODE_PRIVATE);
        return preferenceObject.getString(bookId, defaultValue);
    }

    /**
     * Records the last title read in "Global_LastRead_values", plus
     * PapyrusConst.CURRENT_TITLE_TYPE as "titleType". location and percent are written only for
     * EPUB reading; otherwise earlier values of those keys stay in the file.
     */
    public static void storelastFFReadDetails(Context context, String bookId, String bookName, String contextkey, boolean isEpubReading, String location, String percent) {
        SharedPreferences prefs = context.getSharedPreferences("Global_LastRead_values", Context.MODE_PRIVATE);
        prefs.edit();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("bookId", bookId);
        edit.putString("bookName", bookName);
        edit.putBoolean("isEpub", isEpubReading);
        edit.putString("contextkey", contextkey);
        edit.putInt("titleType", PapyrusConst.CURRENT_TITLE_TYPE);
        if (isEpubReading) {
            edit.putString("location", location);
            edit.putString("percent", percent);
        }

        edit.commit();
    }


    /**
     * Writes the key "fromRating"; getlastMbratingbarvalue and clearlastMbratingbarvalue take the
     * key as an argument.
     */
    public static void storeMbratingbarvalue(Context context, boolean ratingValue) {
        SharedPreferences prefs = context.getSharedPreferences("from_ratingBar", Context.MODE_PRIVATE);
        prefs.edit();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("fromRating", ratingValue);
        edit.commit();
    }

    public static boolean getlastMbratingbarvalue(Context context, String key, boolean defaultvalue) {
        SharedPreferences preferenceObject = context.getSharedPreferences("from_ratingBar", Context.MODE_PRIVATE);
        return preferenceObject.getBoolean(key, defaultvalue);
    }


    public static void clearlastMbratingbarvalue(Context context, String keytoRemove) {
        SharedPreferences prefs = context.getSharedPreferences("from_ratingBar", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.remove(keytoRemove).commit();

    }

    public static String getlastFFReadDetails(Context context, String getKey, String getDefaultValue) {
        SharedPreferences preferenceObject = context.getSharedPreferences("Global_LastRead_values", Context.MODE_PRIVATE);
        return preferenceObject.getString(getKey, getDefaultValue);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getlastFFReadTitleType(Context context, String getKey) {
        SharedPreferences preferenceObject = context.getSharedPreferences("Global_LastRead_values", Context.MODE_PRIVATE);
        return preferenceObject.getInt(getKey, 0);
    }

    /**
     * Removes the key only if present, so no commit is made when it is missing.
     */
    public static void clearlastFFReadeType(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences("Global_LastRead_values", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();
        if (prefs.contains(key)) {
            mEditor.remove(key).commit();
        }

    }

    /**
     * Does the same removal as clearlastFFReadeType, plus a debug log; clearPrevUserData uses it
     * for "bookId" and "contextkey".
     */
    public static void clearlastFFReadDetails(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("Global_LastRead_values", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();
        Logv("GloballastRead", "GloballastRead_clear");
        if (prefs.contains(key)) {
            mEditor.remove(key).commit();
        }
    }


    /**
     * Returns the downloaded checksum of the book if its zip status is 1,
     * else null
     *
     * @return
     */
    public static String isSampleChecksumfolder(Context context, String bookId) {


        // An unknown book gives status "", which is not "1", so the result is null.
        String[] zipStatusAndChecksum = getDownloadedBooksZipStatus(context, bookId);

        if (zipStatusAndChecksum[0].equals("1")) {
            return zipStatusAndChecksum[1];
        }

        return null;
    }

    /**
     * Returns the zip status and the downloaded checksum of the book,
     * or empty strings if the book is not found
     *
     * @param _bookIdToValidate
     * @return
     */
    public static String[] getDownloadedBooksZipStatus(Context context, String _bookIdToValidate) {
        // Index 0 holds the zip status as text and index 1 the downloaded checksum. Both stay ""
        // when the book is not found or the lookup throws, so the array always has two elements.
        String csumFolder = "";
        String status = "";


        try {
            Books book = LibraryDB.getLibraryDB(context).getBooksDao().getBookById(_bookIdToValidate);
            if (book != null) {

                status = String.valueOf(book.getZipStatus());

                csumFolder = book.getDownloadedChecksum();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[] {status, csumFolder};

    }


    /**
     * File.listFiles returns null when the path is not a directory or cannot be read, so callers
     * must check for null.
     */
    public static File[] getDirectoryList(String path) {
        File folder = new File(path);
        return folder.listFiles();
    }

    /**
     * This method returns default color if color is null or not a color
     */
    public static String validateColor(String input) {

        // Adds a missing '#' and keeps the result only if Color.parseColor accepts it. "ff0000"
        // becomes "#ff0000", while null or "red" (tried as "#red") give the default "#E35656".
        String default_color = "#E35656";

        try {
            if (input != null) {
                if (input.startsWith("http")) {
                    default_color = input;
                } else if (input.startsWith("#")) {
                    default_color = input;
                } else {
                    default_color = "#" + input;
                }
                Color.parseColor(default_color);
            }

        } catch (Exception ed) {
            default_color = "#E35656";
        }

        return default_color;
    }

    /**
     * Returns false when the text cannot be parsed or its root element is named Error; any other
     * well-formed XML counts as valid. The string is converted to bytes with the platform default
     * charset.
     */
    public static boolean isValidXML(String xml) {

        boolean isvalid = true;
        try {
            ByteArrayInputStream clsByteArrayInputStream = new ByteArrayInputStream(
                    xml.getBytes());

            SAXReader clsSAXReader = new SAXReader();
            try {
                // Turns off loading of external general and parameter entities; parsers that
                // reject these feature names keep their defaults.
                clsSAXReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                clsSAXReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            Document clsDocument = null;
            clsDocument = clsSAXReader.read(clsByteArrayInputStream);

            if (clsDocument.selectSingleNode("/Error") == null) {
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * Picks the XML file, finds the start component and returns its first "ComponentProperties"
     * map. It returns null when the component or its properties are missing or the XPath fails. A
     * path containing ".xml" is used as is; otherwise "app.xml" is appended when isPath is false
     * and "sampleapp.xml" when it is true. Only when isContentCategory is true are the properties
     * copied into PapyrusConst and BookShelfTheme fields.
     */
    public static HashMap<String, String> parseBookShelfAppXML(
            boolean isPath, String path, Context ctx, Boolean isContentCategory) {

        HashMap<String, String> map = null;
        XMLParser xmlUtil = null;

        if (path.contains(".xml")) {
            xmlUtil = new XMLParser(path);

        } else if (!isPath) {

            xmlUtil = new XMLParser(path + "/app.xml");
        } else {
            xmlUtil = new XMLParser(path + "/sampleapp.xml");
        }

        String startCompId = (String) xmlUtil.parse("/app/@start",
                XPathConstants.STRING);

        // When /app has no start attribute, falls back to the app name under /Shelf/ShelfXml.
        if (android.text.TextUtils.isEmpty(startCompId)) {
            startCompId = (String) xmlUtil.parse("/Shelf/ShelfXml/app/@name",
                    XPathConstants.STRING);
        }

        Node startCompNode = null;

        try {

            // The XPath is built by placing the start id between single quotes and matching it
            // against each component's instanceId.
            startCompNode = DataProcessor.parseXMLNode(
                    "/app/components/component[@instanceId='" + startCompId
                            + "']", xmlUtil);

            // start comp may be in central app xml
            if (startCompNode == null) {
                startCompNode = DataProcessor.parseXMLNode(
                        "/Shelf/ShelfXml/app/components/component[@instanceId='" + startCompId
                                + "']", xmlUtil);
            }

            if (startCompNode != null) {

                String sXpath = "/sections/section[@name='ComponentProperties']/properties";
                String sectionName = "ComponentProperties";
                ArrayList<HashMap<String, String>> arrPropValues = DataProcessor
                        .parseProperties(startCompNode, sectionName, sXpath);

                // Component properties of the start component
                if (arrPropValues != null && arrPropValues.size() > 0) {

                    // Only the first property map is used; any further maps are ignored.
                    map = arrPropValues.get(0);

                    if (isContentCategory) {

                        // Numeric settings are parsed only when the value is all digits; anything
                        // else, including "", uses the default. For ShowLogin, "2" gives 2 and
                        // "x2" gives 10.
                        if (getKeyValue(map, "ShowLogin", "10")
                                .matches("[0-9]+")) {

                            PapyrusConst.FORCE_LOGIN_TYPE = Integer
                                    .parseInt(getKeyValue(map,
                                            "ShowLogin", "10"));
                        } else {
                            PapyrusConst.FORCE_LOGIN_TYPE = 10;
                        }

                        PapyrusConst.SUPPORT_EMAILS = getKeyValue(map,
                                "SupportEmails",
                                "support@mail.example");
                        if (getKeyValue(map, "HomeScreen", "10")
                                .matches("[0-9]+")) {
                            PapyrusConst.BOOKSHELF_HOMESCREEN = Integer
                                    .parseInt(getKeyValue(map,
                                            "HomeScreen", "10"));
                        } else {
                            PapyrusConst.BOOKSHELF_HOMESCREEN = 10;
                        }

                        // Book Shelf Theme
                        //From Bookshelf properties
                        if (getKeyValue(map,
                                "BookImageGridType", "0")
                                .matches("[0-9]+")) {
                            BookShelfTheme.BOOK_IMAGE_GRID_TYPE = Integer
                                    .parseInt(getKeyValue(map,
                                            "BookImageGridType", "0"));
                        } else {
                            BookShelfTheme.BOOK_IMAGE_GRID_TYPE = 0;
                        }
                        BookShelfTheme.SHOW_SIGNUP = Boolean.parseBoolean(getKeyValue(map,
                                "ShowSignUp", "true"));
                        BookShelfTheme.HEADER_BACKGROUND_IMAGE = getKeyValue(map,
                                "AppNavBarLandscapeBackground", "");
                        BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE = getKeyValue(map,
                                "LoginScreenBackground", "#ffffff");
                        String headr_text_color = getKeyValue(map,
                                "ShelfHeaderTextColor",
                                "#000000");
                        // An empty colour setting is replaced by black before parsing.
                        if (headr_text_color
                                .equalsIgnoreCase("")) {
                            headr_text_color = "#000000";
                        }
                        BookShelfTheme.HEADER_TEXT_COLOR = Color
                                .parseColor(headr_text_color);

                        int headerBrightness = ColorUtils
                                .getBrightness(BookShelfTheme.HEADER_TEXT_COLOR);
                        // Header text brighter than 130 by ColorUtils.getBrightness selects the
                        // white arrow and selected-state icons; darker text selects the black
                        // arrow and normal icons.
                        if (headerBrightness > 130) {
                            BookShelfTheme.BTN_BACK = R.drawable.white_arrow;
                            BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu_selected;
                            BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_selected;
                        } else {
                            BookShelfTheme.BTN_BACK = R.drawable.black_arrow;
                            BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_normal;
                            BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu;
                        }

                        int iBrightness = ColorUtils
                                .getBrightness(BookShelfTheme.HEADER_TEXT_COLOR);

                        BookShelfTheme.SHELF_BACKGROUND = getKeyValue(map,
                                "ShelfBackground", "#ffffff");
                        // validateColor returns only strings Color.parseColor accepted, falling
                        // back to "#E35656", so the parse here gets a valid colour.
                        String theme_color = validateColor(getKeyValue(map,
                                "ShelfColor", "#E35656"));
                        BookShelfTheme.BOOKSHELF_THEME_COLOUR = Color.parseColor(theme_color);

                        BookShelfTheme.SHOW_BG_IMAGE = getKeyValue(map,
                                "ShowBgImage", "true");

                        BookShelfTheme.SHOW_PAPERTRELL_BRAND = getKeyValue(map,
                                "ShowPapertrellBrand", "true");

                        BookShelfTheme.LANGUAGE_CODE = getKeyValue(map,
                                "LanguageCode", "en-es");

                        String shelfBundleApps = getKeyValue(
                                map, "ShelfBundleApps", "");
                        // A comma-separated list becomes an array without trimming entries; an
                        // empty setting leaves the array null.
                        if (!shelfBundleApps.equals("")) {
                            BookShelfTheme.arrShelfBundleApps = shelfBundleApps.split(",");
                        } else {
                            BookShelfTheme.arrShelfBundleApps = null;
                        }

                        if (getKeyValue(map, "TitleClick",
                                "2")
                                .matches("[0-9]+")) {

                            BookShelfTheme.TITLE_CLICK_ACTION = BookShelfTheme.EnumClickAction
                                    .getValue(Integer.parseInt(getKeyValue(map,
                                            "TitleClick",
                                            "2")));
                        } else {
                            BookShelfTheme.TITLE_CLICK_ACTION = BookShelfTheme.EnumClickAction
                                    .getValue(2);
                        }

                        BookShelfTheme.TITLE_CLICK_ACTION =
                                BookShelfTheme.EnumClickAction
                                        .getValue(2);

                        if (getKeyValue(map, "BannerClick",
                                "1")
                                .matches("[0-9]+")) {

                            BookShelfTheme.BANNER_CLICK_ACTION = BookShelfTheme.EnumClickAction
                                    .getValue(Integer.parseInt(getKeyValue(map,
                                            "BannerClick",
                                            "1")));
                        } else {
                            BookShelfTheme.BANNER_CLICK_ACTION = BookShelfTheme.EnumClickAction
                                    .getValue(1);
                        }

                        BookShelfTheme.ABOUT_CONTENT_URL = getKeyValue(map,
                                "AboutContent", "");

                        boolean visiblePriceSection = getKeyValue(map,
                                "VisiblePriceSection", "false")
                                .equalsIgnoreCase("true");

                        BookShelfTheme.PRICE_SECTION_VISIBILITY = visiblePriceSection;

                        BookShelfTheme.SHOW_LIBRARY = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "ShowLibrary", "true"));
                        BookShelfTheme.ENABLE_LAST_READ = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableLastRead", "true"));
                        BookShelfTheme.SHOW_ALL_TITLES = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "ShowAllTitles", "true"));
                        BookShelfTheme.ENABLE_INAPPPURCHASE = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableInAppPurchase", "true"));

                        // When the curr_app_store_type resource equals the store type it is
                        // compared against and the side-load boolean resource is true, in-app
                        // purchase is switched off regardless of the XML.
                        if (ctx.getResources().getString(
                                R.string.curr_app_store_type).equals(
                                ctx.getResources().getString(R.string.app_store_type_kindle))) {
                            if (ctx.getResources().getBoolean(R.bool.kindle_side_load)) {
                                BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                            }
                        }

                        BookShelfTheme.ENABLE_SUBSCRIPTION = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableSubscription", "false"));

                        boolean onlineMode, shelfOnlineMode = false;
                        onlineMode = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnabledShelfOnline", "false"));

                        shelfOnlineMode = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "ShelfOnlineMode", "false"));

                        // IS_ONLINE is only ever set to true here; if both flags are false it
                        // keeps whatever value it already had.
                        if (onlineMode || shelfOnlineMode) {
                            BookShelfTheme.IS_ONLINE = true;
                        }

                        // Bookstore category view
                        BookShelfTheme.IS_CATEGORY_ENABLED = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableCategory", "false"));
                        BookShelfTheme.AUTO_SHELF_SWITCH = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "AutoShelfSwitch", "false"));
                        BookShelfTheme.SAMPLE_MORE_OPTION_TOGGLE = getKeyValue(map,
                                "SampleMoreOption", "details")
                                .toString();
                        BookShelfTheme.EBOOK_SHARE_TEXT = getKeyValue(map,
                                "eBookShareText", "")
                                .toString();
                        BookShelfTheme.START_UP_TITLE = getKeyValue(map,
                                "StartUpTitle", "")
                                .toString();

                        BookShelfTheme.ENABLE_EBOOK = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableEbook", "true"));
                        BookShelfTheme.ENABLE_AUDIO_TITLE = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableAudioTitle", "false"));
                        BookShelfTheme.ENABLE_INTERACTIVE_TITLE = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableInteractiveTitle", "false"));

                        BookShelfTheme.ENABLE_SEARCH = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableSearch", "true"));

                        BookShelfTheme.ENABLE_MBLURB = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableMBlurb", "true"));

                        BookShelfTheme.SKIP_TITLE_HOME_SCREEN = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "SkipHomeScreen", "false"));

                        BookShelfTheme.HEADER_FOREGROUND_IMAGE = getKeyValue(map,
                                "AppNavBarLogo", "");

                        BookShelfTheme.ENABLE_REDEEM = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableRedeem", "false"));
                        BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = Boolean
                                .parseBoolean(getKeyValue(map,
                                        "EnableNewsletterSignup", "false"));

                        // Purchases stay enabled only when the user's country appears in
                        // PurchaseCountries, compared in lower case. Example: "us,gb" with
                        // USER_COUNTRY "GB" keeps purchases on, while "FR" turns them off. Nothing
                        // changes when the user country or the list is empty.
                        if (!android.text.TextUtils.isEmpty(BookShelfTheme.USER_COUNTRY)) {

                            String purchaseCountries = getKeyValue(map,
                                    "PurchaseCountries", "")
                                    .toLowerCase();

                            if (!android.text.TextUtils.isEmpty(purchaseCountries)) {

                                // In debug mode "in" is appended, which also turns a single-entry
                                // list into a comma list.
                                if (PapyrusConst.IS_DEBUG_MODE) {
                                    purchaseCountries += ",in";
                                }

                                if (purchaseCountries.contains(",")) {

                                    String[] purchaseCountryArray = purchaseCountries
                                            .split("\\,");

                                    List<String> purchaseCountryList = new ArrayList<String>(
                                            Arrays.asList(purchaseCountryArray));

                                    // Entries are not trimmed, so "us, gb" holds " gb", which does
                                    // not match "gb".
                                    if (!purchaseCountryList
                                            .contains(BookShelfTheme.USER_COUNTRY
                                                    .toLowerCase())) {
                                        BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                                    }

                                } else {

                                    if (!purchaseCountries
                                            .equals(BookShelfTheme.USER_COUNTRY
                                                    .toLowerCase())) {
                                        BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                                    }

                                }

                            }

                        }

                        // Signup text is read only when signup is enabled; otherwise
                        // NEWSLETTER_SIGNUP_TEXT keeps its earlier value.
                        if (BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP) {
                            BookShelfTheme.NEWSLETTER_SIGNUP_TEXT = getKeyValue(map,
                                    "NewsletterSignupText", "");
                        }

                    }
                }
                return map;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return map;

    }


    /**
     * Seeds the stored flag from PapyrusConst.GOOGLE_SET_USER_TRACKING on first use, then returns
     * the stored value. Later changes to that constant take effect only after
     * setGoogleTrackingStatusPreferences writes them.
     */
    public static boolean getGoogleTrackingStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("google_enable_user_tracking", Context.MODE_PRIVATE);

        if (!prefs.contains("google_enable_user_tracking")) {
            prefs.edit();

            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
            edit.commit();
        }

        return prefs.getBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
    }

    public static void setGoogleTrackingStatusPreferences(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("google_enable_user_tracking", Context.MODE_PRIVATE);
        prefs.edit();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
        edit.commit();

    }

    /**
     * True above LOLLIPOP_MR1 (API 22), the levels where dangerous permissions are granted at run
     * time.
     */
    public static boolean checkIfPermissionCheckNeeded() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    // From API 19 (KitKat) evaluateJavascript(String script, ValueCallback<String> resultCallback)
    // is used to asynchronously evaluate JavaScript; older versions fall back to loadUrl


    public static void callJavascript(WebView mWebView, String methodName) {
        // A null WebView is ignored. evaluateJavascript gets no callback, so any result is
        // discarded.
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(methodName, null);
            } else {
                mWebView.loadUrl(methodName);
            }
        }
    }


    /**
     * context must be an Activity, or the cast throws ClassCastException. The photo comes back
     * through onActivityResult with REQUEST_CAMERA.
     */
    public static void startCamera(Context context) {
        Utils.Logd("asdasdas", "asdasdasdasd INSIDE START CAMERA");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) context).startActivityForResult(cameraIntent,
                PapyrusBaseLibraryActivity.REQUEST_CAMERA);
    }

    /**
     * Needs an Activity in the same way. The chooser wraps a pick from external image media, and
     * the result arrives with SELECT_FILE.
     */
    public static void startGallery(Context context) {

        Intent intent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        ((Activity) context).startActivityForResult(Intent.createChooser(
                intent, "Select File"), PapyrusBaseLibraryActivity.SELECT_FILE);

    }

    /**
     * Getting the device total ram
     *
     * @param context
     * @return
     */
    public static String getTotalRam(Context context) {
        // ActivityManager.MemoryInfo.totalMem exists only from API 16, hence the check. Errors
        // return the exception message instead of a size.
        if (PapyrusConst.DEVICE_API_LEVEL >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager actManager = (ActivityManager) context
                        .getSystemService(context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                return formatSize(memInfo.totalMem);
            } catch (Exception e) {
            	Utils.Logd("TOTAL RAM", e.getMessage());
                return e.getMessage();
            }
        } else {
        	Utils.Logd("API LEVEL", "Current Api level is := " + PapyrusConst.DEVICE_API_LEVEL);
            return "Couldnt retreive the ram metrics";
        }
    }

    /**
     * Responsible for checking whether external memory is available or not
     *
     * @false - Not Available
     * @true - Available
     */
    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        try {
            return android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns free space available in internal memory
     *
     * @return
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getAvailableMemoryResult(path);
    }

    /**
     * Returns total internal memory of device
     *
     * @return
     */
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getTotalMemoryResult(path);
    }

    /**
     * Returns the free space of external memory
     *
     * @return
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getAvailableMemoryResult(path);
        } else {
            return "External Not Available";
        }
    }

    /**
     * Returns total external memory
     *
     * @return
     */
    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getTotalMemoryResult(path);
        } else {
            return "External Not Available";
        }
    }

    /**
     * helper for getting total memory
     *
     * @param path
     * @return
     */
    public static String getTotalMemoryResult(File path) {
        // getBlockCount returns int, and multiplying it by the long blockSize widens the product
        // to long.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return formatSize(stat.getBlockCount() * blockSize);
    }

    /**
     * helper for getting currently available memory
     *
     * @param path
     * @return
     */
    public static String getAvailableMemoryResult(File path) {
        StatFs stat = new StatFs(path.getPath());
        // The long cast comes before the multiplication, so the product of the two int values does
        // not overflow.
        return formatSize((long) stat.getBlockSize() * stat.getAvailableBlocks());
    }

    /**
     * General helper for formatting size
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // Divides by 1024 at most twice with integer truncation, then inserts commas every three
        // digits, with no space before the suffix. Example: 5000000 bytes becomes 4882 KB, then 4
        // MB, giving "4MB"; 1048575 gives "1,023KB". Gigabyte sizes still use MB, such as
        // "30,516MB".
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Example: "1234567" gets commas at offsets 4 and then 1, giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    /**
     * Returning current time
     *
     * @return
     */
    public static long getCurrentTiem() {
        // Milliseconds since the Unix epoch.
        return System.currentTimeMillis();
    }

    /**
     * Returns the whole text with a newline after every line, or null if the file cannot be opened
     * or read.
     */
    public static String getContentFromFile(File myFile) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(myFile));
            String aux = "";
            StringBuilder str = new StringBuilder();
            while ((aux = reader.readLine()) != null) {
                str.append(aux + '\n');
            }
            reader.close();
            return str.toString();
        } catch (Exception e) {
            Utils.Logd("UTILS getContentFromFile", "getContentFromFile :- " + e.getMessage());
            return null;
        }
    }

    public static Uri getFileUri(Context context, String filePath) {
        try {

            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared in the manifest. A path outside that provider's configured roots makes
            // getUriForFile throw, and null is returned.
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
        } catch (Exception e) {
            return null;
        }
    }


    public static void logData(String pageid, String error, String pageObject) {

        if (android.text.TextUtils.isEmpty(error)) {
            return;
        }

    }

    public static String getAppDataPath(Context context) {
        // Builds external storage path plus /Android/data/ plus the package name as a string;
        // nothing is created or checked.
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName();
    }

    public static String returnDateTimeString() {
        Date date = Calendar.getInstance().getTime();
        // Day-month and 24-hour time followed by an AM/PM marker, in the default locale, with no
        // year.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm:ss a");
        return dateFormat.format(date);
    }

    /**
     * Returns key unless it is null, in which case it returns defaultValue.
     */
    public static final String getValue(String key, String defaultValue) {
        return (key == null) ? defaultValue : key;
    }

    /**
     * Appends to appData/.logs/procedureName.txt, creating the folders and file first if missing.
     * Each call adds a timestamped header line, the text and a line break; write errors are only
     * printed.
     */
    public static void appendLog(String text, String procedureName, Context context) {

        String appDataPath = getAppDataPath(context);
        String currentDateTime = returnDateTimeString();

        String logPath = appDataPath + "/.logs/" + procedureName + ".txt";

        File logFile = new File(logPath);

        File parentDirectory = logFile.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }

        logFile = new File(logPath);

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("---------------LOG TIME :- " + currentDateTime + "---------------");
            buf.newLine();
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkGooglePlayServiceAvailability(Context context, int googlePlayVersionCheck) {

        // True only when Play services report SUCCESS and the client library's
        // GOOGLE_PLAY_SERVICES_VERSION_CODE is at least googlePlayVersionCheck.
        return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) &&
                ((GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= googlePlayVersionCheck)) ? true : false;

    }

    /**
     * Returns SQL only; the caller runs it. IF NOT EXISTS lets it run on every open without
     * failing on an existing table.
     */
    public static final String getSettingsTableQuery(){

        return "CREATE  TABLE  IF NOT EXISTS  " +
                "'settings' ('key' TEXT NOT NULL , " +
                "'value' TEXT)";

    }


    /**
     * Pairs a Bitmap with a class name and holds no logic.
     */
    public static class RecyleItems {
        public Bitmap mBitmap = null;
        public String mClassName;

        public RecyleItems(String classname, Bitmap bm) {
            this.mBitmap = bm;
            this.mClassName = classname;
        }
    }

}
