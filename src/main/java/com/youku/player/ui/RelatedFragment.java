/*
 * Shows the current show's related videos as pages of item views in a ViewPager and keeps them in
 * step with the static ChannelVideos store. getRelated either reuses the list already held in
 * ChannelVideos or starts a PagingRequestManager whose callbacks feed responseAvailable. The first
 * response fills the show-level fields and pads ChannelVideos.videoList with nulls up to the
 * total, so each later page lands in fixed slots. A null slot means not yet loaded. Page changes
 * redraw from that list and fetch the neighbouring page when its boundary slot is still null,
 * while focus and key handlers keep flags that decide what OnKeyEvent returns. onActivityCreated
 * must run setViewPager before getRelated, and preparePagerLayout must set mPageSize before any
 * page arithmetic.
 */
package com.youku.player.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.utils.Logger;
import com.youku.lib.http.PagingRequestManager;
import com.youku.lib.http.URLContainer;
import com.youku.lib.ui.PageFragment;
import com.eltevel.tv.util.KeyEventListener;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.player.R;
import com.youku.player.data.ChannelVideos;
import com.youku.player.data.ItemVideo;
import com.youku.player.data.PlayData;
import com.youku.player.data.Temp;

import java.util.ArrayList;

public class RelatedFragment extends PageFragment implements
        View.OnClickListener, View.OnFocusChangeListener, KeyEventListener {
    private static final String TAG = "RelatedFragment";

    /**
     * Set from the host activity in onAttach; onClick hands it the ItemVideo tagged on the clicked
     * view.
     */
    private OnRelatedMovieClickedListner mOnRelatedMovieClickedListner;

    public interface OnRelatedMovieClickedListner {
        public void OnRelatedMovieClicked(ItemVideo item);
    }

    protected View mContentView;
    protected TextView mEmptyText;
    protected LayoutInflater mLayoutInflater;
    /**
     * One slot per page: initView puts mFirstGroup at the current page and null elsewhere, and
     * setData asks the adapter to fill a null slot before using it.
     */
    protected ArrayList<ViewGroup> mViewLists = new ArrayList<ViewGroup>();
    protected ViewGroup mFirstGroup;

    protected RelatedAdapter mAdapter;

    /**
     * Number of item slots per page, taken from the child count of the inflated page layout;
     * initView divides by it, so it must be nonzero by then.
     */
    protected int mPageSize;
    /**
     * Ceiling of ChannelVideos.total / mPageSize, e.g. total 25 and page size 10 give 3.
     */
    protected int mTotalPage;

    protected HttpIntent httpIntent_related;
    private PagingRequestManager pagingRequestMgr_related;

    /**
     * True while the pager is settling after a swipe; OnKeyEvent then returns 0 for every key.
     */
    private boolean mReturnKeyEvent;

    @Override
    public void setFocus() {
        Logger.d(TAG, "setFocus()");
        if (mFocusView.focusView != null) {
            Logger.d(TAG, "setFocus()::mFocusView.selectIndex==" + mFocusView.selectIndex);
            mFocusView.focusView.requestFocus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach");
        try {
            mOnRelatedMovieClickedListner = (OnRelatedMovieClickedListner) activity;
            super.onAttach(activity);
        } catch (ClassCastException e) {
            Logger.e(TAG, "e=" + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        mContentView = inflater.inflate(R.layout.related_with_pager,
                container, false);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        setViewPager(R.id.pager);
        setScroller();
        getRelated();
    }

    @Override
    public void setViewPager(int PagerId) {
        Logger.d(TAG, "setViewPager");
        viewPager = (android.support.v4.view.ViewPager) mContentView
                .findViewById(PagerId);
    }

    /**
     * Takes one of two paths. With no cached list it resets ChannelVideos, shows the loading text
     * and starts a paged request for the show, and everything after that happens in the callbacks.
     * With a cached list it works out the current page, moves the pager there, fills and
     * highlights it, then fetches the neighbouring pages.
     */
    public void getRelated() {
        Logger.d(TAG, "getRelated");
        // This runs first because mEmptyText and mPageSize are used on both paths below.
        preparePagerLayout();

        // This is the video that hasGotCurrentPage and setSelectedChannelVideosPos look for in the
        // list.
        ChannelVideos.firstPlayVideoId = PlayData.getVid();

        Logger.d(TAG, "getRelated videoList=" + ChannelVideos.videoList +
                ",firstPlayvideoid= " + ChannelVideos.firstPlayVideoId);
        if (ChannelVideos.videoList == null || ChannelVideos.videoList.size() == 0) {
            ChannelVideos.init();
            requestLoading();
            // isFirstPage makes the first successful response set up the shared metadata and the
            // padded list.
            isFirstPage = true;
            final String url = URLContainer.getDrama(
                    PlayData.getShowId(), false);
            httpIntent_related = new HttpIntent(
                    url);
            Logger.d(TAG, "getRelated():" + url);
            pagingRequestMgr_related = new PagingRequestManager(
                    httpIntent_related,
                    new PagingRequestManager.ResultsCallBack() {

                        @Override
                        public void onReachMaxPage() {
                            Logger.d(TAG, "onReachMaxPage isFirstPage=" + isFirstPage);
                            reachMaxPage();
                        }

                        @Override
                        public void onLoading() {
                            Logger.d(TAG, "onLoading");
                            requestLoading();
                        }

                        @Override
                        public void onFailed(String failReason) {
                            Logger.d(TAG, "GET_VIDEOINFO_RESULT failReason="
                                    + failReason);
                            responseFailed();
                        }

                        @Override
                        public void onAvailable(String json, int page) {
                            Logger.d(TAG, "onAvailable");
                            Logger.d(TAG, "json="+json);
                            // The page size is read back before each response is handled, so
                            // saveListByPage and the paging checks use the server's value instead
                            // of the initial Integer.MAX_VALUE.
                            defaultPageSize = pagingRequestMgr_related.getPageSize();
                            responseAvailable(json, page);
                        }
                    });
        } else {
            // Once this call returns, ChannelVideos.currentPageIndex is the page to show and
            // currentVideoIndexOffset is the highlighted slot.
            ChannelVideos.setSelectedChannelVideosPos(ChannelVideos.firstPlayVideoId,mPageSize);
            if (viewPager != null) {
                viewPager.setCurrentItem(ChannelVideos.currentPageIndex);
            }
            setData(ChannelVideos.currentPageIndex);
            try {
                setCurVideoView();
            } catch (Exception e) {
                Logger.e(TAG, "setCurVideoView().requestFocus() e=" + e);
            }
            // Cached pages can still hold null slots, so the neighbouring pages are requested here
            // as well.
            requestMore();
        }
    }

    /**
     * Only a limit that is reached before any page was parsed shows the "no video" text; a limit
     * reached later is ignored.
     */
    private void reachMaxPage() {
        if (isFirstPage) {
            isFirstPage = true;
            responseFailed();
        }
    }

    private void requestLoading() {
        mEmptyText.setText(getString(R.string.player_related_data_loading));
        mEmptyText.setVisibility(View.VISIBLE);
    }

    /**
     * getString throws when the fragment is no longer attached, so the catch stops a late callback
     * from crashing.
     */
    protected void responseFailed() {
        try {
            mEmptyText.setText(getString(R.string.player_related_no_video));
            mEmptyText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each page that arrives is parsed and stored. While isCurPage is set, the code then tries to
     * render the page that holds the playing video. If the video is not yet in the list, it falls
     * back to the first video or requests the page that holds it. Finally the page the user moved
     * to is redrawn when a swipe caused the request.
     */
    private void responseAvailable(String json, int page) {
        Logger.d(TAG, "responseAvailable page=" + page);
        Temp temp = JSON.parseObject(json,Temp.class);
        if (temp != null) {
            // Only the first parsed response sets up the list; isCurPage becomes true inside
            // firstResponseAvailable.
            if (isFirstPage) {
                firstResponseAvailable(temp);
                isFirstPage = false;
                isPageChanged = false;
            }
            saveListByPage(temp, page);
            // The current page is rendered once the playing video, or an accepted fallback, is
            // present in the list.
            if (isCurPage && hasGotCurrentPage()) {
                Logger.d(TAG, "curPageResponseAvailable");
                ChannelVideos.setSelectedChannelVideosPos(ChannelVideos.firstPlayVideoId,mPageSize);
                Logger.d(TAG, "requestAvailable ChannelVideos.currentPageIndex="+ChannelVideos.currentPageIndex);
                Logger.d(TAG, "requestAvailable ChannelVideos.currentVideoSeq="+ChannelVideos.currentVideoSeq);
                Logger.d(TAG, "requestAvailable ChannelVideos.currentVideoIndex="+ChannelVideos.currentVideoIndex);
                curPageResponseAvailable();
                isCurPage = false;
            }
            // The position is still unresolved and the sequence is outside 1..total, e.g. 0 or 46
            // with total 45, so the code shows the first video on page 0.
            if (isCurPage
                    && (ChannelVideos.currentVideoSeq <= 0 || ChannelVideos.currentVideoSeq > ChannelVideos.total)) {
                ChannelVideos.currentVideoSeq = 1;
                ChannelVideos.currentPageIndex = 0;
                ChannelVideos.currentVideoIndex = 0;
                ChannelVideos.currentVideoIndexOffset = 0;
                curPageResponseAvailable();
                isCurPage = false;
            }

            /**
             * 当前视频不在第一页 则继续请求它所在页的数据
             */
            if (isCurPage && ChannelVideos.currentVideoSeq > defaultPageSize) {
                Logger.d(TAG, "当前视频不在第一页，则继续请求它所在页的数据");
                // The requested page comes back through onAvailable with isCurPage still true, so
                // the check above runs again with the new items.
                if (pagingRequestMgr_related != null)
                    pagingRequestMgr_related.getPageOf(ChannelVideos.currentVideoSeq);
            }

            // onPageSelected set isPageChanged when it requested a neighbour, so the page now on
            // screen is refilled with the data that may just have arrived.
            if (isPageChanged) {
                Logger.d(TAG, "responseAvailable isPageChanged mCurrentPageNo=" + mCurrentPageNo);
                setData(mCurrentPageNo);
                isPageChanged = false;
            }
        }
    }

    /**
     * Scans the list for firstPlayVideoId and skips null slots. If the scan throws, slot 0 is
     * used. When the whole show fits in one server page it also falls back to slot 0, e.g. total 8
     * with page size 20 and no match. The result is true only if a non-null video was chosen.
     */
    private boolean hasGotCurrentPage() {
        boolean result = false;
        if (ChannelVideos.videoList != null) {
            ItemVideo curVideo = null;
            try {
                for (int i = 0; i < ChannelVideos.videoList.size(); i++) {
                    if (ChannelVideos.videoList.get(i) != null
                            && ChannelVideos.videoList.get(i).getVideoid()
                            .equals(ChannelVideos.firstPlayVideoId)) {
                        curVideo = ChannelVideos.videoList.get(i);
                        break;
                    }
                }
            } catch (Exception e) {
                if (ChannelVideos.videoList != null && ChannelVideos.videoList.size() > 0) {
                    curVideo = ChannelVideos.videoList.get(0);
                }
                Logger.d(TAG, "hasGotCurrentPage e=" + e);
            }

            if (ChannelVideos.total < defaultPageSize && curVideo == null
                    && ChannelVideos.videoList != null
                    && ChannelVideos.videoList.size() > 0) {
                curVideo = ChannelVideos.videoList.get(0);
            }
            Logger.d(TAG, "hasGotCurrentPage curVideo:" + curVideo);
            result = (curVideo != null);
        }
        return result;
    }

    /**
     * Builds the page list and adapter, fills the current page, then highlights and focuses the
     * playing video. Callers clear isCurPage right after this, which keeps initView from appending
     * the page slots a second time.
     */
    private void curPageResponseAvailable() {
        initView();
        setData(ChannelVideos.currentPageIndex);
        try {
            // setCurVideoView returns null on failure, so requestFocus can throw; the catch covers
            // that.
            setCurVideoView().requestFocus();
        } catch (Exception e) {
            Logger.e(TAG, "setCurVideoView().requestFocus() e=" + e);
        }
        mEmptyText.setVisibility(View.GONE);

        requestMore();
    }

    /**
     * Each request is issued only if its page's boundary slot is still null.
     */
    private void requestMore() {
        requestPreviousPage();
        requestNextPage();
    }

    /**
     * Writes the items into their fixed slots at (page - 1) * defaultPageSize + i, e.g. page 3,
     * size 20, item 5 goes to slot 45. For page 1 this overwrites the same slots that
     * firstResponseAvailable filled. It stops at the first index past the padded list, and any
     * exception, such as null items, is only printed.
     */
    private void saveListByPage(Temp temp, int page) {
        try {
            Logger.d(TAG, "saveListByPage:page=" + page);
            ArrayList<ItemVideo> results = temp.items;
            int count = results.size();
            for (int i = 0; i < count; i++) {
                int index = (page - 1) * defaultPageSize + i;
                if (ChannelVideos.videoList == null || index >= ChannelVideos.videoList.size()) {
                    Logger.w(TAG, "saveListByPage videoList=null or indexOutOfBounds");
                    return;
                }
                // This stores the position within the server page; setItem later replaces it with
                // the absolute list index.
                results.get(i).index = i;
                ChannelVideos.videoList.set(index, results.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the show-level fields, appends the first page's items and pads the list with nulls up
     * to total, e.g. total 45 with 20 items adds 25 nulls. It is only reached after getRelated
     * found the list null or empty, so appending starts at slot 0.
     */
    private void firstResponseAvailable(Temp temp) {
        ChannelVideos.showcats = temp.showcats;
        ChannelVideos.status = temp.status;
        ChannelVideos.show_update = temp.show_update;
        ChannelVideos.pg = temp.pg;
        ChannelVideos.pz = temp.pz;
        ChannelVideos.total = temp.getTotal();
        if(ChannelVideos.videoList==null) {
            ChannelVideos.videoList = new ArrayList<ItemVideo>();
        }
        Logger.d(TAG, "firstResponseAvailable total=" + ChannelVideos.total);
        if (temp.items!=null) {
            ChannelVideos.videoList.addAll(temp.items);
        }
        while (ChannelVideos.videoList.size() < ChannelVideos.total) {
            ChannelVideos.videoList.add(null);
        }
        // The next steps of responseAvailable will try to render the page that holds the playing
        // video.
        isCurPage = true;
    }

    /**
     * Stops further paging callbacks; later calls to getPageOf find the field null.
     */
    public void cancelRelatedRequest() {
        if (pagingRequestMgr_related != null) {
            pagingRequestMgr_related.cancel();
            Logger.d(TAG, "pagingRequestMgr_related.cancel()");
            pagingRequestMgr_related = null;
        }
    }

    /**
     * The number of pages is the ceiling of total / mPageSize. Only the current page reuses the
     * already inflated mFirstGroup, whose child count set mPageSize; the other slots stay null
     * until the adapter fills them.
     */
    protected void initView() {
        Logger.d(TAG, "initView total="+ChannelVideos.total);
        mTotalPage = ChannelVideos.total / mPageSize + (ChannelVideos.total % mPageSize == 0 ? 0 : 1);
        Logger.d(TAG, "mViewLists mTotalPage: " + mTotalPage);
        for (int i = 0; i < mTotalPage; i++) {
            if (i == ChannelVideos.currentPageIndex) {
                mViewLists.add(mFirstGroup);
            } else {
                mViewLists.add(null);
            }
        }
        initViewPager();
    }

    /**
     * The adapter gets the same item layout that useShowLayout picked in preparePagerLayout, so
     * every page has mPageSize children.
     */
    private void initViewPager() {
        Logger.d(TAG, "initViewPager PlayData.getCategory()=="+PlayData.getCategory());
        try {
            if (isAdded()) {
                if (useShowLayout()) {
                    mAdapter = new RelatedAdapter(getActivity(), mViewLists, R.layout.related_with_pager_item_show, mPageSize);
                } else {
                    mAdapter = new RelatedAdapter(getActivity(), mViewLists, R.layout.related_with_pager_item_tv, mPageSize);
                }
            } else {
                if (useShowLayout()) {
                    mAdapter = new RelatedAdapter(getActivity(), mViewLists, R.layout.related_with_pager_item_show, mPageSize);
                } else {
                    mAdapter = new RelatedAdapter(getActivity(), mViewLists, R.layout.related_with_pager_item_tv, mPageSize);
                }
            }

            viewPager.setAdapter(mAdapter);
            // The current item is set before the change listener is attached, so this jump does
            // not run the onPageSelected logic.
            viewPager.setCurrentItem(ChannelVideos.currentPageIndex);

            setViewPagerChangeListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setViewPagerChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "onPageScrollStateChanged: " + state);
                // SCROLL_STATE_DRAGGING leaves the flag unchanged; only settling sets it and only
                // idle clears it.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    mReturnKeyEvent = true;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mReturnKeyEvent = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected ChannelVideos.currentPageIndex="+ChannelVideos.currentPageIndex);
                // On the first selection the pager started on currentPageIndex, so that becomes
                // the previous page.
                if (mLastPageNo == -1) {
                    mLastPageNo = ChannelVideos.currentPageIndex;
                } else {
                    mLastPageNo = mCurrentPageNo;
                }
                mCurrentPageNo = position;
                Logger.d(TAG, "onPageSelected:mLastPageNo=" + mLastPageNo);
                Logger.d(TAG, "onPageSelected:mCurrentPageNo=" + mCurrentPageNo);

                if (ChannelVideos.videoList == null) {
                    return;
                }
                // Pages past the padded list are skipped, e.g. 45 slots with page size 10 allow
                // pages up to 4.
                if (mCurrentPageNo > (ChannelVideos.videoList.size() / (mPageSize))) {
                    return;
                }

                setData(mCurrentPageNo);

                if (mCurrentPageNo == ChannelVideos.currentPageIndex) {
                    try {
                        setCurVideoView();
                    } catch (Exception e) {
                        Logger.e(TAG, "setCurVideoView().requestFocus() e=" + e);
                    }
                }

                // isPageChanged makes responseAvailable redraw this page when the data arrives,
                // and until then OnKeyEvent returns 0 for left and right.
                if (mLastPageNo > mCurrentPageNo) {
                    if (requestPreviousPage()) {
                        Logger.d(TAG, "requestPrevious return true");
                        isPageChanged = true;
                    }
                } else if (mLastPageNo < mCurrentPageNo) {
                    if (requestNextPage()) {
                        Logger.d(TAG, "requestNext return true");
                        isPageChanged = true;
                    }
                }

            }
        });
    }

    /**
     * Looks at the first slot of the page before mCurrentPageNo and requests it by its 1-based
     * sequence if it is null. For example, page 3 with size 10 checks slot 20 and calls
     * getPageOf(21), while page 0 gives -10 and requests nothing. It returns true only when a
     * request was made.
     */
    private boolean requestPreviousPage() {
        boolean result = false;
        Logger.d(TAG, "requestPrevious mCurrentPageNo=" + mCurrentPageNo);
        int firstVideoIndex_PrePage = (mCurrentPageNo - 1) * mPageSize;
        if (firstVideoIndex_PrePage>=0) {
            try {
                if (ChannelVideos.videoList != null) {
                    if (firstVideoIndex_PrePage >= 0 && firstVideoIndex_PrePage < ChannelVideos.videoList.size()) {
                        ItemVideo firstVideo_PrePage = ChannelVideos.videoList.get(firstVideoIndex_PrePage);
                        Logger.d(TAG, "requestPrevious firstVideoIndex_PrePage=" + firstVideoIndex_PrePage);
                        Logger.d(TAG, "requestPrevious firstVideo_PrePage=" + firstVideo_PrePage);
                        if (firstVideo_PrePage == null) {
                            // Cleared so the response is only stored and not taken as the
                            // current-page load.
                            isCurPage = false;
                            pagingRequestMgr_related.getPageOf(firstVideoIndex_PrePage+1);
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Checks the last slot of the page after mCurrentPageNo, clamped to total - 1, and requests it
     * if null. For example, page 1, size 10, total 25 gives 29, clamped to 24, then getPageOf(25).
     * Slots inside the first server page are skipped because they arrived with the first response.
     * It returns true only when a request was made.
     */
    private boolean requestNextPage() {
        boolean result = false;
        Logger.d(TAG, "requestNext mCurrentPageNo=" + mCurrentPageNo);
        try {
            if (ChannelVideos.videoList != null && ChannelVideos.videoList.size()>0) {

                int lastVideoIndexOfNextPage = (mCurrentPageNo + 2) * mPageSize - 1;
                if(lastVideoIndexOfNextPage>=ChannelVideos.total) {
                    lastVideoIndexOfNextPage = ChannelVideos.total-1;
                }
                if (lastVideoIndexOfNextPage>=0 && lastVideoIndexOfNextPage < ChannelVideos.videoList.size()) {
                    ItemVideo lastVideoOfNextPage = ChannelVideos.videoList.get(lastVideoIndexOfNextPage);
                    Logger.d(TAG, "requestNext lastVideoIndexOfNextPage=" + lastVideoIndexOfNextPage);
                    Logger.d(TAG, "requestNext lastVideoOfNextPage=" + lastVideoOfNextPage);
                    if (lastVideoOfNextPage == null && lastVideoIndexOfNextPage+1 > defaultPageSize) {
                        isCurPage = false;
                        pagingRequestMgr_related.getPageOf(lastVideoIndexOfNextPage+1);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The pager page now shown; only onPageSelected updates it.
     */
    private int mCurrentPageNo = 0;
    /**
     * Stays -1 until the first page selection.
     */
    private int mLastPageNo = -1;
    private boolean isFirstPage = false;
    private boolean isPageChanged = false;
    /**
     * True from the first response until the page holding the playing video has been rendered.
     */
    private boolean isCurPage = false;
    /**
     * Stays Integer.MAX_VALUE until the first onAvailable, so the sequence checks against it fail
     * before then.
     */
    private int defaultPageSize = Integer.MAX_VALUE;

    /**
     * Kept so the previous highlight can be cleared when another item is marked.
     */
    private TextView lastSelectedTextView=null;
    /**
     * Marks the item at ChannelVideos.currentVideoIndexOffset on the page the pager shows as
     * selected, with white text, and returns its TextView. It returns null if the page slot is
     * null or the offset has no child.
     */
    private View setCurVideoView() {
        Logger.d(TAG, "setCurVideoView viewPager.getCurrentItem=" + viewPager.getCurrentItem());
        TextView textView = null;
        try {
            if (lastSelectedTextView!=null) {
                lastSelectedTextView.setSelected(false);
            }
            ViewGroup page = mViewLists.get(viewPager.getCurrentItem());
            ViewGroup vg = (ViewGroup) page.getChildAt(ChannelVideos.currentVideoIndexOffset);
            textView = (TextView) vg.getChildAt(0);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setSelected(true);
            lastSelectedTextView = textView;
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.px20), 0, getResources().getDimensionPixelSize(R.dimen.px20), 0);
        } catch (Exception e) {
            textView = null;
            Logger.e(TAG, "setCurVideoView e=" + e);
        }
        return textView;
    }

    /**
     * Inflates one page layout to learn how many items a page holds; the same layout choice is
     * used again in initViewPager.
     */
    protected void preparePagerLayout() {
        mEmptyText = (TextView) mContentView.findViewById(R.id.emptytext);
        mEmptyText.setVisibility(View.GONE);
        mLayoutInflater = LayoutInflater.from(getActivity());
        Logger.d(TAG, "preparePagerLayout() PlayData.getCategory()==" + PlayData.getCategory());
        if (useShowLayout()) {
            mFirstGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.related_with_pager_item_show, null);
        } else {
            mFirstGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.related_with_pager_item_tv, null);
        }

        try {
            mPageSize = mFirstGroup.getChildCount();
        } catch (Exception e) {
            Logger.e(TAG, "preparePagerLayout  e==" + e);
        }
    }

    /**
     * Picks the large item layout when the category passes isCats4RelatedLargeItem, or when it
     * passes isMoveCats and the video has episodes.
     */
    private boolean useShowLayout() {
        return (Utils_TVPlayer.isCats4RelatedLargeItem(PlayData.getCategory())||
                (Utils_TVPlayer.isMoveCats(PlayData.getCategory()) && PlayData.hasEpisode()));
    }

    /**
     * Fills the item views of one page from the list. On the last page only (total - 1) %
     * mPageSize + 1 slots are used, e.g. total 25 and size 10 give lastItem 4, so slots 5 to 9 are
     * hidden. When total is a multiple of the page size nothing is hidden.
     */
    protected void setData(int page) {
        mEmptyText.setVisibility(View.INVISIBLE);
        int lastItem = mPageSize - 1;

        if (mViewLists == null || mViewLists.size() == 0) {
            Logger.d(TAG, "mViewLists is empty!");
            return;
        }
        if (page < 0 || page >= mViewLists.size()) {
            Logger.d(TAG, "pageNum is out of bounds. pageNum=" + page + " mViewLists.size()=" + mViewLists.size());
            return;
        }

        ViewGroup group = mViewLists.get(page);
        Logger.d(TAG, "setData group=" + group);
        // An unfilled slot is built through the adapter and read again; if it is still null, the
        // page is left alone.
        if (group == null) {
            if (viewPager == null || viewPager.getAdapter() == null) {
                return;
            }
            try {
                viewPager.getAdapter().instantiateItem(viewPager, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            group = mViewLists.get(page);
            if (group == null) {
                return;
            }
        }
        if (page == mTotalPage - 1) {
            // the last page: hide the unused slots
            lastItem = (ChannelVideos.total - 1) % mPageSize;
            if (lastItem < mPageSize - 1) {
                for (int i = mPageSize; i > lastItem + 1; i--) {
                    View view = group.getChildAt(i - 1);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // A last page with a single item leaves focus on the final video.
            if (lastItem == 0) {
                isFocusMoveLast = true;
                Logger.d(TAG, "isFocusMoveLast");
            }

        } else {
            isFocusMoveLast = false;

        }
        Logger.d(TAG, "total：" + ChannelVideos.total);
        Logger.d(TAG, "ChannelVideos.videoList.size()：" + (ChannelVideos.videoList == null ? 0 : ChannelVideos.videoList.size()));
        Logger.d(TAG, "max: " + lastItem);
        Logger.d(TAG, "pageNum: " + page);
        Logger.d(TAG, "mTotalPage: " + mTotalPage);
        Logger.d(TAG, "mPageSize: " + mPageSize);

        // One catch covers the whole loop, so the first failing slot stops the rest of the page.
        try {
            for (int i = 0; i <= lastItem; i++) {
                setItem(group, page, i);
            }
        } catch (Exception e) {
            Logger.e(TAG, "setItem e=" + e);
        }
    }

    /**
     * The absolute index is mPageSize * pageNum + i, e.g. page 2, size 10, slot 3 gives 23. A null
     * entry is still loading: its view is hidden and focus is treated as being at the end. Loaded
     * items are tagged for onClick and onFocusChange and get their absolute index stored.
     */
    protected void setItem(ViewGroup group, int pageNum, int i) {
        ItemVideo m = ChannelVideos.videoList.get(mPageSize * pageNum + i);
        Logger.d(TAG, "setItem pageNum=" + pageNum + " index=" + i + " video=" + m);
        ViewGroup viewGroup = (ViewGroup) group.getChildAt(i);
        TextView itemView = (TextView) viewGroup.getChildAt(0);
        if (m == null) {
            itemView.setVisibility(View.GONE);
            isFocusMoveLast = true;
        } else {
            itemView.setVisibility(View.VISIBLE);
            m.index = mPageSize * pageNum + i;
            Logger.d(TAG, "setItem index=" + i);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
            itemView.setTag(R.id.player_related_item_tag, m);

            itemView.setBackgroundResource(R.drawable.background_player_video_item);
            if (useShowLayout()) {
                itemView.setText(m.title);
                itemView.setPadding(getResources().getDimensionPixelSize(R.dimen.px20), 0, getResources().getDimensionPixelSize(R.dimen.px20), 0);
            } else {
                // The other layout shows a zero-padded stage number instead of the title.
                itemView.setText(createFormatStg(m.getVideoStage(),ChannelVideos.total));
            }
        }
    }

    /**
     * Pads to three digits when total is 100 or more and to two otherwise, e.g. 7 with total 150
     * gives "007", 42 gives "042", and 7 with total 30 gives "07". Longer numbers are left as they
     * are.
     */
    private String createFormatStg(int stg, int total) {
        StringBuilder sb = new StringBuilder();
        if (total>=100) {
            if (stg < 100) {
                sb.append("0");
            }
            if (stg < 10) {
                sb.append("0");
            }
        } else {
            if (stg < 10) {
                sb.append("0");
            }
        }
        sb.append("" + stg);
        return sb.toString();
    }

    private void clearList(ArrayList<ViewGroup> l) {
        if (l != null) {
            l.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView appends to mViewLists, so it is emptied here together with the pager's child
        // views.
        clearList(mViewLists);
        viewPager.removeAllViews();

        Logger.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAdapter = null;
        viewPager = null;

        // ChannelVideos is static and outlives the fragment, so its data is dropped here.
        ChannelVideos.destroyData();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        Logger.d(TAG, "onClick");
        Logger.d(TAG, "vid=: " + v.getTag(R.id.player_related_item_tag));

        ItemVideo item = (ItemVideo)v.getTag(R.id.player_related_item_tag);
        // Views without an item tag, such as slots that were never loaded, are ignored.
        if (item != null)
            mOnRelatedMovieClickedListner.OnRelatedMovieClicked(item);
    }

    /**
     * True when focus sits on the last loaded or last existing item; OnKeyEvent then returns 0 for
     * DPAD_RIGHT.
     */
    private boolean isFocusMoveLast = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.d(TAG, "onFocusChange hasFocus="+hasFocus);
        Logger.d(TAG, "onFocusChange v="+v);
        if (hasFocus) {
                ItemVideo m = (ItemVideo) v.getTag(R.id.player_related_item_tag);
                if (m!=null) {
                    Logger.d(TAG, "onFocusChange selectVideo.index=" + m.index);
                    if (m.index == ChannelVideos.total-1) {
                        isFocusMoveLast = true;
                    } else {
                        try {
                            if (ChannelVideos.videoList != null
                                    && ChannelVideos.videoList.get(m.index + 1) != null) {
                                isFocusMoveLast = false;
                            } else {
                                isFocusMoveLast = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "onFocusChange e=" + e);
                            isFocusMoveLast = true;
                        }
                    }
                }
        } else {
            mFocusView.focusView = v;
        }
        Logger.d(TAG, "onFocusChange isFocusMoveLast="+isFocusMoveLast);
    }


    @Override
    public int OnKeyEvent(int keycode, KeyEvent event) {
        Logger.d(TAG, "====OnKeyEvent===="+keycode);

        if (getActivity().findViewById(R.id.layout_related) != null
                && getActivity().findViewById(R.id.layout_related).getVisibility() == View.VISIBLE) {
            if (mReturnKeyEvent) {
                return 0;
            } else {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Logger.d(TAG, "KEYCODE_DPAD_RIGHT isFocusMoveLast="+isFocusMoveLast);
                        // Breaking out of the switch falls through to the final return of 240;
                        // otherwise this returns 0.
                        if (!isFocusMoveLast && !isPageChanged)
                            break;
                        return 0;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (isPageChanged) {
                            return 0;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return 6;
                    default:
                        break;
                }
            }
        } else {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (ChannelVideos.videoList != null && ChannelVideos.videoList.size() > 0)
                        return 5;
                    break;
                default:
                    break;
            }
        }
        return 240;
    }
}
