/*
 * Loads the player's six show and hide animations, for the title bar, related list and loading
 * view, once in the constructor and hands them out through getters. Loading goes through
 * YoukuTVBaseApplication.mContext, so that context has to be set before an instance is built.
 * After clear() every getter returns null until the matching setter is called, since clear() does
 * not reload anything.
 */
package com.youku.player;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.youku.lib.YoukuTVBaseApplication;

/**
 * 播放器动画管理
 * 
 */
public class PlayerAnimationManager {
	
	/**显示标题动画*/
	private Animation animShowTitleBar;
	/**显示播放列表动画*/
	private Animation animShowRelated;
	/**显示loading动画*/
	private Animation animShowLoading;
	
	/**隐藏标题动画*/
	private Animation animHideTitleBar;
	/**隐藏播放列表动画*/
	private Animation animHideRelated;
	/**隐藏loading动画*/
	private Animation animHideLoading;
	
	/**
	 * Animations are loaded eagerly here, so building the manager requires the application context
	 * and the anim resources to be available.
	 */
	public PlayerAnimationManager() {
		super();
		initAnimation();
	}

	/**
	 * Each field gets its own resource; a show and its matching hide animation are separate
	 * objects, so they can run independently.
	 */
	private void initAnimation() {
		animShowTitleBar = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_show_titlebar);
		animShowRelated = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_show_related);
		animShowLoading = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_show_loading);
		
		animHideTitleBar = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_hide_titlebar);
		animHideRelated = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_hide_related);
		animHideLoading = AnimationUtils.loadAnimation(YoukuTVBaseApplication.mContext, R.anim.anim_hide_loading);
	}
	
	/**
	 * Drops all references; nothing reloads them afterwards, so callers must not build a new
	 * animation run on this instance without calling the setters.
	 */
	public void clear() {
		animShowTitleBar = null;
		animShowRelated = null;
		animShowLoading = null;
		
		animHideTitleBar = null;
		animHideRelated = null;
		animHideLoading = null;
	}

	public Animation getAnimShowTitleBar() {
		return animShowTitleBar;
	}

	/**
	 * Replaces the loaded animation; null is accepted and will then be returned by the getter.
	 */
	public void setAnimShowTitleBar(Animation animShowTitleBar) {
		this.animShowTitleBar = animShowTitleBar;
	}

	public Animation getAnimShowRelated() {
		return animShowRelated;
	}

	public void setAnimShowRelated(Animation animShowRelated) {
		this.animShowRelated = animShowRelated;
	}

	public Animation getAnimShowLoading() {
		return animShowLoading;
	}

	public void setAnimShowLoading(Animation animShowLoading) {
		this.animShowLoading = animShowLoading;
	}

	public Animation getAnimHideTitleBar() {
		return animHideTitleBar;
	}

	public void setAnimHideTitleBar(Animation animHideTitleBar) {
		this.animHideTitleBar = animHideTitleBar;
	}

	public Animation getAnimHideRelated() {
		return animHideRelated;
	}

	public void setAnimHideRelated(Animation animHideRelated) {
		this.animHideRelated = animHideRelated;
	}

	public Animation getAnimHideLoading() {
		return animHideLoading;
	}

	public void setAnimHideLoading(Animation animHideLoading) {
		this.animHideLoading = animHideLoading;
	}

}
