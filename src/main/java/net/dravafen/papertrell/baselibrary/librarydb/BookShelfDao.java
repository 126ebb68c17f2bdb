/*
 * Declares one query on the BookShelf table, which removes every row.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

@Dao
public interface BookShelfDao {

    @Query("DELETE FROM BookShelf")
    void deleteAll();
}
