package net.dravafen.papertrell.bookshelfparser;

import java.io.Serializable;
import java.util.HashMap;

import net.dravafen.papertrell.purchase.PurchaseStates;
import net.dravafen.papertrell.util.NotificationHelper;

/**
 * One title of the store or the library: the fields of a Books row plus the store's tags.
 * Download status 2 is downloaded; zip status 1 is a sample zip; purchase status 1 is purchased.
 */
public class TitleObject implements Serializable {
	/**
	 * Fixed at 1 so stored copies keep loading while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int pk;
	private String titleID;
	private String titleName;
	private String titleImage;
	private String titleAuthorName;
	private String checksum;
	private String imageChecksum;
	private HashMap<String, Boolean> mapTags;
	private String bookDownloadUrl;
	private int downloadStatus;
	private String price;
	private int titlePurchaseStatus;
	private String sampleDownloadStatus;
	private String cdnUrl;
	private int titleType;
	/**
	 * -1 means no zip status was set. The constructor takes none, so a title keeps -1 until
	 * setZipStatus is called.
	 */
	private int zipStatus = -1;
	private int order;

	/**
	 * titleType and order start at 0 and zipStatus at -1, and setters fill them in later. mapTags
	 * is stored as given, not copied.
	 */
	public TitleObject(int pk, String titleID, String titleName, String titleImage, String titleAuthorName,
			String checksum, String imageChecksum, HashMap<String, Boolean> mapTags, String bookDownloadUrl,
			int downloadStatus, String price, int titlePurchaseStatus, String sampleDownloadStatus, String cdnUrl) {
		this.pk = pk;
		this.titleID = titleID;
		this.titleName = titleName;
		this.titleImage = titleImage;
		this.titleAuthorName = titleAuthorName;
		this.checksum = checksum;
		this.imageChecksum = imageChecksum;
		this.mapTags = mapTags;
		this.bookDownloadUrl = bookDownloadUrl;
		this.downloadStatus = downloadStatus;
		this.price = price;
		this.titlePurchaseStatus = titlePurchaseStatus;
		this.sampleDownloadStatus = sampleDownloadStatus;
		this.cdnUrl = cdnUrl;
	}

	public int getPk() {
		return pk;
	}

	public String getTitleID() {
		return titleID;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getTitleAuthorName() {
		return titleAuthorName;
	}

	/** The book's checksum (for a library book, the one downloaded). */
	public String getChecksum() {
		return checksum;
	}

	public String getImageChecksum() {
		return imageChecksum;
	}

	/** Tag name -> true; null for library books. */
	public HashMap<String, Boolean> getMapTags() {
		return mapTags;
	}

	/** The title's zip on the store's server. */
	public String getBookDownloadUrl() {
		return bookDownloadUrl;
	}

	public void setBookDownloadUrl(String bookDownloadUrl) {
		this.bookDownloadUrl = bookDownloadUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Changes only this object; the Books row is written separately, by DownloadFileAsync.record.
	 */
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/** The price as the store gives it, e.g. "0.99" or "FREE". */
	public String getPrice() {
		return price;
	}

	public int getTitlePurchaseStatus() {
		return titlePurchaseStatus;
	}

	public void setTitlePurchaseState(PurchaseStates state) {
		// Any other state, null included, gives 0. The == comparison cannot throw on null.
		titlePurchaseStatus = state == PurchaseStates.PURCHASED ? 1 : 0;
	}

	/** "true" when the downloaded zip is the sample. */
	public String getSampleDownloadStatus() {
		return sampleDownloadStatus;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public int getZipStatus() {
		return zipStatus;
	}

	public void setZipStatus(int zipStatus) {
		this.zipStatus = zipStatus;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** Percent of the running download of this title, 0 when none runs. */
	public int getProgress() {
		// A title with no entry reads 0 instead of unboxing null.
		Integer progress = NotificationHelper.mapProgress.get(titleID);
		return progress == null ? 0 : progress;
	}
}
