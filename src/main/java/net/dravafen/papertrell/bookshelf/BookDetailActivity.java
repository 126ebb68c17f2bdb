/*
 * Reads the title map and the chosen id out of the launching intent's bundle, looks that title up,
 * and shows its name both as the window title and as the whole content.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * A book's details, as CustomBookShelfUtils.startDetailViewActivity passes them in "BundleExtra":
 * shows the book's name.
 */
public class BookDetailActivity extends Activity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("BundleExtra");
		HashMap<String, TitleObject> mapExtra = (HashMap<String, TitleObject>) bundle.getSerializable("hashMapExtra");
		// The id under bookToDisplay must be a key of the map, because a missing entry gives null
		// and getTitleName then throws.
		String titleName = mapExtra.get(bundle.getString("bookToDisplay")).getTitleName();
		setTitle(titleName);
		TextView tvName = new TextView(this);
		tvName.setText(titleName);
		tvName.setTextSize(20);
		tvName.setPadding(20, 20, 20, 20);
		setContentView(tvName);
	}
}
