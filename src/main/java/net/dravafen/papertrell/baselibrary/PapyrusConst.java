package net.dravafen.papertrell.baselibrary;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

/**
 * App-wide settings and state shared by the shelf screens. The directories are set by
 * PapyrusBaseLibraryActivity.onCreate; the rest by the shelf's app.xml, the screens and the
 * current book.
 */
public class PapyrusConst {

	public static final String ALL_CATEGORY_TITLE = "All Titles";

	// Three-character suffixes of a book id: store, sample and development builds of a title.
	public static final String ANDROID_BOOK_ID_INDICATOR = "_AN";
	public static final String ANDROID_SAMPLE_BOOK_ID_INDICATOR = "_SA";
	public static final String ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR = "_DV";

	public static String BOOK_SHELF_ID = BookShelfTheme.DEFAULT_BOOKSHELF_ID;
	/**
	 * Null until PapyrusBaseLibraryActivity.onCreate runs.
	 */
	public static String PAPYRUS_BASE_DIRECTORY;
	public static String PAPYRUS_BOOKSHELF_BASE_DIRECTORY;
	public static String MEDIA_GALLERY_CHANNEL_ID = "media_gallery";

	public static String APP_NAME = "";
	public static String CURRENT_BOOK_ID = "";
	public static String CURRENT_BOOK_CHECKSUM = "";
	public static String CURRENT_OPEN_BOOK_CHECKSUM = "";
	public static String CURR_BOOK_XML_LOC = "";
	public static String FLURRY_KEY = "";
	public static String SUPPORT_EMAILS = "";
	public static String appNavExtradata;
	public static int CURRENT_TITLE_TYPE;
	public static AssetManager assetManager;

	public static int FORCE_LOGIN_TYPE = 10;
	public static int BOOKSHELF_HOMESCREEN = 10;
	public static int DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
	/**
	 * Read once, when the class loads; a later rotation or resize does not update it.
	 */
	public static int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static long CHECK_INTERNET_TOAST_LAST_SEEN_TIME;

	public static boolean ALLOW_SCREEN_ROTATION = false;
	public static boolean ENABLE_GOOGLE_ANALYTICS = false;
	public static boolean GOOGLE_SET_USER_TRACKING = false;
	public static boolean IS_ALL_TITLES_LOADING = false;
	public static boolean IS_DEBUG_MODE = false;
	public static boolean IS_KINDLE = false;
	public static boolean IS_LOAD_MORE = true;
	public static boolean IS_LOGIN_SKIPPED = false;
	public static boolean IS_STANDALONE_APP = false;
	public static boolean IS_STATUSBAR_VISIBLE = false;

	public static LayoutHeights layoutHeights = new LayoutHeights();

	public enum FetchType {
		NEXT, PREVIOUS
	}

	/** Title types as the store's API numbers them. */
	public enum TitleType {
		/**
		 * The API reads and sends these numbers, so keep them fixed even if the constants are
		 * reordered.
		 */
		ALL(0), EBOOK(1), AUDIO(2), APP(3);

		private final int value;

		TitleType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static class LayoutHeights {

		/** The standard 56dp bar in pixels. */
		public int getTopBarHeight() {
			// With density 2.0 this gives 112 px; the cast truncates, so 1.5 gives 84 and 1.33
			// gives 74.
			return (int) (56 * Resources.getSystem().getDisplayMetrics().density);
		}
	}
}
