/*
 * A scaling focus layout that counts as a focus container for FocusUtil through
 * ISimpleFocusColleage. It draws its focused child last, so the enlarged child overlaps its
 * siblings, and can send one forward focus request to a child whose id is stored in a tag. The
 * animator callbacks repaint once when a scale animation starts and once when it ends.
 */
package com.youku.lib.focuslayer;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.youku.lib.R;

public class TvAnimatorFocusLayout extends ScaleAnimatorFocusLayout implements FocusUtil.ISimpleFocusColleage{
	private static final String TAG = TvAnimatorFocusLayout.class
			.getSimpleName();
	private final static boolean DEBUG = false;
	private final static boolean ENABLE_HARDWARE_ACC = false;
	private final static boolean DEBUG_TRACE = false;

	public final static int TAG_RESTORE_FOCUS_VIEW = R.id.TAG_RESTORE_FOCUS_VIEW;
	
	public final static boolean DEBUG_RESTORE_FOCUS_WHEN_REFRESH_HOME_DATA = false;
		
	public TvAnimatorFocusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TvAnimatorFocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TvAnimatorFocusLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Sets values in the inherited mConfigure: 200 for the duration and a 1.1 scale factor.
		mConfigure.mDuration = 200;
		
		// 焦点框缩放
		mConfigure.mScaleFactor = 1.1f;

		// 让获得焦点的子控件最后绘制
		setChildrenDrawingOrderEnabled(true);
		
		setDrawingCacheEnabled(false);
		setChildrenDrawnWithCacheEnabled(false);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	public void buildDrawingCache(boolean autoScale) {
		super.buildDrawingCache(autoScale);
	}
	
	/**
	 * TAG_RESTORE_FOCUS_VIEW中保存了一个viewId时，
	 * 如果焦点请求方向为View.FOCUS_FORWARD，并且viewId大于0，
	 * 先把焦点交给该viewId对应的子控件；
	 * 否则调用父类的requestFocus。
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		Object tag = getTag(TAG_RESTORE_FOCUS_VIEW);
		if (tag != null) {
			// The tag must hold an Integer view id; another type makes this cast throw.
			int v = (Integer)tag;
			View viewRestore = findViewById(v);
			if (viewRestore != null) {
				if (direction == FOCUS_FORWARD && v > 0) {
					boolean result = viewRestore.requestFocus();
					//请求之后进行复位，以便后面用户点击别的地方的时候进行复原。
					setTag(TAG_RESTORE_FOCUS_VIEW, -1);
					
					if (result) {
						return result;
					}
				}
			}
		}
		
		return super.requestFocus(direction, previouslyFocusedRect);
	}
	
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
	
    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }
	
    @SuppressLint("NewApi")
    @Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		if (!mStart) {
			mStart = true;
			invalidate();
		} 
	}

    @SuppressLint("NewApi")
    @Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		
		if (mStart) {
			mStart = false;
			invalidate();
		}
	}
	
	/**
	 * True between an animator's start and end; the checks stop repeated callbacks from causing
	 * extra invalidations.
	 */
	private boolean mStart = false;
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Moves the focused child to the last drawing slot and shifts the children after it down
		// by one. Example: 4 children, focused index 1: i 0→0, 1→2, 2→3, 3→1. Without focus, or
		// with no focused child found, the order stays i.
		int result = i;
		if (hasFocus()) {
			View child = getFocusedChild();
			int focusdChildIndex = indexOfChild(child);
			int count = getChildCount();
			
			if (focusdChildIndex >= 0) {
				if (i == (count - 1)) {
					result = focusdChildIndex;
				} else if (i < focusdChildIndex) {    
					result = i;
				} else {
					result = i + 1;
				}
			}
		}
		return result;
	}
	
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		ViewParent p = super.invalidateChildInParent(location, dirty);
		return p;
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}
}
