package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;

/**
 * The slide menu, built in code: a store cover, the library, the login or logout entry and the
 * subscriptions on sale.
 */
public class BookStoreSlideMenu extends LinearLayout {

	private ImageView ivCover;
	private TextView tvLogin;

	public interface SlideViewListener {
		void onPanelOpened();

		String[] onPanelClosed();

		String[] getImage();
	}

	public BookStoreSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param loginExtras extras for the login screen, or null
	 * @param libraryExtras the library's "BundleExtra" (see AllTitlesActivity.init), or null
	 */
	public void initBookStoreSlideMenu(final Context context, final Bundle loginExtras, final Bundle libraryExtras) {
		setOrientation(VERTICAL);
		ivCover = new ImageView(context);
		// Covers keep a 3:4 shape: a 330 px wide cover is 440 px high.
		addView(ivCover, new LayoutParams(BookView.getIconWidth(), BookView.getIconWidth() * 4 / 3));

		TextView tvLibrary = new TextView(context);
		tvLibrary.setText(R.string.bs_library_header_text);
		tvLibrary.setPadding(20, 20, 20, 20);
		tvLibrary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, AllTitlesActivity.class)
						.putExtra(AllTitlesActivity.ACTIVITY_TYPE, AllTitlesActivity.ACTIVITY_TYPE_LIBRARY)
						.putExtra("BundleExtra", libraryExtras));
			}
		});
		addView(tvLibrary);

		tvLogin = new TextView(context);
		tvLogin.setPadding(20, 20, 20, 20);
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MBlurbUtils.mbIsUserLoggedIn(context)) {
					CustomBookShelfUtils.logoutUser(context);
					// Refreshes the entry's label to the logged-out state right after logging out.
					onResume();
				} else {
					CustomBookShelfUtils.showLoginScreen(context, loginExtras);
				}
			}
		});
		addView(tvLogin);

		// The subscriptions on sale, each with its period and the store's price when it gave one.
		if (BookShelfTheme.ENABLE_SUBSCRIPTION) {
			for (final String productId : InAppProductIds.getAllSubscriptionProductSkuIds(context)) {
				String price = ProductPriceHandler.getInAppSubscriptionproductPrice(context, productId);
				TextView tvSubscription = new TextView(context);
				// The price is appended only when the store gave one, else the entry shows the
				// period alone.
				tvSubscription.setText("Subscribe " + InAppProductIds.getsubPricetype(productId) + (price != null ? " " + price : ""));
				tvSubscription.setPadding(20, 20, 20, 20);
				tvSubscription.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The context must be a PapyrusBaseLibraryActivity, or the cast fails on
						// tap.
						new PurchaseHandler((PapyrusBaseLibraryActivity) context, productId).purchaseItem(true);
					}
				});
				addView(tvSubscription);
			}
		}
	}

	/**
	 * Shows the login entry for the login state now (the user may have logged in meanwhile).
	 */
	public void onResume() {
		showLoginState(MBlurbUtils.mbIsUserLoggedIn(getContext()));
	}

	void showLoginState(boolean loggedIn) {
		// tvLogin exists only after initBookStoreSlideMenu, so this and onResume must come after
		// it.
		tvLogin.setText(loggedIn ? "Log out" : "Log in");
	}

	/**
	 * @param cover {image URL, checksum} of a store title, or null when there are none
	 */
	void showCover(String[] cover) {
		if (cover != null) {
			// Only the URL is used; the checksum is ignored.
			BookView.loadCover(getContext(), cover[0], ivCover);
		}
	}
}
