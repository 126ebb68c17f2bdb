/*
 * Shows a grid of book titles and lets the user narrow it by category or tag, by title type tab,
 * or by search text. Titles come either from a paged remote catalog, in pages of 20, or from
 * locally stored books. onCreate wires the views, animations, grid columns and listeners, then
 * starts two background tasks: one loads categories and one loads the first page of titles.
 * Background work writes into shared fields (arrAllTitles, arrCategoryList, arrChildCategoryList,
 * parentCategoryList), and setFilterTags and showBooks read them on the UI thread to fill the tag
 * panel and the grid adapter. Every new filter resets pageNo, first and loadMoreData before
 * refetching, and the adapter's load-more callback then requests further pages.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.CategoryObject;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.interfaces.CustomItemClickListener;
import net.dravafen.papertrell.interfaces.FetchNextCategory;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

/**
 * Activity with two modes, library and all-titles, picked from the launching intent. Many fields
 * are public static, so their contents outlive any single instance.
 */
public class AllTitlesActivity extends PapyrusBaseLibraryActivity {

	/**
	 * Key used twice: as an int extra on the intent, and as a string ("alltitles" or "library")
	 * inside the nested "BundleExtra" bundle, which takes precedence when present.
	 */
	public static final String ACTIVITY_TYPE = "activityType";
	/**
	 * Key for the starting filter tag; init copies its value into both selectedFilterTag and
	 * selectedTag.
	 */
	public static final String TAG_KEY = "tagKey";
	public static final String GROUP_INDEX_KEY = "groupIndexKey";
	/**
	 * Static, so its value is shared by every instance and keeps the last mode set until init
	 * assigns it again.
	 */
	public static int activityType;

	/**
	 * Mode values compared by init, configUI, hideSearchBar, showBooks and the download task;
	 * library is the default when no extra is given.
	 */
	public static final int ACTIVITY_TYPE_ALL_TITLES = 0xff0000;
	public static final int ACTIVITY_TYPE_LIBRARY = 0xff0001;
	/**
	 * Button type codes stored as view tags by initListener; the shared onClick switches on them,
	 * so each code must match one case.
	 */
	private static final int BTN_TYPE_LIGHT_BOX = 0;
	private static final int BTN_TYPE_SUB_HEADER = 1;
	private static final int BTN_TYPE_BROWSE_TITLES = 3;
	private static final int BTN_TYPE_PREVIOUS_CATEGORY = 4;
	private static final int BTN_TYPE_EBOOK_TITLE = 5;
	private static final int BTN_TYPE_AUDIO_TITLE = 6;
	private static final int BTN_TYPE_APP_TITLE = 7;
	/**
	 * Same value as the eBook tab code, so it takes the eBook branch of onClick.
	 */
	private static final int BTN_CHANGE_TITLE = BTN_TYPE_EBOOK_TITLE;
	/**
	 * Caption that means "no filter": getFilteredBooks and searchBooks return the whole
	 * arrAllTitles for it, and it labels the root breadcrumb.
	 */
	private static final String ALL_TAGS_NAME = PapyrusConst.ALL_CATEGORY_TITLE;

	/**
	 * Replaced by each getallTitles parse on a background thread; its values become newArrTitles
	 * in the parser's insertion order.
	 */
	public static LinkedHashMap<String, TitleObject> allTitlesSet = new LinkedHashMap<String, TitleObject>();
	/**
	 * Top-level categories, replaced by getCategories and read by setFilterTags and
	 * setCategoryTag.
	 */
	public static LinkedHashMap<String, CategoryData> arrCategoryList = new LinkedHashMap<String, CategoryData>();
	/**
	 * Children of the category being drilled into, replaced by getChildCategories; setFilterTags
	 * shows them only while haschildren is true.
	 */
	public static LinkedHashMap<String, CategoryData> arrChildCategoryList = new LinkedHashMap<String, CategoryData>();
	/**
	 * Breadcrumb stack of {categoryId, name, childCount} arrays; addTagsToList pushes,
	 * setBackClickEvent pops, selectTitleType clears.
	 */
	private List<String[]> categoryList = new ArrayList<String[]>();
	/**
	 * Horizontal gap between grid columns, computed in setColumnNum and handed to each new
	 * LibraryAdapter.
	 */
	private static int padding;
	private RelativeLayout.LayoutParams rlMainContentParam;
	private FrameLayout flLightBox;
	private FrameLayout flgvlayout;
	private FrameLayout fltopbar;
	private RecyclerView gvTags;
	private CustomSlidingPanel mSlidingLayout;
	private SlideMenuButton btnOpenSlideMenu;
	private BookStoreSlideMenu slideMenu;
	private ImageView ivHeaderBG;
	private ImageView ivBackground;
	private RelativeLayout rlContainer;
	private LinearLayout llSelectedCat;
	private LinearLayout llBackParent;
	private LinearLayout rlsubheaderlayout;
	private LinearLayout searchseperator;
	private LinearLayout rlemptyviewlayout;
	private LinearLayout rlnobooklayout;
	private LinearLayout llFooter;
	private LinearLayout lseperator, llSperator;
	private LinearLayout llEbookTab, llTagCaption;
	private LinearLayout llAudioTab, llsearchlayout;
	private LinearLayout llAppTab;
	private PTextView ptEbookTab, tvTagCaption;
	private PTextView ptAudioTab;
	private PTextView ptAppTab;
	private PTextView tvHeader;
	private PTextView tvemptyview;
	private PTextView tvnobooks;
	private PTextView btnemptyview;
	private PTextView tvEmpty;
	private ImageView imgArrows;
	private ImageView imgshadowtop;
	private ImageView imgshadowbottom;
	private LayoutInflater inflator;
	Animation animSlideLeft;
	Animation animSlideRight;
	/**
	 * Measured height of the tag list, refreshed by the layout listener that setFilterTags
	 * registers.
	 */
	private int gvTagHeight;
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	private AnimationSet openAnimset;
	private AnimationSet closeAnimset;
	private AnimationSet slideBookshelfDownAnim;
	private AnimationSet slideBookshelfUpAnim;
	private PTextView tvSelectedTagCaption;
	private ProgressBar _loader;

	private EditText searchEditText = null;
	private ImageButton searchBtnCancel = null;
	/**
	 * Current search text; passed to the server on every page request and used for local search
	 * offline.
	 */
	private String searchString = "";

	/**
	 * True while the tag panel is open; decides whether the sub-header toggles it open or closed
	 * and what the back key does first.
	 */
	private boolean isTitleBarShowing = false;

	/**
	 * Name of the chosen category, forwarded to the search screen; setFilterTags shows it as the
	 * caption.
	 */
	private String selectedFilterTag = null;
	/**
	 * Starting tag read from the intent; stays "" when none was given.
	 */
	private String startFilterTag = "";

	private boolean gettingBooksFromResponse = false;
	private HashMap<String, String> mapComponentProperties = null;

	/**
	 * Categories currently listed in the tag panel; setFilterTags replaces it with a copy that
	 * drops categories with no titles.
	 */
	public ArrayList<CategoryData> parentCategoryList = new ArrayList<CategoryData>();
	/**
	 * All titles loaded so far; page 1 and offline loads replace it, and later pages extend a copy
	 * of it.
	 */
	public ArrayList<TitleObject> arrAllTitles = new ArrayList<TitleObject>();
	/**
	 * Titles from the most recent page only.
	 */
	public ArrayList<TitleObject> newArrTitles = new ArrayList<TitleObject>();
	public ArrayList<TitleObject> mergedAllTitleList = new ArrayList<TitleObject>();
	private HashMap<String, String> arrTitlesisSampleKey = new HashMap<String, String>();
	private HashMap<String, String> arrTitlesKey = new HashMap<String, String>();
	private Map<String, String> updatedChecksum = new HashMap<String, String>();
	private HashMap<String, Boolean> arrHashResponseBooks = new HashMap<String, Boolean>();

	private CategoriesAdapter tagsAdapter = null;
	private CategorisListAdapter categorisListAdapter = null;
	private LibraryTagsAdapter tagsListAdapter = null;
	private TranslateAnimation taShowSearchBar = null;
	private TranslateAnimation taHideSearchBar = null;
	private TranslateAnimation taShowAlltitlesBar = null;
	private TranslateAnimation taHideAlltitlesBar = null;
	private TranslateAnimation taPushListview = null;
	private TranslateAnimation taPullListview = null;
	private boolean isSearchBarVisible = false;
	private boolean isTitleAvailable = false;
	private boolean doGetTitles = true;
	/**
	 * When set, the download task shows _loader before fetching and, if no titles arrive, clears
	 * the flag and shows a toast.
	 */
	private boolean doScroll = false;
	/**
	 * Chooses child categories over top-level ones when setFilterTags rebuilds the panel.
	 */
	private boolean haschildren = false;
	/**
	 * Plain tags shown when categories are disabled, refilled from BookStoreActivity.arrFilterTags
	 * in setFilterTags.
	 */
	public ArrayList<String> arrTagItems = new ArrayList<String>();
	/**
	 * Category id sent as the server filter; "" means none. A pick with the same id as this
	 * returns early without refetching.
	 */
	private String selectedCategory = "";
	/**
	 * Id of the category whose children are listed; setBackClickEvent compares it with the top
	 * breadcrumb.
	 */
	private String selectedCategoryInFilter = "";
	/**
	 * Tag sent as the server filter, stored URI-encoded; "" means all titles.
	 */
	private String selectedTag = "";

	private Context mContext;

	RecyclerView rvLibraryView;
	private ProgressBar pddialog;
	/**
	 * Size of the last page received; load-more asks for the next page only when this reached 20.
	 */
	private int arrAllTitlesCount = 0;

	/**
	 * Given to the category adapter so tapping into a category loads its children instead of
	 * filtering.
	 */
	FetchNextCategory fetchNextCategory=null;
	/**
	 * Direction of the last navigation; NEXT slides panels in from one side and PREVIOUS from the
	 * other.
	 */
	PapyrusConst.FetchType fetchType = PapyrusConst.FetchType.NEXT;

	/**
	 * Title type value sent with every category and title request.
	 */
	PapyrusConst.TitleType titleType = PapyrusConst.TitleType.ALL;
	/**
	 * True until showBooks builds a fresh adapter; set true again for each new query so the grid
	 * is recreated instead of appended to.
	 */
	boolean first = true;
	boolean loadMoreData = true;
	/**
	 * Page requested by the next load-more; 1 means the list is replaced rather than extended.
	 */
	private int pageNo = 1;

	private LibraryAdapter myLibraryAdapter;
	private ProgressDialog pdLoader;

	/**
	 * Shared click handler; every view it is attached to must carry an Integer tag, because the
	 * tag is cast to int before the switch.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int type = (int) v.getTag();
			switch (type) {

				case BTN_TYPE_LIGHT_BOX:
					closeTagsGrid();
					break;

				// The sub-header works as a toggle for the tag panel.
				case BTN_TYPE_SUB_HEADER:
					if(!isTitleBarShowing){
						openTagsGrid();
					} else {
						closeTagsGrid();
					}
					break;

				// Used by the empty-library button: leaves this screen with the reverse
				// transition.
				case BTN_TYPE_BROWSE_TITLES:
					finish();
					overridePendingTransition( R.animator.next_activity_in_2, R.animator.current_activity_out_2);
					break;

				case BTN_TYPE_PREVIOUS_CATEGORY:
					setBackClickEvent();
					break;

				// Each tab resets paging so the next fetch starts at page 1 and rebuilds the grid.
				// All three tabs pass TitleType.ALL, so they differ only in the caption they set.
				case BTN_TYPE_AUDIO_TITLE:
					first = true;
					tvEmpty.setVisibility(View.GONE);
					pddialog.setVisibility(View.VISIBLE);
					pageNo = 1;
					PapyrusConst.IS_LOAD_MORE = true;
					loadMoreData = true;
					selectTitleType(PapyrusConst.TitleType.ALL, "All Audio Books");
					break;

				case BTN_TYPE_APP_TITLE:
					first = true;
					pageNo = 1;
					PapyrusConst.IS_LOAD_MORE = true;
					loadMoreData = true;
					selectTitleType(PapyrusConst.TitleType.ALL, "All Titles");
					break;
					
				case BTN_TYPE_EBOOK_TITLE:
					tvEmpty.setVisibility(View.GONE);
					pddialog.setVisibility(View.VISIBLE);
					first = true;
					pageNo = 1;
					PapyrusConst.IS_LOAD_MORE = true;
					loadMoreData = true;
					selectTitleType(PapyrusConst.TitleType.ALL, "All eBooks");
					break;
			}
		}
	};

	/**
	 * Called by the category and tag list adapters with the caption of the tapped row; text is
	 * matched case-insensitively.
	 */
	private CustomItemClickListener customItemClickListener = new CustomItemClickListener() {
		
		@Override
		public void onClick(String str) {
			

			pddialog.setVisibility(View.VISIBLE);
			// "All Titles" goes through selectTitleType, which clears every filter and refetches
			// categories and page 1; the lines after it only reset captions and start the fade-in.
			if (str.equalsIgnoreCase("All Titles")) {
				selectTitleType(PapyrusConst.TitleType.ALL, str);
				selectedTag = str;
				tvTagCaption.setText(str);
				if (str.equalsIgnoreCase("All Titles")) {
					tvTagCaption.setText(ALL_TAGS_NAME);
				}
				first = true;
				tvTagCaption.setText(str);
				tvTagCaption.startAnimation(fadeInAnimation);
				ArrayList<TitleObject> filteredBooks = getFilteredBooks(str);
				if (fadeInAnimation == null)
					fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				tvEmpty.setVisibility(View.GONE);
				pddialog.setVisibility(View.VISIBLE);
				closeTagsGrid();
				rvLibraryView.startAnimation(fadeInAnimation);
				pddialog.setVisibility(View.GONE);
			} else {
				tvTagCaption.setText(str);
				if (str.equalsIgnoreCase("All Titles")) {
					tvTagCaption.setText(ALL_TAGS_NAME);
				}
				// Any other choice needs a network; when Utils.checkNetworkAndShowToast returns
				// false nothing else changes.
				if (Utils.checkNetworkAndShowToast(mContext, true)) {
					// Restart paging so the result of this choice replaces the grid instead of
					// being appended to it.
					pageNo = 1;
					first = true;
					loadMoreData = true;
					if (rvLibraryView != null)
						rvLibraryView.removeAllViews();
					PapyrusConst.IS_LOAD_MORE = true;
					doGetTitles = false;
					String caption = "";

					if (fadeInAnimation == null)
						fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
					tvEmpty.setVisibility(View.GONE);
					pddialog.setVisibility(View.VISIBLE);
					closeTagsGrid();

					// Offline with plain tags: filter the loaded list locally by tag instead of
					// asking the server.
					if (!BookShelfTheme.IS_ONLINE && !BookShelfTheme.IS_CATEGORY_ENABLED) {
						int sel_tag_pos = 0;
						for (int i = 0; i < arrTagItems.size(); i++) {
							if (str.equalsIgnoreCase(arrTagItems.get(i))) {
								sel_tag_pos = i;
								break;
							}
						}
						// The tapped text is matched against arrTagItems ignoring case, and index
						// 0 is used when nothing matches; for example "fiction" against ["All
						// Titles", "Fiction"] gives caption "Fiction".
						caption = arrTagItems.get(sel_tag_pos);
						Utils.Logv("CAPTION", "caption --> " + caption);

						tvTagCaption.setText(caption);
						tvTagCaption.startAnimation(fadeInAnimation);
						ArrayList<TitleObject> filteredBooks = getFilteredBooks(caption);

						if (myLibraryAdapter != null) {
							myLibraryAdapter.setArrTitles(filteredBooks);
							myLibraryAdapter.notifyItemInserted(filteredBooks.size());
							myLibraryAdapter.setLoaded();
							notifyDataSetChanged();
							rvLibraryView.startAnimation(fadeInAnimation);
							pddialog.setVisibility(View.GONE);
						}
						
					} else {
						int sel_tag_pos = 0;

						// Online tag mode: the tag is stored encoded for the request. Picking the
						// current tag again returns early, and the all caption clears the tag.
						if (!BookShelfTheme.IS_CATEGORY_ENABLED) {
							for (int i = 0; i < arrTagItems.size(); i++) {
								if (str.equalsIgnoreCase(arrTagItems.get(i))) {
									sel_tag_pos = i;
									break;
								}
							}
							caption = arrTagItems.get(sel_tag_pos);
							if (caption.equalsIgnoreCase(Uri.decode(selectedTag)))
								return;
							if (caption.equalsIgnoreCase(ALL_TAGS_NAME)) {
								selectedTag = "";
							} else {
								selectedTag = Uri.encode(caption);
							}
						} else {
							// Category mode: look up the category by its shown name, then use its
							// id as the server filter.
							for (int i = 0; i < parentCategoryList.size(); i++) {
								if (str.equalsIgnoreCase(parentCategoryList.get(i).getCategoryName())) {
									sel_tag_pos = i;
									break;
								}
							}
							caption = parentCategoryList.get(sel_tag_pos).getCategoryName();

							selectedFilterTag = parentCategoryList.get(sel_tag_pos).getCategoryName();

							String strCountSubItem = "0";
							if (parentCategoryList.get(sel_tag_pos).getChildCount() != null
									&& parentCategoryList.get(sel_tag_pos).getChildCount().matches("[0-9]+")) {
								strCountSubItem = parentCategoryList.get(sel_tag_pos).getChildCount();
								int totalCategoryItems = Integer.parseInt(strCountSubItem);

							}

							// Picking the category already selected hides the spinner and stops,
							// so repeated taps cause no request.
							String strTID = parentCategoryList.get(sel_tag_pos).getCategoryId();

							if (selectedCategory.equals(strTID)) {
								pddialog.setVisibility(View.INVISIBLE);
								return;
							} else {
								selectedCategory = strTID;
							}
						}

						// Fetch page 1 with the new filter; only the first argument is read by the
						// task, so the second has no effect.
						if (Utils.doExecuteOnExecutor())
							new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
						else
							new DownloadDataAsyncTask().execute(1, 0);

						// The current list is filtered locally right away so the grid reacts at
						// once; the download later replaces it through showBooks, because first is
						// true.
						tvTagCaption.setText(caption);
						tvTagCaption.startAnimation(fadeInAnimation);
						ArrayList<TitleObject> filteredBooks = getFilteredBooks(caption);
						if (myLibraryAdapter != null) {
							myLibraryAdapter.setArrTitles(filteredBooks);
							myLibraryAdapter.notifyItemInserted(filteredBooks.size());
							myLibraryAdapter.setLoaded();
							notifyDataSetChanged();
							rvLibraryView.startAnimation(fadeInAnimation);
						}
					}
				}
			}
		}
	};

	/**
	 * Position-based twin of customItemClickListener: position indexes arrTagItems in tag mode or
	 * parentCategoryList in category mode, so it must match the list the adapter shows.
	 */
	private AdapterView.OnItemClickListener onTagsItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Utils.checkNetworkAndShowToast(mContext, true)) {
				pageNo = 1;
				first = true;
				loadMoreData = true;
				if (rvLibraryView != null)
					rvLibraryView.removeAllViews();
				PapyrusConst.IS_LOAD_MORE = true;
				doGetTitles = false;
				String caption = "";

				if (fadeInAnimation == null)
					fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				tvEmpty.setVisibility(View.GONE);
				pddialog.setVisibility(View.VISIBLE);
				closeTagsGrid();

				// Offline: filter the already loaded titles locally and refresh the adapter.
				if (!BookShelfTheme.IS_ONLINE && !BookShelfTheme.IS_CATEGORY_ENABLED) {
					caption = arrTagItems.get(position);
					Utils.Logv("CAPTION", "caption --> " + caption);

					tvTagCaption.setText(caption);
					tvTagCaption.startAnimation(fadeInAnimation);
					ArrayList<TitleObject> filteredBooks = getFilteredBooks(caption);

					if (myLibraryAdapter != null) {
						myLibraryAdapter.notifyItemInserted(filteredBooks.size());
						myLibraryAdapter.setLoaded();
						notifyDataSetChanged();
						rvLibraryView.startAnimation(fadeInAnimation);
						pddialog.setVisibility(View.GONE);
					}
				} else {
					// Online: same rules as the caption-based listener, an early return on a
					// repeated tag or category, then a page-1 download.
					if (!BookShelfTheme.IS_CATEGORY_ENABLED) {
						caption = arrTagItems.get(position);
						if (caption.equalsIgnoreCase(Uri.decode(selectedTag))) {
							pddialog.setVisibility(View.INVISIBLE);
							return;
						}
						if (caption.equalsIgnoreCase(ALL_TAGS_NAME)) {
							selectedTag = "";
						} else {
							selectedTag = Uri.encode(caption);
						}
					} else {
						caption = parentCategoryList.get(position).getCategoryName();

						selectedFilterTag = parentCategoryList.get(position).getCategoryName();

						String strCountSubItem = "0";
						if (parentCategoryList.get(position).getChildCount() != null
								&& parentCategoryList.get(position).getChildCount().matches("[0-9]+")) {
							strCountSubItem = parentCategoryList.get(position).getChildCount();
							int totalCategoryItems = Integer.parseInt(strCountSubItem);

						}

						String strTID = parentCategoryList.get(position).getCategoryId();

						if (selectedCategory.equals(strTID)) {
							pddialog.setVisibility(View.INVISIBLE);
							return;
						} else {
							selectedCategory = strTID;
						}
					}

					if (Utils.doExecuteOnExecutor())
						new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
					else
						new DownloadDataAsyncTask().execute(1, 0);

					tvTagCaption.setText(caption);
					tvTagCaption.startAnimation(fadeInAnimation);
					ArrayList<TitleObject> filteredBooks = getFilteredBooks(caption);
					if (myLibraryAdapter != null) {
						myLibraryAdapter.setArrTitles(filteredBooks);
						myLibraryAdapter.notifyItemInserted(filteredBooks.size());
						myLibraryAdapter.setLoaded();
						notifyDataSetChanged();
						rvLibraryView.startAnimation(fadeInAnimation);
					}
				}

			}
		}
	};
	private int startFilterPos = -1;
	private Animation fadeInAnimation = null;
	private int prevtag_selectedpos = -1;

	/**
	 * Builds the screen and starts the first loads; a restored instance finishes at once, so this
	 * screen is never rebuilt from saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Activity being restored from saved state
			finish();
		} else {

			// Older platforms get the custom enter transition here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
			}
			mContext = AllTitlesActivity.this;
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);

			// With a visible status bar the window leaves fullscreen, tints the bar with the theme
			// colour where supported, and draws under it translucently.
			if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
				}
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			}

			setContentView(R.layout.all_titles);

			// Order matters: init finds the views and sets activityType, and the later steps use
			// those views and that mode.
			init();
			initAnimations();
			setColumnNum();
			initListener();
			configUI();

			if (BookShelfTheme.ENABLE_AUDIO_TITLE)
				titleType = PapyrusConst.TitleType.AUDIO;
			if (BookShelfTheme.ENABLE_EBOOK)
				titleType = PapyrusConst.TitleType.EBOOK;

			// Whatever the two theme checks above chose, titleType ends as ALL, so the first
			// requests cover every title type.
			titleType = PapyrusConst.TitleType.ALL;

			// Categories and page 1 load in parallel; each task's onPostExecute calls
			// setFilterTags, so the panel is rebuilt when each one finishes.
			if (Utils.checkNetworkAndShowToast(mContext, true)) {
				tvEmpty.setVisibility(View.GONE);
				pddialog.setVisibility(View.VISIBLE);
				if (Utils.doExecuteOnExecutor()) {
					new GetCategoriesAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					new GetBookListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new GetCategoriesAsyncTask(false).execute("");
					new GetBookListAsync().execute();
				}
			}else{
				pddialog.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Lets the adapter release its resources and puts the shared IS_LOAD_MORE flag back to true
	 * for later screens.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if (myLibraryAdapter != null)
	            myLibraryAdapter.onDestroy();
		   PapyrusConst.IS_LOAD_MORE = true;
	}

	/**
	 * Resolves the mode and starting tag from the intent, then looks up and styles every view.
	 * getExtras() is dereferenced directly, so the intent must carry extras.
	 */
	private void init() {
		activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);
		Bundle bundle = getIntent().getExtras().getBundle("BundleExtra");
		if (bundle != null) {
			String activitytype = bundle.getString(ACTIVITY_TYPE);

			// A non-empty bundle type overrides the int extra; the starting tag is read from the
			// bundle only for "alltitles", and from the intent when the bundle gives no type.
			if (activitytype != null && !activitytype.equalsIgnoreCase("")) {

				if (activitytype.equals("alltitles")) {
					activityType = ACTIVITY_TYPE_ALL_TITLES;
					startFilterTag = bundle.getString(TAG_KEY);
				} else if (activitytype.equals("library")) {
					activityType = ACTIVITY_TYPE_LIBRARY;
				}
			} else {
				activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);
				startFilterTag = getIntent().getStringExtra(TAG_KEY);
			}
		} else {
			activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);
		}
		// Both filters begin from the starting tag, so a tag passed in is used by the first
		// request.
		selectedFilterTag = startFilterTag;
		selectedTag = startFilterTag;
		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			View llMainParent = findViewById(R.id.llMainParent);
			llMainParent.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}

		tvEmpty = (PTextView) findViewById(R.id.tvEmpty);
		searchEditText = (EditText) findViewById(R.id.searchInput);
		searchBtnCancel = (ImageButton) findViewById(R.id.searchBtnCancel);

		igAppTab = (ImageButton) findViewById(R.id.igAppTab);
		igAudioTab = (ImageButton) findViewById(R.id.igAudioTab);
		igEbookTab = (ImageButton) findViewById(R.id.igEbookTab);
		btnArrow = (ImageButton) findViewById(R.id.btnArrow);
		btsearch = (ImageButton) findViewById(R.id.btsearch);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		_loader = (ProgressBar) findViewById(R.id.loader_view);

		// The tag panel is a vertical list.
		gvTags = (RecyclerView) findViewById(R.id.gvTags);
		LinearLayoutManager llm = new LinearLayoutManager(mContext);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		gvTags.setLayoutManager(llm);

		rvLibraryView = (RecyclerView) findViewById(R.id.rvLibraryView);
		imgArrows = (ImageView) findViewById(R.id.img_arrows);
		imgArrows.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

		rlsubheaderlayout = (LinearLayout) findViewById(R.id.rlsubheaderlayout);
		searchseperator = (LinearLayout) findViewById(R.id.searchseperator);

		tvemptyview = (PTextView) findViewById(R.id.tvemptyview);
		tvemptyview.setTypeFace(5);
		tvnobooks = (PTextView) findViewById(R.id.tvnobooks);
		tvnobooks.setTypeFace(5);
		tvSelectedTagCaption = (PTextView) findViewById(R.id.tvSelectedTagCaption);
		btnemptyview = (PTextView) findViewById(R.id.btnemptyview);
		btnemptyview.setTypeFace(6);

		flgvlayout = (FrameLayout) findViewById(R.id.flgvlayout);
		rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);
		rlemptyviewlayout = (LinearLayout) findViewById(R.id.rlemptyviewlayout);
		rlnobooklayout = (LinearLayout) findViewById(R.id.rlnobooklayout);
		llsearchlayout = (LinearLayout) findViewById(R.id.llsearchlayout);

		flLightBox = (FrameLayout) findViewById(R.id.flLightBox);
		fltopbar = (FrameLayout) findViewById(R.id.flTopBar);

		ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);

		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.btnopenslidemenu);
		slideMenu = (BookStoreSlideMenu) findViewById(R.id.slideMenu);
		mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.sliding_pane_layout);
		mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);

		pddialog = (ProgressBar) findViewById(R.id.pddialog);

		tvHeader = (PTextView) findViewById(R.id.tvLibrary);
		ptEbookTab = (PTextView) findViewById(R.id.ptEbookTab);
		ptAudioTab = (PTextView) findViewById(R.id.ptAudioTab);
		ptAppTab = (PTextView) findViewById(R.id.ptAppTab);
		llSperator = (LinearLayout) findViewById(R.id.seperator);
		llSelectedCat = (LinearLayout) findViewById(R.id.llSelectedCat);
		lseperator = (LinearLayout) findViewById(R.id.lseperator);
		llBackParent = (LinearLayout) findViewById(R.id.llBackParent);
		llAppTab = (LinearLayout) findViewById(R.id.llAppTab);
		llAudioTab = (LinearLayout) findViewById(R.id.llAudioTab);
		llEbookTab = (LinearLayout) findViewById(R.id.llEbookTab);
		llTagCaption = (LinearLayout) findViewById(R.id.llTagCaption);

		lseperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		llSelectedCat.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

		// Needs the tab views found just above.
		setTitleTypeFilter();

		if (BookShelfTheme.ENABLE_SEARCH) {
			btsearch.setVisibility(View.VISIBLE);
		} else {
			btsearch.setVisibility(View.GONE);
		}

		btsearch.setImageDrawable(getResources().getDrawable(BookShelfTheme.SEARCH_BTN));
		btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(BookShelfTheme.NAV_MENU_BTN));

		slideMenu.initBookStoreSlideMenu(mContext, null, null);

		// Both close and image callbacks return a random book image for the slide menu.
		btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, rlContainer, MBlurbUtils.mbIsUserLoggedIn(mContext),
				new BookStoreSlideMenu.SlideViewListener() {

					@Override
					public void onPanelOpened() {

					}

					@Override
					public String[] onPanelClosed() {
						return CustomBookShelfUtils.getRandomBookImage();
					}

					@Override
					public String[] getImage() {
						return CustomBookShelfUtils.getRandomBookImage();
					}
				});

		tvTagCaption = (PTextView) findViewById(R.id.tvTagCaption);
		llChangeTag = (RelativeLayout) findViewById(R.id.rlsubheader);
		rvLibraryView.setBackgroundColor(Color.TRANSPARENT);

		// Library mode hides the tag sub-header entirely; all-titles mode shows the caption only
		// when BookStoreActivity has filter tags.
		if (activityType == ACTIVITY_TYPE_LIBRARY) {
			rlsubheaderlayout.setVisibility(View.GONE);
			tvHeader.setText(getResources().getText(R.string.bs_library_header_text));
			tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
			btnOpenSlideMenu.setVisibility(View.VISIBLE);
			btnOpenSlideMenu.setClickable(true);
		} else if (activityType == ACTIVITY_TYPE_ALL_TITLES) {

			if (BookStoreActivity.arrFilterTags != null && BookStoreActivity.arrFilterTags.size() > 0) {
				llTagCaption.setVisibility(View.VISIBLE);
			} else {
				llTagCaption.setVisibility(View.GONE);
			}
			btnOpenSlideMenu.setVisibility(View.VISIBLE);
			btnOpenSlideMenu.setClickable(true);
		}

	}

	/**
	 * The left slide is attached to the tag list up front; setTagsAnimation picks left or right
	 * later from fetchType.
	 */
	private void initAnimations() {
		animSlideLeft = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		animSlideRight = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);

		gvTags.setAnimation(animSlideLeft);
	}

	ImageButton igAppTab, igAudioTab, igEbookTab;
	private RelativeLayout llChangeTag;
	private ImageButton btnArrow, btsearch;

	/**
	 * Greys every tab, then tints the one matching titleType; with ALL no branch matches, so all
	 * three stay grey.
	 */
	private void setTitleTypeFilter() {

		igEbookTab.setColorFilter(null);
		igAudioTab.setColorFilter(null);
		igAppTab.setColorFilter(null);

		ptEbookTab.setTextColor(Color.parseColor("#8f8f8f"));
		ptAudioTab.setTextColor(Color.parseColor("#8f8f8f"));
		ptAppTab.setTextColor(Color.parseColor("#8f8f8f"));

		if (titleType == PapyrusConst.TitleType.EBOOK) {
			igEbookTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			ptEbookTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		} else if (titleType == PapyrusConst.TitleType.AUDIO) {
			igAudioTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			ptAudioTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		} else if (titleType == PapyrusConst.TitleType.APP) {
			igAppTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			ptAppTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}

		// Tabs for disabled title kinds are removed.
		if (!BookShelfTheme.ENABLE_AUDIO_TITLE) {
			llAudioTab.setVisibility(View.GONE);
		}
		if (!BookShelfTheme.ENABLE_INTERACTIVE_TITLE) {
			llAppTab.setVisibility(View.GONE);
		}

		// True exactly when one of the three title kinds is enabled; then the tab row is collapsed
		// and the caption centred.
		if (BookShelfTheme.ENABLE_EBOOK && (!BookShelfTheme.ENABLE_INTERACTIVE_TITLE && !BookShelfTheme.ENABLE_AUDIO_TITLE)
				|| (!BookShelfTheme.ENABLE_EBOOK && BookShelfTheme.ENABLE_INTERACTIVE_TITLE && !BookShelfTheme.ENABLE_AUDIO_TITLE)
				|| (!BookShelfTheme.ENABLE_EBOOK && !BookShelfTheme.ENABLE_INTERACTIVE_TITLE && BookShelfTheme.ENABLE_AUDIO_TITLE)) {
			setTabs();
		}

	}

	/**
	 * Hides the audio and eBook tabs and centres the caption; the app tab was already hidden
	 * unless interactive titles are enabled.
	 */
	private void setTabs() {

		llAudioTab.setVisibility(View.GONE);

		llAudioTab.setVisibility(View.GONE);
		llEbookTab.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		llTagCaption.setLayoutParams(params);

	}

	/**
	 * Fits as many icon-wide columns as the screen allows and spreads the leftover width evenly.
	 * Example: width 1080 and icon 300 give floor(3.6) = 3 columns and padding (1080 - 900) / 4 =
	 * 45. Only left padding is set on the grid, since the adapter receives the same value.
	 * GridLayoutManager rejects a span below 1, so the display must be at least one icon wide.
	 */
	private void setColumnNum() {

		DisplayUtils.setCurrentScreenDimension(getApplicationContext());

		int numColumns = (int) Math.floor((float) DisplayUtils.CURRENT_DISPLAY_WIDTH / (float) BookView.getIconWidth());
		GridLayoutManager gridLayoutManager = new GridLayoutManager(AllTitlesActivity.this, numColumns);
		rvLibraryView.setLayoutManager(gridLayoutManager);
		padding = (DisplayUtils.CURRENT_DISPLAY_WIDTH - (BookView.getIconWidth() * numColumns)) / (numColumns + 1);
		rvLibraryView.setPadding(padding, 0, 0, 0);
		rvLibraryView.setItemAnimator(new DefaultItemAnimator());
		notifyDataSetChanged();
	}

	/**
	 * Gives each clickable view the type code that onClick switches on; a view without a code must
	 * not get onClick.
	 */
	private void initListener() {
		flLightBox.setTag(BTN_TYPE_LIGHT_BOX);
		rlsubheaderlayout.setTag(BTN_TYPE_SUB_HEADER);
		// The dimmed backdrop ignores taps until the panel opens.
		flLightBox.setClickable(false);
		flLightBox.setOnClickListener(onClick);
		rlsubheaderlayout.setOnClickListener(onClick);
		btnemptyview.setOnClickListener(onClick);

		btnemptyview.setTag(BTN_TYPE_BROWSE_TITLES);
		llBackParent.setOnClickListener(onClick);
		llBackParent.setTag(BTN_TYPE_PREVIOUS_CATEGORY);
		btnArrow.setOnClickListener(onClick);
		btnArrow.setTag(BTN_TYPE_PREVIOUS_CATEGORY);

		llEbookTab.setOnClickListener(onClick);
		llEbookTab.setTag(BTN_TYPE_EBOOK_TITLE);
		igEbookTab.setOnClickListener(onClick);
		igEbookTab.setTag(BTN_TYPE_EBOOK_TITLE);

		llAudioTab.setOnClickListener(onClick);
		llAudioTab.setTag(BTN_TYPE_AUDIO_TITLE);
		igAudioTab.setOnClickListener(onClick);
		igAudioTab.setTag(BTN_TYPE_AUDIO_TITLE);

		llAppTab.setOnClickListener(onClick);
		llAppTab.setTag(BTN_TYPE_APP_TITLE);
		igAppTab.setOnClickListener(onClick);
		igAppTab.setTag(BTN_TYPE_APP_TITLE);
		
		// Drilling into a category pushes a breadcrumb, shows its name with the back arrow,
		// records its id and sets haschildren, so the children load into the panel when the task
		// finishes.
		fetchNextCategory=new FetchNextCategory() {
			
			@Override
			public void onCategorySelected(String id, String name, PapyrusConst.FetchType type) {
				addTagsToList(id,name);
				tvSelectedTagCaption.setText(name);
				setTagSelectedAnimation(name);
				selectedCategoryInFilter = id;
				haschildren = true;
				if (Utils.doExecuteOnExecutor())
					new GetCategoriesAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
				else
					new GetCategoriesAsyncTask(true).execute(id);
			}
		};
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Utils.Logv("SEARCH_DEBUG", "IM IN TEXT CHANGED");
				searchString = s.toString();

				int updated_search_len = searchString.length();
				if (updated_search_len == 0) {
					doGetTitles = true;
				} else {
					doGetTitles = false;
				}

				if (!BookShelfTheme.IS_ONLINE) {
					showBooks();
				} else {
					if (Utils.doExecuteOnExecutor())
						new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
					else
						new DownloadDataAsyncTask().execute(1, 0);
				}
			}
		});

		// The keyboard's search action runs the same search, hides the keyboard and consumes the
		// event; any other action is left to the system.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString = searchEditText.getText().toString();

					if (searchString.length() == 0) {
						doGetTitles = true;
					} else {
						doGetTitles = false;
					}

					if (!BookShelfTheme.IS_ONLINE) {
						showBooks();
					} else {
						if (Utils.doExecuteOnExecutor())
							new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
						else
							new DownloadDataAsyncTask().execute(1, 0);
					}

					hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});

		// The search button opens a separate search screen, passing the current category id and,
		// when set, its name.
		btsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mSlidingLayout.closePane();
				final Intent intent = new Intent(AllTitlesActivity.this, SearchTitleActivity.class);
				intent.putExtra("SELECTED_CATEGORY_ID", selectedCategory);
				if (selectedFilterTag != null)
					intent.putExtra("SELECTED_CATEGORY", selectedFilterTag);
				startActivity(intent);

			}
		});

		// First tap clears the text, which triggers the text watcher's search; a tap on an empty
		// field hides the search bar.
		searchBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchEditText.getText().equals("") || searchEditText.getText().length() <= 0) {
					hideSearchBar();
				} else {
					searchEditText.setText("");
				}
				// The caption falls back to the first listed category.
				if (parentCategoryList != null && parentCategoryList.size() > 0) {
					String firstCategoryName = parentCategoryList.get(0).getCategoryName();
					tvTagCaption.setText(firstCategoryName);
				}
			}
		});

	}

	private void hideSoftKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Slides the search bar down into place while the sub-header slides up by its own height. The
	 * tag panel is closed first. Show animations are built once and reused, but the sub-header's
	 * hide animation is rebuilt on every call.
	 */
	private void showSearchBar() {
		isSearchBarVisible = true;

		taHideAlltitlesBar = null;
		if (isTitleBarShowing) {
			closeTagsGrid();
		}
		llsearchlayout.setVisibility(View.VISIBLE);

		searchseperator.setVisibility(View.VISIBLE);

		btsearch.setImageDrawable(getResources().getDrawable(R.drawable.search_btn_selected));

		if (taShowSearchBar == null) {
			taShowSearchBar = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500, TranslateAnimation.RELATIVE_TO_SELF);
			taShowSearchBar.setFillAfter(true);
		}
		if (taHideAlltitlesBar == null) {
			taHideAlltitlesBar = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 500, TranslateAnimation.RELATIVE_TO_SELF);
			taHideAlltitlesBar.setFillAfter(true);
		}

		rlsubheaderlayout.setAnimation(taHideAlltitlesBar);
		llSperator.setAnimation(taHideAlltitlesBar);

		searchseperator.setAnimation(taShowSearchBar);
		searchseperator.startAnimation(taShowSearchBar);

		llsearchlayout.setAnimation(taShowSearchBar);
		llsearchlayout.startAnimation(taShowSearchBar);

		rlsubheaderlayout.setVisibility(View.GONE);

		llsearchlayout.bringToFront();
		searchseperator.bringToFront();
	}

	/**
	 * Reverse of showSearchBar; in library mode both bars stay hidden because that mode has no
	 * sub-header.
	 */
	private void hideSearchBar() {
		isSearchBarVisible = false;
		taShowAlltitlesBar = null;

		rlsubheaderlayout.setVisibility(View.VISIBLE);
		llsearchlayout.setVisibility(View.GONE);
		searchseperator.setVisibility(View.GONE);

		if (taHideSearchBar == null) {
			taHideSearchBar = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 500, TranslateAnimation.RELATIVE_TO_SELF);
			taHideSearchBar.setFillAfter(true);
		}
		if (taShowAlltitlesBar == null) {
			taShowAlltitlesBar = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500, TranslateAnimation.RELATIVE_TO_SELF);
			taShowAlltitlesBar.setFillAfter(true);
		}

		hideSoftKeyboard();

		if (activityType == ACTIVITY_TYPE_LIBRARY) {
			Utils.Logv("TITLES_DEBUG", "activity type library-->" + activityType);
			rlsubheaderlayout.setVisibility(View.GONE);
			llsearchlayout.setVisibility(View.GONE);
			searchseperator.setVisibility(View.GONE);

		}

		rlsubheaderlayout.setAnimation(taShowAlltitlesBar);
		llSperator.setAnimation(taShowAlltitlesBar);

		searchseperator.setAnimation(taHideSearchBar);
		searchseperator.startAnimation(taHideSearchBar);

		llsearchlayout.setAnimation(taHideSearchBar);
		llsearchlayout.startAnimation(taHideSearchBar);

		rlsubheaderlayout.bringToFront();
		llSperator.bringToFront();
	}

	/**
	 * Every crumb records a child count of "1", so going back to it always refetches its children.
	 */
	private void addTagsToList(String value,String text){
		
		categoryList.add(new String[]{value,text,"1"});
	}
	
	/**
	 * Picks the slide direction from the last navigation.
	 */
	private void setTagsAnimation(){
		
		if (fetchType == PapyrusConst.FetchType.NEXT) {
			gvTags.startAnimation(animSlideLeft);
		} else {
			gvTags.startAnimation(animSlideRight);
		}
	}
	
	/**
	 * An empty caption means the root, where the back arrow is hidden.
	 */
	private void setTagSelectedAnimation(String caption){
		
		if (caption.equalsIgnoreCase("")) {
			btnArrow.setVisibility(View.GONE);
		} else {
			btnArrow.setVisibility(View.VISIBLE);
		}
		if (fetchType == PapyrusConst.FetchType.NEXT) {
			llBackParent.startAnimation(animSlideLeft);
		} else {
			llBackParent.startAnimation(animSlideRight);
		}
	}
	/**
	 * Switches title type and drops every filter and breadcrumb, then reloads categories and page
	 * 1. Detaching the adapter leaves the grid empty while loading. When the title equals
	 * selectedTag only the spinner is hidden.
	 */
	private void selectTitleType(PapyrusConst.TitleType type, String title) {

		if (selectedTag != title) {
			pddialog.setVisibility(View.VISIBLE);
			titleType = type;
			setTitleTypeFilter();
			if (isTitleBarShowing) {
				closeTagsGrid();
			}
			haschildren = false;
			selectedCategory = "";
			selectedTag = "";
			selectedFilterTag = "";

			tvSelectedTagCaption.setText("All Titles");
			btnArrow.setVisibility(View.GONE);
			tvTagCaption.setText(title);

			categoryList.clear();
			rvLibraryView.setAdapter(null);
			if(Utils.doExecuteOnExecutor())
				new GetCategoriesAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	        else
	            new GetCategoriesAsyncTask(false).execute("");
			if (Utils.doExecuteOnExecutor())
				new GetBookListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new GetBookListAsync().execute();
		} else {
			pddialog.setVisibility(View.GONE);
		}
	}

	/**
	 * Back navigation through categories. Example: crumbs [10,"Fiction","1"], [12,"Crime","1"]
	 * with selectedCategoryInFilter "12": the top matches and is removed, so "Fiction" becomes
	 * current and, because its count is 1, the children of 10 are fetched again.
	 */
	private void setBackClickEvent() {
		int count = 0;
		if (categoryList.size() > 0 && !selectedCategoryInFilter.equals("")) {
			fetchType = PapyrusConst.FetchType.PREVIOUS;
			// When the top crumb is not the current category it is removed but still used as the
			// target.
			String[] temp = categoryList.get(categoryList.size()-1);
			
			if(temp[0].equals(selectedCategoryInFilter)){
				categoryList.remove(categoryList.size()-1);
				if(categoryList.size() == 0){
					// The stack is never left empty; the root crumb has id "" and the all caption.
					categoryList.add(new String[]{"", ALL_TAGS_NAME, "1"});
				}
				temp = categoryList.get(categoryList.size()-1);
			}else{
				categoryList.remove(categoryList.size()-1);
			}
			if(categoryList.size() == 0){
				categoryList.add(new String[]{"", ALL_TAGS_NAME, "1"});
			}
			
            // Only a digit-only third field counts; anything else leaves count at 0 and no
            // children are fetched.
            if (temp[2] != null && temp[2].matches("[0-9]+")) {
            	count = Integer.parseInt(temp[2]);
            }
		
			selectedCategoryInFilter = temp[0];
			
			if (temp[1].equalsIgnoreCase(PapyrusConst.ALL_CATEGORY_TITLE)) {
				tvSelectedTagCaption.setText("All Titles");
				setTagSelectedAnimation("");
			} else {
				tvSelectedTagCaption.setText(temp[1]);
				setTagSelectedAnimation(temp[1]);
			}
			if(count > 0){
				haschildren = true;
				if (haschildren) {
					if (Utils.doExecuteOnExecutor())
						new GetCategoriesAsyncTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp[0]);
					else
						new GetCategoriesAsyncTask(true).execute(temp[0]);
				}
			}
			
		} else {
			// With no crumbs left, category mode reloads the unfiltered list when the filter name
			// still differs from the empty root id, and tag mode reloads when a tag was set; then
			// the panel is closed.
			if(BookShelfTheme.IS_CATEGORY_ENABLED){
				if(!selectedFilterTag.equals(selectedCategoryInFilter) && selectedCategoryInFilter.equals("")){
					selectedFilterTag = selectedCategoryInFilter;
					selectedCategory = selectedCategoryInFilter;
					first = true;
					if (Utils.doExecuteOnExecutor())
						new GetBookListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new GetBookListAsync().execute();
				}
			} else {
				if(!selectedTag.equals("")){
					selectedTag = "";
					if (Utils.doExecuteOnExecutor())
						new GetBookListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new GetBookListAsync().execute();
				}
			}
			
			if (isTitleBarShowing) closeTagsGrid();
		}
		
	}
	/**
	 * Sizes the header to the top-bar height and paints the shelf background. A value starting
	 * with "#" is parsed as a colour; any other value is a file name under the bookshelf base
	 * directory, loaded through Glide. Both load callbacks do nothing.
	 */
	private void configUI() {

		ImageView ivHeaderInnerView = (ImageView) this.findViewById(R.id.ivHeaderInnerView);
		FrameLayout.LayoutParams topbarRLParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getTopBarHeight());
		ivHeaderBG.setLayoutParams(topbarRLParam);
		fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

		if (BookShelfTheme.SHELF_BACKGROUND != null) {

			if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
				String bgColor = BookShelfTheme.SHELF_BACKGROUND;
				ivBackground.setBackgroundColor(Color.parseColor(bgColor));
			} else {
				File bgFile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND);
				GlideLib gif = new GlideLib(mContext, bgFile, PapyrusConst.SCREEN_WIDTH, null);
				gif.loadImageInto(ivBackground, new GlideListener() {
					@Override public void onLoadingStarted() {

					}

					@Override
					public void onLoadingFailed(GlideException failReason, Object imageUri, Target target, boolean isFirstResource, ImageView imageView) {

					}

					@Override public void onLoadingComplete(Bitmap loadedImage, int imageWidth, int imageHeight) {
					}
				});
			}
		}

		rlMainContentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Only all-titles mode shows the inner header image.
		if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
			BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);
		}

		if (activityType == ACTIVITY_TYPE_LIBRARY) {
			BookShelfTheme.SetHeader(ivHeaderBG, null);
			ivHeaderInnerView.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps books whose tag map holds the tag as an exact, case-sensitive key; null entries and
	 * books without tags are skipped.
	 */
	private ArrayList<TitleObject> getFilteredBooks(String filterTag) {

		ArrayList<TitleObject> temp = new ArrayList<TitleObject>();
		// The "all" tag returns the live arrAllTitles list itself, not a copy; a later page
		// replaces arrAllTitles rather than growing it.
		if (filterTag.equalsIgnoreCase(ALL_TAGS_NAME)) {
			temp = arrAllTitles; // return all books
		} else {
			TitleObject book;
			for (int b = 0; b < arrAllTitles.size(); b++) {
				book = arrAllTitles.get(b);
				if (book == null)
					continue;
				HashMap<String, Boolean> mapTags = book.getMapTags();
				if(mapTags!=null && mapTags.containsKey(filterTag)){
					temp.add(book);
				}
			}
		}
		return temp;
	}

	/**
	 * Case-insensitive search over title and author. A title starting with the term is put at the
	 * front and any other match is appended. Example: "ha" over Hamlet, Alpha, Harvest gives
	 * Harvest, Hamlet, Alpha, because later prefix matches go ahead of earlier ones.
	 */
	private ArrayList<TitleObject> searchBooks(String filterTerm) {

		ArrayList<TitleObject> temp = new ArrayList<TitleObject>();
		if (filterTerm.equalsIgnoreCase(ALL_TAGS_NAME)) {
			temp = arrAllTitles; // return all books
		} else {
			temp.clear();
			TitleObject book;
			for (int b = 0; b < arrAllTitles.size(); b++) {
				book = arrAllTitles.get(b);
				if (book == null)
					continue;
				Map<String, Boolean> arrTags = book.getMapTags();
				String titleName = book.getTitleName();
				String author = book.getTitleAuthorName();

				if (titleName == null) {
					titleName = "";
				}
				if (author == null) {
					author = "";
				}

				if (filterTerm.length() > 0) {
					// first check whether there is a match at the beginning of the title adding to the top of list
					if (titleName.toUpperCase().startsWith(filterTerm.toUpperCase())) {
						temp.add(0, book);
					} else if (titleName.toUpperCase().contains(filterTerm.toUpperCase())) {
						temp.add(book);
					} else if (author.toUpperCase().contains(filterTerm.toUpperCase())) {
						temp.add(book);
					}
					if (titleName.toUpperCase().contains(filterTerm.toUpperCase())) {
					} else if (author.toUpperCase().contains(filterTerm.toUpperCase())) {
					}
				} else {
					// no search term: keep every book
					temp.add(book);
				}
			}
		}
		return temp;
	}

	/**
	 * Opens the tag panel only when there are categories or tags to list. Its animations are built
	 * once and reused; the backdrop fades in and becomes clickable, so a tap outside the panel
	 * closes it.
	 */
	private void openTagsGrid() {
		if (parentCategoryList.size() > 0 || arrTagItems.size() > 0) {
			isTitleBarShowing = true;
			flgvlayout.setVisibility(View.VISIBLE);
			flLightBox.setVisibility(View.VISIBLE);

			if (openAnimset == null) {
				TranslateAnimation taTagsgrid = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500,
						TranslateAnimation.RELATIVE_TO_SELF);
				AlphaAnimation aaTagsgrid = GetAnimation.getAlphaAnimation(0.6f, 1.0f, 700);

				openAnimset = new AnimationSet(true);
				openAnimset.addAnimation(taTagsgrid);
				openAnimset.addAnimation(aaTagsgrid);

				taTagsgrid.setFillAfter(false);
				aaTagsgrid.setFillAfter(false);
			}

	
			if (fadeIn == null) {
				fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 400);
				fadeIn.setInterpolator(new DecelerateInterpolator());

			}
			Animation aa = AnimationUtils.loadAnimation(mContext, R.animator.rotate);
			imgArrows.startAnimation(aa);
			flLightBox.setAnimation(fadeIn);
			flLightBox.startAnimation(fadeIn);
			flLightBox.setClickable(true);
			flgvlayout.setAnimation(openAnimset);
			flgvlayout.startAnimation(openAnimset);
		}
	}

	/**
	 * Marks the panel open without changing any view.
	 */
	private void openTagSelector() {
		if (parentCategoryList.size() > 0 || arrTagItems.size() > 0) {
			isTitleBarShowing = true;
		}
	}

	/**
	 * Hides the panel and backdrop, runs the closing animations and rotates the arrow back; it can
	 * be called when the panel is already closed and then simply replays them.
	 */
	private void closeTagsGrid() {
		isTitleBarShowing = false;
		flgvlayout.setVisibility(View.INVISIBLE);

		rlMainContentParam.topMargin = 0;
		if (closeAnimset == null) {
			AlphaAnimation aaTagsgrid = GetAnimation.getAlphaAnimation(1.0f, 0.8f, 400);
			TranslateAnimation taTagsgrid = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 700, TranslateAnimation.RELATIVE_TO_SELF);

			closeAnimset = new AnimationSet(true);
			taTagsgrid.setFillAfter(false);
			aaTagsgrid.setFillAfter(false);

			closeAnimset.addAnimation(taTagsgrid);
			closeAnimset.addAnimation(aaTagsgrid);
		}
		if (fadeOut == null) {
			fadeOut = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 400);
			fadeOut.setInterpolator(new DecelerateInterpolator());

		}
		Animation aa = AnimationUtils.loadAnimation(mContext, R.animator.rotate_inverse);
		imgArrows.startAnimation(aa);
		flLightBox.setAnimation(fadeOut);
		flLightBox.startAnimation(fadeOut);
		flLightBox.setVisibility(View.INVISIBLE);
		flLightBox.setClickable(false);
		flgvlayout.setAnimation(closeAnimset);
		flgvlayout.startAnimation(closeAnimset);
	}

	/**
	 * Column count is recomputed on rotation only when rotation is allowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (PapyrusConst.ALLOW_SCREEN_ROTATION)
			setColumnNum();
	}

	/**
	 * Does nothing until showBooks has created myLibraryAdapter.
	 */
	private void notifyDataSetChanged() {
		if (myLibraryAdapter != null) {
			myLibraryAdapter.notifyDataSetChanged();
			myLibraryAdapter.setLoaded();
		}
	}

	/**
	 * Puts the current titles into the grid, narrowed by search text when there is any. While
	 * first is true it creates a new adapter and keeps the grid invisible until its fade-in ends;
	 * after that it hands the list to the existing adapter. first turns false only after an
	 * adapter exists, so later calls always have one.
	 */
	private void showBooks() {
		ArrayList<TitleObject> filteredBooks = getFilteredBooks(ALL_TAGS_NAME);

		searchString = searchEditText.getText().toString();
		if (searchString != null && !searchString.equals("")) {
			filteredBooks = searchBooks(searchString);
		}
		// In library mode an empty result swaps the grid for the empty-library layout.
		if (activityType == ACTIVITY_TYPE_LIBRARY) {
			if (filteredBooks == null || filteredBooks.isEmpty()) {
				rvLibraryView.setVisibility(View.GONE);
				rlemptyviewlayout.setVisibility(View.VISIBLE);
			} else {
				if (filteredBooks.size() > 0) {
					rvLibraryView.setVisibility(View.VISIBLE);
					rlemptyviewlayout.setVisibility(View.GONE);
				}
			}

		}

		if(filteredBooks != null){
			if (first) {
				rvLibraryView.setVisibility(View.INVISIBLE);
				myLibraryAdapter = new LibraryAdapter(mContext, filteredBooks, false, rvLibraryView, padding);
				rvLibraryView.setAdapter(myLibraryAdapter);
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				rvLibraryView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						rvLibraryView.setVisibility(View.VISIBLE);
					}
				});
				if(filteredBooks.size() <= 0)
					tvEmpty.setVisibility(View.GONE);
				first = false;
				if(filteredBooks.size() <= 0){
					tvEmpty.setVisibility(View.VISIBLE);
				} else{
					tvEmpty.setVisibility(View.GONE);
				}
			} else {
				myLibraryAdapter.setArrTitles(filteredBooks);
				myLibraryAdapter.notifyItemInserted(filteredBooks.size());
				myLibraryAdapter.setLoaded();
				if(filteredBooks.size() <= 0)
					tvEmpty.setVisibility(View.VISIBLE);
				else
					tvEmpty.setVisibility(View.GONE);
			}
			if (fadeInAnimation == null)
				fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

			notifyDataSetChanged();
		}
		
		
		

		// Re-attached on every call so the current adapter asks for the next page.
		myLibraryAdapter.setOnLoadMoreListener(new LibraryAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Another page is requested only when the last one was full. Example: page 1
				// returns 20, so pageNo becomes 2; a page of 13 sets arrAllTitlesCount to 13 and
				// stops further requests.
				if (loadMoreData && arrAllTitlesCount >= 20) {
					pageNo = pageNo + 1;
					llFooter.setVisibility(View.VISIBLE);
					if (Utils.doExecuteOnExecutor())
						new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo);
					else
						new DownloadDataAsyncTask().execute(pageNo);

					notifyDataSetChanged();

				}
			}
		});

	}

	/**
	 * Runs on a background thread and replaces the static child map. A failure is only printed and
	 * leaves the old map; the stream is always closed.
	 */
	private void getChildCategories(String parentTID) {
		InputStream in = null;
		try {
			in = SocialLayer.getChildCategoriesAPI(MBConst.ACCESS_TOKEN, parentTID, titleType.getValue());

			if (in != null) {

				arrChildCategoryList = new StoreXMLParser(in).getCategories();
				Utils.Logv("TITLES_DEBUG", "Parsed  arrCategoryList--->" + arrChildCategoryList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Downloads one page; the page number is the first parameter. Outside all-titles mode nothing
	 * is fetched and isTitleAvailable keeps its previous value.
	 */
	public class DownloadDataAsyncTask extends AsyncTask<Integer, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pddialog.setVisibility(View.VISIBLE);
			if (doScroll)
				startLoading();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if (activityType == ACTIVITY_TYPE_ALL_TITLES)
				getallTitles(params[0], 20);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stopLoading();
			// With titles the grid is redrawn; without them the bottom loader stops and, while
			// scrolling, a toast is shown.
			if (isTitleAvailable) {
				tvEmpty.setVisibility(View.GONE);
				showBooks();
			} else {
				stopLoading();
				if (doScroll) {
					doScroll = false;
					Toast.makeText(mContext, "No more Titles available", Toast.LENGTH_LONG).show();
				}
			}
			doGetTitles = true;
			pddialog.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);
			// A fetch with no titles before the first render shows the empty message; showBooks
			// shows it for any empty list.
			if(first){
				if(!isTitleAvailable){
					tvEmpty.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}

	/**
	 * _loader is the bottom loader shown while a page loads.
	 */
	public void startLoading() {
		if (_loader != null) {
			_loader.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoading() {
		if (_loader != null) {
			_loader.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests one page with the current search text, category, tag and title type.
	 * isTitleAvailable turns true whenever the response parses, even for an empty page, and stays
	 * unchanged when no stream arrives or an error is caught. Example: after a page 1 of 20, page
	 * 2 with 20 gives 40 titles.
	 */
	private void getallTitles(int loadPage, int pageSize) {
		InputStream in = null;
		try {
			in = SocialLayer.getAllTitlesByPagination(MBConst.ACCESS_TOKEN, searchString, 0, selectedCategory, selectedTag, loadPage, pageSize, titleType.getValue());

			if (in != null) {

				allTitlesSet = new StoreXMLParser(in).getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(this));
				if (allTitlesSet != null) {

					newArrTitles = new ArrayList<TitleObject>(allTitlesSet.values());
					arrAllTitlesCount = newArrTitles.size();
					// Page 1 replaces the accumulated list while later pages append to a copy of
					// it (the grid reads the old one until showBooks hands it the new), so a
					// new search or category must restart at pageNo 1 or stale titles stay on
					// screen.
					if (loadPage == 1) {
						arrAllTitles = new ArrayList<TitleObject>();
						arrAllTitles.addAll(newArrTitles);
					} else {
						arrAllTitles = new ArrayList<TitleObject>(arrAllTitles);
						arrAllTitles.addAll(newArrTitles);
					}
					isTitleAvailable = true;
				} else {

					isTitleAvailable = false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.Logv("AllTitles", e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rebuilds the tag panel for the current mode and sets the caption. Category mode lists child
	 * categories while haschildren is set, otherwise top-level ones, and keeps only those whose
	 * title count is a non-zero digit string.
	 */
	private void setFilterTags() {
		if (BookShelfTheme.IS_CATEGORY_ENABLED) {

			if (haschildren) {
				if (arrChildCategoryList != null && arrChildCategoryList.size() > 0) {

					parentCategoryList = new ArrayList<CategoryData>(arrChildCategoryList.values());

				} else {
					parentCategoryList.clear();
				}

			} else {
				if (arrCategoryList != null) {
					parentCategoryList = new ArrayList<CategoryData>(arrCategoryList.values());
					llTagCaption.setVisibility(View.VISIBLE);

				}
			}
			ArrayList<CategoryData> tempParentCategoryList = new ArrayList<CategoryData>();
			for (int i = 0; i < parentCategoryList.size(); i++) {
				if (parentCategoryList.get(i).getTotalTitleCount() != null && parentCategoryList.get(i).getTotalTitleCount().matches("[0-9]+")) {

					if (Integer.parseInt((parentCategoryList.get(i).getTotalTitleCount())) != 0)
						tempParentCategoryList.add(parentCategoryList.get(i));
				}
			}

			// The size check is made on the list before filtering, so when every category has zero
			// titles the adapter gets an empty list rather than null.
			if (parentCategoryList != null && parentCategoryList.size() > 0) {

				parentCategoryList = tempParentCategoryList;
				categorisListAdapter = new CategorisListAdapter(mContext, parentCategoryList, customItemClickListener);
				categorisListAdapter.setFetchNextCategoryListener(fetchNextCategory);
				gvTags.setAdapter(categorisListAdapter);

				setTagsAnimation();
			} else {
				gvTags.setAdapter(null);
			}

		} else {

			// Tag mode builds a sectioned list: level 0 entries are headers and level 1 entries
			// are choices. Example: ["All eBooks", "History"] gives Browse by Format, All eBooks,
			// Browse by Subject, All Titles, History. Without any format tag the list is All
			// Titles followed by every tag.
			arrTagItems.clear();
			arrTagItems.addAll(BookStoreActivity.arrFilterTags);

			ArrayList<CategoryObject> arrCategory = new ArrayList<CategoryObject>();
			int count = 0;
			if (arrTagItems.contains("All Audio Books")) {
				count++;
			}
			if (arrTagItems.contains("All eBooks")) {
				count++;
			}
			if (arrTagItems.contains("All Videos")) {
				count++;
			}

			if (count > 0) {
				arrCategory.add(new CategoryObject(0, "Browse by Format"));
				if (arrTagItems.contains("All Audio Books"))
					arrCategory.add(new CategoryObject(1, "All Audio Books"));
				if (arrTagItems.contains("All eBooks"))
					arrCategory.add(new CategoryObject(1, "All eBooks"));
				if (arrTagItems.contains("All Videos"))
					arrCategory.add(new CategoryObject(1, "All Videos"));

				arrCategory.add(new CategoryObject(0, "Browse by Subject"));
				arrCategory.add(new CategoryObject(1, "All Titles"));

				for (int i = 0; i < arrTagItems.size(); i++) {
					if (!arrTagItems.get(i).equalsIgnoreCase("All Audio Books") && !arrTagItems.get(i).equalsIgnoreCase("All eBooks")
							&& !arrTagItems.get(i).equalsIgnoreCase("All Videos")) {
						arrCategory.add(new CategoryObject(1, arrTagItems.get(i)));
					}
				}
			} else {
				arrCategory.add(new CategoryObject(1, "All Titles"));
				for (int i = 0; i < arrTagItems.size(); i++) {
					arrCategory.add(new CategoryObject(1, arrTagItems.get(i)));
				}
			}

			LibraryTagListAdapter tagListAdapter = new LibraryTagListAdapter(mContext, arrCategory, customItemClickListener);
			gvTags.setAdapter(tagListAdapter);
		}

		// A non-empty selectedTag wins over selectedFilterTag; with neither set the caption is the
		// all name.
		if (selectedFilterTag != null && !selectedFilterTag.equalsIgnoreCase("")) {
			tvTagCaption.setText(selectedFilterTag);
		} else {
			tvTagCaption.setText(ALL_TAGS_NAME);

		}
		if(selectedTag!=null && !selectedTag.equalsIgnoreCase("")){
			tvTagCaption.setText(selectedTag);
			if(selectedTag.equalsIgnoreCase("All Titles")){
				tvTagCaption.setText(ALL_TAGS_NAME);
			}
		}
		// Each call adds one more layout listener; each one records the measured height of the tag
		// list.
		gvTags.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				gvTagHeight = gvTags.getMeasuredHeight();

			}
		});
	}

	/**
	 * Rebuilds tagsAdapter over the top-level categories.
	 */
	public void setCategoryTag() {
		parentCategoryList = new ArrayList<CategoryData>(arrCategoryList.values());

		tagsAdapter = new CategoriesAdapter(mContext, R.layout.library_category_items, parentCategoryList);
		tagsAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads top-level or child categories in the background only when categories are enabled;
	 * onPostExecute always rebuilds the panel, so tag mode also gets its list from here.
	 */
	public class GetCategoriesAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pdLoader = null;
		private boolean getChildCategory = false;

		public GetCategoriesAsyncTask(boolean getChildTags) {
			getChildCategory = getChildTags;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			if (BookShelfTheme.IS_CATEGORY_ENABLED) {

				if (getChildCategory){
					getChildCategories(params[0]);}
				else
					getCategories();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);

			setFilterTags();

		}

	}

	/**
	 * Runs on a background thread and replaces the static top-level map; errors are printed and
	 * the stream closed.
	 */
	private void getCategories() {
		InputStream in = null;
		try {
			in = SocialLayer.getAllCategories(MBConst.ACCESS_TOKEN, titleType.getValue());

			if (in != null) {

				arrCategoryList = new StoreXMLParser(in).getCategories();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Back closes the slide menu first, then the tag panel, and only leaves the screen when
	 * neither is open.
	 */
	@Override
	public void onBackPressed() {
		if (!mSlidingLayout.isOpen() && !isTitleBarShowing) {
			finish();
			overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
		} else if (mSlidingLayout.isOpen() && isTitleBarShowing) {
			mSlidingLayout.closePane();
		} else {
			if (mSlidingLayout.isOpen()) {
				mSlidingLayout.closePane();
			} else if (isTitleBarShowing) {
				closeTagsGrid();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myLibraryAdapter != null)
			myLibraryAdapter.onPause();
	}

	/**
	 * Refreshes the slide menu and resumes the adapter after returning to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (slideMenu != null)
			slideMenu.invalidate();
		slideMenu.onResume();
		if (myLibraryAdapter != null)
			myLibraryAdapter.onResume();
	}

	/**
	 * Loads page 1 online or copies the local titles offline, then rebuilds the panel and grid.
	 * The sub-header, backdrop, audio tab and eBook tab ignore taps until it finishes.
	 */
	private class GetBookListAsync extends AsyncTask<Void, String, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			if (BookShelfTheme.IS_ONLINE) {
				getallTitles(1, 20);
			} else {
				createAllTitleBooks();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setFilterTags();
			showBooks();
			rlsubheaderlayout.setClickable(true);
			flLightBox.setClickable(true);
			llAudioTab.setClickable(true);
			igAudioTab.setClickable(true);
			llEbookTab.setClickable(true);
			igEbookTab.setClickable(true);
			if (first) {
				if (!isTitleAvailable) {
					tvEmpty.setVisibility(View.VISIBLE);
				}

			}
			pddialog.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pddialog.setVisibility(View.VISIBLE);
			rlsubheaderlayout.setClickable(false);
			flLightBox.setClickable(false);
			llAudioTab.setClickable(false);
			igAudioTab.setClickable(false);
			llEbookTab.setClickable(false);
			igEbookTab.setClickable(false);
		}
	}

	/**
	 * Runs inside GetBookListAsync's background step. It copies BookStoreActivity's titles when
	 * that map exists; otherwise it empties the list and starts a database load, which calls
	 * showBooks again when done.
	 */
	private void createAllTitleBooks() {
		if (BookStoreActivity.mapTitles != null) {
			Utils.Logv("TITLES_DEBUG", " arrAllTitles ----> " + arrAllTitles);
			arrAllTitles = new ArrayList<TitleObject>(BookStoreActivity.mapTitles.values());
		} else {
			arrAllTitles.clear();
			if (Utils.doExecuteOnExecutor())
				new GetBooksFromDBAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new GetBooksFromDBAsync().execute();
		}

	}

	/**
	 * Reads stored books in the background, then redraws the grid.
	 */
	private class GetBooksFromDBAsync extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// arrTitlesisSampleKey supplies sample status by book id.
				getBooksFromDB(arrTitlesisSampleKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showBooks();

		}
	}

	/**
	 * booksDao is inherited from the base activity; rows come in BookOrder order. A null or empty
	 * result leaves arrAllTitles unchanged.
	 */
	private void getBooksFromDB(HashMap<String, String> status) throws UnsupportedEncodingException {
		List<Books> downloadedBooks = booksDao.getBooksByOrder("BookOrder", null, null);
		if(downloadedBooks != null && !downloadedBooks.isEmpty()) {
			arrAllTitles = new ArrayList<>();
			arrAllTitles.addAll(getTitleObjects(downloadedBooks, status));
		}
	}

	/**
	 * Turns database rows into TitleObjects in the same order. A name that fails to URL-decode is
	 * kept as stored.
	 */
	private ArrayList<TitleObject> getTitleObjects(List<Books> downloadedBooks, HashMap<String, String> status) {
		ArrayList<TitleObject> arrBooks = new ArrayList<TitleObject>();
		for (Books downloadedBook : downloadedBooks) {
			int pk = downloadedBook.getPk();
			String bookID = downloadedBook.getBookID();
			String bookName = downloadedBook.getBookName();
			try {
				bookName = URLDecoder.decode(bookName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String imgUrl = downloadedBook.getImgUrl();
			String cdnUrl = downloadedBook.getCdnUrl();
			String zipUrl = downloadedBook.getZipUrl();
			String downloadedChecksum = downloadedBook.getDownloadedChecksum();
			String bookImageCheckSum = downloadedBook.getBookImageCheckSum();
			int bookDownloadStatus = downloadedBook.getDownloadStatus();
			String titlePrice = downloadedBook.getTitlePrice();
			int zipStatus = downloadedBook.getZipStatus();
			int intTitlePurchaseStatus = downloadedBook.getTitlePurchaseStatus();
			int titleType = downloadedBook.getTitleType();

			// Sample status comes from the lookup map first; otherwise it is "true" only when
			// zipStatus is 1 and download status is 2, and null in every other case.
			String sampleDownloadStatus = status.get(downloadedBook.getBookID());
			if (sampleDownloadStatus == null) {
				if (zipStatus == 1 && bookDownloadStatus == 2)
					sampleDownloadStatus = "true";
			}

			TitleObject book = new TitleObject(pk,
					bookID, bookName, imgUrl, null,
					downloadedChecksum, bookImageCheckSum,
					null, zipUrl, bookDownloadStatus,
					titlePrice, intTitlePurchaseStatus,
					sampleDownloadStatus, cdnUrl);

			book.setTitleType(titleType);
			book.setZipStatus(zipStatus);
			book.setOrder(downloadedBook.getBookOrder());
			// Overwritten on each row, so it ends holding the last book's checksum.
			PapyrusConst.CURRENT_BOOK_CHECKSUM = downloadedChecksum;
			arrBooks.add(book);
		}
		return arrBooks;
	}

}
