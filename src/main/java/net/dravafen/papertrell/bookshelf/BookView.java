package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;

/**
 * The book tile, built in code: cover, title, price label and download progress. A tap on the
 * cover opens the details, a tap on the price buys the title (or downloads it when free).
 * A download status other than 0 means the title is downloading or downloaded.
 */
public class BookView extends FrameLayout {

	private final ImageView ivCover;
	private final TextView tvTitle;
	private final TextView tvPrice;
	private final ProgressBar pbDownload;
	/**
	 * Null until setTitleObject; taps and updateUI need it set first.
	 */
	private TitleObject titleObject;

	public interface BookViewListener {
		void updateButtons(int status);

		void onCancelPurchase();
	}

	public interface AppClickListener {
		void startDownload(TitleObject titleObject, int percent, boolean isSample);
	}

	private final BookViewListener bookViewListener = new BookViewListener() {
		@Override
		public void updateButtons(int status) {
			// Stores the new status on the title and rereads its progress.
			updateUI(status, false, true);
		}

		@Override
		public void onCancelPurchase() {
			// Keeps the stored status and only hides the price.
			updateUI(false, true);
		}
	};

	/**
	 * The whole title is always fetched: the percent and sample flag of the callers are not
	 * used by DownloadService.
	 */
	private final AppClickListener appClickListener = new AppClickListener() {
		@Override
		public void startDownload(TitleObject title, int percent, boolean isSample) {
			DownloadService.startDownload(getContext(), title);
			// Hidden at once, before any download status reaches the tile.
			hidePriceLabel();
		}
	};

	/**
	 * @param showTitle whether the title's name shows under the cover
	 */
	public BookView(Context context, boolean showTitle) {
		super(context);
		int width = getIconWidth();
		LinearLayout llTile = new LinearLayout(context);
		llTile.setOrientation(LinearLayout.VERTICAL);
		addView(llTile, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

		ivCover = new ImageView(context);
		ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivCover.setBackgroundResource(R.drawable.albumart_default);
		llTile.addView(ivCover, new LinearLayout.LayoutParams(width, width * 4 / 3));

		// The horizontal style is what makes the bar show a percentage instead of spinning.
		pbDownload = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		pbDownload.setVisibility(GONE);
		llTile.addView(pbDownload);

		tvTitle = new TextView(context);
		tvTitle.setMaxLines(2);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setVisibility(showTitle ? VISIBLE : GONE);
		llTile.addView(tvTitle);

		tvPrice = new TextView(context);
		tvPrice.setGravity(Gravity.CENTER);
		tvPrice.setTextColor(Color.WHITE);
		tvPrice.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		llTile.addView(tvPrice);

		ivCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomBookShelfUtils.startDetailViewActivity(getContext(), titleObject.getTitleID(), titleObject, BookView.this);
			}
		});
		tvPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CustomBookShelfUtils.doShowFoceLogin(getContext(), EnumForceLogin.PURCHASE)) {
					CustomBookShelfUtils.showLoginScreen(getContext(), null);
				} else if ("FREE".equalsIgnoreCase(titleObject.getPrice())) {
					appClickListener.startDownload(titleObject, 100, false);
				} else {
					// The context must be a PapyrusBaseLibraryActivity, or the cast fails on tap.
					new PurchaseHandler((PapyrusBaseLibraryActivity) getContext(), BookView.this, bookViewListener)
							.purchaseItem(false);
				}
			}
		});
	}

	/**
	 * The tile's width in pixels: 110 dp.
	 */
	public static int getIconWidth() {
		// Uses the system's density, not the context's, truncating: density 2.625 gives 288 px.
		return (int) (110 * Resources.getSystem().getDisplayMetrics().density);
	}

	public void setTitleObject(TitleObject titleObject) {
		this.titleObject = titleObject;
	}

	public TitleObject getTitleObject() {
		return titleObject;
	}

	/**
	 * Shows the title; the price is the store's when in-app purchase is on and it has one.
	 */
	public void setBookDetails(TitleObject title, boolean isFromLibrary) {
		setTitleObject(title);
		tvTitle.setText(title.getTitleName());
		String price = title.getPrice();
		if (BookShelfTheme.ENABLE_INAPPPURCHASE) {
			String storePrice = ProductPriceHandler.getProductPrice(getContext(), title.getTitleID(), price);
			// Without a store price the title's own price is kept.
			if (storePrice != null) {
				price = storePrice;
			}
		}
		tvPrice.setText(price);
		if (isFromLibrary) {
			hidePriceLabel();
		}
		loadCover(getContext(), title.getTitleImage(), ivCover);
	}

	public void setImageBitmap(Bitmap bitmap) {
		ivCover.setImageBitmap(bitmap);
	}

	/**
	 * Shows the progress bar while a download is between 1 and 99 percent.
	 */
	public void setProgress(int progress) {
		pbDownload.setProgress(progress);
		// 0 and 100 both hide the bar, so it shows only mid-download.
		pbDownload.setVisibility(progress > 0 && progress < 100 ? VISIBLE : GONE);
	}

	/**
	 * @param status the title's download status, kept on the title
	 * @param hidePrice hides the price label whatever the status
	 * @param refreshProgress reads the download's current progress into the bar
	 */
	public void updateUI(int status, boolean hidePrice, boolean refreshProgress) {
		titleObject.setDownloadStatus(status);
		// Any non-zero status hides the price, so a title downloading or downloaded cannot be
		// bought again from the tile.
		tvPrice.setVisibility(hidePrice || status != 0 ? GONE : VISIBLE);
		if (refreshProgress) {
			// The live progress of a running download wins over the progress stored on the title.
			Integer progress = NotificationHelper.mapProgress.get(titleObject.getTitleID());
			setProgress(progress != null ? progress : titleObject.getProgress());
		}
	}

	public void updateUI(boolean hidePrice, boolean refreshProgress) {
		updateUI(titleObject.getDownloadStatus(), hidePrice, refreshProgress);
	}

	public void hidePriceLabel() {
		tvPrice.setVisibility(GONE);
	}

	public AppClickListener getAppClickListener() {
		return appClickListener;
	}

	public BookViewListener getBookViewListener() {
		return bookViewListener;
	}

	/**
	 * Loads a cover URL into the view through a copy in the cache folder, as GlideLib reads
	 * files.
	 */
	static void loadCover(final Context context, final String url, final ImageView view) {
		// Null or empty leaves the placeholder background.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// Named from the URL's hash: a cover once stored is reused without fetching the
				// URL again.
				File file = new File(context.getCacheDir(), "cover" + url.hashCode());
				if (!file.exists()) {
					// Written under a .part name and renamed only when complete, so a broken
					// download never passes for a cached cover; the next attempt overwrites the
					// .part file.
					File part = new File(file.getPath() + ".part");
					try (InputStream in = new URL(url).openStream();
							OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						// read gives -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
					part.renameTo(file);
				}
				return file;
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					new GlideLib(context, file, getIconWidth(), null).loadImageInto(view, coverListener);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Glide puts the cover into the view itself; a cover that fails leaves the placeholder.
	 */
	private static final GlideListener coverListener = new GlideListener() {
		@Override
		public void onLoadingStarted() {
		}

		@Override
		public void onLoadingFailed(GlideException failReason, Object imageUri, Target target, boolean isFirstResource, ImageView view) {
			// Clearing the image lets the placeholder background show through.
			view.setImageDrawable(null);
		}

		@Override
		public void onLoadingComplete(Bitmap loadedImage, int imageWidth, int imageHeight) {
		}
	};
}
