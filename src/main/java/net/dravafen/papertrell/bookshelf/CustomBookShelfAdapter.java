/*
 * Shows the bookshelf as a ViewPager of BookView pages and keeps their download progress current.
 * Each page is built from the "TitleId" of a book map, looked up in BookStoreActivity.mapTitles,
 * and registered in a static map keyed by title id until destroyItem drops it. A Timer fires every
 * 100 ms and posts to a Handler that, on the UI thread, copies each entry of
 * NotificationHelper.mapProgress onto the matching BookView. Context, page width, timer and view
 * map are static, so the most recently constructed adapter's context serves them all; onPause and
 * onResume stop and restart the timer and set DownloadService's activity flag.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

public class CustomBookShelfAdapter extends PagerAdapter {
	private static final String TAG = "book shelf adapter";
	private ArrayList<HashMap<String, String>> arrBooks;
	private static HashMap<String, BookView> mapBookViews = new HashMap<String, BookView>();
	private static Context mContext;
	private static float pageWidth;
	private static Timer timerProgress;

	public CustomBookShelfAdapter(Context context, List<HashMap<String, String>> arrBook) {
		super();
		mContext = context;
		this.arrBooks = (ArrayList<HashMap<String, String>>) arrBook;
		calculatePageWidth();
		startProgressTimer();
	}

	private static void calculatePageWidth() {
		// Each page takes the icon width as a fraction of the screen width, capped at 1; e.g. a
		// 300 px icon on a 1080 px screen gives about 0.28, so roughly three and a half books fit
		// per screen.
		pageWidth = (float)BookView.getIconWidth()/ PapyrusConst.SCREEN_WIDTH;
		if (pageWidth > 1) {
			pageWidth = 1;
		}
		Utils.Logd(TAG, TAG + "page width :" + pageWidth);
	}

	public static void onConfigurationChanged() {
		calculatePageWidth();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HashMap<String, String> itemList = arrBooks.get(position);
		BookView book = new BookView(mContext, true);
		// The title id must be present in mapTitles; otherwise title is null and getTitleID
		// throws.
		TitleObject title = BookStoreActivity.mapTitles.get(itemList.get("TitleId"));
		mapBookViews.put(title.getTitleID(), book);
		book.setTitleObject(title);
		book.setBookDetails(title, false);
		container.addView(book);
		book.setPadding(5, 0, 5, 0);
		return book;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removing through the values view drops the map entry whose value is this page, whatever
		// its key.
		mapBookViews.values().remove(object);
	}

	@Override
	public int getCount() {
		return arrBooks.size();
	}


	@Override
	public float getPageWidth(int position) {
		return pageWidth;
	}

	public static void stopProgressTimer() {
		if (timerProgress != null) {
			timerProgress.cancel();
			timerProgress.purge();
			timerProgress = null;
		}
	}

	private static void startProgressTimer() {
		// Cancelling the existing static timer first means a new adapter or a resume leaves only
		// one timer polling.
		stopProgressTimer();

		timerProgress = new Timer();
		timerProgress.schedule(new TimerTask() {
			@Override
			public void run() {
				updateHandler.sendEmptyMessage(0);
			}
		}, 0, 100);
	}

	private static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Iterator<Map.Entry<String, Integer>> iterator = NotificationHelper.mapProgress.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Integer> entry = iterator.next();
						BookView bookView = mapBookViews.get(entry.getKey());
						if (null != bookView) {
							bookView.setProgress(entry.getValue());
						}
					}
				}
			});
		}
	};

	public static void clearPreviousBooks() {
		mapBookViews.clear();
	}

	public static void onPause() {
		Utils.Logd(TAG, TAG + "on pause");
		DownloadService.setIsActivityActive(false);
		stopProgressTimer();
	}

	public static void onResume() {
		Utils.Logd(TAG, TAG + "on resume books length :" + mapBookViews.size());
		DownloadService.setIsActivityActive(true);
		Iterator<Map.Entry<String, BookView>> iterator = mapBookViews.entrySet().iterator();
		Map.Entry<String, BookView> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			// Every registered book view is refreshed when the screen returns, before progress
			// polling restarts.
			entry.getValue().updateUI(false, true);
		}
		startProgressTimer();
	}
}
