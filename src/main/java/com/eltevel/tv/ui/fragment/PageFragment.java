/*
 * Base fragment for pages that logs every lifecycle callback, reports each key event back as
 * DISPATCH_KEYEVENT, and can replace its ViewPager's internal scroller with one of a fixed
 * duration. Subclasses must supply setFocus and setViewPager, and must assign viewPager before
 * calling setScroller, because the reflective write targets that object. The top-bar callback is
 * accepted but dropped here, so only subclasses that override setTopBarCallback act on it.
 */
package com.eltevel.tv.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.baseproject.utils.Logger;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.util.KeyEventListener;
import com.youku.lib.util.DeviceUtil;
import com.youku.lib.widget.CustomSpeedScroller;

import java.lang.reflect.Field;

public abstract class PageFragment extends Fragment implements KeyEventListener {
    private static final String TAG = "PageFragment";
    protected ViewPager viewPager;
    public FocusView mFocusView = new FocusView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(TAG, "==onCreate==");
    }

    /**
     * Adds nothing to BaseActivity.FocusView; as a non-static inner class, each instance holds a
     * reference to its enclosing fragment.
     */
    public class FocusView extends BaseActivity.FocusView {
    }

    /**
     * The base setTopBarCallback discards the callback, so these methods are only invoked where a
     * subclass keeps the callback.
     */
    public static interface TopBarCallback {
        public void hideTopBar();

        public void showTopBar();

        public void resetTopBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "==onDestroy==");
        // Only a request to the runtime; the collector may run later or not at all.
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.e(TAG, "==onDestroyView==");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.e(TAG, "==onDetach==");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e(TAG, "==onPause==");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "==onResume==");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.e(TAG, "==onSaveInstanceState==");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e(TAG, "==onStart==");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.e(TAG, "==onStop==");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.e(TAG, "==onAttach==");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.e(TAG, "==onActivityCreated==");
    }

    @Override
    public int OnKeyEvent(int keyCode, KeyEvent event) {
        Logger.e(TAG, "===OnTabFocusMove====" + keyCode);
        return KeyEventListener.DISPATCH_KEYEVENT;
    }

    public abstract void setFocus();

    /**
     * Holds the scroller last installed by setScroller, so a later call replaces it with a new
     * instance.
     */
    private CustomSpeedScroller mScroller;

    // Replaces the ViewPager's private scroller via reflection to control the paging speed
    private void setScroller(int duration) {
        try {
            // If the pager has no field named mScroller, NoSuchFieldException is caught below and
            // the pager keeps its default scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new CustomSpeedScroller(getActivity(), new AccelerateInterpolator(), duration);
            // While viewPager is still null, this set throws; the catch only prints the trace and
            // the pager is left unchanged.
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScroller() {
        // Both paths give 500 ms, so the device check leaves the duration the same on every
        // device.
        int scrollDuration = 500;
        if (DeviceUtil.isXiaoMi()) {
            scrollDuration = 500;
        }
        setScroller(scrollDuration);
    }

    /**
     * Reports every key-up as handled without looking at the key.
     */
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return true;
    }

    public abstract void setViewPager(int currentCid);

    public void setTopBarCallback(TopBarCallback topBarCallback) {
    }

}
