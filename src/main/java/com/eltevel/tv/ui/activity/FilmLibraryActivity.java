/*
 * Runs a TV film-library screen: a left list of sub-categories fetched for the channel named in
 * the launching intent, a paged video list on the right, and a filter panel driven through
 * FilterManager. Startup is onCreate, then init, then execFetchSubChannel, which retries through
 * retryIfNecessary. A left click resets paging and loads either the best-picked list or the first
 * page of channel videos, and onFilterResult reloads page one with the chosen tags and sort.
 * goNextPage appends later pages. Pages pile up in rightProgramData and the whole list is handed
 * to the right view on each load. Focus moves between panels by switching the content container's
 * descendant focusability, with isLoadMore, filterNoDataTAG and FormLeftFilter deciding where
 * focus returns.
 */
package com.eltevel.tv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.manager.FilterManager;
import com.eltevel.tv.ui.IDataCollection;
import com.eltevel.tv.ui.SimpleSubChannel;
import com.eltevel.tv.ui.SubChannelModule;
import com.eltevel.tv.ui.fragment.IFilter;
import com.eltevel.vo.FilmLibSecondList;
import com.eltevel.vo.MViewPagerList;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

public class FilmLibraryActivity extends AbsFocusActivity implements IFilter.OnFilterResultListener, SubChannelModule.shouldGoNextPageListener {

	protected static final String TAG = "ChannelActivity";

	protected static final String ID_FAKE_SHOW_FILTER = "ID_FAKE_SHOW_FILTER";

	protected static final String ID_FAKE_ALL = "ID_FAKE_ALL";

	public static String sChannelId;

	/**
	 * A left item whose type equals this value is served by executeFetchBestPickedContent instead
	 * of the tag-based channel query.
	 */
	private static final int TYPE_BEST_PICKED = 3;

	/**
	 * 请求失败重试次数
	 */
	private static final int RETRY_COUNT = 3;
	/**
	 * Page numbers are 1-based. PAGE_COUNT is both the requested page size and the threshold
	 * goNextPage uses to decide whether more pages exist.
	 */
	private static final int INIT_PAGE = 1;
	private static final int PAGE_COUNT = 40;
	protected int mSubChannelSize;

	/**
	 * Builds an intent for VideoListActivity with the tag and filter extras. String tags become
	 * ints through Integer.valueOf, so ["3","12"] becomes {3,12} and a non-numeric tag throws
	 * NumberFormatException. Null tags put a null "filter_tags" extra.
	 */
	public static void launch(final Context context, int tagid, int tag_type, int my_sqlid, String tag_name, ArrayList<String> tags, String sort) {

		Intent intent = new Intent(context, VideoListActivity.class);
		intent.putExtra("tag_id", tagid);
		intent.putExtra("tag_type", tag_type);
		intent.putExtra("my_sqlid", my_sqlid);
		intent.putExtra("tag_name", tag_name);
		int[] filterid = null;
		if (tags != null) {
			filterid = new int[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				filterid[i] = Integer.valueOf(tags.get(i));
			}
		}
		intent.putExtra("filter_tags", filterid);
		intent.putExtra("filter_sort", sort);
		Youku.startActivity(context, intent);
	}

	private TextView filterNoDataTextView;

	/** 筛选的结果 */
	private IFilter.FilterResult currentFilterResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before any view work, because the title below and the first fetch use the
		// channel id and tag name it reads from the intent.
		init();

		setContentView(R.layout.activity_filmlibrary);

		// 设置顶部导航 标题
		mChannelTitle = (TextView) findViewById(com.youku.lib.R.id.left_title);
		mChannelTitle.setText(mTagnameFromHomePage);
		// 设置顶部导航 二级标题 ,之后再赋值
		mChannelSecondTitle = (TextView) findViewById(com.youku.lib.R.id.left_second_title);
		mChannelSecondTitle.setVisibility(View.GONE);
		// 左侧再分类layout
		mLeftLayout = (RelativeLayout) findViewById(R.id.left_panel);
		// 右侧视频列表layout
		mRightLayout = (RelativeLayout) findViewById(R.id.right_panel);
		// 顶部导航的筛选按钮
		filterButton = (ImageButton) findViewById(R.id.filterButton);
		mTextViewNoFilterData = (TextView) findViewById(R.id.txt_filter_no_data);
		mLoading = findViewById(R.id.loading);

		// Moving D-pad focus onto the top filter button opens the filter panel. During a load-more
		// this is suppressed, since loadMoreShowLoading also makes the button unfocusable.
		filterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !isLoadMore) {
					Log.i(TAG, "setOnFocusChangeListener  hasFocus:" + hasFocus);
					showFilter();
				} else {
					Log.i(TAG, "filterButton not focus");
				}
			}
		});
		// 左侧再分类layout的筛选button
		leftFilterButton = (Button) findViewById(R.id.left_btn_filter);
		// FormLeftFilter tells hideFilter to give focus back to this button rather than to a
		// panel.
		leftFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FormLeftFilter = true;
				showLeftFilter();
			}
		});

		mContentContainer = (ViewGroup) findViewById(R.id.content_container);

		mSubChannel = (SimpleSubChannel) findViewById(R.id.sub_channel);

		// The left list starts on the entry whose mysql_id is 1 (else the first one); the list
		// itself is fetched for the channel the intent names.
		mSqlIdFromHomePage = 1;
		// 设置左侧再分类默认选中Item
		mSubChannel.setWhichOneShouldFocus(mSqlIdFromHomePage);
		// 左侧再分类列表点击事件
		mSubChannel.setOnDataClickListener(new IDataCollection.OnDataClickListener<FilmLibSecondList.Data>() {

			// Each left click starts a fresh list: page 1, no accumulated pages, and no filter
			// result, so later paging uses this item's own tags and sort.
			@Override
			public void onDataClick(FilmLibSecondList.Data item) {
				Log.i(TAG, "left item click");
				parameterInitPage = INIT_PAGE;
				parameterPageCount = PAGE_COUNT;
				if (rightProgramData != null)
					rightProgramData.clear();
				currentFilterResult = null;
				mLeftSecondListItemType = item.type;
				// The best-picked path fetches by the intent's channel id and leaves the stored
				// item id, type, tags and sort untouched. A later filter therefore uses the last
				// tag-based item, or the intent values set in init.
				if (mLeftSecondListItemType == TYPE_BEST_PICKED) {
					Log.i(TAG, "start executeFetch bestpicked content");
					mRightLayout.setVisibility(View.VISIBLE);
					executeFetchBestPickedContent(mChannelIdFromHomePage);
				} else {
					// 显示右侧列表
					mRightLayout.setVisibility(View.VISIBLE);
					// 存储左侧再分类点击的数据，用在筛选接口
					mSubChannelIdFromLefItem = Integer.parseInt(item.first_tagid);
					mSubTypIdFromLefItem = Integer.parseInt(item.tag_type);
					// 左侧Item上存储的Tags是ArrayList<String> 类型 , 筛选接口需要的是 1,2,3,4,5 转化成 的String类型
					Log.i("yangmao_array", "arraylist to String :" + item.tags.toString());

					// Joins the item's tags for the query, e.g. ["1","2","3"] becomes "1,2,3".
					mSubTagsFromLeftItem = getStringFiltersId(item.tags);

					mSubSortFromLefItem = item.sort;
					Log.i("yangmao_filter", "executeFetchContent--mSubChannelId is:" + mSubChannelIdFromLefItem + ";;" + mSubTypIdFromLefItem + "subTags :" + mSubTagsFromLeftItem);
					executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, mSubTagsFromLeftItem, parameterInitPage, parameterPageCount, mSubSortFromLefItem);
				}

			}
		});

		mSubChannelContent = (IDataCollection<MViewPagerList, MViewPagerList.result>) findViewById(R.id.sub_channel_content);

		// 右侧 视频列表滚动监听
		mSubChannelContent.setOnShoudGoNextPageListener(this);

		// 设置右侧 视频列表 单个视频的点击监听
		mSubChannelContent.setOnDataClickListener(new IDataCollection.OnDataClickListener<MViewPagerList.result>() {

			@Override
			public void onDataClick(MViewPagerList.result v) {
				Log.i("yangmao_pianku", "right data onclick");
				performVideoOnClick(v);
			}
		});

		videoFilter = new FilterManager(this);

		// Loading is shown next, which blocks focus inside the container and hides the filter
		// button. It stays that way until a content fetch or the dialog's cancel calls
		// hideLoading.
		mContentContainer.requestFocus();

		showLoading();
		// 1. 请求 影视库左侧再分类
		execFetchSubChannel(mChannelIdFromHomePage);

	}

	/** 顶部导航 筛选 btn */
	private ImageButton filterButton;
	/**
	 * True after a first-page fetch came back empty and the right panel was hidden. hideFilter
	 * then sends focus to the left panel instead.
	 */
	private boolean filterNoDataTAG = false;
	/**
	 * Set only while a next page is loading. It keeps the filter from opening on focus, lets an
	 * empty page be appended rather than treated as no data, and makes a parse failure roll the
	 * page number back.
	 */
	private boolean isLoadMore = false;
	private boolean FormLeftFilter = false; // 左侧布局的筛选按钮点击时，返回该布局上
	/**
	 * Records whether the left list has loaded. It decides whether retries refetch it and whether
	 * the dialog's cancel closes the screen.
	 */
	private boolean mSubChannelDataIsAvaiable = false;
	private boolean mShowAllVideo = false;
	private int mRetryCount = RETRY_COUNT;
	/** 左侧分类 */
	private SimpleSubChannel mSubChannel;
	/** 右侧视频列表 */
	private IDataCollection<MViewPagerList, MViewPagerList.result> mSubChannelContent;
	/**
	 * Holds one entry per fetched page in request order. goNextPage reads the size of the last
	 * entry.
	 */
	List<MViewPagerList> rightProgramData = new ArrayList<MViewPagerList>();

	private ViewGroup mContentContainer;

	private TextView mTextViewNoFilterData;

	private boolean isSubchannelCilckSimulate = false;

	/** View 筛选的按钮 */
	private Button leftFilterButton;

	private int parameterInitPage = INIT_PAGE;
	private int parameterPageCount = PAGE_COUNT;

	/** 顶部的频道导航标题 */
	private TextView mChannelTitle;
	/** 左侧布局的标题 */
	private TextView mChannelSecondTitle;
	private int mChannelIdFromHomePage;
	private String mTagnameFromHomePage = "";
	private RelativeLayout mLeftLayout;
	private RelativeLayout mRightLayout;
	private int mSqlIdFromHomePage;
	private ImageView mChannelIcon;

	private int mTagtypeFromHomePage;
	private int[] mFilterTagsFromHomePage;
	private String mFilterSortFromHomePage;

	private FilterManager videoFilter;

	/**
	 * 点击menu键关闭筛选布局；点击返回键时，如果显示筛选布局就关闭筛选布局，否则按默认处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-up events are handled, so the matching key-down still reaches the superclass.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			// Menu closes the filter if it is open, but the event is still passed on through
			// break.
			case KeyEvent.KEYCODE_MENU:
				hideFilter();
				break;
			// Back is consumed only when it actually closed the filter. Otherwise control falls
			// through to default and the superclass handles back.
			case KeyEvent.KEYCODE_BACK:
				if (hideFilter()) {
					mRightLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					return true;
				}
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private int mLeftSecondListItemType;

	private String mSubTagsFromLeftItem;

	private String mSubSortFromLefItem;

	private int mSubTypIdFromLefItem;

	private int mSubChannelIdFromLefItem;

	private View mLoading;

	private View mFilterContainer;

	private TextView mFilterContent;

	private boolean mFilterVisable;

	private View mFocusedView;

	@SuppressWarnings("deprecation")
	public void showFilter() {
		// Blocks focus from entering the content container while the panel is open. hideFilter
		// restores it.
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		Log.i("yangmao_11", "before showfragment ,the top filter btn is focus :" + filterButton.isFocusable());
		Log.i("yangmao_11", "filterButton is focused ?:" + filterButton.isFocused());
		Log.i("yangmao_11", "after set focusabe is false  ,the top filter btn is focus :" + filterButton.isFocusable());

		videoFilter.showFilter();
	}

	/**
	 * 隐藏筛选
	 * 
	 * @return true filter已显示,但已隐藏; false filter未显示,不用隐藏 ;
	 */
	public boolean hideFilter() {
		Log.i("yangmao_11", "hideFilter");
		// The branch order sets focus priority: the left filter button if the panel was opened
		// from it, then the left panel if the right one is hidden for lack of data, else the right
		// list.
		if (videoFilter.hideFilter()) {
			if (FormLeftFilter) {
				Log.i("yangmao_11", "hideFilter---FormLeftFilter");
				// 通过左侧filter按钮打开的filter layout
				mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				leftFilterButton.requestFocus();
				FormLeftFilter = false;
			} else if (filterNoDataTAG) {

				mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				mLeftLayout.requestFocus();
			} else {
				Log.i("yangmao_11", "hideFilter---FormTopFilter");
				Log.i("yangmao_11", "filterButton focus is:" + filterButton.isFocusable());

				mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				mRightLayout.requestFocus();
			}

			return true;
		} else {
			Log.i("yangmao_11", "videoFilter.hideFilter() is false");
		}

		return false;
	}

	public void showLeftFilter() {
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Same as showFilter. The caller has already set FormLeftFilter.
		videoFilter.showFilter();

	}

	protected void performVideoOnClick(MViewPagerList.result v) {
		Log.i(TAG, "video click");
		// Opens the detail screen, passing the clicked item's tid as "showid".
		startActivity(new Intent(this, DetailActivity.class).putExtra("showid", v.tid));
	}

	private void init() {
		Intent intent = getIntent();
		// Missing int extras default to -1 and missing strings to null.
		mChannelIdFromHomePage = intent.getIntExtra("tag_id", -1);
		mTagtypeFromHomePage = intent.getIntExtra("tag_type", -1);
		mTagnameFromHomePage = intent.getStringExtra("tag_name");
		mFilterTagsFromHomePage = intent.getIntArrayExtra("filter_tags");
		mFilterSortFromHomePage = intent.getStringExtra("filter_sort");
		// 左侧还没点过分类（或点的是精选）时，筛选结果用页面的频道去取
		mSubChannelIdFromLefItem = mChannelIdFromHomePage;
		mSubTypIdFromLefItem = mTagtypeFromHomePage;
		Youku.getImageWorker(this);

	}

	private void hideModuleOnly() {

		((View) mSubChannelContent).setVisibility(View.INVISIBLE);
	}

	protected void executeFetchContent(int cid, int typeId, String tags, int initPage, int pageCount, String sort) {
		Log.i("yangmao_filter", "executeFetchContent----cid-----typeId----initPage ----pageCount--tags---" + cid + ";;;" + typeId + ";;;;" + initPage + ";;;" + pageCount + ";;" + tags);

		// Without a connection no request is made and the no-network dialog is shown instead. The
		// loading state is left as it was.
		if (!Util.hasInternet()) {
			showNoNetworkCancelDialog();
			return;
		}
		@SuppressWarnings("rawtypes")
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setMethod("GET");
		// The URL carries channel id, type, comma-joined tags, sort, page number and page size.
		// For example, the first call after a left click asks for page 1 with 40 items.
		String url = URLContainer.getChannelVideo(cid, typeId, tags, sort, initPage, pageCount);
		HttpIntent httpIntent = new HttpIntent(url);

		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {

				try {
					mLoading.setVisibility(View.GONE);
					Log.i("yangmao_filter", "fetch right channel viedos onSuccess");

					@SuppressWarnings("rawtypes")
					MViewPagerList tvLists = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);
					Log.i("yangmao_filter", "tvLists results size is:" + tvLists.results.size());

					// An empty first page means "no data". This hides the right panel and moves
					// focus to the left panel. A null list fails in the log line above and ends in
					// the catch.
					if (tvLists.results != null && tvLists.results.size() == 0 && !isLoadMore) {
						// Drops focusability to the left panel before the right panel is hidden,
						// so focus is not lost with it.
						filterNoDataTAG = true;
						hideLoadingFilterNoData();
						mRightLayout.setVisibility(View.GONE);

						mTextViewNoFilterData.setVisibility(View.VISIBLE);

					} else {
						// A page with results is appended, and during load-more so is an empty
						// page. The next goNextPage stops on that empty page because 0 is less
						// than 40.
						filterNoDataTAG = false;
						mTextViewNoFilterData.setVisibility(View.GONE);
						mRightLayout.setVisibility(View.VISIBLE);
						rightProgramData.add(tvLists);
						Log.i(TAG, "rightProgramData is:" + rightProgramData.size());

						// hideLoading runs before setData and also clears isLoadMore, re-enabling
						// the filter button's focus.
						hideLoading();
						mSubChannelContent.setData(rightProgramData);

					}
				} catch (Exception e) {
					Log.i(TAG, "catch fetch channel videos exception");
					// When a next page fails to parse, the page number is rolled back so the next
					// scroll asks for the same page again. For example, a failed page 3 sets the
					// counter back to 2.
					if (isLoadMore)
						parameterInitPage--;
					hideLoading();
				}

			}

			@Override
			public void onFailed(String failReason) {
				// Hides the spinner and shows the network error dialog. The page counter and
				// isLoadMore are not changed here.
				Logger.d(TAG, "---fetch right failed Result : " + null);
				mLoading.setVisibility(View.GONE);
				showNetworkErrorDialog();
			}

		});
	}

	protected void executeFetchBestPickedContent(int cid) {
		Log.i(TAG, "executeFetch--best-picked--content");
		if (!Util.hasInternet()) {
			showNoNetworkCancelDialog();
			return;
		}
		@SuppressWarnings("rawtypes")
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setMethod("GET");
		String url = URLContainer.getFilmLibraryBestPicked(cid);
		HttpIntent httpIntent = new HttpIntent(url);

		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {

				// The spinner is hidden before parsing, so a parse failure only logs and leaves
				// the list as it was.
				mLoading.setVisibility(View.GONE);
				try {
					Log.i("yangmao_real", "fetch best-picked onSuccess");
					@SuppressWarnings("rawtypes")
					MViewPagerList tvLists = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);
					// The click handler cleared rightProgramData first, so this page becomes the
					// only entry.
					rightProgramData.add(tvLists);
					mRightLayout.setVisibility(View.VISIBLE);
					Log.i(TAG, "best picked data size is:" + rightProgramData.size());
					hideLoading();
					mSubChannelContent.setData(rightProgramData);

				} catch (Exception e) {
					Log.i(TAG, "catch fetch best picked videos exception");
				}

			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG, "---fetch best picked failed Result : " + null + failReason);
				mLoading.setVisibility(View.GONE);
				showNetworkErrorDialog();
			}

		});
	}

	@Override
	protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
		// Adds the tiny-menu entries: id 4 is filter and id 1 is search.
		menu.addItem(4, "筛选");
		menu.addItem(1, "搜索");
	}

	@Override
	protected void onTinyMenuItemClick(int id) {
		switch (id) {
		// Only the filter entry is handled here. Search and any other id go to the superclass.
		case 4:
			showFilter();
			break;
		default:
			super.onTinyMenuItemClick(id);
			break;
		}
	}

	private void showLoading() {
		Log.i(TAG, "showLoading");
		// The initial load hides the filter button entirely and blocks focus so nothing in the
		// container can be selected yet.
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		filterButton.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
	}

	private void loadMoreShowLoading() {
		Log.i(TAG, "loadMoreShowLoading");
		// A load-more keeps the filter button visible but unfocusable, so scrolling focus can't
		// land on it and open the filter. The right panel also gives up focus while the next page
		// loads.
		isLoadMore = true;
		filterButton.setFocusable(false);
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mRightLayout.clearFocus();
		mLoading.setVisibility(View.VISIBLE);
	}

	void hideLoadingFilterNoData() {
		// Used for an empty first page. Focus is unblocked and sent to the left panel, because the
		// right panel is about to be hidden.
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mLeftLayout.requestFocus();
		mLoading.setVisibility(View.GONE);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.clearFocus();
	}

	void hideLoading() {
		Log.i(TAG, "hideLoading");
		// Unblocks focus and returns it to the right list. This is the usual end of every loading
		// state.
		mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		mRightLayout.requestFocus();

		mLoading.setVisibility(View.GONE);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.clearFocus();

		// Ends a load-more by making the filter button focusable again.
		if (isLoadMore) {
			filterButton.setFocusable(true);
			isLoadMore = false;
		}

	}

	/**
	 * Each call with budget left refetches the left list if it is still missing and spends one
	 * retry. With no budget left, the network error dialog is shown.
	 */
	protected void retryIfNecessary() {
		if (mRetryCount > 0) {
			if (!mSubChannelDataIsAvaiable) {
				execFetchSubChannel(mChannelIdFromHomePage);
			}
			mRetryCount--;
		} else {
			showNetworkErrorDialog();
		}
	}

	private void execFetchSubChannel(final int cid) {
		if (!Util.hasInternet()) {
			showNoNetworkCancelDialog();
			return;
		}
		String url = URLContainer.getFilmLibrarySecondList(cid);
		Log.i(TAG, "get left-list url is:" + url);
		@SuppressWarnings("rawtypes")
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setMethod("GET");
		HttpIntent httpIntent = new HttpIntent(url);
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				try {
					FilmLibSecondList subChannel = JSON.parseObject(httpRequestManager.getDataString(), FilmLibSecondList.class);
					// Counts as loaded only when status is "success" and data is present. Any
					// other reply marks the list missing and goes through the retry path.
					if (subChannel != null && subChannel.status != null && subChannel.status.equals("success") && subChannel.data != null) {
						Log.i(TAG, "onSuccess --is avaiable");
						mSubChannelDataIsAvaiable = true;
						mSubChannel.setData(subChannel.data);
						mLeftLayout.setVisibility(View.VISIBLE);
					} else {
						Log.i("yangmao_real", "onSuccess --is not avaiable");
						mSubChannelDataIsAvaiable = false;
						retryIfNecessary();
					}

				} catch (Exception e) {
					Log.i("yangmao_real", "getException :" + e);
					e.printStackTrace();
					retryIfNecessary();
				} catch (Error e) {
					Log.i("yangmao_real", "error :" + e);
					e.printStackTrace();
					retryIfNecessary();
				}
			}

			@Override
			public void onFailed(String failReason) {
				Log.i("yangmao_real", "onFailed");
				mSubChannelDataIsAvaiable = false;
				retryIfNecessary();
			}
		});
	}

	@Override
	public void onClickDialogRetry() {
		// This resets the retry budget and fetches the left list again when it is missing.
		mRetryCount = RETRY_COUNT;
		if (!mSubChannelDataIsAvaiable) {
			execFetchSubChannel(mChannelIdFromHomePage);
		}
	}

	@Override
	public void onClickDialogCancel() {
		// Cancel always ends the loading state. If the left list never loaded, the screen has
		// nothing to show and closes. Otherwise focus goes to the left list.
		hideLoading();
		if (!mSubChannelDataIsAvaiable) {
			finish();
		} else {
			mSubChannel.requestFocus();
		}
	}

	/**
	 * 重新发送再分类的请求
	 */
	@Override
	public void onFilterResult(IFilter.FilterResult result) {
		// 只处理从打开的筛选面板里选出的结果；筛选项加载完时发来的初始结果不改变当前列表
		if (!hideFilter()) {
			return;
		}
		// 重置按钮发来的是 null：不带筛选条件重新取
		if (result == null) {
			result = new IFilter.FilterResult();
		}

		Log.i("yangmao_filter", "onFilterResult----");

		Log.i("yangmao_filter", "FilterResult --filterDesc--" + result.getFilterDesc());
		Log.i("yangmao_filter", "FilterResultt---filter-:" + result.getFilter());
		Log.i("yangmao_filter", "FilterResultt---sort-:" + result.getSort());

		// The second title shows the filter description and is revealed the first time a filter is
		// applied.
		mChannelSecondTitle.setText(result.getFilterDesc());
		mChannelSecondTitle.setVisibility(View.VISIBLE);

		if (rightProgramData != null)
			rightProgramData.clear();
		// A filter result restarts paging at page 1 on a cleared list. It is stored so goNextPage
		// keeps the same tags and sort.
		parameterInitPage = INIT_PAGE;
		currentFilterResult = result;
		// Channel id and type come from the last tag-based left click, or from the intent when
		// none has happened.
		executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, result.getFilter(), parameterInitPage, parameterPageCount, result.getSort());

	}

	@Override
	public void goNextPage() {
		// 最后取到的一页不满一页时列表已经到头，不再翻页
		if (rightProgramData.isEmpty() || rightProgramData.get(rightProgramData.size() - 1).results.size() < parameterPageCount) {
			return;
		}
		// The page number is advanced only after the full-page check passes. executeFetchContent's
		// parse-failure path undoes this increment.
		loadMoreShowLoading();
		parameterInitPage++;
		// Paging uses the tags and sort of the last filter result, or those of the left item when
		// no filter result applies.
		String tags = currentFilterResult != null ? currentFilterResult.getFilter() : mSubTagsFromLeftItem;
		String sort = currentFilterResult != null ? currentFilterResult.getSort() : mSubSortFromLefItem;
		executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, tags, parameterInitPage, parameterPageCount, sort);
	}

	/**
	 * Turns a tag list into the query's comma form: ["5","12"] becomes "5,12". Integer.valueOf
	 * normalizes each tag, so "07" becomes 7 and a non-numeric tag throws. Null or empty input
	 * yields "".
	 */
	private String getStringFiltersId(ArrayList<String> tags) {
		StringBuilder StringTags = new StringBuilder();
		if (tags != null && tags.size() != 0) {
			for (int i = 0; i < tags.size(); i++) {
				StringTags.append(Integer.valueOf(tags.get(i)));
				if (i != tags.size() - 1)
					StringTags.append(",");

			}
		}
		Log.i("yangmao_filter", " StringTags.toString() :" + StringTags.toString());
		return StringTags.toString();
	}
}
