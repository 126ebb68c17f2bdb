package net.dravafen.papertrell.sociallayer;

/**
 * The signed-in user's state for this run; MBlurbUtils keeps the saved login in preferences.
 */
public class MBConst {
	/** The store's access token; "-1" when logged out. */
	public static String ACCESS_TOKEN = "-1";
	/** How the user logged in: 1 email, 2 Facebook, 3 Twitter; 0 none. */
	public static int CURRENT_LOGIN_TYPE = 0;
	/**
	 * Holds for this run only; MBlurbUtils keeps the saved login.
	 */
	public static boolean IS_LOGGED_IN = false;
	public static boolean IS_STATS_ACCESS_TOKEN = true;
	public static String MB_USERNAME_PASSWORD = "";
}
