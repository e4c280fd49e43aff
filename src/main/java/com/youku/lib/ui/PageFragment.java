/*
 * Base fragment for pages hosted in a ViewPager and driven by key events. Subclasses must supply
 * setViewPager and setFocus. The base logs each lifecycle step and holds the focused view and its
 * index in a public holder. It can also swap the ViewPager's internal scroller by reflection to
 * set the paging animation time, which needs viewPager assigned and the fragment attached first.
 */
package com.youku.lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.baseproject.utils.Logger;
import com.youku.lib.util.DeviceUtil;
import com.eltevel.tv.util.KeyEventListener;
import com.youku.lib.widget.CustomSpeedScroller;

import java.lang.reflect.Field;

public abstract class PageFragment extends Fragment implements KeyEventListener {

    /**
     * Public so hosts and subclasses can record which view had focus and its index; this base
     * class never reads it.
     */
    public FocusView mFocusView = new FocusView();

    public class FocusView {
        public View focusView;
        public int selectIndex;
    }

    protected ViewPager viewPager;

    private CustomSpeedScroller mScroller;

    private static final String TAG = "PageFragment";

    public interface TopBarCallback {
        void showTopBar();

        void resetTopBar();

        void hideTopBar();
    }

    /**
     * Empty here, so the callback is dropped unless a subclass overrides this.
     */
    public void setTopBarCallback(TopBarCallback topBarCallback) {

    }

    public abstract void setViewPager(int viewIndex);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(TAG, "==onCreate==");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "==onDestroy==");
        // Only asks the VM to collect after the fragment is destroyed; the VM may ignore it.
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

    /**
     * Reports every key release as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public abstract void setFocus();

    @Override
    public int OnKeyEvent(int keyCode, KeyEvent event) {
        Logger.e(TAG, "===OnTabFocusMove====" + keyCode);
        // Returns the same fixed value for every key code; subclasses override this to react to
        // keys.
        return 240;
    }

    // replaces the ViewPager's private scroller to control the paging speed
    private void setScroller(int duration) {
        try {
            // Reflection on the ViewPager's private mScroller field; if the field is absent or
            // viewPager is null, the exception is caught and paging keeps its default scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            // getActivity() must be non-null, so call this only while the fragment is attached.
            mScroller = new CustomSpeedScroller(getActivity(), new AccelerateInterpolator(),
                    duration);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Both branches pass 500 ms, so the device check does not change the paging time.
     */
    public void setScroller() {
        if (DeviceUtil.isXiaoMi()) {
            setScroller(500);
        } else {
            setScroller(500);
        }

    }

}
