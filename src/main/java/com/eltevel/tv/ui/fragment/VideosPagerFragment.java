/*
 * Fragment for a video pager that logs each lifecycle callback, obtains its click listener by
 * casting the host activity on attach, and can replace its ViewPager's scroller by reflection. The
 * IVideosPager methods are empty, so videos and listeners passed in are ignored. Key events are
 * all answered with DISPATCH_KEYEVENT, and onKeyUp reports every key as handled. Whatever code
 * sets viewPager must do so before setScroller, which writes into that object.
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
import com.eltevel.vo.MViewPagerList;
import com.youku.lib.util.DeviceUtil;
import com.youku.lib.widget.CustomSpeedScroller;

import java.lang.reflect.Field;
import java.util.List;

public class VideosPagerFragment extends Fragment implements IVideosPager, KeyEventListener {
    /**
     * Uses the same tag string as PageFragment, so log lines from the two classes cannot be told
     * apart by tag.
     */
    private static final String TAG = "PageFragment";

    public FocusView mFocusView = new FocusView();

    protected ViewPager viewPager;

    /**
     * All four IVideosPager methods have empty bodies: lists passed in are dropped and listeners
     * are not stored.
     */
    @Override
    public void setVideos(List<MViewPagerList> videoList) {

    }

    @Override
    public void appendVideos(List<MViewPagerList> videoList) {

    }

    @Override
    public void registerVideoListener(VideoListener videoListener) {

    }

    @Override
    public void unregisterVideoListener(VideoListener videoListener) {

    }

    public class FocusView extends BaseActivity.FocusView {
    }

    /**
     * Null until onAttach; afterwards it is the host activity itself.
     */
    private VideoClickListener videoClickListener;

    public VideoClickListener getVideoClickListener() {
        return videoClickListener;
    }

    public static interface VideoClickListener {
        public void OnVideoClick(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(TAG, "==onCreate==");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "==onDestroy==");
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
        try {
            // A host activity that does not implement VideoClickListener makes attaching fail with
            // a ClassCastException whose message includes the activity's toString.
            videoClickListener = (VideoClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTabClickListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.e(TAG, "==onActivityCreated==");
    }

    public static interface ViewPagerChangeListener {
        public void OnViewPagerChange(int currentItem, int currentCid);
    }

    @Override
    public int OnKeyEvent(int keyCode, KeyEvent event) {
        Logger.e(TAG, "===OnTabFocusMove====" + keyCode);
        return KeyEventListener.DISPATCH_KEYEVENT;
    }

    private CustomSpeedScroller mScroller;

    // Replaces the ViewPager's private scroller via reflection to control the paging speed
    private void setScroller(int duration) {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new CustomSpeedScroller(getActivity(), new AccelerateInterpolator(), duration);
            // viewPager is never assigned in this class; while it is null this set throws and the
            // exception is only printed, leaving no scroller installed.
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScroller() {
        // Both paths give 500 ms, so the device check does not change the duration.
        int scrollDuration = 500;
        if (DeviceUtil.isXiaoMi()) {
            scrollDuration = 500;
        }
        setScroller(scrollDuration);
    }

    /**
     * Reports every key-up as handled without inspecting it.
     */
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return true;
    }
}
