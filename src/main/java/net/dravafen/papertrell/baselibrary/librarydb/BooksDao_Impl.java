/*
 * Maps Books records to and from SQL for BooksDao. Each write runs in its own transaction through
 * an adapter or a shared statement; each read fills a pooled RoomSQLiteQuery, converts every
 * cursor row with __entityCursorConverter_Books, then closes the cursor and releases the query in
 * finally. The column lists in both SQL strings, bindBooks and the converter must stay in the same
 * order, since values are bound by position.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * BooksDao over the database, written as Room 1.1.1 generates it. The insert and update adapters
 * share one binding of the columns.
 */
@SuppressWarnings("unchecked")
public class BooksDao_Impl implements BooksDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBooks;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBooks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BooksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBooks = new EntityInsertionAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a pk of 0 into NULL so SQLite picks a fresh key: a new Books with pk
        // 0 gets the next rowid, while one with pk 7 takes the place of row 7.
        return "INSERT OR REPLACE INTO `Books`(`pk`,`BookID`,`BookRootPath`,`BookName`,`BookVersion`,`ApplicationType`,`DownloadStatus`,`DownloadedChecksum`,`DownloadedDateTime`,`Purchased`,`ImgUrl`,`CdnUrl`,`ZipUrl`,`Unzippath`,`SplashImage`,`accessToken`,`isStatsAccessToken`,`BookImageCheckSum`,`BookOrder`,`FlurryAPIKey`,`TitlePrice`,`TitlePurchaseStatus`,`Size`,`ZipStatus`,`TitleType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        bindBooks(stmt, value);
      }
    };
    this.__updateAdapterOfBooks = new EntityDeletionOrUpdateAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a change that breaks the unique BookID index throw;
        // setTransactionSuccessful is then skipped, so update's endTransaction rolls the change
        // back.
        return "UPDATE OR ABORT `Books` SET `pk` = ?,`BookID` = ?,`BookRootPath` = ?,`BookName` = ?,`BookVersion` = ?,`ApplicationType` = ?,`DownloadStatus` = ?,`DownloadedChecksum` = ?,`DownloadedDateTime` = ?,`Purchased` = ?,`ImgUrl` = ?,`CdnUrl` = ?,`ZipUrl` = ?,`Unzippath` = ?,`SplashImage` = ?,`accessToken` = ?,`isStatsAccessToken` = ?,`BookImageCheckSum` = ?,`BookOrder` = ?,`FlurryAPIKey` = ?,`TitlePrice` = ?,`TitlePurchaseStatus` = ?,`Size` = ?,`ZipStatus` = ?,`TitleType` = ? WHERE `pk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        bindBooks(stmt, value);
        // Index 26 is the WHERE pk; bindBooks already set column 1 to the same pk, so for pk 7 the
        // statement reads SET pk = 7 ... WHERE pk = 7 and the key does not change.
        stmt.bindLong(26, value.getPk());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Books";
        return _query;
      }
    };
  }

  // Binds the columns 1 to 25 in the order of the table.
  private static void bindBooks(SupportSQLiteStatement stmt, Books value) {
    // pk is bound as a plain number every time; only the insert SQL maps 0 to NULL, while the
    // update uses it as it is.
    stmt.bindLong(1, value.getPk());
    if (value.getBookID() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getBookID());
    }
    if (value.getBookRootPath() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getBookRootPath());
    }
    if (value.getBookName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getBookName());
    }
    if (value.getBookVersion() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getBookVersion());
    }
    // Boxed fields need this null check, since the value is bound as a long and a null Integer
    // would throw when unboxed.
    if (value.getApplicationType() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, value.getApplicationType());
    }
    // Primitive int fields cannot be null, so they are bound directly with no branch.
    stmt.bindLong(7, value.getDownloadStatus());
    if (value.getDownloadedChecksum() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getDownloadedChecksum());
    }
    if (value.getDownloadedDateTime() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getDownloadedDateTime());
    }
    stmt.bindLong(10, value.getPurchased());
    if (value.getImgUrl() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getImgUrl());
    }
    if (value.getCdnUrl() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getCdnUrl());
    }
    if (value.getZipUrl() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.getZipUrl());
    }
    if (value.getUnzippath() == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.getUnzippath());
    }
    if (value.getSplashImage() == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.getSplashImage());
    }
    if (value.getAccessToken() == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.getAccessToken());
    }
    if (value.getIsStatsAccessToken() == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindLong(17, value.getIsStatsAccessToken());
    }
    if (value.getBookImageCheckSum() == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.getBookImageCheckSum());
    }
    stmt.bindLong(19, value.getBookOrder());
    if (value.getFlurryAPIKey() == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, value.getFlurryAPIKey());
    }
    if (value.getTitlePrice() == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, value.getTitlePrice());
    }
    stmt.bindLong(22, value.getTitlePurchaseStatus());
    if (value.getSize() == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, value.getSize());
    }
    stmt.bindLong(24, value.getZipStatus());
    // TitleType is the 25th and last column, which is why the update's pk parameter sits at index
    // 26.
    stmt.bindLong(25, value.getTitleType());
  }

  @Override
  public long insert(Books book) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the rowid of the row just written; the value is returned from
      // inside try, and finally still ends the transaction, committing it, before the caller sees
      // it.
      long _result = __insertionAdapterOfBooks.insertAndReturnId(book);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Books book) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the rows the UPDATE changed: 1 when a row has the book's pk, 0 when none
      // does, in which case nothing is written and no error is raised.
      _total += __updateAdapterOfBooks.handle(book);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // acquire lends the shared DELETE statement; release in finally hands it back even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // The condition comes whole from the caller (Utils.clearPrevUserData).
  @Override
  public void deleteByID(String where) {
    __db.beginTransaction();
    try {
      // The delete goes straight to the writable database inside the open transaction, with no
      // bound arguments, so any values must already be written into where; a null where removes
      // every row.
      __db.getOpenHelper().getWritableDatabase().delete("Books", where, null);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Books getBookById(String bookId) {
    final String _sql = "SELECT * FROM Books WHERE BookID = ?";
    // Takes a pooled query with one argument slot; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null bookId binds NULL, and BookID = NULL is never true in SQL, so the lookup then returns
    // null rather than a row whose BookID is null.
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Books _result;
      // moveToFirst is false on an empty cursor; the unique BookID index allows at most one match
      // anyway.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Books(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // A column name cannot be a bound parameter, so it goes into the SQL as a quoted identifier;
  // SQLite reads a negative LIMIT as no limit.
  @Override
  public List<Books> getBooksByOrder(String column, Integer limit, Integer offset) {
    // Example: column "BookOrder", limit 10 and offset 20 give the 21st to 30th books in ascending
    // BookOrder.
    final String _sql = "SELECT * FROM Books ORDER BY `" + column + "` LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null limit binds -1 and a null offset 0, so getBooksByOrder(column, null, null) returns
    // every book.
    _statement.bindLong(1, limit == null ? -1 : limit);
    _statement.bindLong(2, offset == null ? 0 : offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getCount only presizes the list; rows are added as moveToNext walks the cursor from before
      // the first row.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Books(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Books> getBooksListByOrder(String column, int limit, int offset) {
    // The ints are boxed on the way, so here limit and offset are never null; a limit of -1 gives
    // every row.
    return getBooksByOrder(column, limit, offset);
  }

  private Books __entityCursorConverter_Books(Cursor _cursor) {
    final Books _entity = new Books();
    // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so this
    // converter needs a SELECT * of the full Books table.
    _entity.setPk(_cursor.getInt(_cursor.getColumnIndexOrThrow("pk")));
    _entity.setBookID(_cursor.getString(_cursor.getColumnIndexOrThrow("BookID")));
    _entity.setBookRootPath(_cursor.getString(_cursor.getColumnIndexOrThrow("BookRootPath")));
    _entity.setBookName(_cursor.getString(_cursor.getColumnIndexOrThrow("BookName")));
    _entity.setBookVersion(_cursor.getString(_cursor.getColumnIndexOrThrow("BookVersion")));
    final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
    // isNull keeps a NULL ApplicationType as null instead of reading the column through getInt.
    _entity.setApplicationType(_cursor.isNull(_cursorIndexOfApplicationType) ? null : _cursor.getInt(_cursorIndexOfApplicationType));
    _entity.setDownloadStatus(_cursor.getInt(_cursor.getColumnIndexOrThrow("DownloadStatus")));
    _entity.setDownloadedChecksum(_cursor.getString(_cursor.getColumnIndexOrThrow("DownloadedChecksum")));
    _entity.setDownloadedDateTime(_cursor.getString(_cursor.getColumnIndexOrThrow("DownloadedDateTime")));
    _entity.setPurchased(_cursor.getInt(_cursor.getColumnIndexOrThrow("Purchased")));
    _entity.setImgUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("ImgUrl")));
    _entity.setCdnUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("CdnUrl")));
    _entity.setZipUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("ZipUrl")));
    _entity.setUnzippath(_cursor.getString(_cursor.getColumnIndexOrThrow("Unzippath")));
    _entity.setSplashImage(_cursor.getString(_cursor.getColumnIndexOrThrow("SplashImage")));
    _entity.setAccessToken(_cursor.getString(_cursor.getColumnIndexOrThrow("accessToken")));
    final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
    _entity.setIsStatsAccessToken(_cursor.isNull(_cursorIndexOfIsStatsAccessToken) ? null : _cursor.getInt(_cursorIndexOfIsStatsAccessToken));
    _entity.setBookImageCheckSum(_cursor.getString(_cursor.getColumnIndexOrThrow("BookImageCheckSum")));
    _entity.setBookOrder(_cursor.getInt(_cursor.getColumnIndexOrThrow("BookOrder")));
    _entity.setFlurryAPIKey(_cursor.getString(_cursor.getColumnIndexOrThrow("FlurryAPIKey")));
    _entity.setTitlePrice(_cursor.getString(_cursor.getColumnIndexOrThrow("TitlePrice")));
    _entity.setTitlePurchaseStatus(_cursor.getInt(_cursor.getColumnIndexOrThrow("TitlePurchaseStatus")));
    _entity.setSize(_cursor.getString(_cursor.getColumnIndexOrThrow("Size")));
    _entity.setZipStatus(_cursor.getInt(_cursor.getColumnIndexOrThrow("ZipStatus")));
    _entity.setTitleType(_cursor.getInt(_cursor.getColumnIndexOrThrow("TitleType")));
    return _entity;
  }
}
