/*
 * Checks LibraryDB's schema version, its upgrades from hand-built older files, and the BooksDao
 * queries. upgrade closes the shared instance, deletes PapyrusDB.jpg and writes an older schema
 * with raw SQLiteDatabase calls. It then stamps the file's version, so the next getLibraryDB has
 * to run the migrations up to 15. V7 holds the version 7 tables plus two Books rows and one
 * BookShelf row, whose values the upgrade test reads back.
 */
package net.dravafen.papertrell.librarydb;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.StoreRun;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.BooksDao;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryDBTest extends StoreRun {

	/** Books and BookShelf at version 7: MIGRATION_13_14's columns less those 7->8 .. 12->13 add. */
	static final String[] V7 = {
		"CREATE TABLE 'Books' ('pk' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'BookID' TEXT UNIQUE, 'BookRootPath' TEXT,"
			+ " 'BookName' TEXT, 'BookVersion' TEXT, 'ApplicationType' INTEGER, 'DownloadStatus' INTEGER NOT NULL DEFAULT (0),"
			+ " 'DownloadedChecksum' TEXT, 'DownloadedDateTime' TEXT DEFAULT (datetime()), 'Purchased' INTEGER NOT NULL DEFAULT (0),"
			+ " 'ImgUrl' TEXT, 'ZipUrl' TEXT, 'Unzippath' TEXT, 'SplashImage' TEXT, 'accessToken' TEXT DEFAULT (-1),"
			+ " 'isStatsAccessToken' INTEGER DEFAULT 1, 'BookImageCheckSum' TEXT, 'BookOrder' INTEGER NOT NULL DEFAULT 0,"
			+ " 'FlurryAPIKey' TEXT, 'TitlePrice' TEXT DEFAULT 0, 'TitlePurchaseStatus' INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY NOT NULL DEFAULT (null), 'DownloadedChecksum' TEXT DEFAULT (null), 'AccessToken' TEXT)",
		"INSERT INTO Books (BookID, BookName, ImgUrl, DownloadStatus, BookOrder) VALUES ('811001', 'Emma', 'cdn|*|img', 2, 2)",
		"INSERT INTO Books (BookID, BookName, ImgUrl, DownloadStatus, BookOrder) VALUES ('811002', 'Kim', NULL, 2, 1)",
		"INSERT INTO BookShelf (BookShelfId, AccessToken) VALUES ('shelf', 't')" };

	/**
	 * Sets only id, name and order; every other field keeps the Books default.
	 */
	static Books book(String id, String name, int order) {
		Books b = new Books();
		b.setBookID(id);
		b.setBookName(name);
		b.setBookOrder(order);
		return b;
	}

	static List<String> ids(List<Books> books) {
		List<String> out = new ArrayList<String>();
		for (Books b : books)
			out.add(b.getBookID());
		return out;
	}

	/**
	 * A database created from scratch reports version 15 and holds no books.
	 */
	@Test
	public void freshDatabaseIsAtVersion15() {
		LibraryDB db = LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication());
		assertEquals(15, db.getOpenHelper().getWritableDatabase().getVersion());
		assertTrue(db.getBooksDao().getBooksByOrder("BookOrder", null, null).isEmpty());
	}

	/** Writes the database file at that version from the SQL, then opens it through getLibraryDB's migrations. */
	static LibraryDB upgrade(int version, String... sqls) {
		Application app = RuntimeEnvironment.getApplication();
		// The shared instance keeps the file open, so it is closed before the file is deleted and
		// rewritten.
		LibraryDB.getLibraryDB(app).close();
		app.deleteDatabase("PapyrusDB.jpg");
		SQLiteDatabase old = app.openOrCreateDatabase("PapyrusDB.jpg", Context.MODE_PRIVATE, null);
		for (String sql : sqls)
			old.execSQL(sql);
		// setVersion stamps SQLite's user_version, which decides which migrations run on the next
		// open.
		old.setVersion(version);
		old.close();
		// Called after close, getLibraryDB is expected to reopen the rewritten file and upgrade
		// it.
		return LibraryDB.getLibraryDB(app);
	}

	/**
	 * Rows survive the upgrade from 7 to 15: ordering by BookOrder puts Kim (1) before Emma (2),
	 * and Emma's ImgUrl cdn|*|img is split at the marker into CdnUrl cdn and ImgUrl img. The added
	 * columns take their defaults, ZipStatus -1 and TitleType 1, and a null ImgUrl stays null.
	 */
	@Test
	public void version7DatabaseUpgradesKeepingRows() {
		LibraryDB db = upgrade(7, V7);
		assertEquals(15, db.getOpenHelper().getWritableDatabase().getVersion());
		BooksDao dao = db.getBooksDao();
		assertEquals(ids(dao.getBooksByOrder("BookOrder", null, null)), java.util.Arrays.asList("811002", "811001"));
		Books emma = dao.getBookById("811001");
		assertEquals("cdn", emma.getCdnUrl());
		assertEquals("img", emma.getImgUrl());
		assertEquals(2, emma.getDownloadStatus());
		assertEquals(-1, emma.getZipStatus());
		assertEquals(1, emma.getTitleType());
		assertNull(dao.getBookById("811002").getImgUrl());
	}

	/** Version 14 (V7's tables with what 7->8 .. 13->14 add): an ImgUrl ending at |*| keeps its CDN part and an empty image. */
	@Test
	public void version14ImgUrlEndingAtMarkerUpgrades() {
		// Adds to V7's tables the columns and index of the earlier steps, then inserts a row whose
		// ImgUrl ends at the marker, so only the step from 14 to 15 runs.
		Books b = upgrade(14, V7[0], V7[1], "ALTER TABLE Books ADD COLUMN Size TEXT",
				"ALTER TABLE Books ADD COLUMN ZipStatus INTEGER NOT NULL DEFAULT -1", "ALTER TABLE Books ADD COLUMN TitleType INTEGER NOT NULL DEFAULT 1",
				"ALTER TABLE BookShelf ADD COLUMN SubscriptionStatus INTEGER NOT NULL DEFAULT -1", "ALTER TABLE BookShelf ADD COLUMN SubscriptionExpiryDate TEXT",
				"ALTER TABLE BookShelf ADD COLUMN SubscriptionStartDate TEXT", "CREATE UNIQUE INDEX index_Books_BookID ON Books (BookID)",
				"INSERT INTO Books (BookID, ImgUrl) VALUES ('811003', 'https://cdn.example/covers|*|')").getBooksDao().getBookById("811003");
		assertEquals("https://cdn.example/covers", b.getCdnUrl());
		assertEquals("", b.getImgUrl());
	}

	/**
	 * getBooksListByOrder with (5, 1) returning b and c shows that the first number is the limit
	 * and the second the offset; getBooksByOrder with (1, 1) accordingly gives only the second
	 * row.
	 */
	@Test
	public void daosOrderPageFindAndRecord() {
		BooksDao dao = LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao();
		assertTrue(dao.getBooksListByOrder("BookOrder", 10, 0).isEmpty());
		dao.insert(book("c", "C", 3));
		dao.insert(book("a", "A", 1));
		dao.insert(book("b", "B", 2));
		assertEquals(java.util.Arrays.asList("a", "b", "c"), ids(dao.getBooksByOrder("BookOrder", null, null)));
		assertEquals(java.util.Arrays.asList("b"), ids(dao.getBooksByOrder("BookOrder", 1, 1)));
		assertEquals(java.util.Arrays.asList("b", "c"), ids(dao.getBooksListByOrder("BookOrder", 5, 1)));
		Books b = dao.getBookById("b");
		b.setDownloadStatus(2);
		// update returns the number of rows changed, 1 here.
		assertEquals(1, dao.update(b));
		assertEquals(2, dao.getBookById("b").getDownloadStatus());
		// An unknown id gives null rather than an exception.
		assertNull(dao.getBookById("missing"));
	}
}
