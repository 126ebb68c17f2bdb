/*
 * Shows a list of CategoryObject entries in a RecyclerView as a mix of headers and tappable tag
 * tiles. getItemViewType maps each entry's type to one of two view types, onCreateViewHolder
 * inflates the matching layout, and MyViewHolder looks up only the views of that layout. Tapping a
 * tile passes its tag name to the CustomItemClickListener given at construction.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.CategoryObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.interfaces.CustomItemClickListener;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class LibraryTagListAdapter extends RecyclerView.Adapter<LibraryTagListAdapter.MyViewHolder> {

    /**
     * An entry whose type equals TYPE_ITEM (1) is a tag tile; any other type value, not only 0, is
     * treated as a header.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private Context mContext;
    private ArrayList<CategoryObject> arrTagItems;
    private LayoutInflater inflater;
    CustomItemClickListener customItemClickListener;

    public LibraryTagListAdapter(Context context, ArrayList<CategoryObject> arrTagItems, CustomItemClickListener customItemClickListener) {
        this.mContext = context;
        this.arrTagItems = arrTagItems;
        this.customItemClickListener = customItemClickListener;
    }

    @Override
    public LibraryTagListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        if (viewType == TYPE_ITEM) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.library_tags_griditems, parent, false);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.header_view, parent, false);
        }
        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(LibraryTagListAdapter.MyViewHolder holder, int position) {

        CategoryObject categoryObject = arrTagItems.get(position);
        // Uses the same type test as getItemViewType, so this holder always has the views the
        // chosen branch needs.
        if (categoryObject.getType() == TYPE_ITEM) {
            final String tagName = categoryObject.getValue();
            holder.rlTagItems.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            // The tag name is stored on the view and read back in onClick, so the listener
            // receives the text of the tile that was actually tapped, even after rebinding.
            holder.rlTagItems.setTag(tagName);
            holder.rlTagItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener, taps do nothing.
                    if (customItemClickListener != null) {
                        customItemClickListener.onClick(view.getTag().toString());
                    }
                }
            });
            holder.tvCaption.setText(tagName);
        } else {
            String headerCaption = categoryObject.getValue();
            holder.tvHeader.setText(headerCaption);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (arrTagItems.get(position).getType() == TYPE_ITEM) {
            return TYPE_ITEM;
        } else {
            return TYPE_HEADER;
        }
    }

    @Override
    public int getItemCount() {
        return arrTagItems.size();
    }

    /**
     * Fields for the other view type stay null; for example, tvHeader is null in an item holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlTagItems;
        public PTextView tvCaption;
        PTextView tvHeader;

        public MyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == TYPE_ITEM) {
                rlTagItems = (RelativeLayout) view.findViewById(R.id.llTagItems);
                tvCaption = (PTextView) view.findViewById(R.id.tvCaption);
            } else {
                tvHeader = (PTextView) view.findViewById(R.id.tvHeader);
            }
        }
    }
}
