/*
 * Binds a list of category records to RecyclerView rows, painting each row in the bookshelf theme
 * colour and showing the category name. A tap on the row body passes the category name to the
 * click listener given to the constructor. A tap on the arrow area finds the row again from the
 * position stored in the view's tag, then asks the optional FetchNextCategory listener to fetch
 * the next level. The arrow and its vertical separator are visible only when the category's child
 * count parses to a number above zero.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.interfaces.CustomItemClickListener;
import net.dravafen.papertrell.interfaces.FetchNextCategory;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class CategorisListAdapter extends RecyclerView.Adapter<CategorisListAdapter.CategoriesViewHolder> {
	private Context mContext;
	private ArrayList<CategoryData> arrTagItems;
CustomItemClickListener customItemClickListener;
	/**
	 * Optional and null until setFetchNextCategoryListener is called; while null, arrow taps read
	 * the row but trigger nothing.
	 */
	FetchNextCategory fetchNextCategoryListener = null;

	/**
	 * Constructor of the categories adapter.
	 *
	 * @param context Context of the class.
	 * @param arrTagItems ArrayList of category.
	 * @param customItemClickListener Listener for item clicks.
	 */
	public CategorisListAdapter(final Context context, final ArrayList<CategoryData> arrTagItems, CustomItemClickListener customItemClickListener) {
		this.mContext = context;
		this.arrTagItems = arrTagItems;
		this.customItemClickListener = customItemClickListener;
	}

	@Override
	public CategoriesViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.library_category_items, parent, false);
		return new CategoriesViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final CategoriesViewHolder holder, final int position) {
		// The row-body listener below captures this data object, so a recycled holder gets a new
		// listener on every bind and always reports the row it now shows.
		final CategoryData data = arrTagItems.get(position);
		holder.rlTagItems.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		holder.vseperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		holder.seperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		holder.tvCaption.setText(data.getCategoryName().toString());
		holder.rlTagItems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customItemClickListener.onClick(data.getCategoryName());
			}
		});
		holder.llArrow.setOnClickListener(onClickListener);
		// The position is stored as the tag so the single shared onClickListener can tell which
		// row was tapped; both the arrow layout and the button carry it, so either target works.
		holder.llArrow.setTag(position);
		holder.btnArrow.setOnClickListener(onClickListener);
		holder.btnArrow.setTag(position);

		//if it is a parent Category then show the arrow else not
		final String childCount = data.getChildCount();
		// A null or non-numeric count such as "abc" makes parseInt throw, leaving 0 and hiding the
		// arrow; "3" shows it.
		int intchildcount = 0;
		try{
			intchildcount = Integer.parseInt(childCount);
		}catch (Exception e){

		}
		if (intchildcount > 0) {
			holder.btnArrow.setVisibility(View.VISIBLE);
			holder.llArrow.setVisibility(View.VISIBLE);
			holder.vseperator.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the views' space in the layout, so row geometry is
			// the same whether or not the arrow shows.
			holder.btnArrow.setVisibility(View.INVISIBLE);
			holder.llArrow.setVisibility(View.INVISIBLE);
			holder.vseperator.setVisibility(View.INVISIBLE);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Reads back the position set as the tag in onBindViewHolder; the lookup uses the list
			// as it is at tap time.
			int tag = Integer.parseInt(view.getTag().toString());
			CategoryData data = arrTagItems.get(tag);
			if (fetchNextCategoryListener != null) {
				fetchNextCategoryListener.onCategorySelected(data.getCategoryId(), data.getCategoryName(), PapyrusConst.FetchType.NEXT);
			}
		}
	};

	@Override
	public int getItemCount() {
		return arrTagItems.size();
	}

	/**
	 * ViewHolder for categories in library.
	 */
	public class CategoriesViewHolder extends RecyclerView.ViewHolder {
		public PTextView tvCaption;
		ImageButton btnArrow;
		LinearLayout vseperator, seperator, llArrow;
		RelativeLayout rlTagItems;

		/**
		 * Constructor of Categories viewHolder.
		 *
		 * @param view View  of the viewholder for categories.
		 */
		public CategoriesViewHolder(final View view) {
			super(view);
			tvCaption = (PTextView) view.findViewById(R.id.tvCaption);
			btnArrow = (ImageButton) view.findViewById(R.id.btnArrow);
			vseperator = (LinearLayout) view.findViewById(R.id.vseperator);
			seperator = (LinearLayout) view.findViewById(R.id.seperator);
			llArrow = (LinearLayout) view.findViewById(R.id.llArrow);
			// The RelativeLayout is looked up under the id llTagItems.
			rlTagItems = (RelativeLayout) view.findViewById(R.id.llTagItems);
		}
	}

	public void setFetchNextCategoryListener(FetchNextCategory fetchNextCategoryListener) {
		this.fetchNextCategoryListener = fetchNextCategoryListener;
	}
}
