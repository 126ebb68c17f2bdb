package net.dravafen.papertrell.bookshelf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.pushnotification.FbEventsHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The launcher: applies the shelf's settings (assets/app.xml), loads the store's titles onto a
 * shelf of book tiles and opens all titles or the library.
 */
public class BookStoreActivity extends PapyrusBaseLibraryActivity implements BookShelf {

	/**
	 * Only the first page is ever requested, so at most this many titles reach the shelf.
	 */
	private static final int STORE_PAGE_SIZE = 100;

	/**
	 * The store's titles by id; null until the store has answered, which makes All titles list
	 * the library's books.
	 */
	public static LinkedHashMap<String, TitleObject> mapTitles = null;
	/**
	 * Distinct tags in the order first seen, rebuilt from scratch on every store load.
	 */
	public static ArrayList<String> arrFilterTags = new ArrayList<String>();

	private CustomViewPager shelf;
	private TextView tvStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setScreenConfiguration(this);
		new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
		FbEventsHandler.initSDK(this);
		// Runs before the header and buttons below read BookShelfTheme.
		applyShelfSettings();

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		TextView tvHeader = new TextView(this);
		tvHeader.setText(getApplicationInfo().loadLabel(getPackageManager()));
		tvHeader.setTextSize(20);
		tvHeader.setPadding(20, 20, 20, 20);
		tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
		tvHeader.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		llMain.addView(tvHeader);
		llMain.addView(newButton("All Titles", AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES, BookShelfTheme.SHOW_ALL_TITLES));
		llMain.addView(newButton(getString(R.string.bs_library_header_text), AllTitlesActivity.ACTIVITY_TYPE_LIBRARY,
				BookShelfTheme.SHOW_LIBRARY));
		tvStatus = new TextView(this);
		llMain.addView(tvStatus);
		shelf = new CustomViewPager(this);
		// Height 0 with weight 1 lets the shelf take all height left under the header, buttons and
		// status.
		llMain.addView(shelf, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(llMain);

		if (CustomBookShelfUtils.doShowFoceLogin(this, EnumForceLogin.LAUNCH)) {
			CustomBookShelfUtils.showLoginScreen(this, null);
		}
		// Only loads here; the shelf is drawn once the store answers, from onPostExecute.
		refreshPage(false, true, false);
	}

	/**
	 * Copies the shipped settings into the shelf's folder (PapyrusBaseLibraryActivity names it)
	 * and applies them.
	 */
	private void applyShelfSettings() {
		File shelfDir = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY);
		shelfDir.mkdirs();
		try {
			// The shipped file overwrites the folder's copy on every launch; a failed write is
			// only logged and the parse below still runs on whatever file the folder holds.
			FileUtils.writeTextToFile(TextUtils.getStringData(getAssets(), "app.xml"), new File(shelfDir, "app.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Utils.parseBookShelfAppXML(false, shelfDir.getPath(), this, true);
	}

	/**
	 * A button opening AllTitlesActivity of the given type, shown when the settings allow it.
	 */
	private Button newButton(String text, final int activityType, boolean visible) {
		Button button = new Button(this);
		button.setText(text);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BookStoreActivity.this, AllTitlesActivity.class)
						.putExtra(AllTitlesActivity.ACTIVITY_TYPE, activityType));
			}
		});
		return button;
	}

	public static ArrayList<String> getStoreTitleIDs() {
		// A copy, so callers cannot change mapTitles through it; empty while the store has not
		// answered or failed.
		return mapTitles == null ? new ArrayList<String>() : new ArrayList<String>(mapTitles.keySet());
	}

	/**
	 * Asks the store for the first page of titles; null when it cannot be reached.
	 */
	static LinkedHashMap<String, TitleObject> fetchTitles(PapyrusBaseLibraryActivity activity, String search,
			String categoryId, int pageSize) {
		InputStream in = null;
		try {
			in = SocialLayer.getAllTitlesByPagination(MBConst.ACCESS_TOKEN, search, 0, categoryId, "", 1, pageSize,
					PapyrusConst.TitleType.ALL.getValue());
			// Any failure, including unparsable XML, yields null rather than an empty map, so
			// callers can tell "unreachable" from "no titles".
			return new StoreXMLParser(in).getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(activity));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closed even when parsing throws; the parser does not close it.
			Utils.closeInputStream(in);
		}
	}

	/**
	 * May be called from any thread (ProductPriceHandler calls it when the store prices arrive).
	 *
	 * @param redrawShelf rebuilds the tiles from mapTitles
	 * @param reloadStore loads the store's titles again, then redraws
	 * @param toFirstBook shows the shelf from its first book instead of where it was
	 */
	public void refreshPage(final boolean redrawShelf, final boolean reloadStore, final boolean toFirstBook) {
		// Runs at once when already on the UI thread, otherwise posted, so views are touched only
		// there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (reloadStore) {
					tvStatus.setText("Loading titles...");
					new LoadStoreAsync().execute();
				}
				if (redrawShelf) {
					// Read before setAdapter replaces the adapter and resets the pager.
					int position = shelf.getCurrentItem();
					CustomBookShelfAdapter.clearPreviousBooks();
					ArrayList<HashMap<String, String>> arrBooks = new ArrayList<HashMap<String, String>>();
					for (String titleId : getStoreTitleIDs()) {
						HashMap<String, String> book = new HashMap<String, String>();
						book.put("TitleId", titleId);
						arrBooks.add(book);
					}
					shelf.setAdapter(new CustomBookShelfAdapter(BookStoreActivity.this, arrBooks));
					// The pager's scroll width is one tile per book, e.g. 30 books at 220 px wide
					// tiles give 6600 px.
					shelf.setTotalViewWidth(arrBooks.size() * BookView.getIconWidth());
					shelf.setCurrentItem(toFirstBook ? 0 : position);
					// null means the last load failed, which differs from an empty store.
					tvStatus.setText(mapTitles == null ? "The store cannot be reached" : arrBooks.isEmpty() ? "No titles" : "");
				}
			}
		});
	}

	/**
	 * Loads the store's titles into mapTitles and their tags into arrFilterTags.
	 */
	private class LoadStoreAsync extends AsyncTask<Void, Void, LinkedHashMap<String, TitleObject>> {

		@Override
		protected LinkedHashMap<String, TitleObject> doInBackground(Void... params) {
			return fetchTitles(BookStoreActivity.this, "", "", STORE_PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, TitleObject> titles) {
			// Set even when null, so a failed reload drops the titles of an earlier load.
			mapTitles = titles;
			arrFilterTags.clear();
			if (titles != null) {
				for (TitleObject title : titles.values()) {
					for (String tag : title.getMapTags().keySet()) {
						if (!arrFilterTags.contains(tag)) {
							arrFilterTags.add(tag);
						}
					}
				}
			}
			// The first redraw shows the titles at once with their own prices and from the first
			// book.
			refreshPage(true, false, true);
			// The store's prices (price tiers, subscriptions when enabled, the titles' own) redraw the
			// shelf again when they arrive.
			if (titles != null && BookShelfTheme.ENABLE_INAPPPURCHASE) {
				ProductPriceHandler.init(BookStoreActivity.this);
				if (BookShelfTheme.ENABLE_SUBSCRIPTION) {
					ProductPriceHandler.initSubscriptionProductInfo(BookStoreActivity.this);
				}
				ProductPriceHandler.initNonConsumableBooks(BookStoreActivity.this, BookStoreActivity.this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FbEventsHandler.activateApp(this);
		// The shelf adapter's progress timer needs an adapter made first.
		if (shelf.getAdapter() != null) {
			CustomBookShelfAdapter.onResume();
		}
		// Cleared before reloading so the logout reload happens once, on the first resume after
		// it.
		if (LogoutActivity.RESTART_ACTIVITY) {
			LogoutActivity.RESTART_ACTIVITY = false;
			refreshPage(false, true, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FbEventsHandler.deactivateApp(this);
		// Called whether or not an adapter exists, unlike in onResume.
		CustomBookShelfAdapter.onPause();
	}
}
