/*
 * Runs a TV search screen that switches between an input state and a result state. The input state
 * shows on-screen keys, hot keywords and live suggestions. The result state shows an album pager
 * above a growing grid of short videos, with duration and sort filters. Typed text goes through a
 * TextWatcher into suggestion requests. A search or a list pick goes through search() to
 * excuteSearchResult(), whose JSON reply fills mAlbums and mUGCs and switches the state. One
 * shared SearchInfos object carries keyword, page, sort and filter between paging, filter clicks
 * and the back key, and hasRequestedPage lets only one next-page request through at a time.
 */
package com.eltevel.tv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.widget.GridViewPager;
import com.eltevel.tv.widget.GridViewPager4Search;
import com.eltevel.tv.widget.InputKeys;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.tv.widget.UGCImageView;
import com.eltevel.tv.widget.XScrollView_search;
import com.eltevel.vo.HotKeywords;
import com.eltevel.vo.SearchResult;
import com.eltevel.vo.SuggestKeywords;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.SearchHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds two kinds of results. Albums come from the first reply that has any and stay until the
 * screen returns to input. Videos (UGC) are appended page by page to a table of rows as focus
 * nears the bottom of the grid.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Tag used for the debug log lines of the three network callbacks.
     */
    private static final String TAG = "SearchFragment";
    /**
     * True when albums are on show; read by changeState, setShow and initUI4 when deciding
     * visibility and focus.
     */
    private boolean hasResult = true;
    /**
     * True when the last first-page reply carried videos; changeState uses it to decide whether
     * the video grid stays visible.
     */
    private boolean hasUGC = true;

    private HotKeywords mHotKeywords;
    private FrameLayout layoutBg;
    private TextView mSearchResultTitle, mSearchResultTitle1, mSearchResultTitle2;
    private TextView  all_people_search, searchResultTopString;
    private EditText mSearchEdit;
    private RelativeLayout mLoadingLayout;
    private ListView mListView_search, mListView_hot;
    private InputKeys mInput;
    private Context mContext;
    private SearchHistoryDatabase searchHistoryDatabase;
    private ArrayList<SearchResult.Result.UGC> mUGCs;
    private ArrayList<SearchResult.Result.Album> mAlbums;
    private ArrayList<SearchResult.Result.Filter> mFilter;
    private ArrayList<SearchResult.Result.Sort> mOrder;
    private PlayHistoryService playHistoryService;
    public static final String TEXT_COLOR_NORMAL = "#aaaaaa";
    public static final String TEXT_COLOR_SELECTED = "#ffffff";
    private int mPageSizeResult;
    private int mPageSizeUGC;

    private ViewGroup layout_search_hotkeywords, layout_search_result,
            layout_search_ugc;

    /**
     * Set by openSoftInputFromWindow and cleared by hideSoftInputFromWindow; onKeyDown hides the
     * keyboard on BACK while it is set.
     */
    private boolean isKeyBoardOpen = false;
    private ArrayList<String> mSearchHistory;

    private GridViewPager4Search viewpager_result;
    /**
     * Edge flags written by the list selection listener and read by its key listener to swallow
     * D-pad keys at the list edges.
     */
    private boolean listLeftRight, listBottom, listTop;
    private boolean LeftMost, RightMost;
    private XScrollView_search search_result_scroll;
    private TextView searchTitle;
    /**
     * Every video cell filled so far across all loaded pages. Its size is compared with
     * info.totalCount to decide whether to fetch another page and which count prefix the title
     * shows. cleanUgcDatas empties it.
     */
    private List<SearchResult.Result.UGC> mAllUGC;
    private static final int UGC_PAGE_SIZE = 20;
    /**
     * True between loading() and loadingFinish(); onKeyDown swallows BACK while it is set.
     */
    private boolean mReturnKeyEvent;
    /**
     * Videos per grid row; initUI4 works out gaps and row counts in units of this value.
     */
    private static final int COLUMN_NUM = 4;
    /**
     * Last non-blank query passed to search(); reused by the retry dialog and on return from the
     * settings screen.
     */
    private String lastSearch;
    private SearchInfos info;
    private boolean shouldNotInterruptWhileSearching = false;

    /**
     * Set when a non-filter request passes the page check in excuteSearchResult. Cleared on
     * failure, on a non-success status, or when the reply's page is one past the stored index.
     * While it is set, further non-filter requests return at once.
     */
    private boolean hasRequestedPage = false;

    /**
     * Query state shared by paging, the filter buttons and the back key; preparePagerLayout
     * creates a single instance that every later search reuses.
     */
    public class SearchInfos {
        public String keywords;
        /**
         * Last video page shown. It is 0 before the first search and after BACK, cleanUgcDatas
         * resets it to 1, and each reply that has items sets it to that reply's page number.
         */
        public int ugcPageRequestedIndex;
        /**
         * Sort value copied from the tag of the chosen sort button; null means no sort parameter.
         */
        public String ob;
        /**
         * Duration value copied from the tag of the chosen duration button; null means no filter
         * parameter.
         */
        public String filter;
        /**
         * Video total reported by the server; paging stops asking once mAllUGC reaches it.
         */
        public int totalCount;

    }

    /**
     * No tiny menu entries are added for this screen.
     */
    @Override
    protected void onCreateTinyMenu(com.eltevel.tv.ui.activity.BaseActivity.TinyMenu menu) {
    }

    /**
     * Values for state; only changeState assigns state.
     */
    private static final int STATE_INPUT = 0;
    private static final int STATE_SEARCH_RESULT = 1;
    private int state;
    private TextView mSearchEmptyText;
    private LinearLayout mSearchFilter;

    /**
     * preparePagerLayout must find the views and create info before changeState and the later
     * callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.search_fragment_new);
        playHistoryService = new PlayHistoryService(mContext);
        searchHistoryDatabase = new SearchHistoryDatabase(mContext);
        preparePagerLayout();
        changeState(STATE_INPUT);
    }

    /**
     * Hot keywords are fetched here rather than in onCreate, so they are tried again each time the
     * screen resumes in input state without them.
     */
    @Override
    protected void onResume() {
        if (mHotKeywords == null && state == STATE_INPUT) {
            getData4HotkeyWords();
        }

        // The edit box is kept non-focusable so D-pad focus lands on the on-screen keys; only
        // openSoftInputFromWindow makes it focusable.
        if (mSearchEdit.isFocusable()) {
            mSearchEdit.setFocusable(false);
            mSearchEdit.clearFocus();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // Returning from the settings request runs the last query again, if there was one.
        if (requestCode == Youku.REQUEST_CODE_SETTING) {
            if (!TextUtils.isEmpty(lastSearch)) {
                getResult(lastSearch);
            }
        }
    }

    /**
     * Binds mAlbums to the album pager. The listener fills one slot per call, and the pager
     * receives the list together with the item and page layouts.
     */
    private void initUI3() {
        viewpager_result.setFocusView(mFocusView);
        viewpager_result.setPageSizeListener(new GridViewPager.PageSizeListener() {

            @Override
            public int getPageSize(ViewGroup pagerView) {
                // A page holds as many albums as its layout has item slots.
                int pageSize = pagerView.getChildCount();
                return pageSize;
            }
        });

        viewpager_result.setListener(new GridViewPager.Listener() {

            @Override
            public void setDataChanged(ViewGroup pagerView, final int position, final int pageSize,
                    final int pageNum) {
                // dataIndex flattens page and slot, for example pageSize 6, pageNum 2, position 3
                // gives 2*6+3 = 15. The same index is then looked up in mUGCs, and an out-of-range
                // lookup is caught, leaving video null.
                if (mAlbums == null || mAlbums.size() == 0) {
                    return;
                }
                final int dataIndex = pageNum * pageSize + position;
                final SearchResult.Result.Album show = mAlbums.get(dataIndex);
                SearchResult.Result.UGC tmpvideo = null;
                try {
                    tmpvideo = mUGCs.get(dataIndex);
                } catch (Exception e) {
                }

                final SearchResult.Result.UGC video = tmpvideo;
                // position % pageSize picks the child inside this page, and the slot is made
                // visible in case an earlier bind left it hidden.
                ViewGroup viewGroup = (ViewGroup) pagerView.getChildAt(position % pageSize);
                viewGroup.setVisibility(View.VISIBLE);
                ImageView img_video = (ImageView) viewGroup.getChildAt(0);
                MarqueeTextView textView = (MarqueeTextView) viewGroup.getChildAt(1);
                img_video.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (show != null && show.cid != null && !show.cid.equals("")) {
                            String cid = show.cid;
                        }
                        // 没有设置tag说明数据还没有初始化过,直接返回不处理.
                        if (v.getTag(R.id.search_list4History) == null) {
                            return;
                        }
                        if (!Util.hasInternet()) {
                            showNoNetworkCancelDialog();
                            return;
                        }
                        Intent intent = new Intent();
                        // An album with an albumid opens DetailActivity with it as the showid
                        // extra. Otherwise the video at the same index is played, using its saved
                        // play history so playback resumes, or a new record starting at point 0.
                        // With no such video, the click does nothing.
                        if(!TextUtils.isEmpty(show.albumid)){
                            intent.putExtra("showid", show.albumid);
                            intent.setClass(mContext, DetailActivity.class);
                            statSearchOpt("点击版权库搜索结果");
                            Youku.startActivity(mContext, intent);
                        }else{
                            PlayHistory ph;
                            try {
                                if (video != null) {
                                    ph = playHistoryService.getHistoryByvideoid(video.itemCode);
                                    if (ph == null) {
                                        ph = new PlayHistory();
                                        ph.setVideoid(video.itemCode);
                                        ph.setTitle(video.title);
                                        ph.setVideoinfo("");
                                        ph.setImg(video.picurl);
                                        ph.setPoint(0);
                                    }
                                    try {
                                        // The page reference and stat are wrapped in their own try
                                        // so a failure there cannot stop the player call.
                                        TVBaseActivity.PageRef ref = new TVBaseActivity.PageRef();
                                        ref.tag = "SEARCH_RESULT_VV";
                                        setCurPageRef(ref);
                                        statSearchOpt("点击UGC搜索结果");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Youku.goPlayer(mContext, ph, "搜索结果");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        
                        }
                        

                    }

                });

                // The image is requested only the first time a view is bound. The tag then marks
                // the slot as ready for clicks.
                if (img_video.getTag(R.id.search_list4History) == null) {
                    Youku.getImageWorker(SearchActivity.this).loadImage(
                            show.picurl,
                            img_video);
                    img_video.setTag(R.id.search_list4History, dataIndex);
                    img_video.setTag(R.id.search_list4History, dataIndex);
                }
                // The pager itself receives focus and key events from each album image.
                img_video.setOnFocusChangeListener(viewpager_result);
                img_video.setOnKeyListener(viewpager_result);
                textView.setText(show.title);
            }
        });
        viewpager_result.setAdapter(mAlbums, R.layout.search_result_item_new, R.layout.gridviewpager_for_search);
        viewpager_result.setFocusLock(false, true, true, false);
    }

    /**
     * Sends one analytics event under "SEARCH" whose single entry describes the action. Exceptions
     * are swallowed so a stats failure never stops the UI action that called it.
     */
    private void statSearchOpt(String opt) {
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("操作描述", opt);
            Youku.umengStat(this, "SEARCH", purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the newest page held in mUGCs to the video grid. First it fills any empty cells left
     * in the last existing row, then it inflates as many new rows as the remaining videos need.
     * Returns at once when the page is empty.
     */
    private void initUI4() {
        if (mUGCs == null || mUGCs.size() <= 0) {
            return;
        }

        // Row count and shown-video count are captured before anything is appended, so the new
        // rows are numbered from the old total.
        int lastRow = layout_search_ugc.getChildCount();
        int lastVideoCount = mAllUGC.size();
        // 上一页不满一行
        int offsetColumn = mAllUGC.size() % COLUMN_NUM;
        int left = COLUMN_NUM - offsetColumn;
        if (offsetColumn > 0) {
            int i = 0;
            int dataIndex = 0;
            TableRow lastTr = (TableRow) layout_search_ugc.getChildAt(lastRow - 1);
            for (i = 0; i < left; i++) {
                LinearLayout layout = (LinearLayout) lastTr.getChildAt(offsetColumn + i);
                if (dataIndex < mUGCs.size()) {
                    doSetVideo(layout, mUGCs.get(dataIndex), lastRow - 1, lastVideoCount + i);
                    mUGCs.remove(0);
                } else {
                    doSetVideo(layout, null, lastRow - 1, lastVideoCount + i);
                }
            }
        }
        // Row count rounds up. For example, 10 videos give 10/4 = 2 plus 1 = 3 rows, and the last
        // row has two filled cells and two hidden ones.
        int offset = mUGCs.size() % COLUMN_NUM > 0 ? 1 : 0;
        int rowCount = mUGCs.size() / COLUMN_NUM + offset;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) getResources().getDimension(com.youku.lib.R.dimen.px40));
        for (int i = 0; i < rowCount; i++) {
            TableRow tr = (TableRow) View.inflate(mContext, R.layout.tablerow_ugc, null);
            int count = tr.getChildCount();
            for (int j = 0; j < count; j++) {
                LinearLayout layout = (LinearLayout) tr.getChildAt(j);
                int dataIndex = i * COLUMN_NUM + j;
                if (dataIndex < mUGCs.size()) {
                    doSetVideo(layout, mUGCs.get(dataIndex), lastRow + i, lastVideoCount + dataIndex);
                } else {
                    doSetVideo(layout, null, lastRow + i, lastVideoCount + dataIndex);
                }
            }
            layout_search_ugc.addView(tr, lp);
        }

        // Focus moves into the grid only when there is no album section, so users without albums
        // land straight on the videos.
        if (!layout_search_ugc.hasFocus() && !hasResult) {
            layout_search_ugc.requestFocus();
        }

    }

    /**
     * Fills one grid cell from a video, or hides it for null while keeping its space so columns
     * stay aligned. Each filled cell is appended to mAllUGC. Tags on the cell and its thumbnail
     * store position and row, which the key and focus handlers below read back.
     */
    private void doSetVideo(final LinearLayout layout, final SearchResult.Result.UGC video, final int row,
            final int position) {
        if (video == null) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }

        mAllUGC.add(video);
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundResource(R.drawable.background_youku_channel_module_item);
        layout.setClickable(true);
        layout.setFocusable(true);
        layout.setTag(video);
        UGCImageView img_video = (UGCImageView) layout.findViewById(R.id.thumb);
        TextView totalTime = (TextView) layout.findViewById(R.id.total_time);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView playCount = (TextView) layout.findViewById(R.id.play_time);

        title.setText(video.title);

        // Digits are shown with English thousands grouping, for example "1234567" shows as
        // "1,234,567". An empty value or one with any non-digit, such as "-5" or "1.5", shows "0".
        if (TextUtils.isEmpty(video.playtimes) || !TextUtils.isDigitsOnly(video.playtimes)) {
            playCount.setText("0");
        } else {
            playCount.setText(NumberFormat.getInstance(Locale.ENGLISH).format(
                    Long.parseLong(video.playtimes))); // 千分位分割
        }
        // totaltime gets the same digit check as playtimes above.
        if (TextUtils.isEmpty(video.totaltime) || !TextUtils.isDigitsOnly(video.totaltime)) {
            totalTime.setText(YoukuUtil.formatTime(0L));
        } else {
            totalTime.setText(YoukuUtil.formatTime(Long.parseLong(video.totaltime)));
        }

        // The row tag is read by the key, focus and saveMemory logic. The image URL tag is stored
        // on the thumbnail before requestImage is called.
        layout.setTag(R.id.search_list4History, position);
        layout.setTag(R.id.search_ugc_row_index, row);
        img_video.setTag(R.id.search_list4History, position);
        img_video.setTag(R.id.search_ugc_row_index, row);
        img_video.setTag(R.id.search_ugc_image_url, video.picurl);
        img_video.requestImage();
        // Clicking plays the video. As on the album path, saved history is reused, but a new
        // record here also carries the play count.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.search_list4History) == null) {
                    return;
                }

                if (!Util.hasInternet()) {
                    showNoNetworkCancelDialog();
                    return;
                }
                PlayHistory ph;
                try {
                    ph = playHistoryService.getHistoryByvideoid(video.itemCode);
                    if (ph == null) {
                        ph = new PlayHistory();
                        ph.setVideoid(video.itemCode);
                        ph.setTitle(video.title);
                        ph.setVideoinfo("");
                        ph.setImg(video.picurl);
                        ph.setPoint(0);
                        ph.setTotal_pv(video.playtimes);
                    }
                    statSearchOpt("点击UGC搜索结果");
                    Youku.goPlayer(mContext, ph, "搜索结果");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // On an UP or DOWN press, saveMemory shifts loaded thumbnails first, then focus is kept
        // inside the grid. UP from any row but the first, and DOWN from any row but the last, are
        // consumed when FocusFinder finds no cell (a LinearLayout) in that direction. DOWN on the
        // last row is always consumed, while UP from row 0 is left to the system so focus can
        // leave the grid.
        layout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!(v instanceof LinearLayout)) {
                    return false;
                }

                int rowIndex = (Integer) v.getTag(R.id.search_ugc_row_index);
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {

                    saveMemory(rowIndex, keyCode);

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (rowIndex != 0) {
                            View nextUp = FocusFinder.getInstance().findNextFocus(
                                    layout_search_ugc, layout,
                                    View.FOCUS_UP);
                            if (nextUp == null) {
                                return true; // 拦截按键事件
                            } else if (!(nextUp instanceof LinearLayout)) {
                                return true;
                            }
                        }

                    } else {
                        int rowCount = layout_search_ugc.getChildCount();
                        if (rowIndex == rowCount - 1) {
                            return true;
                        }
                        View nextDown = FocusFinder.getInstance().findNextFocus(
                                layout_search_ugc, layout,
                                View.FOCUS_DOWN);
                        if (nextDown == null) {
                            return true; // 拦截按键事件
                        } else if (!(nextDown instanceof LinearLayout)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                // Both tags were set in doSetVideo before the listener was attached, so the
                // unboxing finds values.
                int index = (Integer) v.getTag(R.id.search_list4History);
                int rowIndex = (Integer) v.getTag(R.id.search_ugc_row_index);

                if (hasFocus) {
                    // 聚焦到倒数两行时加载下一页
                    if (mAllUGC.size() < info.totalCount
                            && rowIndex >= layout_search_ugc.getChildCount() - 2) {
                        excuteSearchResult(info.keywords, info.ugcPageRequestedIndex + 1,
                                info.ob, info.filter, false, true);
                    }
                } else {
                    mFocusView.focusView = v;
                    mFocusView.selectIndex = index;

                }
            }
        });
    }

    /**
     * Keeps thumbnails loaded only near the focused row. Moving down from row r removes the images
     * of row r-2 and requests those of row r+2; moving up does the reverse. For example, DOWN on
     * row 5 of 9 drops row 3 and loads row 7. Only rows with index above 0 and below the row count
     * are touched, and UP from row 0 does nothing.
     */
    private void saveMemory(int rowIndex, int keyCode) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int prevRow = rowIndex - 2; // 上上行
            if (prevRow > 0) {
                TableRow tr = (TableRow) layout_search_ugc.getChildAt(prevRow);
                for (int i = 0; i < tr.getChildCount(); i++) {
                    UGCImageView image = (UGCImageView) tr.getChildAt(i).findViewById(R.id.thumb);
                    image.removeImage();
                }
            }
            int nextRow = rowIndex + 2; // 下下行
            if (nextRow < layout_search_ugc.getChildCount()) {
                TableRow tr = (TableRow) layout_search_ugc.getChildAt(nextRow);
                for (int i = 0; i < tr.getChildCount(); i++) {
                    UGCImageView image = (UGCImageView) tr.getChildAt(i).findViewById(R.id.thumb);
                    image.requestImage();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (rowIndex == 0) {
                return;
            }
            int nextRow = rowIndex - 2; // 上上行
            if (nextRow > 0) {
                TableRow tr = (TableRow) layout_search_ugc.getChildAt(nextRow);
                for (int i = 0; i < tr.getChildCount(); i++) {
                    UGCImageView image = (UGCImageView) tr.getChildAt(i).findViewById(R.id.thumb);
                    image.requestImage();
                }
            }
            int prevRow = rowIndex + 2; // 下下行
            if (prevRow < layout_search_ugc.getChildCount()) {
                TableRow tr = (TableRow) layout_search_ugc.getChildAt(prevRow);
                for (int i = 0; i < tr.getChildCount(); i++) {
                    UGCImageView image = (UGCImageView) tr.getChildAt(i).findViewById(R.id.thumb);
                    image.removeImage();
                }
            }
        }
    }

    /**
     * Shows the opaque loading overlay, GETs the hot keyword list, and puts the keyword titles
     * into the hot list view.
     */
    private void getData4HotkeyWords() {
        loading(false);
        HttpRequestManager httpRequestTask = new HttpRequestManager();
        httpRequestTask.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getHotKeywords());
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    HotKeywords hotKeywords = JSON.parseObject(
                            httpRequestManager.getDataString(),
                            HotKeywords.class);
                    // A non-empty list is kept in mHotKeywords, which onResume and
                    // onClickDialogCancel check; an empty list is only logged.
                    if (hotKeywords != null) {
                        if (hotKeywords.keyword != null) {
                            if (hotKeywords != null && hotKeywords.keyword.size() > 0
                                    && hotKeywords.keyword != null) {
                                mHotKeywords = hotKeywords;
                                List<String> hotwords = new ArrayList<String>();
                                for (HotKeywords.HotWord hot : mHotKeywords.keyword) {
                                    hotwords.add(hot.title);
                                }
                                initListView(hotwords,
                                        mListView_hot);

                            } else {
                                Logger.d(TAG, "---HotkeyWordsService : null");
                            }
                            loadingFinish();
                            return;
                        } else {
                            // A null keyword list shows the dialog; loading ends below.
                            showNoNetworkCancelDialog();
                        }
                    }
                    // A null parse result ends loading without showing any dialog.
                    loadingFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoNetworkCancelDialog();
                    loadingFinish();
                }
            }

            @Override
            public void onFailed(String failReason) {
                showNoNetworkCancelDialog();
                loadingFinish();
        }
        });

    }

    /**
     * Shows the loading overlay and blocks BACK. The transparent variant, used for paging and
     * filters, keeps the grid visible behind it and ends itself after 5000 ms. The opaque variant
     * stays until loadingFinish is called.
     */
    private void loading(boolean isTransparency) {
        mReturnKeyEvent = true;
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);

            if (isTransparency) {
                mLoadingLayout.setBackgroundDrawable(null);

                mLoadingLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingFinish();
                    }
                }, 5000);
            } else {
                mLoadingLayout.setBackgroundResource(com.youku.lib.R.drawable.bg_tudou);
            }

        }
    }

    /**
     * Hides the overlay and unblocks BACK. It may run more than once for one loading() call, for
     * example from both the 5-second timer and the reply.
     */
    private void loadingFinish() {
        mReturnKeyEvent = false;
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One-time view lookup and listener wiring. It also creates mAllUGC and info, so it has to run
     * before any search.
     */
    private void preparePagerLayout() {
        try {
            TVBaseActivity.PageRef ref = new TVBaseActivity.PageRef();
            ref.tag = "SEARCH_RESULT_VV";
            setCurPageRef(ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);

        viewpager_result = (GridViewPager4Search) findViewById(R.id.result_pager);
        // When the pager asks to scroll to the top and the album section is showing, the outer
        // scroll view is brought back to its top if it has scrolled past it.
        viewpager_result.setScrollEventHandler(
                 new GridViewPager4Search.ScrollEventHandler() {

            @Override
            public void onScrollToTop() {
                if (layout_search_result.getVisibility() == View.VISIBLE
                        && ((XScrollView_search) search_result_scroll)
                                .getScrollY() > search_result_scroll
                                .getTop()) {
                    ((XScrollView_search) search_result_scroll).scrollToTop();
                }
            }
        } );
        // These page layouts are inflated only to read how many item slots each one holds.
        final ViewGroup firstPage = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.search_result_item, null);
        mPageSizeResult = firstPage.getChildCount();
        final ViewGroup firstPagefiltertwo = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.search_video_pager_item, null);
        mPageSizeUGC = firstPagefiltertwo.getChildCount();

        mSearchEdit = (EditText) findViewById(R.id.auto_Text_search);

        mSearchResultTitle = (TextView) findViewById(R.id.search_result_title);
        mSearchResultTitle1 = (TextView) findViewById(R.id.search_result_title1);
        mSearchFilter = (LinearLayout) findViewById(R.id.search_filter);
        mSearchResultTitle2 = (TextView) findViewById(R.id.search_result_title2);
        searchResultTopString = (TextView) findViewById(R.id.search_result_top_string);
        mSearchEmptyText = (TextView) findViewById(R.id.tv_search_empty);

        search_result_scroll = (XScrollView_search) findViewById(R.id.search_result_scroll);
        layout_search_hotkeywords = (ViewGroup) findViewById(R.id.layout_search_hotkeywords);
        layout_search_result = (ViewGroup) findViewById(R.id.layout_search_result);
        layout_search_ugc = (ViewGroup) findViewById(R.id.layout_search_ugc);
        all_people_search = (TextView) findViewById(R.id.all_people_search);
        searchTitle = (TextView) findViewById(R.id.page_title_text);
        mInput = (InputKeys) findViewById(R.id.searh_input_keys);
        mInput.setKeyFunctionHandler(
                new InputKeys.KeyFunctionListener() {

                    @Override
                    public void onSearchClicked() {
                        // The search key sends the current text through search() when online,
                        // otherwise it shows the no-network dialog.
                        String keywords = mSearchEdit.getText().toString();
                        if (Util.hasInternet()) {
                            statSearchOpt("搜索关键字");
                            search(keywords);
                        } else {
                            showNoNetworkCancelDialog();
                        }
                    }

                    @Override
                    public void onOtherKeyClicked(String key) {
                        // Each key appends its text. setText fires the TextWatcher below, which in
                        // turn requests suggestions.
                        String keywords = mSearchEdit.getText().toString();
                        keywords = keywords + key;
                        mSearchEdit.setText(keywords);
                    }

                    @Override
                    public void onDeleteClicked() {
                        // Deletes the last character only when the text has non-blank content. For
                        // example, "ab " becomes "ab", while "   " is left as it is.
                        String keywords = mSearchEdit.getText().toString();
                        if (!TextUtils.isEmpty(keywords.trim())) {
                            String newKeyWords = keywords.substring(0, keywords.length() - 1);
                            mSearchEdit.setText(newKeyWords);
                        }
                    }

                    @Override
                    public void onClearClicked() {
                        mSearchEdit.setText("");
                    }

                    @Override
                    public void onChineseClicked() {
                        // This key opens the system soft keyboard on the edit box.
                        statSearchOpt("软键盘-中文");
                        openSoftInputFromWindow((Activity) mContext, mSearchEdit);
                    }

                    @Override
                    public void onBlankClicked() {
                        // A space is appended only after non-blank text, so a query cannot start
                        // with blanks.
                        String keywords = mSearchEdit.getText().toString();
                        if (!TextUtils.isEmpty(keywords.trim())) {
                            String newKeyWords = keywords + " ";
                            mSearchEdit.setText(newKeyWords);
                        }
                    }
                }
        );

        mListView_search = (ListView) findViewById(R.id.listview_search);
        mListView_hot = (ListView) findViewById(R.id.listview_hot);

        // Selectors stay transparent until a list gains focus; the focus listener in initListView
        // swaps in the highlight.
        mListView_search.setSelector(android.R.color.transparent);
        mListView_hot.setSelector(android.R.color.transparent);

        mSearchEmptyText.setVisibility(View.GONE);
        layout_search_hotkeywords.setVisibility(View.VISIBLE);
        layout_search_result.setVisibility(View.INVISIBLE);
        layout_search_ugc.setVisibility(View.INVISIBLE);


        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the cursor moves to the end so typing appends. Losing focus hides the
                // keyboard and returns focus to the keys.
                if (hasFocus) {
                    Editable etable = mSearchEdit.getText();
                    int position = etable.length();
                    if (etable.length() > 0) {
                        Selection.setSelection(etable, position);
                    }
                } else {
                    hideSoftInputFromWindow(mContext, v);
                }
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the query when online, otherwise it shows the
                // network error dialog. Any other action sends focus back to the on-screen search
                // key. Both cases consume the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Util.hasInternet()) {
                        search(mSearchEdit.getText().toString());
                        statSearchOpt("搜索关键字");
                        hideSoftInputFromWindow(mContext, v);
                    } else {
                        showNetworkErrorDialog();
                    }
                    return true;
                } else {
                    mInput.saveFocus(mInput.getSearchKey());
                }
                return true;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable str) {
                // Trimmed text drives the lists. Non-empty text online requests suggestions, while
                // empty text or no network shows the hot list again.
                String s = str.toString().trim();
                if (Util.hasInternet()) {
                    if (!TextUtils.isEmpty(s)) {
                        excuteGetSuggestKeyWords(s);
                    } else {
                        all_people_search.setText(R.string.all_people_search);
                        setListVisible(mListView_hot);
                    }
                } else {
                    setListVisible(mListView_hot);
                }
            }
        });
        mSearchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DOWN from the edit box records the search key as the focus target, then lets the
                // event continue.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mInput.saveFocus(mInput.getSearchKey());
                }
                return false;
            }
        });
        // The title is white at 10% alpha: 0.1*255 = 25.5, cast to 25.
        searchTitle.setTextColor(Color.argb((int) (0.1 * 255), 255, 255, 255));
        searchTitle.setText(getString( com.youku.lib.R.string.lib_menu_search));
        mAllUGC = new ArrayList<SearchResult.Result.UGC>();
        info = new SearchInfos();
    
    }

    /**
     * Shows exactly one of the two keyword lists and clears the top and bottom edge flags, since
     * the newly shown list has no selection yet.
     */
    private void setListVisible(ListView list) {
        mListView_hot.setVisibility(View.INVISIBLE);
        mListView_search.setVisibility(View.INVISIBLE);
        list.setVisibility(View.VISIBLE);
        listBottom = false;
        listTop = false;
    }

    /**
     * Clears the selection in whichever groups are given and selects v. A duration click passes
     * only its own group and a sort click only its own, so the other group keeps its choice and
     * the "all" button is deselected. Passing both groups, as cleanFilterViewState does, clears
     * everything except v.
     */
    private void setFilterSelect(View v, ViewGroup duration, ViewGroup sort) {
        if (duration != null) {
            for (int i = 0; i < duration.getChildCount(); i++) {
                View child = duration.getChildAt(i);
                if (child.isSelected()) {
                    child.setSelected(false);
                }
            }
        }
        if (sort != null) {
            for (int i = 0; i < sort.getChildCount(); i++) {
                View child = sort.getChildAt(i);
                if (child.isSelected()) {
                    child.setSelected(false);
                }
            }
        }
        v.setSelected(true);

        if (duration == null || sort == null) {
            mSearchFilter.findViewById(R.id.search_filter_all).setSelected(false);
        }
    }

    /**
     * Resets the filter bar to "all" with no duration or sort highlighted; changeState calls it on
     * each entry into the result state.
     */
    private void cleanFilterViewState() {
        LinearLayout timeContainer = (LinearLayout) mSearchFilter
                .findViewById(R.id.filter_time_container);
        LinearLayout sortContainer = (LinearLayout) mSearchFilter
                .findViewById(R.id.filter_sort_container);
        setFilterSelect(mSearchFilter.findViewById(R.id.search_filter_all), timeContainer,
                sortContainer);
    }

    /**
     * Builds the duration and sort buttons from a reply. If either container already has children
     * it returns early, so later replies reuse the buttons built from the first one.
     */
    private void initSearchFilter(final SearchResult.Result results) {
        if (results == null) {
            return;
        }
        final LinearLayout timeContainer = (LinearLayout) mSearchFilter
                .findViewById(R.id.filter_time_container);
        final LinearLayout sortContainer = (LinearLayout) mSearchFilter
                .findViewById(R.id.filter_sort_container);
        if (timeContainer.getChildCount() > 0 || sortContainer.getChildCount() > 0) {
            return;
        }
        mSearchFilter.findViewById(R.id.search_filter_all).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "all" clears the grid together with both sort and filter, then asks for
                        // page 1 with neither. cleanUgcDatas has just reset the index to 1, and
                        // fromFilter true skips the page check.
                        cleanUgcDatas(null, true);
                        setFilterSelect(v, timeContainer, sortContainer);
                        excuteSearchResult(info.keywords, info.ugcPageRequestedIndex, null, null,
                                true, true);
                    }
                });
        mSearchFilter.findViewById(R.id.search_filter_all).setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // UP on "all" is consumed. RIGHT is consumed while neither result section is
                // visible, so focus cannot jump into empty space.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (layout_search_result.getVisibility() != View.VISIBLE
                            && layout_search_ugc.getVisibility() != View.VISIBLE) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (results.filter != null) {
            int i = 0;
            for (i = 0; i < results.filter.size(); i++) {
                final SearchResult.Result.Filter f = results.filter.get(i);
                // Only the first filter whose cat equals "timescope" builds buttons, and the break
                // ends the loop after it. Each button's tag holds the value sent as the filter
                // parameter.
                if (f.cat.equals("timescope")) {
                    timeContainer.removeAllViews();
                    for (int j = 0; j < f.items.size(); j++) {
                        TextView tv = new TextView(this);
                        tv.setText(f.items.get(j).title);
                        tv.setTextColor(getResources()
                                .getColorStateList(R.color.filter_reset_color));
                        tv.setFocusable(true);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Youku.getAdpterInt(36));
                        tv.setTag(f.items.get(j).value);
                        tv.setBackgroundResource(R.drawable.ugc_filter_search);
                        tv.setIncludeFontPadding(false);
                        tv.setPadding((int) getResources().getDimension(com.youku.lib.R.dimen.px30), (int) getResources().getDimension(com.youku.lib.R.dimen.px5), 0, (int) getResources().getDimension(com.youku.lib.R.dimen.px5));
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A duration click keeps the current sort, clears the grid, resets
                                // the page to 1, stores the tag as the filter, and requests page 1
                                // with both values.
                                cleanUgcDatas(null, false);
                                setFilterSelect(v, timeContainer, null);
                                info.filter = v.getTag().toString();
                                excuteSearchResult(info.keywords, info.ugcPageRequestedIndex,
                                        info.ob, info.filter, true, true);
                                TextView text = (TextView) v;
                                statSearchOpt("点击时长：" + text.getText().toString());
                            }
                        });
                        tv.setOnKeyListener(new View.OnKeyListener() {

                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                    if (layout_search_result.getVisibility() != View.VISIBLE
                                            && layout_search_ugc.getVisibility() != View.VISIBLE) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                        // A TextView that has not been added yet has no layout params, so a
                        // fixed-width px290 set is created here.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv
                                .getLayoutParams();
                        if (lp == null) {
                            lp = new LinearLayout.LayoutParams((int) getResources()
                                    .getDimension(com.youku.lib.R.dimen.px290), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        lp.setMargins(
                                0,
                                0,
                                (int) getResources().getDimension(com.youku.lib.R.dimen.px10),
                                (int) getResources().getDimension(
                                        com.youku.lib.R.dimen.px30));

                        timeContainer.addView(tv, lp);
                    }
                    break;
                }
            }
            // Sort buttons are built only inside the non-null filter branch, so a reply without a
            // filter list gets no sort buttons either.
            if (results.sort != null) {
                sortContainer.removeAllViews();
                for (i = 0; i < results.sort.size(); i++) {
                    TextView tv = new TextView(this);
                    tv.setText(results.sort.get(i).title);
                    tv.setTextColor(getResources().getColorStateList(R.color.filter_reset_color));
                    tv.setFocusable(true);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Youku.getAdpterInt(36));
                    tv.setTag(results.sort.get(i).value);
                    // A second tag stores the button's position so the key listener can spot the
                    // last one.
                    tv.setTag(R.id.search_filter_order_index, i);
                    tv.setBackgroundResource(R.drawable.ugc_filter_search);
                    tv.setIncludeFontPadding(false);
                    tv.setPadding((int) getResources().getDimension(com.youku.lib.R.dimen.px30), (int) getResources().getDimension(com.youku.lib.R.dimen.px5), 0, (int) getResources().getDimension(com.youku.lib.R.dimen.px5));
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A sort click keeps the current duration filter and, like the
                            // duration buttons, restarts the grid from page 1.
                            cleanUgcDatas(null, false);
                            info.ob = v.getTag().toString();
                            setFilterSelect(v, null, sortContainer);
                            excuteSearchResult(info.keywords, info.ugcPageRequestedIndex, info.ob,
                                    info.filter, true, true);
                            TextView text = (TextView) v;
                            statSearchOpt("点击排序" + text.getText().toString());
                        }
                    });
                    tv.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            int index = (Integer) v.getTag(R.id.search_filter_order_index);
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                // DOWN on the last sort button is consumed so focus stays in the
                                // filter bar.
                                if (index == results.sort.size() - 1) {
                                    return true;
                                }
                            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                if (layout_search_result.getVisibility() != View.VISIBLE
                                        && layout_search_ugc.getVisibility() != View.VISIBLE) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv
                            .getLayoutParams();
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams((int) getResources().getDimension(
                                com.youku.lib.R.dimen.px290), LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    lp.setMargins(
                            0,
                            0,
                            (int) getResources().getDimension(com.youku.lib.R.dimen.px10),
                            (int) getResources().getDimension(
                                    com.youku.lib.R.dimen.px30));
                    // Every sort button except the last gets a px30 bottom margin.
                    if (i < results.sort.size() - 1) {
                        sortContainer.addView(tv, lp);
                    } else {
                        lp.setMargins(
                                0,
                                0,
                                (int) getResources().getDimension(com.youku.lib.R.dimen.px10),
                                0);
                        sortContainer.addView(tv, lp);
                    }
                }
            }
        }
    }

    /**
     * Requests suggestions for the trimmed text. They are shown only if the edit box still equals
     * the keyword echoed in the reply, so stale replies are dropped: type "a" then "ab", and a
     * late reply for "a" is ignored. Failures are only logged and the lists stay as they are.
     */
    private void excuteGetSuggestKeyWords(String keywords) {
        HttpRequestManager httpTask = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getSuggestKeywords(keywords));
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    SuggestKeywords suggestKeywords = JSON.parseObject(
                            httpRequestManager.getDataString(),
                            SuggestKeywords.class);
                    if (suggestKeywords != null) {
                        List<String> keyWords = new ArrayList<String>();
                        for (int i = 0; i < suggestKeywords.dropWordResult.dropWords
                                .size(); i++) {
                            SuggestKeywords.Result.Suggest Suggest1 = suggestKeywords.dropWordResult.dropWords
                                    .get(i);
                            // Each suggestion row shows whatever its toString returns.
                            keyWords.add(Suggest1.toString());
                        }
                        String keyword = mSearchEdit.getText().toString();
                        if (!TextUtils.isEmpty(keyword)
                                && !TextUtils.isEmpty(suggestKeywords.keyword)
                                && keyword.equals(suggestKeywords.keyword)) {
                            initListView(keyWords, mListView_search);
                        }
                    } else {
                        Logger.d(TAG, "---Search4AutoCompleteService : null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "---Search4AutoCompleteService : null");
                }
            }

            @Override
            public void onFailed(String failReason) {
                Logger.d(TAG, "---Search4AutoCompleteService : null");
            }
        });
    }

    /**
     * Switches the visible section set. Entering input clears the album, video and filter lists,
     * so the next reply's albums are accepted, since excuteSearchResult takes albums only while
     * mAlbums is empty. Entering results shows albums only if hasResult, and shows the video grid
     * if hasUGC or the page index is past 1.
     */
    private void changeState(int newState) {
        if (newState == STATE_INPUT) {
            search_result_scroll.setVisibility(View.INVISIBLE);
            mSearchEmptyText.setVisibility(View.INVISIBLE);
            mSearchEdit.setVisibility(View.VISIBLE);
            mInput.setVisibility(View.VISIBLE);
            layout_search_hotkeywords.setVisibility(View.VISIBLE);
            mSearchFilter.setVisibility(View.INVISIBLE);
            searchTitle.setVisibility(View.VISIBLE);
            searchResultTopString.setVisibility(View.GONE);
            mSearchResultTitle.setText("");
            mSearchResultTitle1.setText("");
            mSearchResultTitle2.setText("");
            searchResultTopString.setText("");
            mAlbums = null; 
            mUGCs = null;
            mFilter = null;
        } else {
            search_result_scroll.setVisibility(View.VISIBLE);
            layout_search_result.setVisibility(hasResult ? View.VISIBLE : View.GONE);
            if (hasUGC) {
                layout_search_ugc.setVisibility(View.VISIBLE);
            } else {
                if (info != null && info.ugcPageRequestedIndex > 1) {
                    layout_search_ugc.setVisibility(View.VISIBLE);
                } else {
                    layout_search_ugc.setVisibility(View.GONE);
                }
            }
            mSearchFilter.setVisibility(View.VISIBLE);
            mSearchEmptyText.setVisibility(View.VISIBLE);
            mSearchEdit.setVisibility(View.INVISIBLE);
            mInput.setVisibility(View.INVISIBLE);
            layout_search_hotkeywords.setVisibility(View.INVISIBLE);
            searchTitle.setVisibility(View.INVISIBLE);
            searchResultTopString.setVisibility(View.VISIBLE);
            cleanFilterViewState();
        }
        state = newState;
    }

    /**
     * Clears the grid and mAllUGC and resets the page index to 1. swapAllData also drops sort and
     * filter. A non-empty keywords replaces the stored one, while null keeps it.
     */
    private synchronized void cleanUgcDatas(String keywords, boolean swapAllData) {
        mAllUGC.clear();
        if (swapAllData) {
            info.filter = null;
            info.ob = null;
        }
        layout_search_ugc.removeAllViews();
        info.ugcPageRequestedIndex = 1;
        if (!TextUtils.isEmpty(keywords)) {
            info.keywords = keywords;
        }
        mSearchResultTitle2.setText("");
    }

    /**
     * Joins the keyword title, album count and video count into one line. With all three present
     * it reads `"tv"   X/Y`, where X is the album text and Y the video text; empty parts and their
     * separators are left out.
     */
    private CharSequence getSearchResultTopString() {
        StringBuilder sb = new StringBuilder();
        String str1 = mSearchResultTitle.getText().toString();
        String str2 = mSearchResultTitle1.getText().toString();
        String str3 = mSearchResultTitle2.getText().toString();
        if (!TextUtils.isEmpty(str1)) {
            sb.append(str1);
            sb.append("   ");
        }

        if (!TextUtils.isEmpty(str2)) {
            sb.append(str2);
            if (!TextUtils.isEmpty(str3)) {
                sb.append("/");
                sb.append(str3);
            }
        } else {
            if (!TextUtils.isEmpty(str3)) {
                sb.append(str3);
            }
        }

        SpannableString ss = new SpannableString(sb.toString());
        // The white span covers exactly the length of the first title view, so the quoted keyword
        // stands out and the spaces and counts after it are drawn grey (0xffbbbbbb).
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, mSearchResultTitle.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xffbbbbbb), mSearchResultTitle.getText().length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onDestroy() {
        // Drops background drawables and empties the cached lists before asking for garbage
        // collection.
        super.onDestroy();

        if (layoutBg != null) {
            layoutBg.setBackgroundDrawable(null);
            layoutBg = null;
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.setBackgroundDrawable(null);
            mLoadingLayout = null;
        }
        if (mSearchHistory != null) {
            Youku.clearList(mSearchHistory);
        }
        if (mHotKeywords != null) {
            Youku.clearList(mHotKeywords.keyword);
        }
        if (mAlbums != null) {
            Youku.clearList(mAlbums);
        }
        if (mUGCs != null) {
            Youku.clearList(mUGCs);
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first BACK press of a hold is handled here. It is swallowed while loading;
        // otherwise it closes the keyboard and overlay and, in the result state, returns to input.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if (mReturnKeyEvent) {
                    return true;
                }
                if (isKeyBoardOpen) {
                    hideSoftInputFromWindow(mContext, mSearchEdit);
                }
                if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                    loadingFinish();
                }
                if (state == STATE_SEARCH_RESULT) {
                    changeState(STATE_INPUT);
                    cleanUgcDatas(info.keywords, true);
                    // The counters are set to 0 after cleanUgcDatas set the index to 1. This way
                    // the next search's page 1 passes the 1 - 0 == 1 check in excuteSearchResult.
                    info.totalCount = 0;
                    info.ugcPageRequestedIndex = 0;
                    mInput.restoreFocus();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private synchronized void search(String keywords) {
        // A blank query clears the box and shows a hint instead of searching. A real one is saved
        // to search history and remembered in lastSearch for retry.
        if (keywords == null || "".equals(keywords.trim())) {
            mSearchEdit.setText("");
            mSearchEdit.setHint(Youku.getStr(R.string.tell_input_empty));
        } else {
            searchHistoryDatabase.insert(keywords);
            mInput.restoreFocus();
            getResult(keywords);
            lastSearch = keywords;
        }
    }

    private void getResult(String keywords) {
        // First page with the current sort and filter, sent as a checked (non-filter) request with
        // the opaque overlay.
        excuteSearchResult(keywords, 1, info.ob, info.filter, false, false);
    }

    private void excuteSearchResult(final String keywords, final int page, String ob,
            String filter, final boolean fromFilter, boolean isTransparentLoading) {
        // Non-filter calls go through only for the page right after the stored index and while no
        // such call is pending. For example, with index 2, page 3 passes once, and a second page 3
        // is dropped until the reply clears hasRequestedPage. Filter calls skip this check.
        if (!fromFilter) {
            if (page - info.ugcPageRequestedIndex != 1 || hasRequestedPage) {
                return;
            }
            hasRequestedPage = true;
        }
        loading(isTransparentLoading);
        Log.d("search_ugc_page", page + "");
        HttpRequestManager httpTask = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getSearchResult(keywords, page, ob,
                filter));
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                try {
                    SearchResult searchResult = JSON.parseObject(
                            httpRequestManager.getDataString(),
                            SearchResult.class);
                    if (searchResult != null && "success".equals(searchResult.status)) {
                        loadingFinish();
                        
                        info.totalCount = searchResult.wirelessSearchResult.total;
                        
                        // The pending flag is cleared only when the reply's page is one past the
                        // stored index, which means it answers the checked request.
                        if (searchResult.wirelessSearchResult.pg - info.ugcPageRequestedIndex == 1 && hasRequestedPage) {
                            hasRequestedPage = false;
                        }

                        // 还没有albums数据时才使用本次返回的albums
                        if (mAlbums == null || mAlbums.size() == 0) {
                            if (searchResult.wirelessSearchResult.albums != null
                                    && searchResult.wirelessSearchResult.albums.size() > 0) {
                                // The first reply with albums fills the pager and title, switches
                                // to the result state, and resets grid and filters using the
                                // keyword echoed in the reply.
                                mAlbums = searchResult.wirelessSearchResult.albums;
                                mSearchResultTitle.setText("\"" + keywords + "\"");
                                mSearchResultTitle1.setText(mAlbums.size() + "部节目");
                                initUI3();
                                hasResult = true;
                                changeState(STATE_SEARCH_RESULT);
                                cleanUgcDatas(searchResult.keyword, true);
                            } else {
                                hasResult = false;
                                mSearchResultTitle1.setText("");
                                layout_search_result.setVisibility(View.GONE);
                                Logger.d(TAG, "---SearchResult : 0");
                            }
                        } else {
                            // Albums from an earlier reply are still showing, so hasResult stays
                            // true even if this page has none.
                            hasResult = true;
                        }
                        if (searchResult.wirelessSearchResult.items != null
                                && searchResult.wirelessSearchResult.items.size() > 0) {
                            // The page index is advanced to the reply's page before the grid
                            // grows. If the state switch below runs here instead, cleanUgcDatas
                            // sets the index back to 1.
                            info.ugcPageRequestedIndex = searchResult.wirelessSearchResult.pg;
                            if (state != STATE_SEARCH_RESULT) {
                                changeState(STATE_SEARCH_RESULT);
                                cleanUgcDatas(searchResult.keyword, true);
                            }
                            // mUGCs now holds only this page, and initUI4 consumes it onto the
                            // grid.
                            mUGCs = searchResult.wirelessSearchResult.items;

                            hasUGC = true;
                            layout_search_ugc.setVisibility(View.VISIBLE);
                            initUI4();
                            String prefix = "前";
                            // The prefix marks a partial or complete count. For example, 40 of 57
                            // shown takes the first prefix, and 57 of 57 takes the second.
                            if (mAllUGC.size() >= info.totalCount) {
                                prefix = "共";
                            }
                            mSearchResultTitle2.setText(prefix + mAllUGC.size() + Youku.getStr(R.string.video_result));
                            searchResultTopString.setText(getSearchResultTopString());
                        } else {
                            if (state != STATE_SEARCH_RESULT) {
                                changeState(STATE_SEARCH_RESULT);
                                cleanUgcDatas(searchResult.keyword, true);
                            }
                            // An empty first page hides the video section and clears hasUGC. An
                            // empty later page only shows a toast.
                            if (info.ugcPageRequestedIndex <= 1) {
                                hasUGC = false;
                                layout_search_ugc.setVisibility(View.INVISIBLE);
                            } else {
                                Toast.makeText(mContext, "没有更多的视频了", Toast.LENGTH_SHORT).show();
                            }
                            searchResultTopString.setText(getSearchResultTopString());
                        }

                        // Filter buttons are built (only once per screen), then setShow shows the
                        // empty text if neither section has content.
                        initSearchFilter(searchResult.wirelessSearchResult);
                        setShow(hasResult, hasUGC);

                    } else {
                        // A parsed reply without a success status ends loading and frees the page
                        // check, changing nothing else.
                        loadingFinish();
                        hasRequestedPage = false;
                    }
                } catch (Exception e) {
                    // A parse or data error hides the album section and shows the network error
                    // dialog, whose retry reruns lastSearch.
                    e.printStackTrace();
                    loadingFinish();
                    hasResult = false;
                    hasRequestedPage = false;
                    mSearchResultTitle1.setText("");
                    layout_search_result.setVisibility(View.GONE);
                    showNetworkErrorDialog();
                    Logger.d(TAG, "---SearchResult : null");
                }
            }

            @Override
            public void onFailed(String failReason) {
                hasResult = false;
                hasRequestedPage = false;
                loadingFinish();
                mSearchResultTitle.setText("");
                mSearchResultTitle1.setText("");
                layout_search_result.setVisibility(View.GONE);
            showNetworkErrorDialog();

                Logger.d(TAG, "---SearchResult : null");
            }
        });

    }

    /**
     * Shows the empty-result text only in the result state and only when neither albums nor videos
     * are present.
     */
    private void setShow(boolean hasResult, boolean hasUGC) {
        if (hasResult || hasUGC) {
            mSearchEmptyText.setVisibility(View.GONE);
        } else {
            if (state == STATE_SEARCH_RESULT) {

                mSearchEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void openSoftInputFromWindow(Activity context, View view) {
        // The edit box becomes focusable only here, so the keyboard can attach to it;
        // hideSoftInputFromWindow reverses this.
        mSearchEdit.setFocusable(true);
        mSearchEdit.requestFocus();
        isKeyBoardOpen = true;
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEdit, 0);
    }

    public void hideSoftInputFromWindow(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(binder,
                InputMethodManager.HIDE_NOT_ALWAYS);
        isKeyBoardOpen = false;
        // Making the box non-focusable again hands D-pad focus back to the on-screen keys that
        // restoreFocus selects.
        mSearchEdit.setFocusable(false);
        mInput.restoreFocus();
    }

    private void initListView(final List<String> keyWords, final ListView list) {
        Log.d("test_keyword", keyWords.toString());
        boolean isHot = false;
        // The hot list always shows the same label. The suggestion list swaps to a
        // no-recommendation label when empty.
        if (list.equals(mListView_hot)) {
            isHot = true;
            all_people_search.setText(R.string.all_people_search);
        } else {
            if (keyWords != null && keyWords.size() > 0) {
                all_people_search.setText(R.string.all_people_search);
            } else {
                all_people_search.setText(R.string.no_related_recommend);
            }
        }
        // The list is tagged with isHot so the shared click listener can choose the stat label.
        list.setTag(isHot);
        PopListAdapter adapter = new PopListAdapter(this, keyWords, isHot);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                statSearchOpt("点击关键字联想列表");
                // The clicked word runs as a full search when online.
                String keywords = keyWords.get(arg2);
                if (Util.hasInternet()) {
                    boolean hot = (Boolean) arg0.getTag();
                    String s = hot ? "热门关键词" : "关键词联想";
                    statSearchOpt("点击" + s); 
                    statSearchOpt("搜索关键字");
                    search(keywords);
                } else {
                    showNoNetworkCancelDialog();
                }
            }
        });
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // While a row is selected RIGHT is swallowed, and the top and bottom flags follow
                // the selected row, e.g. row 0 sets listTop.
                listLeftRight = true;
                if (arg2 == keyWords.size() - 1) {
                    listBottom = true;
                } else {
                    listBottom = false;
                }
                if (arg2 == 0) {
                    listTop = true;
                } else {
                    listTop = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                listLeftRight = false;
            }

        });
        list.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the key at an edge keeps focus inside the list: RIGHT while a row is
                // selected, DOWN on the last row, UP on the first.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return listLeftRight;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return listBottom;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return listTop;
                }
                return false;
            }

        });
        list.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The highlight selector is shown only while the list has focus.
                if (hasFocus) {
                    list.setSelector(R.drawable.search_button_hover);
                } else {
                    list.setSelector(android.R.color.transparent);
                }
            }
        });
        setListVisible(list);
    }

    /**
     * Colours keyword rows: ranked colours for hot words, and a two-part highlight for
     * suggestions.
     */
    private class PopListAdapter extends ArrayAdapter<String> {

        private boolean isHot;

        public PopListAdapter(Context context, List<String> objects, boolean isHot) {
            super(context, R.layout.item_search_hotwords, objects);
            this.isHot = isHot;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as-is and only their text and colour are reset.
            final TextView tv = (TextView) (convertView == null ? View.inflate(getContext(),
                    R.layout.item_search_hotwords,
                    null) : convertView);
            tv.setText(getItem(position));
            if (isHot) {
                // The top three hot positions get their own colours; the rest use the color state
                // list.
                if (position == 0) {
                    tv.setTextColor(0xFFFF2020);
                } else if (position == 1) {
                    tv.setTextColor(0xFFFF4E10);
                } else if (position == 2) {
                    tv.setTextColor(0xFFEE7D2A);
                } else {
                    tv.setTextColor(getResources().getColorStateList(R.color.search_pop_list_text));
                }
            } else {
                // The first n characters are white, where n is the typed length capped at the
                // suggestion's length; the rest take the second colour. For example, typed "ab"
                // against "abcd" gives "ab" white and "cd" in the other colour.
                int count = mSearchEdit.getText().length();
                count = Math.min(count, tv.getText().toString().length());
                String text = tv.getText().toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFFFF6600);
                builder.setSpan(whiteSpan, 0, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blueSpan, count, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(builder);
            }
            return tv;
        }

    }

    @Override
    public void onClickDialogRetry() {
        // Retry reruns the last query through the same checked path as a fresh search.
        getResult(lastSearch);
    }

    @Override
    public void onClickDialogCancel() {
        // Cancel returns to input when no result section is showing, and closes the screen if hot
        // keywords never loaded.
        loadingFinish();
        if (layout_search_result.getVisibility() != View.VISIBLE
                && layout_search_ugc.getVisibility() != View.VISIBLE) {
            changeState(STATE_INPUT);
        }
        if (mHotKeywords == null) {
            this.finish();
        }
    }
}
