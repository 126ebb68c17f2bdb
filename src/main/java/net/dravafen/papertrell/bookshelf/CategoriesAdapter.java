/*
 * Adapts a list of CategoryData to rows inflated from the caller's layout, which must contain a
 * TextView with the id tvCaption.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * Category rows of the given layout, each showing its name in tvCaption.
 */
public class CategoriesAdapter extends ArrayAdapter<CategoryData> {

	public CategoriesAdapter(Context context, int layout, ArrayList<CategoryData> categories) {
		super(context, layout, R.id.tvCaption, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and writes the item's toString into tvCaption;
		// the next line then replaces that text with the category name.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tvCaption)).setText(getItem(position).getCategoryName());
		return view;
	}
}
