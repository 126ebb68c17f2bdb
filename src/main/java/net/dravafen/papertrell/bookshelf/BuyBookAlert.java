/*
 * Builds a dialog for one title without showing it, headed by the title's name, with two buttons
 * that pass the user's choice back to the caller's OnBuyClickListner.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * The dialog shown once a title is bought: Download starts it, Later dismisses it.
 */
public class BuyBookAlert extends AlertDialog.Builder {

	public interface OnBuyClickListner {
		void OnBtnBuyClicked();

		void onDismissbtnClicked();
	}

	public BuyBookAlert(PapyrusBaseLibraryActivity activity, TitleObject titleObject,
			final OnBuyClickListner listener, boolean cancelable) {
		super(activity);
		setTitle(titleObject.getTitleName());
		setMessage("Thank you for your purchase. Download the book now?");
		// When cancelable is true, the back key closes the dialog without calling either listener
		// method.
		setCancelable(cancelable);
		setPositiveButton("Download", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both button handlers call the listener passed in, so it must not be null.
				listener.OnBtnBuyClicked();
			}
		});
		setNegativeButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDismissbtnClicked();
			}
		});
	}
}
