/*
 * Builds a search field over a grid of book tiles in code. Each edit of the field starts a
 * background store query with the typed text and the category id from the intent. When each query
 * finishes, its results are handed to the grid's adapter.
 */
package net.dravafen.papertrell.bookshelf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * Searches the store's titles, in the category AllTitlesActivity passes
 * (SELECTED_CATEGORY_ID, SELECTED_CATEGORY), as the text is typed; the results show as book tiles.
 */
public class SearchTitleActivity extends PapyrusBaseLibraryActivity {

	/**
	 * Each search asks the store for its first page of this many titles, fewer than the shelf's
	 * page of 100.
	 */
	private static final int PAGE_SIZE = 20;

	private LibraryAdapter libraryAdapter;
	private String categoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null id is passed to the store unchanged; the hint falls back to the generic text only
		// when the category name is null or empty.
		categoryId = getIntent().getStringExtra("SELECTED_CATEGORY_ID");
		String category = getIntent().getStringExtra("SELECTED_CATEGORY");

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		EditText searchInput = new EditText(this);
		searchInput.setSingleLine();
		searchInput.setHint(category == null || category.isEmpty() ? "Search titles" : "Search in " + category);
		llMain.addView(searchInput);
		RecyclerView rvResults = new RecyclerView(this);
		// The grid has as many columns as whole tiles fit across the screen, and at least one; for
		// example, 1080 pixels at density 3 gives a 330-pixel tile and 3 columns.
		rvResults.setLayoutManager(new GridLayoutManager(this,
				Math.max(1, getResources().getDisplayMetrics().widthPixels / BookView.getIconWidth())));
		libraryAdapter = new LibraryAdapter(this, new ArrayList<TitleObject>(), false, rvResults, 0);
		rvResults.setAdapter(libraryAdapter);
		llMain.addView(rvResults, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(llMain);

		// Searches run one after another (AsyncTask's serial executor), so the last text's
		// results are shown last.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				new SearchAsync().execute(s.toString());
			}
		});
	}

	private class SearchAsync extends AsyncTask<String, Void, LinkedHashMap<String, TitleObject>> {

		@Override
		protected LinkedHashMap<String, TitleObject> doInBackground(String... params) {
			return BookStoreActivity.fetchTitles(SearchTitleActivity.this, params[0], categoryId, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, TitleObject> titles) {
			// A failed query returns null, which empties the grid instead of keeping the previous
			// results.
			libraryAdapter.setArrTitles(titles == null ? new ArrayList<TitleObject>() : new ArrayList<TitleObject>(titles.values()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter resumes and pauses along with the activity.
		libraryAdapter.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		libraryAdapter.onPause();
	}
}
