package net.dravafen.papertrell.bookshelf;

/**
 * Logout state: CustomBookShelfUtils.logoutUser sets RESTART_ACTIVITY, and BookStoreActivity
 * reloads the store for the logged-out user when it next resumes.
 */
public class LogoutActivity {
	/**
	 * Static, so it is lost when the process ends.
	 */
	public static boolean RESTART_ACTIVITY = false;
}
