/*
 * Shows a list of book titles as tiles in a RecyclerView and keeps each tile's download progress
 * and status current. Every bind builds a fresh BookView and records it in the static mapBookViews
 * under its title ID. A Timer fires every 500 ms; its message reaches updateHandler, which hands
 * progRunnable to the activity's UI thread, and progRunnable copies values from
 * NotificationHelper.mapProgress into the recorded tiles. A scroll listener asks for more titles
 * once the last item is visible, guarded by shared PapyrusConst flags that setLoaded resets. The
 * host should call onPause and onResume with its own lifecycle: onPause stops the timer, and
 * onResume refreshes downloading and removed books and then restarts it.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.util.DownloadFileAsync;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    private boolean categoriesBook = false;
    private Context mContext;
    private boolean isFromLibrary;
    private ArrayList<TitleObject> arrTitles;
    private LayoutInflater inflator;
    /**
     * Static, so every adapter instance shares it. It is keyed by title ID, and a later bind of
     * the same title replaces the earlier tile, so only the newest view receives progress.
     */
    public static HashMap<String, BookView> mapBookViews = new HashMap<>();
    private RecyclerView recyclerView;
    /**
     * Static flag set to true by the constructors and onResume, and to false by onPause.
     */
    public static boolean isActive = false;
    private int padding = 0;
    private int lastPosition = -1;
    //for load more
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    private Timer timerProgress;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the adapter. It only forwards each timer tick to the activity's UI thread,
     * because the Timer runs on its own background thread.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            baseLibrary.runOnUiThread(progRunnable);
        }
    };
    private PapyrusBaseLibraryActivity baseLibrary;

    /**
     * The context must be a PapyrusBaseLibraryActivity, since it is cast to one. The RecyclerView
     * must already have a LinearLayoutManager, because onLoad casts it and uses it in the scroll
     * listener. Creating the adapter starts the progress timer at once.
     */
    public LibraryAdapter(Context context, ArrayList<TitleObject> arrTitles, boolean isFromLibrary, RecyclerView recyclerView, int lastItemPadding ) {

        isActive = true;
        this.recyclerView = recyclerView;
        this.padding = lastItemPadding;

        this.mContext=context;
        this.isFromLibrary=isFromLibrary;
        baseLibrary=(PapyrusBaseLibraryActivity)context;

        setArrTitles(arrTitles);
        this.inflator=LayoutInflater.from(context);
        startTimer();
        onLoad();
    }


    /**
     * Same setup as the other constructor, and it also stores whether category books are required.
     */
    public LibraryAdapter(Context context, ArrayList<TitleObject> arrTitles, boolean isFromLibrary , boolean categoriesBookBooksRequired, RecyclerView recyclerView , int lastItemPadding) {
        this.recyclerView = recyclerView;
        isActive = true;
        this.mContext = context;
        this.isFromLibrary = isFromLibrary;
        this.categoriesBook = categoriesBookBooksRequired;
        this.padding = lastItemPadding;
        baseLibrary = (PapyrusBaseLibraryActivity) context;

        setArrTitles(arrTitles);
        this.inflator = LayoutInflater.from(context);
        startTimer();
        onLoad();

    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes whenever titles are inserted or removed.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position it was created for.
        return position;
    }



    public class LibraryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlLibraryAdapterMain;
        public LibraryViewHolder(View view) {
            super(view);
            rlLibraryAdapterMain = (RelativeLayout) view.findViewById(R.id.rlLibraryAdapterMain);
        }
    }

    /**
     * Runs on the UI thread every 500 ms; as the shelf's timer does, it pushes each progress entry
     * into its title's tile, when one is built, so a finished download (100, out of the download
     * queue) hides its bar too.
     */
    Runnable progRunnable = new Runnable() {
        @Override
        public void run()
        {

            for (Map.Entry<String, Integer> entry : NotificationHelper.mapProgress.entrySet())
            {
                BookView bookView = mapBookViews.get(entry.getKey());
                if (bookView != null)
                {
                    bookView.setProgress(entry.getValue());
                }
            }
        }
    };
    /**
     * Only swaps the stored reference; the scroll listener added by onLoad stays on the
     * RecyclerView given at construction.
     */
    public  void updateView(RecyclerView recyclerView )
    {
        this.recyclerView =  recyclerView;
    }
    /**
     * Each constructor calls this once, so each adapter adds one more listener to that
     * RecyclerView.
     */
    protected void onLoad() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Position 0 never triggers loading. Example: with 20 items, a last visible
                // position of 19 gives 19 + 1 == 20, so onLoadMore fires.
                if(lastVisibleItem>0){
                    if(PapyrusConst.IS_LOAD_MORE) {
                        if (totalItemCount == lastVisibleItem + 1) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Clearing IS_LOAD_MORE stops later scroll events from firing again
                            // until setLoaded sets it back.
                            PapyrusConst.IS_LOAD_MORE = false;
                            PapyrusConst.IS_ALL_TITLES_LOADING = true;
                        }
                    }
                }
            }
        });
    }
    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_adapter, parent, false);

        return new LibraryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {
        // The tag holds the TitleObject this holder last showed, compared by reference, so
        // rebinding the same object keeps the existing tile and skips building a new one.
        if(holder.itemView.getTag() != arrTitles.get(position)) {

            TitleObject titleObject = arrTitles.get(position);
            BookView bookView = new BookView(mContext, true);
            AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            bookView.setImageBitmap(null);
            if (titleObject != null)
            {
                // Registering the tile here lets progRunnable and onResume find it by title ID.
                mapBookViews.put(titleObject.getTitleID(), bookView);
                bookView.setBookDetails(titleObject, isFromLibrary);

                // Library tiles hide the price and pass true as updateUI's second argument; other
                // tiles keep the price and pass false.
                if (isFromLibrary)
                {
                    bookView.hidePriceLabel();
                    bookView.updateUI(titleObject.getDownloadStatus(), true, true);

                } else {
                    bookView.updateUI(titleObject.getDownloadStatus(), false, true);
                }


                bookView.setProgress(titleObject.getProgress());
            }
            // The stored padding is applied as right padding on every tile, not only the last.
            holder.rlLibraryAdapterMain.setPadding(0, 0, padding, 0 );
            // Clearing first keeps a single BookView in the holder's container.
            holder.rlLibraryAdapterMain.removeAllViews();
            holder.rlLibraryAdapterMain.addView(bookView);
            lastPosition = position;
        }

        // Set even when nothing was rebuilt, so the next bind compares against the current title.
        holder.itemView.setTag(arrTitles.get(position));

    }



    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The host calls this once more titles have arrived, which re-enables the scroll trigger.
     */
    public void setLoaded() {
        PapyrusConst.IS_ALL_TITLES_LOADING = false;
        PapyrusConst.IS_LOAD_MORE = true;
    }


    @Override
    public int getItemCount() {
        return arrTitles.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    /**
     * Finishes the host activity and empties arrTitles. arrTitles is the same list object passed
     * to setArrTitles, so the caller's list is cleared too.
     */
    public void onDestroy() {
        /**Removing pending progress updates **/
        updateHandler.removeCallbacks(progRunnable);

        baseLibrary.finish();
        if (arrTitles != null) {
            arrTitles.clear();
        }
        mContext = null;
    }


    /**
     * Pausing the timer and resetting the activity Active Flag
     */
    public void onPause() {
        isActive = false;
        stopProgressTimer();
        DownloadService.setIsActivityActive(false);
    }


    /**
     * Cancel, purge and null make repeated calls harmless, and startTimer relies on this so that
     * at most one timer runs.
     */
    private void stopProgressTimer() {
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
            timerProgress = null;
        }
    }


    /**
     * Starting the progress updating timer
     */


    private void startTimer() {
        stopProgressTimer();
        timerProgress = new Timer();

        // The first tick runs at once, then every 500 ms. Each tick only sends an empty message,
        // so the real work happens on the handler's thread and then on the UI thread.
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                updateHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Calling same method with 1 as parameter
     */
    public void onResume() {
        onResume(1);
    }

    /**
     * getting all the downloading books and refreshing their download status
     * getting all the removed books list and updating the view accordingly
     *
     * @param mode 1 refreshes removed books in place, any other value drops them from the list
     */
    public void onResume(int mode) {
        isActive = true;
        DownloadService.setIsActivityActive(true);
        // For each downloading book that has a progress entry and a built tile, reads the stored
        // download status (the first array element, parsed as an int) and redraws the tile.
        for (Map.Entry<String, DownloadFileAsync> me : DownloadService.getDownloadingFiles().entrySet()) {
            TitleObject titleObject = me.getValue().getFileDownloadListener().getCurrentFileObject();
            if (NotificationHelper.mapProgress.containsKey(titleObject.getTitleID())) {
                BookView bookView = mapBookViews.get(titleObject.getTitleID());
                if (bookView != null) {
                    int status = Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext, titleObject.getTitleID())[0]);
                    bookView.getTitleObject().setDownloadStatus(status);
                    bookView.updateUI(true, true);
                }
            }

            arrTitles.indexOf(titleObject);
        }

        // Any exception in this block is logged and ends the removed-books pass, but the list
        // refresh and timer restart below still run.
        try {
            ArrayList<String> arrRemovedBooks = DownloadService.getRemovedBooks();
            for (String bookID : arrRemovedBooks) {
                BookView bookView = mapBookViews.get(bookID);
                if (bookView != null) {
                    // In mode 1 the book is also removed from DownloadService's removed list. In
                    // other modes it stays there, and only its TitleObject is dropped from
                    // arrTitles.
                    if (mode != 1) {
                        arrTitles.remove(bookView.getTitleObject());
                    } else {
                        int status = Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext, bookView.getTitleObject().getTitleID())[0]);
                        bookView.getTitleObject().setDownloadStatus(status);
                        bookView.updateUI(true, true);
                        DownloadService.removeFromRemovedBooks(bookID);
                    }
                }

            }
        } catch (Exception ex) {
            Utils.Loge("ADAPTER_LOG", "ITERATOR LOG :- " + ex.getMessage());
        }

        // Rebinding everything makes dropped titles disappear and redraws the tiles. The timer
        // restarts because onPause stopped it.
        notifyDataSetChanged();
        startTimer();
    }

    public void setArrTitles(ArrayList<TitleObject> arrTitles){
       // Keeps the given list by reference without copying, so later changes to it, including the
       // clear in onDestroy, are shared with the caller.
       this.arrTitles = arrTitles;
        this.notifyDataSetChanged();
    }
}
