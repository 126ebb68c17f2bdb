/*
 * Feeds a list of tag strings to an AdapterView, one row per string. It inflates the layout
 * resource given at construction and reuses convertView when one is supplied. Each row's
 * background takes the bookshelf theme colour, and its caption shows the string.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class LibraryTagsAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private Context mContext;
    private ArrayList<String> arrTagItems;
	private int resourceid;
	private int selectedPos=-1;


	public LibraryTagsAdapter(Context context, int resourceId,
			ArrayList<String> arrTagItems) {
		this.resourceid=resourceId;
		mContext=context;
		this.arrTagItems=arrTagItems;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Every getView call overwrites this, so it points at the caption of the most recently built
	 * row.
	 */
	public PTextView tvCaption;

	@Override
	public int getCount() {
		return arrTagItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = arrTagItems.get(position);

		if(convertView == null){
			// The layout's root must be a RelativeLayout containing llTagItems and tvCaption
			// views, or the casts and lookups below fail.
			convertView = ( RelativeLayout)inflater.inflate(resourceid, null);
		}
		RelativeLayout llTagItems = (RelativeLayout)convertView.findViewById(R.id.llTagItems);
		llTagItems.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

		tvCaption = (PTextView)convertView.findViewById(R.id.tvCaption);

		tvCaption.setText(item);
		return convertView;
	}

	public void setSelectedPosition(int pos){
		selectedPos = pos;
	}



}
