/*
 * Supplies the concrete Room database behind LibraryDB. createOpenHelper wraps a version-15
 * delegate inside a RoomOpenHelper. That delegate creates the full version-15 schema on a new
 * file, records the identity hash and forwards open and create events to any registered callbacks.
 * After migrations it also checks that the resulting Books and BookShelf tables match the expected
 * schema. The invalidation tracker watches both tables. clearAllTables empties them in one
 * transaction and then compacts the file. The two DAOs are built lazily, at most once per database
 * instance.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class LibraryDB_Impl extends LibraryDB {
  // Volatile, so the unsynchronized fast path in the DAO getters sees a fully constructed DAO
  // written by another thread.
  private volatile BookShelfDao _bookShelfDao;

  private volatile BooksDao _booksDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 15 matches the end of the last migration in LibraryDB. The first string
    // after the delegate is the identity hash that createAllTables stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when a new file is created, which goes straight to the version-15 layout
        // including CdnUrl, so no migration runs on a fresh install. Here BookID's uniqueness
        // comes only from the separate index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookShelf` (`BookShelfId` TEXT NOT NULL, `DownloadedChecksum` TEXT, `AccessToken` TEXT, `SubscriptionStatus` INTEGER NOT NULL, `SubscriptionExpiryDate` TEXT, `SubscriptionStartDate` TEXT, PRIMARY KEY(`BookShelfId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Books` (`pk` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BookID` TEXT, `BookRootPath` TEXT, `BookName` TEXT, `BookVersion` TEXT, `ApplicationType` INTEGER, `DownloadStatus` INTEGER NOT NULL, `DownloadedChecksum` TEXT, `DownloadedDateTime` TEXT, `Purchased` INTEGER NOT NULL, `ImgUrl` TEXT, `CdnUrl` TEXT, `ZipUrl` TEXT, `Unzippath` TEXT, `SplashImage` TEXT, `accessToken` TEXT, `isStatsAccessToken` INTEGER, `BookImageCheckSum` TEXT, `BookOrder` INTEGER NOT NULL, `FlurryAPIKey` TEXT, `TitlePrice` TEXT, `TitlePurchaseStatus` INTEGER NOT NULL, `Size` TEXT, `ZipStatus` INTEGER NOT NULL, `TitleType` INTEGER NOT NULL)");
        // Has no IF NOT EXISTS, so it depends on being run against a database that does not yet
        // have this index.
        _db.execSQL("CREATE UNIQUE INDEX `index_Books_BookID` ON `Books` (`BookID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which RoomOpenHelper compares on later opens to detect a
        // schema that differs from this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"613fcf3395018d9b857004a3d86d1408\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the two entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `BookShelf`");
        _db.execSQL("DROP TABLE IF EXISTS `Books`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the creation event to each callback registered on the builder, in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialized and before the callbacks run, so
        // both already see the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Columns are described only by name, type, not-null flag and primary-key position, with
        // no default values. The defaults written by the migrations therefore play no part in this
        // check.
        final HashMap<String, TableInfo.Column> _columnsBookShelf = new HashMap<String, TableInfo.Column>(6);
        _columnsBookShelf.put("BookShelfId", new TableInfo.Column("BookShelfId", "TEXT", true, 1));
        _columnsBookShelf.put("DownloadedChecksum", new TableInfo.Column("DownloadedChecksum", "TEXT", false, 0));
        _columnsBookShelf.put("AccessToken", new TableInfo.Column("AccessToken", "TEXT", false, 0));
        _columnsBookShelf.put("SubscriptionStatus", new TableInfo.Column("SubscriptionStatus", "INTEGER", true, 0));
        _columnsBookShelf.put("SubscriptionExpiryDate", new TableInfo.Column("SubscriptionExpiryDate", "TEXT", false, 0));
        _columnsBookShelf.put("SubscriptionStartDate", new TableInfo.Column("SubscriptionStartDate", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookShelf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookShelf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookShelf = new TableInfo("BookShelf", _columnsBookShelf, _foreignKeysBookShelf, _indicesBookShelf);
        final TableInfo _existingBookShelf = TableInfo.read(_db, "BookShelf");
        // On a mismatch the open fails with an IllegalStateException whose message prints both the
        // expected and the found table description.
        if (! _infoBookShelf.equals(_existingBookShelf)) {
          throw new IllegalStateException("Migration didn't properly handle BookShelf(net.dravafen.papertrell.baselibrary.librarydb.BookShelf).\n"
                  + " Expected:\n" + _infoBookShelf + "\n"
                  + " Found:\n" + _existingBookShelf);
        }
        final HashMap<String, TableInfo.Column> _columnsBooks = new HashMap<String, TableInfo.Column>(25);
        _columnsBooks.put("pk", new TableInfo.Column("pk", "INTEGER", true, 1));
        // BookID is nullable. A unique index in SQLite still allows any number of rows whose
        // BookID is NULL.
        _columnsBooks.put("BookID", new TableInfo.Column("BookID", "TEXT", false, 0));
        _columnsBooks.put("BookRootPath", new TableInfo.Column("BookRootPath", "TEXT", false, 0));
        _columnsBooks.put("BookName", new TableInfo.Column("BookName", "TEXT", false, 0));
        _columnsBooks.put("BookVersion", new TableInfo.Column("BookVersion", "TEXT", false, 0));
        _columnsBooks.put("ApplicationType", new TableInfo.Column("ApplicationType", "INTEGER", false, 0));
        _columnsBooks.put("DownloadStatus", new TableInfo.Column("DownloadStatus", "INTEGER", true, 0));
        _columnsBooks.put("DownloadedChecksum", new TableInfo.Column("DownloadedChecksum", "TEXT", false, 0));
        _columnsBooks.put("DownloadedDateTime", new TableInfo.Column("DownloadedDateTime", "TEXT", false, 0));
        _columnsBooks.put("Purchased", new TableInfo.Column("Purchased", "INTEGER", true, 0));
        _columnsBooks.put("ImgUrl", new TableInfo.Column("ImgUrl", "TEXT", false, 0));
        _columnsBooks.put("CdnUrl", new TableInfo.Column("CdnUrl", "TEXT", false, 0));
        _columnsBooks.put("ZipUrl", new TableInfo.Column("ZipUrl", "TEXT", false, 0));
        _columnsBooks.put("Unzippath", new TableInfo.Column("Unzippath", "TEXT", false, 0));
        _columnsBooks.put("SplashImage", new TableInfo.Column("SplashImage", "TEXT", false, 0));
        _columnsBooks.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsBooks.put("isStatsAccessToken", new TableInfo.Column("isStatsAccessToken", "INTEGER", false, 0));
        _columnsBooks.put("BookImageCheckSum", new TableInfo.Column("BookImageCheckSum", "TEXT", false, 0));
        _columnsBooks.put("BookOrder", new TableInfo.Column("BookOrder", "INTEGER", true, 0));
        _columnsBooks.put("FlurryAPIKey", new TableInfo.Column("FlurryAPIKey", "TEXT", false, 0));
        _columnsBooks.put("TitlePrice", new TableInfo.Column("TitlePrice", "TEXT", false, 0));
        _columnsBooks.put("TitlePurchaseStatus", new TableInfo.Column("TitlePurchaseStatus", "INTEGER", true, 0));
        _columnsBooks.put("Size", new TableInfo.Column("Size", "TEXT", false, 0));
        _columnsBooks.put("ZipStatus", new TableInfo.Column("ZipStatus", "INTEGER", true, 0));
        _columnsBooks.put("TitleType", new TableInfo.Column("TitleType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBooks = new HashSet<TableInfo.Index>(1);
        // The migrated file passes only if it has a unique index with exactly this name over
        // BookID alone, which the 13→14 migration creates.
        _indicesBooks.add(new TableInfo.Index("index_Books_BookID", true, Arrays.asList("BookID")));
        final TableInfo _infoBooks = new TableInfo("Books", _columnsBooks, _foreignKeysBooks, _indicesBooks);
        final TableInfo _existingBooks = TableInfo.read(_db, "Books");
        if (! _infoBooks.equals(_existingBooks)) {
          throw new IllegalStateException("Migration didn't properly handle Books(net.dravafen.papertrell.baselibrary.librarydb.Books).\n"
                  + " Expected:\n" + _infoBooks + "\n"
                  + " Found:\n" + _existingBooks);
        }
      }
    }, "613fcf3395018d9b857004a3d86d1408", "caba598381df2312381dfdb2497ab86e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory held in the configuration, so this class never picks the
    // SQLite implementation itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for BookShelf or Books are notified after writes that touch those
    // tables.
    return new InvalidationTracker(this, "BookShelf","Books");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs run in one transaction, so either both tables are emptied or, if an exception
      // escapes, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BookShelf`");
      _db.execSQL("DELETE FROM `Books`");
      super.setTransactionSuccessful();
    } finally {
      // Commits when setTransactionSuccessful was reached and rolls back otherwise, before the
      // cleanup that follows.
      super.endTransaction();
      // Checkpointing the write-ahead log first writes the deletions into the main file. VACUUM
      // then shrinks it, and it is skipped while a transaction is still open because SQLite
      // rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookShelfDao getBookShelfDao() {
    // Double-checked locking: once a DAO exists it is returned without taking the lock, and the
    // check repeated inside the lock keeps two racing callers from building two instances.
    if (_bookShelfDao != null) {
      return _bookShelfDao;
    } else {
      synchronized(this) {
        if(_bookShelfDao == null) {
          _bookShelfDao = new BookShelfDao_Impl(this);
        }
        return _bookShelfDao;
      }
    }
  }

  @Override
  public BooksDao getBooksDao() {
    // Uses the same lazy, lock-guarded creation as getBookShelfDao, guarded by the same monitor,
    // this.
    if (_booksDao != null) {
      return _booksDao;
    } else {
      synchronized(this) {
        if(_booksDao == null) {
          _booksDao = new BooksDao_Impl(this);
        }
        return _booksDao;
      }
    }
  }
}
