/*
 * ViewPager that stores the combined width of its pages and sets a paging flag only when that
 * width reaches the current display width; e.g. 900 px of books on a 1080 px display leaves it
 * false. The flag stays false until setTotalViewWidth is first called.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class CustomViewPager extends ViewPager {

	private int totalViewWidth;
	private boolean isPagingEnabled = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet ats) {
		super(context, ats);
	}

	public void setTotalViewWidth(int totalViewWidth) {
		this.totalViewWidth = totalViewWidth;
		setIsPagingEnabled();
		Utils.Logd("book shelf ", "book shelf totalwidth:" + totalViewWidth + " :isPagingEnabled:" + isPagingEnabled);
	}

	private void setIsPagingEnabled() {
		isPagingEnabled = totalViewWidth >= DisplayUtils.CURRENT_DISPLAY_WIDTH;
	}
}
