package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * The button that opens and closes the slide menu's panel.
 */
public class SlideMenuButton extends ImageButton {

	public SlideMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The panel slides the content itself; the menu shows a store cover, a new one each time
	 * the panel closes.
	 */
	public void initMenu(final CustomSlidingPanel panel, final BookStoreSlideMenu menu, View content,
			boolean loggedIn, final BookStoreSlideMenu.SlideViewListener listener) {
		// Needs menu.initBookStoreSlideMenu to have run, since the login entry is made there.
		menu.showLoginState(loggedIn);
		menu.showCover(listener.getImage());
		// Replaces any slide listener set on the panel before.
		panel.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
			@Override
			public void onPanelOpened(View panelView) {
				listener.onPanelOpened();
			}

			@Override
			public void onPanelClosed(View panelView) {
				// The listener picks the next cover each time the panel closes; null keeps the
				// current one.
				menu.showCover(listener.onPanelClosed());
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (panel.isOpen()) {
					panel.closePane();
				} else {
					panel.openPane();
				}
			}
		});
	}
}
