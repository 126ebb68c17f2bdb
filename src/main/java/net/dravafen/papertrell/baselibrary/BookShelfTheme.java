package net.dravafen.papertrell.baselibrary;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

/**
 * The shelf's look and switches. Utils.parseBookShelfAppXML sets them from the shelf's app.xml;
 * the values here are the defaults it uses.
 */
public class BookShelfTheme {

	/**
	 * Shelf id used when no other is set; PapyrusConst.BOOK_SHELF_ID starts with it.
	 */
	public static final String DEFAULT_BOOKSHELF_ID = "00000000-0000-0000-0000-000000000001";

	/** The user's country, checked against the shelf's purchase countries. */
	public static String USER_COUNTRY = Locale.getDefault().getCountry();

	public static int BOOK_IMAGE_GRID_TYPE = 0;
	public static int HEADER_TEXT_COLOR = Color.BLACK;
	public static int BOOKSHELF_THEME_COLOUR = Color.parseColor("#E35656");
	public static int BTN_BACK = R.drawable.black_arrow;
	public static int NAV_MENU_BTN = R.drawable.navbutton_menu;
	public static int SEARCH_BTN = R.drawable.search_btn_normal;

	public static String HEADER_BACKGROUND_IMAGE = "";
	public static String HEADER_FOREGROUND_IMAGE = "";
	public static String LOGIN_SCREEN_BACKGROUND_iMAGE = "#ffffff";
	public static String SHELF_BACKGROUND = "#ffffff";
	public static String SHOW_BG_IMAGE = "true";
	public static String SHOW_PAPERTRELL_BRAND = "true";
	public static String LANGUAGE_CODE = "en-es";
	public static String ABOUT_CONTENT_URL = "";
	public static String SAMPLE_MORE_OPTION_TOGGLE = "details";
	public static String EBOOK_SHARE_TEXT = "";
	public static String START_UP_TITLE = "";
	public static String NEWSLETTER_SIGNUP_TEXT = "";
	public static String[] arrShelfBundleApps = null;

	/**
	 * Defaults: a tap on a title opens the title (2), a tap on a banner opens its details (1).
	 */
	public static EnumClickAction TITLE_CLICK_ACTION = EnumClickAction.getValue(2);
	public static EnumClickAction BANNER_CLICK_ACTION = EnumClickAction.getValue(1);

	public static boolean SHOW_SIGNUP = true;
	public static boolean PRICE_SECTION_VISIBILITY = false;
	public static boolean SHOW_LIBRARY = true;
	public static boolean ENABLE_LAST_READ = true;
	public static boolean SHOW_ALL_TITLES = true;
	public static boolean ENABLE_INAPPPURCHASE = true;
	public static boolean ENABLE_SUBSCRIPTION = false;
	public static boolean IS_ONLINE = false;
	public static boolean IS_CATEGORY_ENABLED = false;
	public static boolean AUTO_SHELF_SWITCH = false;
	public static boolean ENABLE_EBOOK = true;
	public static boolean ENABLE_AUDIO_TITLE = false;
	public static boolean ENABLE_INTERACTIVE_TITLE = false;
	public static boolean ENABLE_SEARCH = true;
	public static boolean ENABLE_MBLURB = true;
	public static boolean SKIP_TITLE_HOME_SCREEN = false;
	public static boolean ENABLE_REDEEM = false;
	public static boolean ENABLE_NEWSLETTER_SIGNUP = false;

	/** What a tap on a title or a banner does, by the number app.xml gives. */
	public enum EnumClickAction {
		/**
		 * The numbers are what app.xml gives, so reordering the constants is harmless but changing
		 * a number is not.
		 */
		NONE(0), OPEN_DETAILS(1), OPEN_TITLE(2);

		private final int value;

		EnumClickAction(int value) {
			this.value = value;
		}

		/**
		 * An unknown number maps to NONE instead of failing, so a bad app.xml value turns the tap
		 * into nothing.
		 */
		public static EnumClickAction getValue(int value) {
			for (EnumClickAction action : values()) {
				if (action.value == value) {
					return action;
				}
			}
			return NONE;
		}
	}

	/**
	 * Draws the header: its background is the theme colour, a colour ("#...") or an image file of
	 * the shelf; the logo, when a view and an image are given, is an image file of the shelf.
	 */
	public static void SetHeader(ImageView background, ImageView innerLogo) {
		// An empty name means no header image, so the theme colour fills the background.
		if (HEADER_BACKGROUND_IMAGE.isEmpty()) {
			background.setBackgroundColor(BOOKSHELF_THEME_COLOUR);
		} else if (HEADER_BACKGROUND_IMAGE.startsWith("#")) {
			// Color.parseColor throws IllegalArgumentException on a malformed colour such as
			// "#12".
			background.setBackgroundColor(Color.parseColor(HEADER_BACKGROUND_IMAGE));
		} else {
			// Any other value is a file name in the shelf folder, so
			// PAPYRUS_BOOKSHELF_BASE_DIRECTORY must already be set. decodeFile returns null for a
			// missing or unreadable file, which leaves the view with no image.
			background.setImageBitmap(BitmapFactory.decodeFile(
					new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, HEADER_BACKGROUND_IMAGE).getPath()));
		}
		// The logo is optional: with no view or an empty name, the logo view is left as it is.
		if (innerLogo != null && !HEADER_FOREGROUND_IMAGE.isEmpty()) {
			innerLogo.setImageBitmap(BitmapFactory.decodeFile(
					new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, HEADER_FOREGROUND_IMAGE).getPath()));
		}
	}
}
