/*
 * Carries out BookShelfDao's delete with one shared compiled statement, run inside a database
 * transaction on each call.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * BookShelfDao over the database, written as Room 1.1.1 generates it.
 */
@SuppressWarnings("unchecked")
public class BookShelfDao_Impl implements BookShelfDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BookShelfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL is compiled once, and acquire hands that statement out again while no other call
    // holds it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BookShelf";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Marking success lets endTransaction commit; if executeUpdateDelete throws, the delete
      // rolls back and the finally block still releases the statement.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
