/*
 * Tracks which direct child holds focus through requestChildFocus and clearChildFocus, and
 * animates the change with one AnimatorSet at a time. The old child shrinks back to 1 while the
 * new one grows to mConfigure.mScaleFactor. Before a new set starts, the running one is ended so
 * every animation starts from settled scales. The class listens to its own sets only to forget the
 * one that finished.
 */
package com.youku.lib.focuslayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得焦点的子控件放大（mConfigure.mScaleFactor 倍，mConfigure.mDuration 毫秒的动画），
 * 失去焦点的子控件缩回原大小。动画的开始、结束通过 Animator.AnimatorListener 回调给本类（子类可重写）。
 */
public class ScaleAnimatorFocusLayout extends FrameLayout implements Animator.AnimatorListener {

	/**
	 * 焦点动画的参数
	 */
	public static class Configure {
		/** 动画时长，毫秒 */
		public int mDuration = 200;
		/** 获得焦点时的放大倍数 */
		public float mScaleFactor = 1.1f;
	}

	/**
	 * Read each time a set is built, so changing it from a subclass affects the next focus change
	 * only.
	 */
	protected Configure mConfigure = new Configure();

	/**
	 * Direct child currently scaled up, or null when no child holds focus.
	 */
	private View mScaledChild;
	/**
	 * The running set, or null once it ended; kept so that a later change can end it first.
	 */
	private AnimatorSet mAnimator;

	public ScaleAnimatorFocusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleAnimatorFocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleAnimatorFocusLayout(Context context) {
		super(context);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// child is the direct child containing the focused view, so focus moving between views
		// inside the same child starts no new animation.
		if (child != mScaledChild) {
			View previous = mScaledChild;
			mScaledChild = child;
			animateScale(previous, child);
		}
	}

	@Override
	public void clearChildFocus(View child) {
		super.clearChildFocus(child);
		// Focus leaving this layout entirely shrinks the last scaled child back to 1.
		if (mScaledChild != null) {
			View previous = mScaledChild;
			mScaledChild = null;
			animateScale(previous, null);
		}
	}

	/**
	 * 从各自当前的大小开始：shrink 回到 1，grow 放大到 mScaleFactor
	 */
	private void animateScale(View shrink, View grow) {
		// end() jumps the running set to its final values and fires onAnimationEnd, which clears
		// the field before the new set is stored.
		if (mAnimator != null) {
			mAnimator.end();
		}
		List<Animator> animators = new ArrayList<Animator>();
		if (shrink != null) {
			// One target value makes ObjectAnimator start from the view's current scale. Example:
			// a child left at 1.1 shrinks from 1.1, and a child stopped halfway grows from
			// wherever it is.
			animators.add(ObjectAnimator.ofFloat(shrink, "scaleX", 1f));
			animators.add(ObjectAnimator.ofFloat(shrink, "scaleY", 1f));
		}
		if (grow != null) {
			animators.add(ObjectAnimator.ofFloat(grow, "scaleX", mConfigure.mScaleFactor));
			animators.add(ObjectAnimator.ofFloat(grow, "scaleY", mConfigure.mScaleFactor));
		}
		// Reached only when both views are null, and then no set is built or started.
		if (animators.isEmpty()) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(mConfigure.mDuration);
		set.addListener(this);
		mAnimator = set;
		set.start();
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Only the set stored last clears the field, so an older set ending cannot drop a newer
		// one.
		if (animation == mAnimator) {
			mAnimator = null;
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
