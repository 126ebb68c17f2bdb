/*
 * Opens the app's single SQLite book library through Room and carries the schema upgrades from
 * version 7 to 15. getLibraryDB builds one shared instance, registering every migration in the
 * chain, and rebuilds it once the cached one has been closed. Each migration runs only on an open
 * connection, changes the Books or BookShelf tables, and then stamps its target version. The 13→14
 * step rebuilds both tables by copying their rows. The 14→15 step moves a combined image value
 * apart into the separate ImgUrl and CdnUrl columns.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public abstract class LibraryDB extends RoomDatabase {

    private static final String DB_NAME = "PapyrusDB.jpg";
    /**
     * The shared instance handed out by getLibraryDB; it is only replaced when it is null or no
     * longer open.
     */
    private static LibraryDB libraryDB;

    public abstract BooksDao getBooksDao();

    public abstract BookShelfDao getBookShelfDao();

    /**
     * Rebuilds the instance when none exists or the cached one was closed. Synchronized, so two
     * first callers on different threads share one instance.
     */
    public static synchronized LibraryDB getLibraryDB(Context context) {
        if (libraryDB == null || !libraryDB.isOpen()) {
            // The chain joins 7→8 through 14→15, so only files at versions 7 to 14 have a path to
            // 15. allowMainThreadQueries lets DAO calls run on the UI thread.
            libraryDB = Room.databaseBuilder(context, LibraryDB.class, DB_NAME)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .addMigrations(MIGRATION_12_13)
                    .addMigrations(MIGRATION_13_14)
                    .addMigrations(MIGRATION_14_15)
                    .allowMainThreadQueries()
                    .build();

        }
        return libraryDB;
    }

    /**
     * An SQLException from the ALTER, such as a column that already exists, is printed and not
     * rethrown, so the version still moves to 8. When the connection is not open, nothing runs and
     * the version stays unchanged.
     */
    static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                try {
                    database.execSQL("ALTER TABLE Books ADD COLUMN Size TEXT;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                database.setVersion(8);
            }
        }
    };

    /**
     * Makes no schema change and only advances the version, so together with the next migration a
     * file at 8 reaches 10 untouched.
     */
    static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                database.setVersion(9);
            }
        }
    };

    static final Migration  MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                database.setVersion(10);
            }
        }
    };

    /**
     * SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given, so every
     * existing row gets ZipStatus -1.
     */
    static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                try {
                    database.execSQL("ALTER TABLE Books ADD COLUMN ZipStatus INTEGER NOT NULL DEFAULT -1;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                database.setVersion(11);
            }
        }
    };

    /**
     * All three ALTERs share one try block. If the first one fails, the other two are skipped, yet
     * the version is still set to 12.
     */
    static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                try {
                    database.execSQL("ALTER TABLE BookShelf ADD COLUMN SubscriptionStatus INTEGER NOT NULL DEFAULT -1;");
                    // Under TEXT affinity the numeric default -1 is stored as the text '-1' in
                    // existing rows.
                    database.execSQL("ALTER TABLE BookShelf ADD COLUMN SubscriptionExpiryDate TEXT DEFAULT -1;");
                    database.execSQL("ALTER TABLE BookShelf ADD COLUMN SubscriptionStartDate TEXT DEFAULT -1;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                database.setVersion(12);
            }
        }
    };

    /**
     * Existing rows receive TitleType 1, which satisfies the NOT NULL constraint.
     */
    static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                try {
                    database.execSQL("ALTER TABLE Books ADD COLUMN TitleType INTEGER NOT NULL DEFAULT 1;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                database.setVersion(13);
            }
        }
    };

    /**
     * Unlike the earlier steps this one has no try/catch. Any failing statement leaves migrate by
     * exception before the version is set to 14.
     */
    static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {
                //Rename the Old Table
                database.execSQL("ALTER TABLE 'Books' RENAME TO 'books_old';");

                //create a new Table
                database.execSQL("CREATE TABLE 'Books' ( " +
                        "'pk' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "'BookID' TEXT UNIQUE, " +
                        "'BookRootPath' TEXT, " +
                        "'BookName' TEXT, " +
                        "'BookVersion' TEXT, " +
                        "'ApplicationType' INTEGER, " +
                        "'DownloadStatus' INTEGER NOT NULL DEFAULT (0), " +
                        "'DownloadedChecksum' TEXT, " +
                        "'DownloadedDateTime' TEXT DEFAULT (datetime()), " +
                        "'Purchased' INTEGER NOT NULL DEFAULT (0), " +
                        "'ImgUrl' TEXT, " +
                        "'ZipUrl' TEXT, " +
                        "'Unzippath' TEXT, " +
                        "'SplashImage' TEXT, " +
                        "'accessToken' TEXT DEFAULT (-1), " +
                        "'isStatsAccessToken' INTEGER DEFAULT 1, " +
                        "'BookImageCheckSum' TEXT, " +
                        "'BookOrder' INTEGER NOT NULL DEFAULT 0, " +
                        "'FlurryAPIKey' TEXT, " +
                        "'TitlePrice' TEXT DEFAULT 0, " +
                        "'TitlePurchaseStatus' INTEGER NOT NULL DEFAULT 0, " +
                        "'Size' TEXT, " +
                        "'ZipStatus' INTEGER NOT NULL DEFAULT -1, " +
                        "'TitleType' INTEGER NOT NULL DEFAULT 1);");

                //Rename the Books Shelf Table
                database.execSQL("ALTER TABLE 'BookShelf' RENAME TO 'bookshelf_old';");

                //create the new Table
                database.execSQL("CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY NOT NULL DEFAULT (null) ,'DownloadedChecksum' TEXT DEFAULT (null) ,'AccessToken' TEXT, 'SubscriptionStatus' INTEGER NOT NULL DEFAULT -1, 'SubscriptionExpiryDate' TEXT DEFAULT -1, 'SubscriptionStartDate' TEXT DEFAULT -1);");

                //Restore the Data Across the Tables
                database.execSQL("Insert INto books select * from books_old;");
                // SELECT * copies columns by position, so each old table must have exactly the
                // column count and order of its new table: 24 for Books and 6 for BookShelf.
                // SQLite matches table names case-insensitively, so books and bookshelf refer to
                // Books and BookShelf.
                database.execSQL("Insert INto bookshelf select * from bookshelf_old;");

                //Drop the Old Tables
                database.execSQL("Drop Table books_old;");
                // Index names are global in an SQLite database. Dropping the old tables also
                // removes any index they carried, so the index created next cannot collide with a
                // leftover of the same name.
                database.execSQL("drop table bookshelf_old;");

                //Create a unique index
                // The index name must match the one Room validates, index_Books_BookID. BookID is
                // already UNIQUE in the new table, so this adds a second index over the same
                // column.
                database.execSQL("CREATE UNIQUE INDEX index_Books_BookID ON Books (BookID);");

                database.setVersion(14);
            }
        }
    };

    /**
     * Adds CdnUrl and then rewrites every Books row. The part of ImgUrl before the first "|*|"
     * marker goes to CdnUrl and the part after it stays in ImgUrl.
     */
    static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.isOpen()) {

                //add cdnUrl column
                database.execSQL("ALTER TABLE Books ADD COLUMN CdnUrl TEXT;");

                // Every row is read here, and each one is then written back by matching on its
                // BookID.
                Cursor cursor = database.query("SELECT BookID, ImgUrl FROM Books;");

                if (cursor != null) {

                    while (cursor.moveToNext()) {

                        // A null BookID never equals the bound parameter in the UPDATE. Such rows
                        // keep CdnUrl null and their ImgUrl unchanged.
                        String bookId = cursor.getString(0);
                        String imgUrl = cursor.getString(1);
                        // Rows without the marker are still updated, so they end with CdnUrl as
                        // the empty string rather than null.
                        String cdnUrl ="";

                        // A null ImgUrl (a book without image) stays null. A value that ends
                        // right at the marker keeps the CDN part and an empty image (limit -1
                        // keeps the trailing empty part).
                        if (imgUrl != null && imgUrl.contains("|*|")) {
                            // For example, "a|*|b.png" splits into ["a", "b.png"] and "a|*|" into
                            // ["a", ""]. "a|*|b|*|c" gives three parts, so only "b" is kept as the
                            // image.
                            String[] imgUrlParts = imgUrl.split("\\|\\*\\|", -1);
                            cdnUrl = imgUrlParts[0];
                            imgUrl = imgUrlParts[1];
                        }

                        //Update ImgUrl Column with only ImgUrl and  insert cdnUrl into cdnUrl column
                        database.execSQL("UPDATE Books SET CdnUrl = ?, imgUrl = ? WHERE BOOKID = ?;",
                                new Object[]{cdnUrl, imgUrl, bookId});
                    }
                    cursor.close();
                }

                // Runs only after every row has been rewritten and the cursor closed.
                database.setVersion(15);
            }
        }
    };

}
