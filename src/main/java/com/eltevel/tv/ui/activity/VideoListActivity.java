/*
 * Lists the videos for one tag in a paged view and lets the user narrow the list with a filter
 * panel. Callers start it through launch, which packs the tag and an optional preset filter into
 * Intent extras that onCreate reads back. Each filter change or retry destroys the current
 * MViewPager and builds a new one from the URL made by geturl, and a selected item opens
 * DetailActivity with its show id. Showing the panel blocks focus from entering the pager and
 * hiding it gives focus back, with MENU and BACK key-up events closing the panel first.
 */
package com.eltevel.tv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.statistics.StatUtils;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.manager.FilterManager;
import com.eltevel.tv.manager.MViewPager;
import com.eltevel.tv.ui.fragment.IFilter;
import com.eltevel.vo.SelectVideo;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.http.URLContainer;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 视频列表
 *
 */
public class VideoListActivity extends BaseActivity implements IFilter.OnFilterResultListener {

    public static String TAG = VideoListActivity.class.getSimpleName();

    /**
     * Passed unchanged to every MViewPager this activity builds.
     */
    int pz = 60;
    int pg = -1;

    private int mTagid;
    private int mTagtype;
    private String mTagname;
    private int[] filterTags;
    private String filterSort;
    private IFilter.FilterResult currentFilterResult;

    private TextView mFilterDesc;
    ImageButton filterButton;
    private FilterManager videoFilter;

    private MViewPager viewPage;

    boolean isLandscape;

    /**
     * Opens the list for a tag with no preset filter.
     */
    public static void launch(Context context, int tagid, int tagtype, String tagname) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("tag_id", tagid);
        intent.putExtra("tag_type", tagtype);
        intent.putExtra("tag_name", tagname);
        Youku.startActivity(context, intent);
    }

    public static void launch(Context context, int tagid, int tagtype, String tagname, ArrayList<String> tags,
            String sort) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("tag_id", tagid);
        intent.putExtra("tag_type", tagtype);
        intent.putExtra("tag_name", tagname);
        // Null tags leave the filter extra null; each tag must be a decimal integer string, e.g.
        // ["12","7"] becomes {12, 7}, otherwise Integer.valueOf throws NumberFormatException and
        // nothing is started.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing tag id and type default to -1.
        mTagid = intent.getIntExtra("tag_id", -1);
        mTagtype = intent.getIntExtra("tag_type", -1);
        mTagname = intent.getStringExtra("tag_name");
        filterTags = intent.getIntArrayExtra("filter_tags");
        filterSort = intent.getStringExtra("filter_sort");

        isLandscape = false;

        InitUI();
    }

    MViewPager.CallBack viewPagerCallBack = new MViewPager.CallBack() {
        @Override
        public void selectCallBack(SelectVideo sv) {
            // Items with a null or empty show id are ignored.
            if (sv.showid == null || "".equals(sv.showid)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("showid", sv.showid);
            intent.setClass(VideoListActivity.this, DetailActivity.class);
            // Statistics run inside try so a failure there does not stop the detail page from
            // opening.
            try {// 来源统计记录
                TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                pageRef.tag = StatUtils.tranVideoListTagId2VVFrom(mTagid);
                setCurPageRef(pageRef);

                // 视频列表进入详情页统计
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("操作", "进入详情");
                YoukuTVBaseApplication.umengStat(VideoListActivity.this, "VIDEO_LIST_OPT", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }

        @Override
        public void networkErrCallBack(Exception e) {
            // Network errors show the base class's no-network dialog.
            showNoNetworkCancelDialog();
        }

        @Override
        public void JsonErrCallBack(Exception e) {
            // Dialog 400 is shown on a data parse error; confirming destroys the old pager and
            // rebuilds it from the current filter's URL.
            DialogManager.showDialog(VideoListActivity.this, 400, new BaseDialog.ButtonCallback() {
                @Override
                public void callback(int which) {
                    switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        viewPage.onDestroyView();
                        viewPage = null;
                        viewPage = new MViewPager(VideoListActivity.this, findViewById(R.id.m_view_pager),
                                geturl(currentFilterResult), isLandscape, pz, viewPagerCallBack);
                        break;
                    }
                }
            });
        }

    };

    private void InitUI() {
        setContentView(R.layout.videolist_activity);

        ((TextView) findViewById(com.youku.lib.R.id.left_title)).setText(mTagname);
        mFilterDesc = (TextView) findViewById(com.youku.lib.R.id.left_second_title);

        filterButton = (ImageButton) findViewById(R.id.filterButton);

        filterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFilter();
                }
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

        videoFilter = new FilterManager(this);
        // With preset filter tags the pager is built through the constructor that takes no URL;
        // otherwise it loads from geturl with the filter still null, since no filter result exists
        // yet.
        if (filterTags != null && filterTags.length > 0) {
            viewPage = new MViewPager(this, findViewById(R.id.m_view_pager), isLandscape, pz, viewPagerCallBack);
        } else {
            viewPage = new MViewPager(this, findViewById(R.id.m_view_pager), geturl(currentFilterResult), isLandscape,
                    pz, viewPagerCallBack);
        }
        viewPage.requestFocus();

    }

    @Override
    public void onFilterResult(IFilter.FilterResult mFilter) {
        try {
            // Stored so later rebuilds, such as the retry in JsonErrCallBack, use the same filter.
            currentFilterResult = mFilter;
            // A null result clears the description and removes it from the layout.
            if (mFilter != null) {
                mFilterDesc.setText(mFilter.getFilterDesc());
                mFilterDesc.setVisibility(View.VISIBLE);
            } else {
                mFilterDesc.setText("");
                mFilterDesc.setVisibility(View.GONE);
            }
            String api = geturl(currentFilterResult);
            Logger.d(TAG, "!!== filter: " + api);
            // The old pager is destroyed before a new one is bound to the same container view.
            viewPage.onDestroyView();
            viewPage = null;
            viewPage = new MViewPager(this, findViewById(R.id.m_view_pager), api, isLandscape, pz, viewPagerCallBack);
            viewPage.steFromFilter(true);
            // Focus goes back to the pager only when the panel was open and has now been hidden.
            if (hideFilter())
                viewPage.requestFocus();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void showFilter() {
        // Blocks focus from entering the pager while the panel is shown and hides the button;
        // hideFilter undoes both.
        viewPage.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        filterButton.setVisibility(View.GONE);
        videoFilter.showFilter();
    }

    /**
     * Returns true only when the filter manager reports it hid the panel; otherwise nothing here
     * changes.
     */
    public boolean hideFilter() {
        if (videoFilter.hideFilter()) {
            filterButton.setVisibility(View.VISIBLE);
            viewPage.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
        // Item id 4 is the filter entry handled in onTinyMenuItemClick.
        menu.addItem(4, "筛选");
        super.onCreateTinyMenu(menu);
    }

    @Override
    protected void onTinyMenuItemClick(int id) {
        if (id == 4) {
            YoukuTVBaseApplication.umengStat(this, "QUICK_TOOLBAR_CLICK_OPT", "筛选");
            showFilter();
            return;
        }
        super.onTinyMenuItemClick(id);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent arg2) {
        // Coming back from the settings request retries the load on the existing pager.
        if (requestCode == Youku.REQUEST_CODE_SETTING && viewPage != null) {
            viewPage.retry();
        }
    }

    public String geturl(IFilter.FilterResult mFilter) {
        // Without a filter both the filter and the sort are passed as null, giving the unfiltered
        // list for the tag.
        String url = URLContainer.getChanelVideoWithoutPaging(mTagid, mTagtype,
                (mFilter == null) ? null : mFilter.getFilter(), (mFilter != null) ? mFilter.getSort() : null);
        Logger.d(TAG, "tagid : " + mTagid + " geturl : " + url);
        return url;
    }

    /** 按键抬起时先收起筛选面板 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are checked; all others go straight to default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            // MENU still goes on to default handling after the panel is hidden.
            case KeyEvent.KEYCODE_MENU:
                // 焦点先回到列表，否则面板隐藏时焦点落到筛选按钮上，面板又被打开
                if (hideFilter())
                    viewPage.requestFocus();
                break;
            // BACK with the panel open only closes it and is consumed, so the activity stays; with
            // the panel already closed, BACK reaches default handling.
            case KeyEvent.KEYCODE_BACK:
                if (hideFilter()) {
                    viewPage.requestFocus();
                    return true;
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClickDialogRetry() {

    }

    @Override
    public void onClickDialogCancel() {
        // A dialog cancel reported by the base class closes the list.
        finish();
    }
}
