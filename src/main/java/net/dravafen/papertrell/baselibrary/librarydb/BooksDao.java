package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BooksDao {

    /**
     * Returns null when no row has that BookID; the unique index allows at most one row.
     */
    @Query("SELECT * FROM Books WHERE BookID = :bookId")
    Books getBookById(String bookId);

    /** The books sorted by the given column; a null limit or offset means none. */
    List<Books> getBooksByOrder(String column, Integer limit, Integer offset);

    /**
     * Same query as getBooksByOrder, but both bounds must be given.
     */
    List<Books> getBooksListByOrder(String column, int limit, int offset);

    /** Deletes the books matching the given WHERE condition (the clause without "WHERE"). */
    void deleteByID(String where);

    /**
     * Clears Books only; BookShelf has its own deleteAll.
     */
    @Query("DELETE FROM Books")
    void deleteAll();

    /** Records a book; a row with the same pk or BookID is replaced. Returns the row's pk. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Books book);

    /** Updates the row with the book's pk; returns the number of rows changed. */
    @Update
    int update(Books book);
}
