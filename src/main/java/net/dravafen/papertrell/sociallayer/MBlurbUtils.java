/*
 * Reads and clears the saved login in one private preferences file. The login checks look only at
 * the stored token, and the email check adds the stored login type on top of that.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login, in the "MBlurbLogin" preferences: "accessToken" ("-1" when logged out),
 * "loginType" (MBConst.CURRENT_LOGIN_TYPE's numbers), "userName", and the Twitter keys.
 */
public class MBlurbUtils {

	private static final int LOGIN_TYPE_EMAIL = 1;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("MBlurbLogin", Context.MODE_PRIVATE);
	}

	public static boolean mbIsUserLoggedIn(Context context) {
		// A missing key reads as "-1", so a login that was never saved or has been cleared counts
		// as logged out.
		return !"-1".equals(prefs(context).getString("accessToken", "-1"));
	}

	public static boolean isLoggedInWithEmail(Context context) {
		// The login type counts only when a token exists, so leftover type values do not matter
		// after logout.
		return mbIsUserLoggedIn(context) && prefs(context).getInt("loginType", 0) == LOGIN_TYPE_EMAIL;
	}

	public static void clearLoginDetails(Context context) {
		// commit writes synchronously, so a login check right after this already reads logged out.
		prefs(context).edit().remove("accessToken").remove("loginType").remove("userName").commit();
	}

	public static void clearTwitterValues(Context context) {
		prefs(context).edit().remove("twitterToken").remove("twitterSecret").commit();
	}
}
