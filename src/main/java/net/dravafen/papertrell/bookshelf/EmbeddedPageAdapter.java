/*
 * Pager adapter holding a book list, a title map by id, a layout inflater and a five-thread pool,
 * with a method that swaps in a new list and notifies the pager. getCount returns 0 and
 * isViewFromObject returns false, so a pager using this adapter has no pages whatever list it
 * holds.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

public class EmbeddedPageAdapter extends PagerAdapter {
	// Declare Variables
	private Context mContext;
	private LayoutInflater inflator;
	private ArrayList<HashMap<String, String>> arrBooks;
	private HashMap<String, TitleObject> mapTitles;
	private ExecutorService executorServiceCache;

	/**
	 * Constructor for EmbeddedPageAdapter
	 * 
	 * @param context Context of the class.
	 * @param arrBook List of books.
	 * @param mapTitles Titles by id.
	 */
	public EmbeddedPageAdapter(Context context, ArrayList<HashMap<String, String>> arrBook, HashMap<String, TitleObject> mapTitles) {
		mContext = context;
		this.arrBooks = arrBook;
		this.mapTitles = mapTitles;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		executorServiceCache = Executors.newFixedThreadPool(5);
	}

	public void notifyDataSetChanged(ArrayList<HashMap<String, String>> arrBook) {
		this.arrBooks = arrBook;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return false;
	}
}
