package net.dravafen.papertrell.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.dravafen.papertrell.bookshelf.CustomBookShelfUtilsTest.allOn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import net.dravafen.papertrell.baselibrary.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Context app = RuntimeEnvironment.getApplication();

	static void write(File f, String s) throws Exception { Files.write(f.toPath(), s.getBytes(UTF_8)); }

	static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), UTF_8); }

	@Test
	public void shelfXmlSetsConstantsAndTheme() throws Exception {
		String comp = "<components><component instanceId='s'><sections><section name='ComponentProperties'>"
				+ "<properties>%s</properties></section></sections></component></components>";
		File dir = tmp.newFolder(), shelf = new File(dir, "shelf.xml");
		write(new File(dir, "app.xml"), "<app start='s'>" + String.format(comp, "<ShowLogin>3</ShowLogin><ShowSignUp>false"
				+ "</ShowSignUp><ShelfHeaderTextColor>#ffffff</ShelfHeaderTextColor><ShelfColor>00ff00</ShelfColor>"
				+ "<PurchaseCountries>US,GB</PurchaseCountries>") + "</app>");
		PapyrusConst.IS_DEBUG_MODE = false;
		BookShelfTheme.USER_COUNTRY = "gb";
		assertEquals("3", Utils.parseBookShelfAppXML(false, dir.getPath(), app, true).get("ShowLogin"));
		assertEquals(3, PapyrusConst.FORCE_LOGIN_TYPE);
		assertFalse(BookShelfTheme.SHOW_SIGNUP);
		assertEquals(Color.GREEN, BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		assertEquals(R.drawable.white_arrow, BookShelfTheme.BTN_BACK);
		assertTrue(BookShelfTheme.ENABLE_INAPPPURCHASE);
		BookShelfTheme.USER_COUNTRY = "FR";
		Utils.parseBookShelfAppXML(false, dir.getPath(), app, true);
		assertFalse(BookShelfTheme.ENABLE_INAPPPURCHASE);
		BookShelfTheme.USER_COUNTRY = "GB";
		Utils.parseBookShelfAppXML(false, dir.getPath(), allOn(app), true); // Kindle side load
		assertFalse(BookShelfTheme.ENABLE_INAPPPURCHASE);

		// A central shelf XML names its start component under Shelf/ShelfXml/app
		write(shelf, "<Shelf><ShelfXml><app name='s'>" + String.format(comp, "<property name='ShelfHeaderTextColor'"
				+ " value='#202020'/><property name='PurchaseCountries' value='gb'/><property name='ShelfColor' value='zz'/>")
				+ "</app></ShelfXml></Shelf>");
		Utils.parseBookShelfAppXML(true, shelf.getPath(), app, true);
		assertEquals(Color.parseColor("#E35656"), BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		assertEquals(R.drawable.black_arrow, BookShelfTheme.BTN_BACK);
		assertEquals(10, PapyrusConst.FORCE_LOGIN_TYPE);
		assertTrue(BookShelfTheme.SHOW_SIGNUP && BookShelfTheme.ENABLE_INAPPPURCHASE);
	}

	@Test
	public void structureContentIsRenderedOnceIntoGenerated() throws Exception {
		File base = tmp.newFolder(), content = new File(base, "81b1_AN/c1/content"), data = new File(content, "d.json");
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = base.getPath();
		PapyrusConst.CURRENT_BOOK_ID = "81b1_AN";
		PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = "c1";
		content.mkdirs();
		write(new File(content, "page.html"), "<h1>{{title}}</h1>{{#items}}<i>{{name}}</i>{{/items}}");
		write(data, "{\"title\":\"A & B\",\"items\":[{\"name\":\"x\"},{\"name\":\"y\"}]}");
		File out = new File(content, "generated/page_7.html");
		assertEquals("file://" + out, Utils.getStructureContentFile("7", "content/d.json", "content/page.html"));
		write(data, "{\"title\":\"C\"}");
		assertEquals("file://" + out, Utils.getStructureContentFile("7", "content/d.json", "content/page.html"));
		assertEquals("<h1>A & B</h1><i>x</i><i>y</i>", read(out));
		assertNull(Utils.getStructureContentFile("8", "content/d.json", "content/none.html"));
		PapyrusConst.CURRENT_BOOK_ID = "";
	}

	@Test
	public void bookIdsAndQueryStrings() {
		assertEquals("81123 81123", Utils.getBookIDWithISBN("123") + " " + Utils.getBookIDWithISBN("81123"));
		assertEquals("123 123 123", Utils.removeISBN_COUNTRYCODE("81123_AN") + " " + Utils.removeISBN_COUNTRYCODE("123_SA")
				+ " " + Utils.removeISBN_COUNTRYCODE("81123_DV"));
		assertEquals("81123_AN 81123_SA", Utils.getISBNBookId("81123") + " " + Utils.getISBNBookId("81123_SA"));
		assertEquals("{a=1, b=x y, c=2, e=%zz}", new TreeMap<String, Object>(Utils.getQueryStringMap("a=1&b=x%20y&f& c = 2 &e=%zz")).toString());
		assertNull(Utils.getQueryStringMap(""));
	}

	@Test
	public void sizesColoursAndXmlValidity() {
		assertEquals("500.00 Bytes|1.50 KB|3.00 GB", Utils.formatFileSize(500) + "|" + Utils.formatFileSize(1536) + "|"
				+ Utils.formatFileSize(3L << 30));
		assertEquals("1KB|4,768MB", Utils.formatSize(1536) + "|" + Utils.formatSize(5000000000L));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals("2,048MB", Utils.getTotalRam(app));
		assertEquals("#E35656 #ff0000 #E35656 #E35656 #E35656 #E35656", Utils.validateColor(null) + " " + Utils.validateColor("ff0000")
				+ " " + Utils.validateColor("#123") + " " + Utils.validateColor("http://h/c.png") + " " + Utils.validateColor("zz")
				+ " " + Utils.validateColor(""));
		assertTrue(Utils.isValidXML("<a><b/></a>"));
		assertFalse(Utils.isValidXML("<Error>no</Error>") || Utils.isValidXML("<a>"));
	}

	@Test
	public void preferenceHelpers() {
		PapyrusConst.CURRENT_TITLE_TYPE = 2;
		Utils.storelastFFReadDetails(app, "b1", "Book", "k1", true, "loc", "50");
		assertEquals("b1 50", Utils.getlastFFReadDetails(app, "bookId", "") + " " + Utils.getlastFFReadDetails(app, "percent", ""));
		assertEquals(2, Utils.getlastFFReadTitleType(app, "titleType"));
		Utils.clearlastFFReadDetails(app, "bookId");
		Utils.clearlastFFReadeType(app, "titleType");
		assertEquals("- 0", Utils.getlastFFReadDetails(app, "bookId", "-") + " " + Utils.getlastFFReadTitleType(app, "titleType"));
		PapyrusConst.GOOGLE_SET_USER_TRACKING = true;
		assertTrue(Utils.getGoogleTrackingStatus(app));
		PapyrusConst.GOOGLE_SET_USER_TRACKING = false;
		assertTrue(Utils.getGoogleTrackingStatus(app)); // the first answer is kept
		Utils.setGoogleTrackingStatusPreferences(app);
		assertFalse(Utils.getGoogleTrackingStatus(app));
	}

	@Test
	public void networkToastFileUriPlayServicesAndLogs() throws Exception {
		assertTrue(Utils.checkNetworkAndShowToast(app, true));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Utils.checkNetworkAndShowToast(app, true));
		assertEquals(app.getString(R.string.str_wifi_disconnected_msg), ShadowToast.getTextOfLatestToast());

		String file = new File(app.getFilesDir(), "books/a.txt").getPath();
		assertEquals("content://" + app.getPackageName() + ".provider/files/books/a.txt", String.valueOf(Utils.getFileUri(app, file)));
		assertNull(Utils.getFileUri(app, "/proc/version"));
		assertFalse(Utils.checkGooglePlayServiceAvailability(app, 0));

		File base = tmp.newFolder();
		PapyrusConst.PAPYRUS_BASE_DIRECTORY = base.getPath();
		Utils.Logd("T", "hidden");
		PapyrusConst.IS_DEBUG_MODE = true;
		Utils.Loge("T", "shown");
		PapyrusConst.IS_DEBUG_MODE = false;
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertTrue(read(new File(base, ".logs/custom_log.txt")).matches("[^\n]* shown\n"));
		Utils.appendLog("entry", "proc", app);
		assertTrue(read(new File(Utils.getAppDataPath(app), ".logs/proc.txt")).endsWith("-\nentry\n"));
	}
}
