/*
 * Covers book downloads and the local library: downloads started through BookView's click listener
 * into DownloadService, the Books rows and files they leave behind, clearing the queue, cancelling
 * on logout, progress shown in shelf and grid tiles, and the library listing. title launches
 * BookStoreActivity once per test instance and shares its booksDao, so dao stays null until title
 * or download has run. For a stalled download, a title's URL points at a local ServerSocket that
 * is never accepted; closing the socket makes the download fail, and accepting it lets the test
 * answer by hand. Progress values are put straight into NotificationHelper.mapProgress and read
 * back from each tile's ProgressBar.
 */
package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.BooksDao;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest extends StoreRun {

	/**
	 * Set by title on first use; JUnit makes a new instance for each test, so each test launches
	 * its own store.
	 */
	BookStoreActivity store;
	BooksDao dao;

	TitleObject title(int index) throws Exception {
		if (store == null) {
			// Cleared first so that waitUntil waits for this launch's load and not for a map left
			// over from an earlier test.
			BookStoreActivity.mapTitles = null;
			store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
			waitUntil(() -> BookStoreActivity.mapTitles != null);
			dao = store.booksDao;
		}
		return BookStoreActivity.mapTitles.values().toArray(new TitleObject[0])[index];
	}

	TitleObject download(int index) throws Exception {
		TitleObject t = title(index);
		// Starting through BookView, as a tap does, puts the id into downloadingFiles at once,
		// before any network work.
		new BookView(store, true).getAppClickListener().startDownload(t, 100, false);
		assertTrue(DownloadService.getDownloadingFiles().containsKey(t.getTitleID()));
		// The download counts as finished when the queue is empty.
		waitUntil(() -> DownloadService.getDownloadingFiles().isEmpty());
		return t;
	}

	/**
	 * Two rows marked downloaded (status 2) with URL-encoded names and BookOrder 2 and 1; the
	 * library screen shows them decoded and sorted by BookOrder, so Café Stories, with order 1,
	 * comes before Pride and Prejudice.
	 */
	@Test
	public void libraryModeListsDownloadedBooksInOrder() throws Exception {
		BookStoreActivity.mapTitles = null;
		BookShelfTheme.IS_ONLINE = false;
		BooksDao dao = LibraryDB.getLibraryDB(org.robolectric.RuntimeEnvironment.getApplication()).getBooksDao();
		for (String[] b : new String[][] { { "811002", "Pride+and+Prejudice", "2" }, { "811001", "Caf%C3%A9+Stories", "1" } }) {
			Books books = new Books();
			books.setBookID(b[0]);
			books.setBookName(b[1]);
			books.setBookOrder(Integer.parseInt(b[2]));
			books.setDownloadStatus(2);
			dao.insert(books);
		}
		Intent intent = new Intent().putExtra(AllTitlesActivity.ACTIVITY_TYPE, AllTitlesActivity.ACTIVITY_TYPE_LIBRARY);
		AllTitlesActivity library = Robolectric.buildActivity(AllTitlesActivity.class, intent).setup().get();
		waitUntil(() -> texts(library.getWindow().getDecorView()).contains("Pride and Prejudice"));
		List<String> texts = texts(library.getWindow().getDecorView());
		assertTrue(texts.indexOf("Café Stories") >= 0);
		assertTrue(texts.indexOf("Café Stories") < texts.indexOf("Pride and Prejudice"));
	}

	/**
	 * A full download: progress reaches 100, and the Books row records status 2, the title's
	 * checksum and its encoded name; book.xml lands under base/id/checksum.
	 */
	@Test
	public void downloadFetchesUnzipsAndRecords() throws Exception {
		NotificationHelper.mapProgress.clear();
		TitleObject t = download(0);
		String id = t.getTitleID();
		assertEquals(Integer.valueOf(100), NotificationHelper.mapProgress.get(id));
		Books books = dao.getBookById(id);
		assertEquals(2, books.getDownloadStatus());
		assertEquals(t.getChecksum(), books.getDownloadedChecksum());
		// BookName is stored URL-encoded, so it is decoded before the comparison.
		assertEquals(t.getTitleName(), java.net.URLDecoder.decode(books.getBookName(), "UTF-8"));
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, id + "/" + t.getChecksum() + "/book.xml").isFile());
		// The in-memory TitleObject is updated as well as the row.
		assertEquals(2, t.getDownloadStatus());
	}

	/**
	 * With two downloads queued, clearDownloadQueue empties the queue immediately; after settle
	 * the second title has no progress entry and no folder.
	 */
	@Test
	public void clearDownloadQueueEmptiesTheQueue() throws Exception {
		TitleObject a = title(1), b = title(2);
		BookView view = new BookView(store, true);
		view.getAppClickListener().startDownload(a, 100, false);
		view.getAppClickListener().startDownload(b, 100, false);
		assertEquals(2, DownloadService.getDownloadingFiles().size());
		DownloadService.clearDownloadQueue(store);
		assertTrue(DownloadService.getDownloadingFiles().isEmpty());
		// Lets the cancelled work finish before its leftovers are checked.
		settle();
		assertFalse(NotificationHelper.mapProgress.containsKey(b.getTitleID()));
		assertFalse(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, b.getTitleID()).exists());
	}

	/** A logout's cancel records the running and the queued download as not downloaded, so their price/download tap works again. */
	@Test
	public void logoutRecordsCancelledDownloadsAsNotDownloaded() throws Exception {
		try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
			TitleObject a = title(1), b = title(2);
			// Only the first title points at the silent socket, so it stays running while the
			// second waits.
			a.setBookDownloadUrl("http://" + hold.getInetAddress().getHostAddress() + ":" + hold.getLocalPort() + "/z.zip");
			new BookView(store, true).getAppClickListener().startDownload(a, 100, false);
			new BookView(store, true).getAppClickListener().startDownload(b, 100, false);
			CustomBookShelfUtils.logoutUser(store);
			// Closing the socket makes the stalled request fail so its worker can end; both ids
			// must then read status 0.
			hold.close();
			waitUntil(() -> CustomBookShelfUtils.getDownloadedBooksStatus(store, a.getTitleID())[0].equals("0")
					&& CustomBookShelfUtils.getDownloadedBooksStatus(store, b.getTitleID())[0].equals("0"));
		}
	}

	/**
	 * The map form of getDownloadedBooksStatus holds id to "2" and id_checksum to the checksum;
	 * the array form gives {status, checksum, "0"}, and an unknown id gives {"0", "", ""}.
	 */
	@Test
	public void statusesAndClearingPrevUserData() throws Exception {
		TitleObject t = download(0);
		String id = t.getTitleID(), sum = t.getChecksum();
		assertEquals("2", CustomBookShelfUtils.getDownloadedBooksStatus(store).get(id));
		assertEquals(sum, CustomBookShelfUtils.getDownloadedBooksStatus(store).get(id + "_checksum"));
		assertArrayEquals(new String[] { "2", sum, "0" }, CustomBookShelfUtils.getDownloadedBooksStatus(store, id));
		assertArrayEquals(new String[] { "0", "", "" }, CustomBookShelfUtils.getDownloadedBooksStatus(store, "missing"));
		// For a downloaded title the zip status array is {"0", checksum}; an unknown id gives two
		// empty strings.
		assertArrayEquals(new String[] { "0", sum }, Utils.getDownloadedBooksZipStatus(store, id));
		assertArrayEquals(new String[] { "", "" }, Utils.getDownloadedBooksZipStatus(store, "missing"));
		// isSampleChecksumfolder answers null until the row's ZipStatus is set to 1, and then
		// answers with the checksum.
		assertNull(Utils.isSampleChecksumfolder(store, id));
		Books books = dao.getBookById(id);
		books.setZipStatus(1);
		dao.update(books);
		assertEquals(sum, Utils.isSampleChecksumfolder(store, id));
		assertNull(Utils.isSampleChecksumfolder(store, "missing"));

		TitleObject other = download(1);
		// A list of ids keeps only those titles, in both rows and folders; the other title's row
		// and folder are removed.
		Utils.clearPrevUserData(new String[] { id }, store);
		assertEquals(Arrays.asList(id), LibraryDownloadTest.ids(dao));
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, id + "/" + sum + "/book.xml").isFile());
		assertFalse(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, other.getTitleID()).exists());

		// null clears every row, every folder under the base directory and the status map.
		Utils.clearPrevUserData(null, store);
		assertTrue(dao.getBooksByOrder("BookOrder", null, null).isEmpty());
		assertEquals(0, new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY).list().length);
		assertTrue(CustomBookShelfUtils.getDownloadedBooksStatus(store).isEmpty());
	}

	/** The shelf's and All titles' timers push mapProgress into their tiles; onResume takes the status from Books and drops a failed download from the removed books. */
	@Test
	public void timersPushProgressAndResumeRefreshesRemovedBooks() throws Exception {
		NotificationHelper.mapProgress.clear();
		try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
			TitleObject t = title(0);
			String id = t.getTitleID();
			t.setBookDownloadUrl("http://" + hold.getInetAddress().getHostAddress() + ":" + hold.getLocalPort() + "/z.zip");
			BookShelfTheme.IS_ONLINE = true;
			ActivityController<AllTitlesActivity> c = Robolectric.buildActivity(AllTitlesActivity.class,
					new Intent().putExtra(AllTitlesActivity.ACTIVITY_TYPE, AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES)).setup();
			waitUntil(() -> tile(c.get().getWindow().getDecorView(), id) != null);
			BookView shelf = tile(store.getWindow().getDecorView(), id), grid = tile(c.get().getWindow().getDecorView(), id);
			new BookView(store, true).getAppClickListener().startDownload(t, 100, false);
			NotificationHelper.mapProgress.put(id, 42);
			// Both tiles reach 42 without any tap or refresh, so each screen's timer copies
			// mapProgress into its tile.
			waitUntil(() -> progress(shelf) == 42 && progress(grid) == 42);
			// The grid's TitleObject keeps status 0 until onResume reads status 1 from the Books
			// row.
			assertEquals(0, grid.getTitleObject().getDownloadStatus());
			c.pause().resume();
			assertEquals(1, grid.getTitleObject().getDownloadStatus());
			// Closing the socket fails the download and adds the id to the removed books; the tile
			// keeps its last progress of 42 until the next resume.
			hold.close();
			waitUntil(() -> DownloadService.getRemovedBooks().contains(id));
			assertEquals(42, progress(grid));
			// That resume puts status and progress back to 0 and takes the id out of the removed
			// books.
			c.pause().resume();
			assertEquals(0, grid.getTitleObject().getDownloadStatus());
			assertEquals(0, progress(grid));
			assertFalse(DownloadService.getRemovedBooks().contains(id));
		}
	}

	/** A FREE title downloaded from the All titles grid leaves no progress bar at its last tick when it ends. */
	@Test
	public void gridDownloadEndsWithoutProgressBar() throws Exception {
		NotificationHelper.mapProgress.clear();
		try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // answers when told
			String id = title(0).getTitleID();
			BookShelfTheme.IS_ONLINE = true;
			AllTitlesActivity all = Robolectric.buildActivity(AllTitlesActivity.class,
					new Intent().putExtra(AllTitlesActivity.ACTIVITY_TYPE, AllTitlesActivity.ACTIVITY_TYPE_ALL_TITLES)).setup().get();
			waitUntil(() -> tile(all.getWindow().getDecorView(), id) != null);
			BookView grid = tile(all.getWindow().getDecorView(), id);
			// Set on the grid tile's own TitleObject, the one that its price click acts on.
			grid.getTitleObject().setBookDownloadUrl("http://" + hold.getInetAddress().getHostAddress() + ":" + hold.getLocalPort() + "/z.zip");
			((ViewGroup) grid.getChildAt(0)).getChildAt(3).performClick(); // its FREE price
			NotificationHelper.mapProgress.put(id, 78);
			waitUntil(() -> progress(grid) == 78);
			try (Socket s = hold.accept()) { // the request, then an empty zip
				// Reads request lines up to the blank line that ends the headers.
				for (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream())); !in.readLine().isEmpty();)
					;
				// HTTP/1.0 with Content-Length 0 ends the body at once, so the download gets an
				// empty zip.
				s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
			waitUntil(() -> DownloadService.getDownloadingFiles().isEmpty());
			// Even an empty zip records status 2.
			assertEquals(2, dao.getBookById(id).getDownloadStatus());
			// Child 1 of the tile's first child is the ProgressBar that progress reads; it goes
			// GONE only after completion.
			waitUntil(() -> ((ViewGroup) grid.getChildAt(0)).getChildAt(1).getVisibility() == View.GONE);
		}
	}

	/**
	 * Depth-first search of the view tree for the BookView showing the title id, skipping tiles
	 * with no title. A child that matches is searched a second time to return the result.
	 */
	static BookView tile(View v, String id) {
		if (v instanceof BookView && ((BookView) v).getTitleObject() != null && id.equals(((BookView) v).getTitleObject().getTitleID()))
			return (BookView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tile(((ViewGroup) v).getChildAt(i), id) != null)
				return tile(((ViewGroup) v).getChildAt(i), id);
		return null;
	}

	/**
	 * Depends on the tile layout: the first child is a ViewGroup whose child 1 is the ProgressBar,
	 * so a different BookView layout breaks this cast.
	 */
	static int progress(BookView b) {
		return ((ProgressBar) ((ViewGroup) b.getChildAt(0)).getChildAt(1)).getProgress();
	}

	/**
	 * Ids of all rows in BookOrder order; the null limit and offset return every row.
	 */
	static List<String> ids(BooksDao dao) {
		List<String> out = new java.util.ArrayList<String>();
		for (Books b : dao.getBooksByOrder("BookOrder", null, null))
			out.add(b.getBookID());
		return out;
	}
}
