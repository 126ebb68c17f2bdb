/*
 * Robolectric tests run the launcher and the All titles screen against the store server
 * replacement and assert on data and requests, not on drawn pixels. launch() clears the title map,
 * builds the launcher and waits until its status text stops reading "Loading"; open() follows the
 * launcher's started intent, or a given one, into AllTitlesActivity and settles. The helpers read
 * the title ids from the adapter's arrTitles list, bind tag rows directly through the tag adapter,
 * and drain StoreServer.requests, so tests call sent() to discard older requests before the action
 * under test. Some tests change static flags such as BookShelfTheme.IS_ONLINE or
 * PapyrusConst.IS_LOAD_MORE before opening a screen.
 */
package net.dravafen.papertrell.store;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.*;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import storeserver.StoreServer;

/** The launcher and All titles against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest extends StoreRun {

	static final List<String> TOP = asList("Fiction", "Non-fiction", "Children"); // Poetry has no titles
	BookStoreActivity store;
	ViewGroup main;

	/** The launcher, once the store has answered or failed; its views: header, two buttons, status, shelf. */
	void launch() throws Exception {
		// Clearing the map means only this launch can fill it, which lets the unreachable-store
		// test assert that it stays null.
		BookStoreActivity.mapTitles = null;
		store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		// The first child of the content view is the launcher's layout: index 1 opens All titles,
		// 2 the library, 3 is the status text and 4 the shelf pager.
		main = (ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
		waitUntil(() -> !((TextView) main.getChildAt(3)).getText().toString().startsWith("Loading"));
	}

	AllTitlesActivity open(Intent intent) throws Exception {
		AllTitlesActivity a = Robolectric.buildActivity(AllTitlesActivity.class, intent).setup().get();
		settle();
		return a;
	}

	AllTitlesActivity open(int button) throws Exception {
		main.getChildAt(button).performClick();
		// The click only records the intent, and getNextStartedActivity takes it so the screen can
		// be built from it.
		return open(shadowOf(store).getNextStartedActivity());
	}

	static List<String> grid(Activity a) {
		List<String> ids = new ArrayList<String>();
		RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.rvLibraryView)).getAdapter();
		// Reads the adapter's own list, so titles that have not been laid out as views are counted
		// too.
		for (TitleObject t : ReflectionHelpers.<List<TitleObject>>getField(adapter, "arrTitles"))
			ids.add(t.getTitleID());
		return ids;
	}

	/**
	 * Both ends are included; range(1001, 1003) gives 811001_AN, 811002_AN and 811003_AN.
	 */
	static List<String> range(int from, int to) {
		List<String> ids = new ArrayList<String>();
		for (int i = from; i <= to; i++)
			ids.add("81" + i + "_AN");
		return ids;
	}

	/** The tag grid's row, made and bound by its adapter. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static View row(Activity a, int i) {
		RecyclerView gv = a.findViewById(R.id.gvTags);
		RecyclerView.Adapter ad = gv.getAdapter();
		// Creating and binding a holder directly yields rows the RecyclerView has not laid out,
		// which keeps rows off screen checkable.
		RecyclerView.ViewHolder h = ad.createViewHolder(gv, ad.getItemViewType(i));
		ad.bindViewHolder(h, i);
		return h.itemView;
	}

	static List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		RecyclerView gv = a.findViewById(R.id.gvTags);
		// With no adapter the list is empty; each row is named by the first text found in it.
		for (int i = 0; gv.getAdapter() != null && i < gv.getAdapter().getItemCount(); i++)
			out.add(texts(row(a, i)).get(0));
		return out;
	}

	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The title and category requests the store got since the last call. */
	static List<String> sent() {
		List<String> out = new ArrayList<String>();
		// Iterates over a copied array and then clears, so the next call sees only newer requests;
		// cover image requests are never returned.
		for (String r : StoreServer.requests.toArray(new String[0]))
			if (!r.startsWith("/cover"))
				out.add(r);
		StoreServer.requests.clear();
		return out;
	}

	/** Lets the panel's slide run (it moves on each frame's computeScroll). */
	static void slide(View panel) {
		// Twenty steps of 100 ms give the main looper two seconds, and computeScroll is called
		// after each step because the panel moves only there.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			panel.computeScroll();
		}
	}

	@Test
	public void launcherLoadsStoreAndOpensAllTitlesAndLibrary() throws Exception {
		launch();
		// The store holds 21 titles, 811001_AN to 811021_AN, and the shelf shows one page for each
		// of them.
		assertEquals(range(1001, 1021), new ArrayList<String>(BookStoreActivity.mapTitles.keySet()));
		assertTrue(BookStoreActivity.arrFilterTags.containsAll(asList("Classics", "Mystery", "All Audio Books", "Apps")));
		assertEquals(21, ((CustomViewPager) main.getChildAt(4)).getAdapter().getCount());
		assertTrue(texts(main.getChildAt(4)).contains("Pride and Prejudice"));
		open(1);
		assertEquals(AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES, AllTitlesActivity.activityType);
		assertEquals("My Library", text(open(2), R.id.tvLibrary));
		assertEquals(AllTitlesActivity.ACTIVITY_TYPE_LIBRARY, AllTitlesActivity.activityType);
	}

	@Test
	public void allTitlesShowsCategoriesAndFirstPageOrEmptyMessage() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		// The first page holds 20 of the 21 titles.
		assertEquals(range(1001, 1020), grid(a));
		assertEquals(TOP, rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
		Bundle extra = new Bundle();
		extra.putString(AllTitlesActivity.ACTIVITY_TYPE, "alltitles");
		extra.putString(AllTitlesActivity.TAG_KEY, "Westerns");
		// A tag with no titles leaves the grid empty and shows the empty message.
		a = open(new Intent(store, AllTitlesActivity.class).putExtra("BundleExtra", extra));
		assertEquals(0, grid(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void categoriesArrowBackPickAndSearchButton() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		sent();
		// The arrow on the first row, Fiction, fetches that row's children with parent=10.
		row(a, 0).findViewById(R.id.btnArrow).performClick();
		settle();
		assertEquals(asList("Classics", "Adventure", "Mystery"), rows(a));
		assertTrue(sent().get(0).startsWith("/categories?token=-1&parent=10&"));
		click(a, R.id.llBackParent);
		assertEquals(TOP, rows(a));
		assertEquals("All Titles", text(a, R.id.tvSelectedTagCaption));
		sent();
		// Picking Non-fiction loads its 13 titles with category=20, and picking the same row again
		// sends no request.
		row(a, 1).findViewById(R.id.llTagItems).performClick();
		settle();
		assertEquals(asList("811007_AN", "811008_AN", "811009_AN", "811012_AN"), grid(a).subList(0, 4));
		assertEquals(13, grid(a).size());
		assertTrue(sent().toString().contains("&category=20&"));
		row(a, 1).findViewById(R.id.llTagItems).performClick();
		settle();
		assertEquals(0, sent().size());
		click(a, R.id.btsearch);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchTitleActivity.class.getName(), search.getComponent().getClassName());
		// The search screen receives the selected category's id and caption.
		assertEquals("20", search.getStringExtra("SELECTED_CATEGORY_ID"));
		assertEquals("Non-fiction", search.getStringExtra("SELECTED_CATEGORY"));
	}

	/** A new All titles screen starts with an empty trail: back from a drilled category shows the top list, not the previous screen's. */
	@Test
	public void newScreenBackArrowIgnoresPreviousScreensTrail() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		// The first screen drills into Fiction and is left without settling, so its trail must not
		// leak into the next screen.
		row(a, 0).findViewById(R.id.btnArrow).performClick();
		a.onBackPressed();
		a = open(1);
		row(a, 1).findViewById(R.id.btnArrow).performClick();
		settle();
		assertEquals(asList("History", "Science"), rows(a));
		click(a, R.id.llBackParent);
		assertEquals(TOP, rows(a));
	}

	@Test
	public void tagsWithoutCategoriesRefetchOnlineAndFilterOffline() throws Exception {
		launch();
		// With categories off, the screen lists tags and headings instead of categories.
		BookShelfTheme.IS_CATEGORY_ENABLED = false;
		AllTitlesActivity a = open(1);
		List<String> rows = rows(a);
		assertEquals(asList("Browse by Format", "All Audio Books", "All eBooks", "Browse by Subject", "All Titles"),
				rows.subList(0, 5));
		sent();
		row(a, rows.indexOf("Mystery")).findViewById(R.id.llTagItems).performClick();
		settle();
		// Online, a tag refetches its titles from the store with tag=Mystery.
		assertEquals(asList("811005_AN", "811006_AN"), grid(a));
		assertTrue(sent().toString().contains("&tag=Mystery&"));
		BookShelfTheme.IS_ONLINE = false;
		// Offline, the screen loads all 21 titles and filters them locally; the row indexes come
		// from the first screen's list, so both screens must list the same rows.
		a = open(1);
		assertEquals(21, grid(a).size());
		row(a, rows.indexOf("Romance")).findViewById(R.id.llTagItems).performClick();
		settle();
		assertEquals(asList("811001_AN", "811002_AN"), grid(a));
		assertEquals(0, sent().size());
	}

	@Test
	public void loadMoreFetchesNextPageWhileLastWasFull() throws Exception {
		launch();
		PapyrusConst.IS_LOAD_MORE = true;
		AllTitlesActivity a = open(1);
		sent();
		RecyclerView rv = a.findViewById(R.id.rvLibraryView);
		// Position 19 is the last of a full first page of 20, so reaching it fetches one more
		// page.
		rv.scrollToPosition(19);
		settle();
		assertEquals(range(1001, 1021), grid(a));
		assertEquals(1, sent().size());
		// The page just fetched held only one title, so reaching its end fetches nothing.
		rv.scrollToPosition(20);
		settle();
		assertEquals(0, sent().size());
		// the next page is fetched in the background; the grid's list changes only on the UI thread
		rv = (a = open(1)).findViewById(R.id.rvLibraryView);
		ReflectionHelpers.<LibraryAdapter.OnLoadMoreListener>getField(rv.getAdapter(), "onLoadMoreListener").onLoadMore();
		// Polls for up to ten seconds (500 × 20 ms) until the background load has added the 21st
		// title.
		for (int i = 0; i < 500 && ReflectionHelpers.<List<?>>getField(a, "arrAllTitles").size() < 21; i++)
			Thread.sleep(20);
		assertEquals(20, rv.getAdapter().getItemCount());
	}

	@Test
	public void tabsReloadWithTheirCaption() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		int[] tabs = {R.id.llEbookTab, R.id.llAudioTab, R.id.llAppTab};
		String[] captions = {"All eBooks", "All Audio Books", "All Titles"};
		for (int i = 0; i < 3; i++) {
			sent();
			// The caption changes on the click itself, before the reload settles.
			a.findViewById(tabs[i]).performClick();
			assertEquals(captions[i], text(a, R.id.tvTagCaption));
			settle();
			String got = sent().toString();
			// Each tab reloads both the categories and the first page of titles.
			assertTrue(got, got.contains("/categories?") && got.contains("/titles?"));
			assertEquals(20, grid(a).size());
		}
	}

	@Test
	public void searchRefetchesOnlineAndMatchesLocallyOffline() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		sent();
		((EditText) a.findViewById(R.id.searchInput)).setText("austen");
		settle();
		assertEquals(asList("811001_AN", "811002_AN"), grid(a));
		assertTrue(sent().get(0).contains("&search=austen&"));
		BookShelfTheme.IS_ONLINE = false;
		a = open(1);
		((EditText) a.findViewById(R.id.searchInput)).setText("al");
		settle();
		// title prefix, then title, then author matches
		assertEquals(asList("811010_AN", "811004_AN", "811009_AN"), grid(a));
		assertFalse(sent().toString().contains("/titles"));
	}

	/** A search that finds nothing after the first page shows the empty message, as the first load does. */
	@Test
	public void searchWithoutMatchShowsEmptyMessage() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		((EditText) a.findViewById(R.id.searchInput)).setText("zzz");
		settle();
		assertEquals(0, grid(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
	}

	@Test
	public void slideMenuThenBackClosesPanelTagGridThenScreen() throws Exception {
		launch();
		AllTitlesActivity a = open(1);
		CustomSlidingPanel panel = a.findViewById(R.id.sliding_pane_layout);
		View tagGrid = a.findViewById(R.id.flgvlayout);
		// Opens the panel and then the tag grid; each back press closes one of them, and only the
		// third press finishes the screen.
		a.findViewById(R.id.btnopenslidemenu).performClick();
		slide(panel);
		assertTrue(panel.isOpen());
		a.findViewById(R.id.rlsubheaderlayout).performClick();
		assertEquals(View.VISIBLE, tagGrid.getVisibility());
		a.onBackPressed();
		slide(panel);
		assertFalse(panel.isOpen());
		assertEquals(View.VISIBLE, tagGrid.getVisibility());
		a.onBackPressed();
		assertNotEquals(View.VISIBLE, tagGrid.getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void unreachableStoreAndBadCategoryCounts() throws Exception {
		// With the server stopped before launch, the map stays null and the status text shows the
		// failure message.
		StoreServer.stop();
		launch();
		assertNull(BookStoreActivity.mapTitles);
		assertEquals("The store cannot be reached", ((TextView) main.getChildAt(3)).getText().toString());
		LinkedHashMap<String, CategoryData> kept = new LinkedHashMap<String, CategoryData>();
		// Of the four categories, given "x", "0", "3" and null as their last argument, only the
		// one given "3" is listed.
		for (String[] c : new String[][] {{"1", "x"}, {"2", "0"}, {"3", "3"}, {"4", null}})
			kept.put(c[0], new CategoryData(c[0], "C" + c[0], "0", c[1]));
		AllTitlesActivity.arrCategoryList = kept;
		AllTitlesActivity a = open(1);
		assertEquals(asList("C3"), rows(a));
		// No titles can be fetched, so the empty message shows.
		assertEquals(0, grid(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvEmpty).getVisibility());
	}
}
