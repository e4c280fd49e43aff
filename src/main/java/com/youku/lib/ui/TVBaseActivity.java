/*
 * Base activity for TV screens: it sets a landscape, fullscreen, screen-on window, switches a
 * remote-control helper and analytics sessions on resume and pause, and passes a trail of page
 * records between activities. Every start-activity override calls prepareNextIntent. That method
 * copies the list read from the incoming intent, appends this page's curPageRef, and puts the
 * result under "pageRef" in the outgoing intent. Each screen therefore receives the chain of pages
 * that led to it. mIsPrepareNextIntent can turn this off, and only startActivityForResult resets
 * it to true afterwards.
 */
package com.youku.lib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.baseproject.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.youku.analytics.AnalyticsAgent;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.util.ReflectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TVBaseActivity extends FragmentActivity {

    /**
     * Obtained through ReflectionUtils in onCreate and passed to the remote_ calls in onPause and
     * onResume.
     */
    private Object mRemoteController;

    /**
     * Intent extra key under which the page trail travels.
     */
    public static final String TAG_PAGE_REF = "pageRef";
    public static final String SYMBOL_SEPARATE_PAGE_REF = "!!";

    /**
     * Changed only through setCurPageRef with a non-empty tag; appended to the trail of every
     * launch.
     */
    private PageRef curPageRef;

    /** 用于代码设置Intent后，标识是否需要携带这些参数 */
    private boolean mIsPrepareNextIntent = true;

    /**
     * The value stays until startActivityForResult resets it, so a false setting also affects
     * other start methods called before then.
     */
    public void setIsPrepareNextIntent(boolean b) {
        mIsPrepareNextIntent = b;
    }

    /**
     * Serializable because the list of records travels as an intent extra; both fields start
     * non-null.
     */
    public static class PageRef implements Serializable {
        public PageRef() {
            tag = "";
            datas = new HashMap<String, String>();
        }

        public String tag;
        public HashMap<String, String> datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YoukuTVBaseApplication.setDefaultImageInsampleSize();
        mRemoteController = ReflectionUtils.getRemoteObject(this);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置为横向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Requested before any content view is set, which Android requires, so subclasses should
        // set their content after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The result is discarded here; each later call reads the intent again.
        parseLastPageRef();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YoukuTVBaseApplication.setDefaultImageInsampleSize();

        // The remote returns to its default mode while paused; onResume hides the cursor and sets
        // gesture-only input.
        ReflectionUtils.remote_SetDefaultMode(mRemoteController);

        // 关于友盟统计功能使用
        try {
            // Umeng runs only with the adapter flag on, debug off and Umeng enabled; analytics
            // exceptions are logged so the lifecycle continues.
            if (YoukuTVBaseApplication.isAdapter && !YoukuTVBaseApplication.isDebug
                    && YoukuTVBaseApplication.isUseUmengStat()) {
                MobclickAgent.onPause(this);
            }

            if (YoukuTVBaseApplication.isUseYoukuStat()) {
                // The session is ended here and restarted in onResume with the same user id.
                AnalyticsAgent.endSession(this, YoukuTVBaseApplication.getUserId_2());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ReflectionUtils.remote_displayCursor(mRemoteController, false);
        ReflectionUtils.remote_SetRcGestureOnly(mRemoteController);

        // 关于友盟统计功能使用
        try {
            if (YoukuTVBaseApplication.isAdapter && !YoukuTVBaseApplication.isDebug
                    && YoukuTVBaseApplication.isUseUmengStat()) {
                MobclickAgent.onResume(this);
            }
            if (YoukuTVBaseApplication.isUseYoukuStat()) {
                AnalyticsAgent.startSession(this, "activity", YoukuTVBaseApplication.getUserId_2());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        YoukuTVBaseApplication.setDefaultImageInsampleSize();

    }

    public ArrayList<PageRef> parseLastPageRef() {
        ArrayList<PageRef> mPageRef = null;
        try {
            Intent intent = getIntent();
            if (intent == null) {
                mPageRef = new ArrayList<PageRef>();

            }
            else {
                Object _obj = intent.getSerializableExtra(TAG_PAGE_REF);
                // A missing extra or a non-ArrayList value gives an empty list, so callers never
                // get null.
                if (_obj == null || (!(_obj instanceof ArrayList))) {
                    mPageRef = new ArrayList<PageRef>();
                }
                else {
                    // Unchecked cast: element types are not verified here.
                    mPageRef = (ArrayList<PageRef>) _obj;
                }
            }
            return mPageRef;
        } catch (Exception e) {
            e.printStackTrace();
            mPageRef = new ArrayList<PageRef>();
        }

        return mPageRef;
    }

    /**
     * 设置当前页的状态信息
     * 
     * @return 如果tag为空，那么返回false，否则返回true*
     */
    public boolean setCurPageRef(PageRef pageRef) {
        // A null record or empty tag is rejected and the previous curPageRef is kept.
        if (pageRef == null || TextUtils.isEmpty(pageRef.tag)) {
            return false;
        }
        curPageRef = pageRef;

        return true;
    }

    public PageRef getCurPageRef() {
        return curPageRef;
    }

    /**
     * 获取当前页的状态信息
     */
    public ArrayList<PageRef> getPageRef() {
        // Copied so appending does not change the list held by the intent; an incoming Home trail
        // with current Detail gives Home, Detail.
        ArrayList<PageRef> pageRefList = new ArrayList<PageRef>(parseLastPageRef());
        if (curPageRef != null && !TextUtils.isEmpty(curPageRef.tag)) {
            pageRefList.add(curPageRef);
        }
        return pageRefList;
    }

    private void prepareNextIntent(Intent intent) {
        String tag = TVBaseActivity.class.getSimpleName();
        Logger.d(tag, "mIsPrepareNextIntent: " + mIsPrepareNextIntent);
        if (mIsPrepareNextIntent) {
            ArrayList<PageRef> pageRef = getPageRef();
            // An empty trail is not attached, so the next activity builds its own empty list.
            if (pageRef != null && pageRef.size() > 0) {
                intent.putExtra(TVBaseActivity.TAG_PAGE_REF, pageRef);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        prepareNextIntent(intent);
        super.startActivity(intent);
    }

    @TargetApi(11)
    public void startActivities(Intent[] intents) {
        // Null entries are skipped here but still passed to super.
        for (Intent intent : intents) {
            if (intent != null) {
                prepareNextIntent(intent);
            }
        }
        super.startActivities(intents);
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        prepareNextIntent(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }

    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        prepareNextIntent(intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    @TargetApi(11)
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        prepareNextIntent(intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        prepareNextIntent(intent);
        super.startActivityForResult(intent, requestCode);
        // Reset after launching, so a false setting covers only this launch.
        mIsPrepareNextIntent = true;
    }

    /**
     * Support-library fragment variant; it attaches the trail the same way.
     */
    public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
        prepareNextIntent(intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

}
