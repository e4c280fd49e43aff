/*
 * Runs the TV home screen: a title bar with search, history and settings buttons above a vertical
 * pager of home tag pages, which a side indicator drives. onCreate wires focus listeners that
 * expand or collapse the title bar labels. They also tell the pager adapter whether the indicator
 * holds focus, deferring that update while a page scroll or indicator selection is in progress.
 * dispatchKeyEvent remaps remote keys: ENTER on the indicator becomes a right press, BACK from the
 * pager returns to the indicator, and two BACK releases within five seconds exit. A handler chains
 * network fetches one home tag after another, storing each tag's combined data in a shared map,
 * and registered page listeners are told the current page whenever scrolling settles.
 */
package com.eltevel.tv.main;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ValueAnimator;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.HomeSettingActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements PagerHelper.PageListenerDispatcher {

    private static final String TAG = "MainActivity";

    public static final String APP_GET_CHANNEL_DATA_PREF = "com.eltevel.tv.update_channel_preferences";
    public static final String KEY_UPDATE_CHANNEL_DATA_TIME = "get_channel_data_time";
    /**
     * Static copy of the title bar view, set in onCreate and handed out by getTopBar; it is shared
     * by all instances and holds whichever instance ran onCreate last.
     */
    private static View titlebar;

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    public final long TIME_BLANK = 2 * 60 * 60 * 1000;

    /**
     * Number of home tags, read only when MSG_GET_HOME_TAGS_SUCCEED arrives; it stays 0 until
     * then, so a MSG_GET_CHANNEL_DATA message handled earlier fails the index check and fetches
     * nothing.
     */
    private int tagSize;

    /**
     * Holds the last parsed recommend response; it is written before the body request starts and
     * read when the body arrives, so the two are paired by request order, not by id.
     */
    private ChannelRecommend mChannelRecommend;

    private ChannelBody mChannelBody;

    /**
     * Starts false and is not assigned anywhere else in this class; while true, dispatchKeyEvent
     * would swallow every key.
     */
    private boolean blockingKeyEvent = false;

    private View mTitleBar;
    private Context mContext;
    private VerticalViewPager mViewPager;
    private ViewPageIndicator mIndicator;

    private HomePagerIndicatorAdapter mPagerAdapter;

    private TextView mTextViewSearch;
    private TextView mTextViewHistory;
    private TextView mTextViewSettings;
	
	private TextView mLineSearch;
    private TextView mLineHistory;
    private TextView mLineSetting;

    private LinearLayout mSearchParent;
    private LinearLayout mHistroyParent;
    private LinearLayout mSettingsParent;

    // viewpager页面切换的监听器
    private ArrayList<PagerHelper.PagerSelectListener> pagerLisenterList = new ArrayList<PagerHelper.PagerSelectListener>();

    /**
     * Index of the next home tag to fetch; it is incremented after each successful body fetch and
     * sent as arg1, so starting from 1 the first completion asks for index 2.
     */
    private int for_j = 1;
    private final int MSG_GET_HOME_TAGS_SUCCEED = 1;
    private final int MSG_GET_CHANNEL_DATA = 2;
	private final int MSG_INDICATOR_FOCUSECHANGE = 3;
	private final int REFRESH_INDICATOR = 4;
    /**
     * Built with the no-argument constructor while the activity is created, so messages are
     * handled on the main thread; the network callbacks post here to start the next request from
     * that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取到首页分类标签后，获取指定标签的频道推荐数据
                case MSG_GET_HOME_TAGS_SUCCEED:
                    tagSize = Youku.mHomeTags.homeTags.size();

                    // Starts the fetch chain at the tag index carried in arg1; each successful
                    // recommend-plus-body pair then posts MSG_GET_CHANNEL_DATA for the following
                    // index.
                    excuteChannelRecommend(Youku.mHomeTags.homeTags.get(msg.arg1).id);

                    break;
                case MSG_GET_CHANNEL_DATA:
                    // 依次获取下一个标签的频道数据
                    int homeTags_index = msg.arg1;
                    Logger.i("yangmao_resume","homeTags_index :" + homeTags_index);
                    // The chain ends once the index reaches tagSize; a failed request or a parse
                    // error also ends it, because no further message is posted.
                    if (homeTags_index < tagSize) {
                        Logger.i("yangmao_resume", "for_j is:" + for_j);
                        Logger.i("yangmao_resume", "id:----------------:" + Youku.mHomeTags.homeTags.get(homeTags_index).id);
                        excuteChannelRecommend(Youku.mHomeTags.homeTags.get(homeTags_index).id);
                    }
                    break;
				case REFRESH_INDICATOR:
					// Clearing the pager's focus first keeps it from holding focus while the
					// indicator requests it.
					mViewPager.clearFocus();
					mIndicator.requestFocus();
					break;
            }
        }
    };

    /**
     * True while the pager is dragging or settling; focus-state updates to the adapter are
     * deferred during that time.
     */
    private boolean isPageScrolling = false;
    /**
     * Starts true and this class only ever sets it to true, so every return to the idle scroll
     * state re-syncs the adapter with the indicator's focus.
     */
    private boolean needCheckIndicatorFocusLater = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, which all search this layout.
        setContentView(R.layout.activity_home_viewpager);

        Youku.getImageWorker(this);

        mContext = this;
        mTitleBar = findViewById(R.id.top_bar);
        titlebar = mTitleBar;
        mTextViewSearch = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.textview_search);
        mTextViewHistory = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.textview_history);
        mTextViewSettings = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.textview_setting);
		
		mLineSearch = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.line_search);
        mLineHistory = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.line_history);
        mLineSetting = (TextView) mTitleBar.findViewById(com.youku.lib.R.id.line_setting);
        mSearchParent = (LinearLayout) mTitleBar.findViewById(com.youku.lib.R.id.search_parent);
        mHistroyParent = (LinearLayout) mTitleBar.findViewById(com.youku.lib.R.id.history_parent);
        mSettingsParent = (LinearLayout) mTitleBar.findViewById(com.youku.lib.R.id.setting_parent);

        ImageButton search = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.search);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewSearch.setTextColor(hasFocus ? getResources().getColor(com.youku.lib.R.color.top_bar_item_focus_color) : getResources().getColor(com.youku.lib.R.color.top_bar_item_normal_color));
				mLineSearch.setVisibility(hasFocus? View.VISIBLE : View.GONE);
                // Only expands when the label is hidden and focus arrives, so moving between the
                // three buttons while the labels are shown does not restart the animation.
                if (mTextViewSearch.getVisibility() != View.VISIBLE && hasFocus) topBarItemIndention(true);
            }
        });
        search.setOnClickListener(searchListener);

        history = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.history);
        history.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewHistory.setTextColor(hasFocus ? getResources().getColor(com.youku.lib.R.color.top_bar_item_focus_color) : getResources().getColor(com.youku.lib.R.color.top_bar_item_normal_color));
				mLineHistory.setVisibility(hasFocus? View.VISIBLE : View.GONE);
                if (mTextViewHistory.getVisibility() != View.VISIBLE && hasFocus) topBarItemIndention(true);
            }
        });
        history.setOnClickListener(historyListener);

        ImageButton setting = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.setting);
        setting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewSettings.setTextColor(hasFocus ? getResources().getColor(com.youku.lib.R.color.top_bar_item_focus_color) : getResources().getColor(com.youku.lib.R.color.top_bar_item_normal_color));
				mLineSetting.setVisibility(hasFocus? View.VISIBLE : View.GONE);
                if (mTextViewSettings.getVisibility() != View.VISIBLE && hasFocus) topBarItemIndention(true);
            }
        });
        setting.setOnClickListener(settingListener);

        mViewPager = (VerticalViewPager) findViewById(R.id.vp_homepager);
        mIndicator = (ViewPageIndicator) findViewById(com.youku.lib.R.id.vpi_indicator);
        mPagerAdapter = new HomePagerIndicatorAdapter(getSupportFragmentManager(), this);

        // The title bar and indicator get the same FocusUtil mark, and the title bar's left move
        // goes to the indicator.
        mTitleBar.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        mTitleBar.setNextFocusLeftId(com.youku.lib.R.id.vpi_indicator);

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px50));

        mIndicator.setViewPager(mViewPager);

        mIndicator.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        mIndicator.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
        mIndicator.setNextFocusUpId(R.id.top_bar);
        mIndicator.setNextFocusRightId(R.id.vp_homepager);
        mIndicator.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // Fires for any focus change in the window, not only the indicator's, so the
                // indicator's own hasFocus is read here rather than inferred from the arguments.
                boolean focused = mIndicator.hasFocus();
                Logger.d(TAG, "oldFocus?" + oldFocus + "newFocus?" + newFocus + " mIndicator:" + focused);
                // Collapses the labels when focus lands on a tagged view other than a title bar
                // item; a new focus with no tag leaves the labels as they are.
                if (newFocus != null && newFocus.getTag() != null && !newFocus.getTag().equals("top_bar_item") && mTextViewSearch.getVisibility() == View.VISIBLE) {
                    topBarItemIndention(false);
                }
                // Only acts when the adapter's recorded state disagrees with the real focus. While
                // a scroll or a pending indicator selection is under way, it marks the update for
                // onPageScrollStateChanged instead.
                if (focused != mPagerAdapter.isIndicatorFocused()) {
                    if (!isPageScrolling && !mIndicator.waitingSelected()) {
                        mPagerAdapter.setIndicatorFocused(MainActivity.this, mIndicator.hasFocus());
                    } else {
                        needCheckIndicatorFocusLater = true;
                    }
                }
            }
        });

        mViewPager.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
        mViewPager.setNextFocusUpId(R.id.top_bar);

        mViewPager.setNextFocusLeftId(com.youku.lib.R.id.vpi_indicator);
        // With FOCUS_AFTER_DESCENDANTS the pager itself takes focus only when none of its page
        // views can, so focus moving right lands on page content.
        mViewPager.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected:" + position);
				
				if (mIndicator.hasFocus()) {
					// On these two device models, when the indicator has focus and the selected
					// tag is the last or second-to-last, focus is pushed back onto the indicator
					// through the handler. For example, with 8 tags, positions 6 and 7 trigger it.
					if ("MiBOX2".equals(Build.MODEL) || "K200".equals(android.os.Build.MODEL)) {
						Logger.e(TAG, "---------------onHere position =" + position + "-----Model = " + android.os.Build.MODEL);		
						int size = Youku.mHomeTags.homeTags.size();
						if (position == (size - 1) || position == (size - 2)) {
							// Removing any pending copy first leaves at most one refresh queued,
							// however many selections arrive in a row.
							handler.removeMessages(REFRESH_INDICATOR);
							handler.sendEmptyMessage(REFRESH_INDICATOR);
						}
					}
				}					
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "onPageScrollStateChanged:" + state);
                // Any state other than idle counts as scrolling; listeners hear about the page
                // only once the state returns to idle, using the pager's current item rather than
                // the position from onPageSelected.
                isPageScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
                if (!isPageScrolling) {
                    dispatchPageSelected(mViewPager.getCurrentItem());
                }
                if (!isPageScrolling && needCheckIndicatorFocusLater) {
                    mPagerAdapter.setIndicatorFocused(MainActivity.this, mIndicator.hasFocus());
                }
            }
        });
        // Only works if the indicator already has tag children at this point; otherwise no initial
        // focus or item is set here.
        View firstTagChild = mIndicator.getChildAt(0);
        if (firstTagChild != null) {
            firstTagChild.requestFocus();//默认焦点给第一个标签
            mIndicator.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the login cookie is refreshed each time the home screen comes
        // back to the front.
        LoginManager.getInstance().refreshCookie(Youku.COOKIE, null, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the activity's normal handling leaves unconsumed are passed to FocusUtil to move
        // focus within the window.
        boolean value = super.onKeyDown(keyCode, event);
        if (!value) {
            value = FocusUtil.handleFocusKeyEvent(event, getWindow());
        }
        return value;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set by the first BACK release outside the pager; a second BACK release while it is still
     * true exits. It is cleared after 5000 ms by a timer or by any other key release.
     */
    private boolean toasted = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = true;
        // While the indicator is waiting on a top selection, every key is dropped and reported as
        // handled, without reaching any view.
        if (!blockingKeyEvent && !mIndicator.waitingSelectedTop()) {

            // Pressing ENTER on the indicator is turned into DPAD_RIGHT,
            // which moves focus to the view pager.
            if (mIndicator.hasFocus() && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Instrumentation's synchronous key injection cannot run on the main thread, so
                // the synthetic right press is sent from a new thread; the original ENTER down is
                // consumed here.
                new Thread() {
                    @Override
                    public void run() {
                        new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }.start();
                return handle;
            }
			
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE){
					Log.i("yangmao_why", "1111111111");
					// An ESCAPE release is neither dispatched nor reported as handled.
					return false;
				}
					
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (mViewPager.hasFocus()) {
                        // The pager's focused view is saved before focus moves to the indicator,
                        // so FocusUtil can later put focus back on the same item.
                        FocusUtil.saveFocus(getWindow().getDecorView().findFocus());
                        mIndicator.requestFocus();
                        return true;
                    } else if (!toasted) {
                    	Log.i("yangmao_why", "333333333333333");
                        toasted = true;
                        // Each first press schedules its own Timer thread that clears the flag 5
                        // seconds later, so the exit window is 5000 ms from the first press.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "清楚按键记录");
                                toasted = false;
                            }
                        }, 5000);
                        showToast("再次点击返回将退出土豆", Toast.LENGTH_SHORT);
                        return true;
                    } else {
                        Log.i("yangmao_why", "exit");
                        YoukuTVBaseApplication.exit(this);
                        return true;
                    }
                } else {
                    // Releasing any key other than BACK or ESCAPE cancels a pending exit, so BACK,
                    // another key, then BACK shows the toast again instead of exiting.
                    toasted = false;
                }
            }
            handle = super.dispatchKeyEvent(event);
        } else {
            Logger.d("yangmao_why", "blockingKeyEvent:" + blockingKeyEvent + ",mIndicator.waitingSelected()?" + mIndicator.waitingSelectedTop());
        }
        return handle;
    }


    // listener

    @Override
    public void onClickDialogRetry() {

    }

    @Override
    public void onClickDialogCancel() {

    }

    private void excuteChannelRecommend(final int id) {

        Logger.i("yangmao_test", "excuteChannelRecommend");

        // A new manager is made per call, so each tag's recommend request is independent of
        // earlier ones.
        HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager();
        httpRequestTaskRecommend.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelRecommendData(id));
        Logger.i("yangmao_test", "URLContainer.getChannelRecommendData() :" + URLContainer.getChannelRecommendData(id));

        httpRequestTaskRecommend.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			
            @Override
            public void onSuccess(HttpRequestManager httpManager) {
				
                try {
                    Logger.i("yangmao_test", "JSON.parseObject");
                    // A parse failure is caught and only logged, and the body request is then
                    // never made, so the chain stops at this tag.
                    mChannelRecommend = JSON.parseObject(httpManager.getDataString(), ChannelRecommend.class);

                    excuteChannelBody(id);
                } catch (Exception e) {
                    Logger.i("yangmao_test", "catch exception");
                }

            }

            @Override
            public void onFailed(String failReason) {
                // Failure only logs; no retry and no next-tag message, so loading stops here.
                Logger.i("yangmao_test", "onFailed");
            }
        });
    }

    private void excuteChannelBody(final int id) {
        Logger.i("yangmao_test", "excuteChannelBody");

        HttpRequestManager httpRequestTaskBody = new HttpRequestManager();

        httpRequestTaskBody.setMethod("GET");
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelBodyData(id));
        Logger.i("yangmao_test", "URLContainer.getChannelBodyData() :" + URLContainer.getChannelBodyData(id));
        // Cancelling a manager that was just created and has not yet sent anything comes before
        // the request.
        httpRequestTaskBody.cancel();
        httpRequestTaskBody.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpManager) {
                Logger.i("yangmao_test", "excuteChannelBody--onSuccess");
                try {
                    Logger.i("yangmao", "channel body json.pares :" + httpManager.getDataString());
                    mChannelBody = JSON.parseObject(httpManager.getDataString(), ChannelBody.class);
                    Logger.i("yangmao_test", "step new PojochannelData----ID" + id);

                    // Pairs the body with whatever recommend response was parsed last and stores
                    // the pair under the tag id, replacing any earlier entry for that id.
                    POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
                    Youku.mChanneldataMap.put(id, mPojoChannelData);

                    for_j++;
                    Message mMessage = new Message();
                    mMessage.arg1 = for_j;
                    mMessage.what = MSG_GET_CHANNEL_DATA;
                    // Posting to the main-thread handler, rather than calling
                    // excuteChannelRecommend directly, starts the next request from the main
                    // thread.
                    handler.sendMessage(mMessage);

                } catch (Exception e) {
                    Logger.i("yangmao_test", "catch channel body json exception:" + e);
                }

            }

            @Override
            public void onFailed(String failReason) {
                // Failure only logs, so the body is not stored and the chain of tag fetches ends.
                Logger.i("yangmao_test", "onfailed");

            }
        });
    }

    View.OnClickListener settingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records a click statistic before opening the settings screen.
            YoukuTVBaseApplication.umengStat(MainActivity.this, "CLICK_OPT", "首页设置");
            Intent intent = new Intent(MainActivity.this, HomeSettingActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }

    };

    View.OnClickListener historyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records a click statistic before opening the user center screen.
            YoukuTVBaseApplication.umengStat(MainActivity.this, "CLICK_OPT", "首页个人中心");
            Intent intent = new Intent(MainActivity.this, UserCenterActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }

    };

    View.OnClickListener searchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records a click statistic before opening the search screen.
            YoukuTVBaseApplication.umengStat(MainActivity.this, "CLICK_OPT", "首页搜索");
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }

    };

    /**
     * Kept as a field instead of a local, like the other buttons are not, and assigned in
     * onCreate.
     */
    ImageButton history;

    private Animation getExpendAnimator(TextView child, int duration, boolean expend) {
        // Clearing first drops any half-run fade, so quick focus changes do not stack animations
        // on the label.
        child.clearAnimation();
        AlphaAnimation alph;
        if (expend) {
            alph = new AlphaAnimation(0, 1);
        } else {
            alph = new AlphaAnimation(1, 0);
        }
        alph.setDuration(duration);
        // Visibility jumps to the final state at once and the alpha animation plays over it, so on
        // collapse the label is already GONE when the fade begins.
        child.setVisibility(expend ? View.VISIBLE : View.GONE);
        child.setAnimation(alph);
        return alph;
    }

    private void doParentAnimation(Context ctx, int duration, final boolean expend) {
        ValueAnimator value;
        if (expend) {
            // Width goes from 0 to the px80 dimension when expanding and back down to 0 when
            // collapsing.
            value = ValueAnimator.ofInt(0, ctx.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px80));
        } else {
            value = ValueAnimator.ofInt(ctx.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px80), 0);
        }
        // The search parent's params object is reused for all three parents, so after the first
        // update they share one params instance and always have the same width.
        final LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) mSearchParent.getLayoutParams();
        value.setInterpolator(new AccelerateDecelerateInterpolator());
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the width and reapplies the params, which makes each parent lay
                // out again at the new width.
                mlp.width = (Integer) animation.getAnimatedValue();
                mSearchParent.setLayoutParams(mlp);
                mHistroyParent.setLayoutParams(mlp);
                mSettingsParent.setLayoutParams(mlp);
            }
        });
        value.setDuration(duration);
        value.start();

    }

    private void topBarItemIndention(boolean on) {
        // Labels fade over 500 ms while the parent widths animate over 400 ms, so the width change
        // finishes first.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(getExpendAnimator(mTextViewSearch, 500, on));
        set.addAnimation(getExpendAnimator(mTextViewHistory, 500, on));
        set.addAnimation(getExpendAnimator(mTextViewSettings, 500, on));
        Log.i("yangmao_cp", "doParentAnimation");
        doParentAnimation(mContext, 400, on);
        set.startNow();
    }

	// viewpager监听器管理
    @Override
    public void addPagerListener(PagerHelper.PagerSelectListener lisenter) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per dispatch.
        if (lisenter != null && !pagerLisenterList.contains(lisenter)) {
            pagerLisenterList.add(lisenter);
        }
        Logger.d(TAG, "addPagerListener size:" + pagerLisenterList.size());
    }

    @Override
    public void removePagerListener(PagerHelper.PagerSelectListener lisenter) {
        // Removing a listener that was never added leaves the list unchanged.
        pagerLisenterList.remove(lisenter);
    }

    @Override
    public void dispatchPageSelected(int position) {
        PagerHelper.PagerSelectListener il;
        // Listeners are called in the order they were added; one that adds or removes a listener
        // during its callback makes this fail-fast ArrayList iterator throw.
        Iterator<PagerHelper.PagerSelectListener> iterator = pagerLisenterList.iterator();
        while (iterator.hasNext()) {
            il = iterator.next();
            il.onPageChanged(position);
        }
    }

	// static methods
	public static View getTopBar() {
        // Returns null until some instance has run onCreate, and afterwards the top bar of the
        // most recent one.
        return titlebar;
    }

}
