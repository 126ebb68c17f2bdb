package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The slide menu's panel (all_titles layout): the served SlidingPaneLayout, the menu its first
 * child and the screen's content its second.
 */
public class CustomSlidingPanel extends SlidingPaneLayout {

	/**
	 * Inflated from the layout XML, which needs this constructor.
	 */
	public CustomSlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
