/*
 * Static helpers for the bookshelf screens: reading the saved user, logging out, opening the book
 * detail and login screens, reading download status from the books table, picking a random cover
 * and sending analytics events. Logout clears pending purchases, the download queue, and the
 * subscription and login preferences, resets static MBConst and PapyrusConst fields, and sets
 * LogoutActivity.RESTART_ACTIVITY. The login helpers choose BookShelfRegister or LoginLandingPage
 * from BookShelfTheme.SHOW_SIGNUP and the disableSocialLogins resource. They pass screen options
 * under "bundleExtras" and caller data under "BundleExtra".
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.analytics.GoogleAnalyticsTracking;
import net.dravafen.papertrell.analytics.GoogleTagManager;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.sociallayer.BookShelfRegister;
import net.dravafen.papertrell.sociallayer.LoginLandingPage;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

public class CustomBookShelfUtils {
	/**
	 * Shared cache refilled by each call to the all-books getDownloadedBooksStatus; every caller
	 * gets this same map back, so a later call changes what an earlier caller holds.
	 */
	private static HashMap<String, String> mapDownloadStatusFromDB = new HashMap<String, String>();
	/**
	 * One Intent is kept and reused; each call puts "BundleExtra" and "transition" again, so those
	 * extras always reflect the latest book.
	 */
	static Intent detailIntent;


	public static String getLoggedInUser(Context context) {
		SharedPreferences pref = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
		// Returns an empty string when no user data has been saved.
		return pref.getString("customShelfUserData", "");
	}

	/**
	 * This will log out the current user and clear all temporary data
	 * related to the user.
	 */
	public static void logoutUser(Context context) {

		// Login type 3 is Twitter
		if (MBConst.CURRENT_LOGIN_TYPE == 3) {
			MBlurbUtils.clearTwitterValues(context);
		}

		PendingPurchases.deleteAllPendingDatas(context);
		DownloadService.clearDownloadQueue(context);

		// Clear the Extracted Status preference values
		SharedPref.setValueBookShelf(context, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, false);

		// Clear the Subscription Details Preferences
		SharedPref.clearSubscriptionInfo(context);

		// Clear the User Login Details Preferences
		MBlurbUtils.clearLoginDetails(context);

		// Clear the Subscription Type Preferences
		SharedPref.saveSubscriptionStatusPref(context, 0);

		PapyrusConst.CURRENT_BOOK_ID = "";
		MBConst.IS_LOGGED_IN = false;
		MBConst.IS_STATS_ACCESS_TOKEN = true;
		MBConst.ACCESS_TOKEN = "-1";
		// The current credentials string is saved under "Previous_user_details" before the next
		// line clears it, so these two lines must stay in this order.
		Utils.saveDetails(context, "Previous_user_details", MBConst.MB_USERNAME_PASSWORD);
		MBConst.MB_USERNAME_PASSWORD = "";
		LogoutActivity.RESTART_ACTIVITY = true;
	}

	public static String getBookShelfFileUrl(String path) {
		// For example, path "covers/a.jpg" gives the bookshelf base directory followed by
		// "/covers/a.jpg" on Android, where File.separator is "/".
		return PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + path;
	}

	public static void startDetailViewActivity(Context context, String bookId, TitleObject titleObject, FrameLayout fllImg) {
		HashMap<String, TitleObject> mapExtra;
		mapExtra = new HashMap<String, TitleObject>();
		// The one-entry map is stored with putSerializable, so the TitleObject inside must be
		// serializable for the bundle to carry it.
		mapExtra.put(bookId, titleObject);
		Bundle bundleExtras = new Bundle();
		bundleExtras.putString("bookToDisplay", bookId);
		bundleExtras.putSerializable("hashMapExtra", mapExtra);

		if (detailIntent == null) {
			detailIntent = new Intent(context, BookDetailActivity.class);
		}
		detailIntent.putExtra("BundleExtra", bundleExtras);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Use the image view for a shared element transition when it has a transition name
			if (fllImg != null && null != fllImg.getTransitionName()) {
				// The context is cast to Activity here; the frame is paired with its own
				// transition name so the detail screen can animate from it.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
						new Pair<View, String>(fllImg, fllImg.getTransitionName()));
				detailIntent.putExtra("transition", true);
				context.startActivity(detailIntent, options.toBundle());
			} else {
				detailIntent.putExtra("transition", false);
				context.startActivity(detailIntent);
			}
		} else {
			detailIntent.putExtra("transition", false);
			context.startActivity(detailIntent);
		}

	}


	/**
	 * Checks whether to show force login for store or not.
	 * @return boolean
	 */
	public static boolean doShowFoceLogin(Context context, EnumForceLogin loginFor) {
		final boolean showForceLogin;

		// A logged-in user gets false on both branches, with or without email.
		if (MBlurbUtils.mbIsUserLoggedIn(context)) {
			if (MBlurbUtils.isLoggedInWithEmail(context)) {
				showForceLogin = false;
			} else {
				// Users logged in without email are not forced to log in again
				showForceLogin = false;
			}

		} else {
			// Without a login, the result depends only on the requested login type against
			// PapyrusConst.FORCE_LOGIN_TYPE: a type equal to or above the threshold gives true,
			// and a lower type gives false.
			showForceLogin = (loginFor.getLoginType() >= PapyrusConst.FORCE_LOGIN_TYPE) ? true : false;
		}

		return showForceLogin;
	}

	/**
	 * to show Login Page
	 */
	public static void showLoginScreen(Context context, Bundle bundleExtras) {

		if (BookShelfTheme.SHOW_SIGNUP) {

			if (context.getResources().getBoolean(R.bool.disableSocialLogins)) {

				//Check whether the activity has been called with redeem code
				String redeemCode = null;

				// The redeem code is read only when the caller's bundle exists and contains the
				// key; otherwise it stays null.
				if (bundleExtras != null) {
					if (bundleExtras.containsKey("RedeemCode")) {
						redeemCode = bundleExtras.getString("RedeemCode");
					}
				}
				Intent mLoginIntent = new Intent(context, BookShelfRegister.class);

				Bundle bundleExtra = new Bundle();
				Bundle bundleNew = new Bundle();

				bundleExtra.putBoolean("showScreen", false);
				bundleExtra.putInt("loginType", -1);
				if (!TextUtils.isEmpty(redeemCode)) {
					bundleNew.putString("RedeemCode", redeemCode);
				}
				if (!TextUtils.isEmpty("")) {
					bundleExtra.putString("", "");
				}
				bundleExtra.putString("signInUserName", "");
				if (null != bundleExtras && bundleExtras.containsKey("startActivityOnSuccess")){
					bundleNew.putString("startActivityOnSuccess", bundleExtras.getString("startActivityOnSuccess"));
				}
				mLoginIntent.putExtra("bundleExtras", bundleExtra);
				if (null != bundleExtras && bundleExtras.containsKey("")) {
					bundleNew.putBoolean("", bundleExtras.getBoolean(""));
				}
				mLoginIntent.putExtra("BundleExtra", bundleNew);
				if (null != bundleExtras && bundleExtras.containsKey("FromActivity")) {
					mLoginIntent.putExtra("From", bundleExtras.getString("FromActivity"));
				}
				// The redeem code goes into the inner bundle only when non-empty, but is always
				// added as the top-level "Redeem" extra, even when null.
				mLoginIntent.putExtra("Redeem", redeemCode);
				context.startActivity(mLoginIntent);
			} else {
				Intent loginIntent = new Intent(context, LoginLandingPage.class);

				if (bundleExtras != null) {
					loginIntent.putExtra("BundleExtra", bundleExtras);
				}

				context.startActivity(loginIntent);
			}

		} else {
			// With signup off, this goes straight to the register page with showScreen false, an
			// empty user name and login type -1.
			showSignInPage(context, false, "", -1, bundleExtras);
		}
	}

	/**
	 * FUnction to start the register page without social login
	 *
	 * @param showScreen plain email or social
	 * @param userName user name for MB
	 * @param loginType login type, only used when showScreen is set
	 */
	public static void showSignInPage(Context context, Boolean showScreen, String userName, int loginType, Bundle bundleExtras) {

		Utils.Logv("SkipUser", "SkipUser_inside_Login Landing Page_switch_showRegisterPage_function : startActivityOnSuccess");
		Intent registerIntent = new Intent(context, BookShelfRegister.class);
		registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces the previous value, so CLEAR_TOP from the line above is dropped and
		// the register screen starts in a new, cleared task.
		registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle bundleExtra = new Bundle();
		bundleExtra.putBoolean("showScreen", showScreen);
		if (showScreen) {
			// loginType is added only when showScreen is true, so the receiving screen sees no
			// such key otherwise.
			bundleExtra.putInt("loginType", loginType);
		}
		bundleExtra.putString("signInUserName", userName);

		// The caller's bundle is forwarded as is and may be null.
		registerIntent.putExtra("BundleExtra", bundleExtras);

		registerIntent.putExtra("bundleExtras", bundleExtra);

		context.startActivity(registerIntent);
	}
	/**
	 * Function to get the download status of all books
	 *
	 * @param papyrusBaseLibraryActivity activity holding the books DAO
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getDownloadedBooksStatus(PapyrusBaseLibraryActivity papyrusBaseLibraryActivity) {
		mapDownloadStatusFromDB.clear();
		// Asks for up to Integer.MAX_VALUE rows from offset 0 ordered by BookOrder, which in
		// effect returns every book.
		List<Books> listBooks = papyrusBaseLibraryActivity.booksDao.getBooksListByOrder("BookOrder", Integer.MAX_VALUE, 0);
		if (listBooks != null && !listBooks.isEmpty()) {
			for (Books books : listBooks) {
				String bookID = books.getBookID();
				// Each book adds three keys; e.g. id "b1" gives "b1", "b1_checksum" and
				// "b1_zipstatus".
				mapDownloadStatusFromDB.put(bookID, String.valueOf(books.getDownloadStatus()));
				mapDownloadStatusFromDB.put(bookID + "_checksum", books.getDownloadedChecksum());
				mapDownloadStatusFromDB.put(bookID + "_zipstatus", String.valueOf(books.getZipStatus()));
			}
		}
		return mapDownloadStatusFromDB;
	}

	/**
	 * Get download status of particular book from database
	 *
	 * @param bookId
	 * @return String[]-- downloadStatus, downloaded checksum, zip status
	 */
	public static String[] getDownloadedBooksStatus( PapyrusBaseLibraryActivity papyrusBaseLibraryActivity,String bookId) {
		// The defaults are status "0" with empty checksum and zip status; they are returned
		// unchanged when the book is absent or the lookup throws.
		String arrDownloadStatus[] = { String.valueOf(0), "", "" };


		try {
			Books books = papyrusBaseLibraryActivity.booksDao.getBookById(bookId);
			if (null != books) {
				Utils.Logd("CustomBookShelfUtils", "rows for " + books.getBookName() + " downloadstatus: " + books.getDownloadStatus() + " zipstatus: " + books.getZipStatus());
				arrDownloadStatus[0] = String.valueOf(books.getDownloadStatus());
				arrDownloadStatus[1] = books.getDownloadedChecksum();
				arrDownloadStatus[2] = String.valueOf(books.getZipStatus());
				Utils.Logv("Test", "DownloadStatus -- >" + arrDownloadStatus[0]);
				Utils.Logv("Test", "Zipstatus -- >" + arrDownloadStatus[2]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrDownloadStatus;
	}

	/**
	 * Function to get the random book image.
	 *
	 * @return String[]
	 */
	public static String[] getRandomBookImage() {
		if (BookStoreActivity.mapTitles == null || BookStoreActivity.mapTitles.size() < 1) {
			// Returns null when no titles are loaded, so callers must check before indexing.
			return null;
		}
		// The index lies in [0, size); with 4 titles and a random value of 0.9, 3.6 truncates to
		// index 3.
		double index = Math.random() * BookStoreActivity.mapTitles.size();
		TitleObject titleObject = (TitleObject) BookStoreActivity.mapTitles.values().toArray()[(int) index];
		String url = titleObject.getTitleImage();
		String checkSum = titleObject.getImageChecksum();
		String[] bookImg = { url, checkSum };
		return bookImg;
	}
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static void trackBookShelfEvent(TitleObject object, String eventId, Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PapyrusConst.BOOK_SHELF_ID, object.getTitleName());
		// The title name goes to Flurry under the BOOK_SHELF_ID key and to Tag Manager as a text
		// event. It goes to Google Analytics only when ENABLE_GOOGLE_ANALYTICS is set.
		FlurryAgent.logEvent(eventId, params);
		GoogleTagManager googleTagManager = new GoogleTagManager(context);
		googleTagManager.pushEvent("BookShelf Event " + " Title Name :-" + object.getTitleName() + " ," + "Event :- " + eventId);
		if(PapyrusConst.ENABLE_GOOGLE_ANALYTICS){
			GoogleAnalyticsTracking tracking=new GoogleAnalyticsTracking(context);
			tracking.setAnalyticsParameters(object.getTitleName(),"USER_TRACKING",object.getTitleName(),MBConst.ACCESS_TOKEN);
		}
	}
}
