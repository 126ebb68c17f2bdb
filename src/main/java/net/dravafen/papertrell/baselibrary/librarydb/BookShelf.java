package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the BookShelf table: a shelf's downloaded checksum, access token and subscription.
 * Fields are named as the columns of LibraryDB_Impl's schema.
 */
@Entity(tableName = "BookShelf")
public class BookShelf {
    /**
     * Starts as "" because the primary key must not be null.
     */
    @PrimaryKey
    @NonNull
    public String BookShelfId = "";
    public String DownloadedChecksum;
    public String AccessToken;
    public int SubscriptionStatus = -1;
    public String SubscriptionExpiryDate;
    public String SubscriptionStartDate;
}
