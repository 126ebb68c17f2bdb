package net.dravafen.papertrell.baselibrary;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import net.dravafen.papertrell.baselibrary.librarydb.BookShelfDao;
import net.dravafen.papertrell.baselibrary.librarydb.BooksDao;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

/**
 * Base of the shelf screens: places the books' and the shelf's folders under the app's files
 * directory and opens the library database's DAOs.
 */
public class PapyrusBaseLibraryActivity extends Activity {

	/**
	 * Request codes that tell a camera result apart from a picked file when the result comes back.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int SELECT_FILE = 2;

	public BooksDao booksDao;
	public BookShelfDao bookShelfDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set before the DAOs are opened and before a subclass's own onCreate code runs,
		// because deleteBaseDirectory and BookShelfTheme.SetHeader build paths from them.
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = new File(getFilesDir(), "books").getPath();
		PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = new File(getFilesDir(), "bookshelf").getPath();
		LibraryDB libraryDB = LibraryDB.getLibraryDB(this);
		booksDao = libraryDB.getBooksDao();
		bookShelfDao = libraryDB.getBookShelfDao();
	}

	/**
	 * Deletes what directory (PAPYRUS_BASE_DIRECTORY when null) holds, the books' folders, but
	 * those named in keepIds ("id:id:"; none kept when null), then directory itself when
	 * deleteSelf is true.
	 */
	public static void deleteBaseDirectory(String keepIds, File directory, Boolean deleteSelf) {
		File dir = directory != null ? directory : new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY);
		// listFiles returns null when dir is missing or is not a directory; then nothing inside is
		// touched.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// keepIds ends every id with ':', and prefixing ':' makes only whole ids match.
				// For example, "12:34:" keeps folder "34" but not folder "3".
				if (keepIds == null || !(":" + keepIds).contains(":" + file.getName() + ":")) {
					if (file.isDirectory()) {
						// A subfolder is removed whole, since keepIds applies only at the top
						// level.
						deleteBaseDirectory(null, file, true);
					} else {
						// A failed delete is ignored; a file left behind also makes dir.delete()
						// below fail.
						file.delete();
					}
				}
			}
		}
		// A null deleteSelf counts as false.
		if (Boolean.TRUE.equals(deleteSelf)) {
			dir.delete();
		}
	}
}
