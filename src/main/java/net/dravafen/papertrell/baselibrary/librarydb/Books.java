/*
 * Holds one title's row as a mutable record: BooksDao_Impl binds its getters, in column order,
 * into the insert and update statements, and fills a new instance through the setters from each
 * cursor row. Only the two Integer fields can carry a null number; every primitive field always
 * stores a value.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A row of the Books table: a title the user has downloaded or bought. Fields are named as the
 * columns of LibraryDB_Impl's schema; the initial values are the old schema's column defaults.
 */
@Entity(tableName = "Books", indices = {@Index(value = {"BookID"}, unique = true)})
public class Books {
    // A pk of 0, as on a new instance, becomes NULL through the insert's nullif, so SQLite assigns
    // the next key; a record read back keeps its key, so inserting it again overwrites that same
    // row.
    @PrimaryKey(autoGenerate = true)
    private int pk;
    // The unique index makes BookID the lookup key for getBookById; an update that gives this row
    // another row's BookID is aborted by the constraint.
    private String BookID;
    private String BookRootPath;
    private String BookName;
    private String BookVersion;
    // Boxed so a NULL column survives a round trip: bindBooks binds NULL for null, and the
    // converter reads NULL back as null rather than a number.
    private Integer ApplicationType;
    private int DownloadStatus;
    private String DownloadedChecksum;
    private String DownloadedDateTime;
    private int Purchased;
    private String ImgUrl;
    private String CdnUrl;
    private String ZipUrl;
    private String Unzippath;
    private String SplashImage;
    // accessToken and TitlePrice are text columns, so their defaults are the strings "-1" and "0",
    // not numbers, and must be compared as strings.
    private String accessToken = "-1";
    // Boxed like ApplicationType, yet a new record starts at 1, so it is written as 1 rather than
    // NULL unless set to null.
    private Integer isStatsAccessToken = 1;
    private String BookImageCheckSum;
    private int BookOrder;
    private String FlurryAPIKey;
    private String TitlePrice = "0";
    private int TitlePurchaseStatus;
    private String Size;
    // Starts at -1, not 0, so a row never given a zip status reads back as -1.
    private int ZipStatus = -1;
    // 1 is EBOOK in PapyrusConst.TitleType's numbering, so a record whose type is never set is
    // stored as an ebook.
    private int TitleType = 1;

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getBookID() {
        return BookID;
    }

    // Changing BookID on a loaded record and then calling update rewrites that row's BookID in
    // place, since update matches on pk, not on BookID.
    public void setBookID(String BookID) {
        this.BookID = BookID;
    }

    public String getBookRootPath() {
        return BookRootPath;
    }

    public void setBookRootPath(String BookRootPath) {
        this.BookRootPath = BookRootPath;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
    }

    public String getBookVersion() {
        return BookVersion;
    }

    public void setBookVersion(String BookVersion) {
        this.BookVersion = BookVersion;
    }

    public Integer getApplicationType() {
        return ApplicationType;
    }

    public void setApplicationType(Integer ApplicationType) {
        this.ApplicationType = ApplicationType;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(int DownloadStatus) {
        this.DownloadStatus = DownloadStatus;
    }

    public String getDownloadedChecksum() {
        return DownloadedChecksum;
    }

    public void setDownloadedChecksum(String DownloadedChecksum) {
        this.DownloadedChecksum = DownloadedChecksum;
    }

    public String getDownloadedDateTime() {
        return DownloadedDateTime;
    }

    public void setDownloadedDateTime(String DownloadedDateTime) {
        this.DownloadedDateTime = DownloadedDateTime;
    }

    public int getPurchased() {
        return Purchased;
    }

    public void setPurchased(int Purchased) {
        this.Purchased = Purchased;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }

    public String getCdnUrl() {
        return CdnUrl;
    }

    public void setCdnUrl(String CdnUrl) {
        this.CdnUrl = CdnUrl;
    }

    public String getZipUrl() {
        return ZipUrl;
    }

    public void setZipUrl(String ZipUrl) {
        this.ZipUrl = ZipUrl;
    }

    public String getUnzippath() {
        return Unzippath;
    }

    public void setUnzippath(String Unzippath) {
        this.Unzippath = Unzippath;
    }

    public String getSplashImage() {
        return SplashImage;
    }

    public void setSplashImage(String SplashImage) {
        this.SplashImage = SplashImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getIsStatsAccessToken() {
        return isStatsAccessToken;
    }

    public void setIsStatsAccessToken(Integer isStatsAccessToken) {
        this.isStatsAccessToken = isStatsAccessToken;
    }

    public String getBookImageCheckSum() {
        return BookImageCheckSum;
    }

    public void setBookImageCheckSum(String BookImageCheckSum) {
        this.BookImageCheckSum = BookImageCheckSum;
    }

    public int getBookOrder() {
        return BookOrder;
    }

    public void setBookOrder(int BookOrder) {
        this.BookOrder = BookOrder;
    }

    public String getFlurryAPIKey() {
        return FlurryAPIKey;
    }

    public void setFlurryAPIKey(String FlurryAPIKey) {
        this.FlurryAPIKey = FlurryAPIKey;
    }

    public String getTitlePrice() {
        return TitlePrice;
    }

    public void setTitlePrice(String TitlePrice) {
        this.TitlePrice = TitlePrice;
    }

    public int getTitlePurchaseStatus() {
        return TitlePurchaseStatus;
    }

    public void setTitlePurchaseStatus(int TitlePurchaseStatus) {
        this.TitlePurchaseStatus = TitlePurchaseStatus;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String Size) {
        this.Size = Size;
    }

    public int getZipStatus() {
        return ZipStatus;
    }

    public void setZipStatus(int ZipStatus) {
        this.ZipStatus = ZipStatus;
    }

    public int getTitleType() {
        return TitleType;
    }

    // Takes a raw int; PapyrusConst.TitleType.getValue gives the matching number, for example 2
    // for AUDIO.
    public void setTitleType(int TitleType) {
        this.TitleType = TitleType;
    }
}
