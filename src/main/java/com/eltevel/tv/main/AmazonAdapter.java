/*
 * Animates the size, and sometimes the scroll offset, of items in an AmazonListView. For each
 * child, adjustViewLayoutAnimate asks getLayoutParams for a target LayoutParamsHolder. That hook
 * returns null by default, so only subclasses that override it get animation. The child's current
 * state is copied into another holder, and when the two differ a ValueAnimator runs between them
 * using the holder's evaluate method. Each frame is pushed back through setupView and the list's
 * setSelectionFromOffset. LayoutParamsHolder is both the animated value and the evaluator, and its
 * static factories build target sizes from dimension resources, with selected variants enlarged by
 * SCALE_FACTOR.
 */
package com.eltevel.tv.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.eltevel.tv.c.R;

import java.util.List;

/**
 * Base for list adapters whose items change size when selected; subclasses supply target holders
 * through getLayoutParams, and the list reference is only stored here and returned by getListView.
 */
public abstract class AmazonAdapter<T> extends AbstractAdapter<T>{

	public AmazonAdapter(Context ctx, List<T> newList){
		super(ctx, newList);
	}
	
	public AmazonAdapter(Context ctx) {
		super(ctx);
	}
	
	public AmazonAdapter(Context ctx, BaseAdapter _adapter) {
		super(ctx);
	}
	
	private AmazonListView listView;

	private LayoutParamsHolder lastLayoutParamsHolder;
	
	private View lastSelectedView;
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
	

	/**
	 * Returns the selected child's bounds in its parent's coordinates, taken from the view's
	 * layout edges; parent is not read here, so overrides may use it to adjust the rectangle.
	 */
	public Rect getSelectedRect(AmazonListView parent, View selected){
		return new Rect(
				selected.getLeft(),
				selected.getTop(),
				selected.getRight(),
				selected.getBottom()
			);
	}
	
	public AmazonListView getListView() {
		return listView;
	}
	public void setListView(AmazonListView listView) {
		this.listView = listView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void adjustViewLayoutAnimate(AmazonListView parent,View child, int position){
		// The selected variant is requested only when the child is the list's selected view and
		// the list has the selected effect turned on; every other child gets the normal target.
		LayoutParamsHolder params = getLayoutParams(parent,child,position, child==parent.getSelectedView() && parent.isEnableSelectedEffect());
		animateIfNecessary(parent, child, params, parent.isVertical(), position);
	}
	
	
	/**
	 * Does nothing for a null target. The starting state is read from the view itself, so a view
	 * already mid-change starts from where it is now. Because equals compares only scaleX and
	 * scaleY, a target that differs in width, height or offset but not in scale counts as equal,
	 * and no animator is started.
	 */
	protected final void animateIfNecessary(AmazonListView parent, View v, LayoutParamsHolder holder, boolean isVertical, int position){
		if(holder != null){
			LayoutParamsHolder current = new LayoutParamsHolder(parent, v, isVertical);
			if(!current.equals(holder)){
				TypeEvaluator<LayoutParamsHolder> evaluator = getLayoutEvaluator();
				ValueAnimator animator = ValueAnimator.ofObject(evaluator,current,  holder);
				// The length comes from getDuration, 500 ms unless a subclass overrides it.
				animator.setDuration(getDuration());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						LayoutParamsHolder val = (LayoutParamsHolder) animation.getAnimatedValue();
						setupView(v, val, position);
						// A frame has a valid offset only when the target holder carried one,
						// because evaluate copies it just in that case. The selected item is then
						// kept at that distance from the list's padded edge. For the adapter's
						// last position, the frame's height (vertical list) or width (horizontal
						// list) is passed instead of the offset.
						if(val.isValidOffset){
							parent.setSelectionFromOffset(parent.getSelectedItemPosition(), 
									position==AmazonAdapter.this.getCount()-1?(isVertical)?val.ivHeight:val.ivWidth:val.offset);
						}
					}
				});
				animator.start();
			}
		}
	}

	/**
	 * Hook for subclasses to return the target size for a child; returning null, as here, turns
	 * the animation off for that child.
	 */
	protected LayoutParamsHolder getLayoutParams(AmazonListView parent, View child,int position,  boolean selected) {
		return null;
	}
	
	
	/**
	 * Records a child's first measured width and height under the iv_ori_params tag; once the tag
	 * is set, later calls only log and keep the first values. It has to run after the view is
	 * measured, since measured sizes read as 0 before that.
	 */
	protected void saveMeasured(View scrapChild) {
		Object tag = scrapChild.getTag(R.id.iv_ori_params);
		
		if(tag!=null){
			Log.d("hsl","already saved");
		}else{
			int width = scrapChild.getMeasuredWidth();
			int height = scrapChild.getMeasuredHeight();
			Log.d("hsl", "width-"+width+",height-"+height);
			
			LayoutParamsHolder holder = new LayoutParamsHolder()
				.setIvHeight(height)
				.setIvWeight(width);
			scrapChild.setTag(R.id.iv_ori_params, holder);
		}
	}
	
	
	/**
	 * Applies only the frame's width and height; scale, offset and title fields are ignored here.
	 * The params are cast to AmazonListView.LayoutParams, so a child attached with another params
	 * type throws, and a child with no params is left untouched. Reassigning the params requests a
	 * new layout.
	 */
	protected void setupView(View child,LayoutParamsHolder params, int pos){
		AmazonListView.LayoutParams lp = (AmazonListView.LayoutParams)child.getLayoutParams();
		if(lp!=null){
			lp.width = params.ivWidth;
			lp.height = params.ivHeight;
			child.setLayoutParams(lp);
		}
	}

	/**
	 * A blank holder is enough as the evaluator because evaluate reads only its start and end
	 * arguments, never its own fields.
	 */
	protected TypeEvaluator<LayoutParamsHolder> getLayoutEvaluator() {
		return new LayoutParamsHolder();
	}
	
	public long getDuration(){
		return 500;
	}
	
	/**
	 * Holds one snapshot or target of an item's size, scale and scroll offset, plus title
	 * settings. It also interpolates between two such values; its setters return this so the
	 * factories can chain them.
	 */
	public final static class LayoutParamsHolder implements TypeEvaluator<LayoutParamsHolder>{
		
		public int ivHeight;
		public int ivWidth;
		
		public Rect padding;
		public int offset;
		public boolean isValidOffset;
		
		public float scaleX;
		public float scaleY;
		
		//default false
		public boolean titleAboveImage;
		
		public boolean titleVisible;
		public int tvMarginTop;
		public int tvHeight;
		public float tvTextSize;
		
		/**
		 * Hashes only the two scales, to stay consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(scaleX);
			result = prime * result + Float.floatToIntBits(scaleY);
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LayoutParamsHolder other = (LayoutParamsHolder) obj;
			if (Float.floatToIntBits(scaleX) != Float.floatToIntBits(other.scaleX))
				return false;
			if (Float.floatToIntBits(scaleY) != Float.floatToIntBits(other.scaleY))
				return false;
			return true;
		}

		/**
		 * Enlargement used by the selected variants; for example, a 100 px dimension becomes
		 * (int)(100 * 1.2) = 120 px.
		 */
		private final static float SCALE_FACTOR = 1.2f;
		
		@SuppressLint("NewApi")
		public LayoutParamsHolder(AmazonListView parent,View v , boolean isVertical){
			ivHeight = v.getMeasuredHeight();
			ivWidth = v.getMeasuredWidth();
			scaleX = v.getScaleX();
			scaleY = v.getScaleY();
			
			setOffset(isVertical?(v.getTop()-parent.getPaddingTop()):(v.getLeft()-parent.getPaddingLeft()));
			
		}
		
		/**
		 * Blank holder: sizes and scales are zero and there is no valid offset; it is used as a
		 * builder start and as the evaluator.
		 */
		public LayoutParamsHolder(){
		}

		@Override
		public String toString() {
			return "ivHeight:"+ivHeight+",ivWeight:"+ivWidth;
		}
		
		/**
		 * Target for a large horizontal header item: height from px450, width from px800, title
		 * hidden.
		 */
		public static LayoutParamsHolder homeHeaderLargeHorizontal(Context context){
			
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px450))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px800))
				.setTitleVisible(false)
				;
		}
		
		/**
		 * Same dimensions as homeHeaderLargeHorizontal, each multiplied by SCALE_FACTOR and
		 * truncated to int.
		 */
		public static LayoutParamsHolder homeHeaderLargeHorizontalSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px450)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px800)*SCALE_FACTOR))
			.setTitleVisible(false)
			;
		}
		
		/**
		 * Height from px320, width from px450, title hidden.
		 */
		public static LayoutParamsHolder homeHeaderLargeVertical(Context context){
			
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px320))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px450))
				.setTitleVisible(false)
				;
		}
		
		public static LayoutParamsHolder homeHeaderLargeVerticalSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px320)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px450)*SCALE_FACTOR))
			.setTitleVisible(false)
			;
		}
		
		/**
		 * Height from px645, width from px450, title hidden; the selected variant below scales
		 * both by SCALE_FACTOR.
		 */
		public static LayoutParamsHolder homeHeaderSmallHorizontal(Context context){
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px645))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px450))
				.setTitleVisible(false)
				;
		}
		
		public static LayoutParamsHolder homeHeaderSmallHorizontalSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px645)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px450)*SCALE_FACTOR))
			.setTitleVisible(false)
			;
		}
		
		
		/**
		 * Square tile, px180 on both sides, with the title shown and not placed above the image.
		 */
		public static LayoutParamsHolder channelSquare(Context context){
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px180))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px180))
				.setTitleVisible(true)
				.setTitleAboveImage(false)
				;
		}
		
		public static LayoutParamsHolder channelVitical(Context context){
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px285))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px190))
				.setTitleVisible(true)
				.setTitleAboveImage(false)
				;
		}
		
		/**
		 * Uses the same px285 height and px190 width as channelVitical.
		 */
		public static LayoutParamsHolder channelHorizontal(Context context){
			return new LayoutParamsHolder()
				.setIvHeight(getDimension(context,com.youku.lib.R.dimen.px285))
				.setIvWeight(getDimension(context,com.youku.lib.R.dimen.px190))
				.setTitleVisible(true)
				.setTitleAboveImage(false)
				;
		}
		
		/**
		 * The selected channel variants repeat the plain ones with both sides multiplied by
		 * SCALE_FACTOR and truncated.
		 */
		public static LayoutParamsHolder channelSquareSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px180)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px180)*SCALE_FACTOR))
			.setTitleVisible(true)
			.setTitleAboveImage(false)
			;
		}
		
		public static LayoutParamsHolder channelViticalSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px285)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px190)*SCALE_FACTOR))
			.setTitleVisible(true)
			.setTitleAboveImage(false)
			;
		}
		
		public static LayoutParamsHolder channelHorizontalSelected(Context context){
			return new LayoutParamsHolder()
			.setIvHeight((int)(getDimension(context,com.youku.lib.R.dimen.px285)*SCALE_FACTOR))
			.setIvWeight((int)(getDimension(context,com.youku.lib.R.dimen.px190)*SCALE_FACTOR))
			.setTitleVisible(true)
			.setTitleAboveImage(false)
			;
		}
		
		/**
		 * Converts a dimension resource to whole pixels with getDimensionPixelSize.
		 */
		private static int getDimension(Context context, int rid){
			return context.getResources().getDimensionPixelSize(rid);
		}

		@Override
		public LayoutParamsHolder evaluate(float fraction,
				LayoutParamsHolder startValue, LayoutParamsHolder endValue) {
			LayoutParamsHolder ret = new LayoutParamsHolder();
			ret.ivWidth = (int) (startValue.ivWidth+(endValue.ivWidth-startValue.ivWidth)*fraction);
			ret.ivHeight = (int) (startValue.ivHeight+(endValue.ivHeight-startValue.ivHeight)*fraction);
			ret.scaleX = (startValue.scaleX+(endValue.scaleX-startValue.scaleX)*fraction);
			ret.scaleY = (startValue.scaleY+(endValue.scaleY-startValue.scaleY)*fraction);
			if(endValue.isValidOffset){
				ret.setOffset((int) (startValue.offset+(endValue.offset-startValue.offset)*fraction));
			}
			return ret;
		}
		
		public LayoutParamsHolder setIvHeight(int ivHeight) {
			this.ivHeight = ivHeight;
			return this;
		}

		/**
		 * Writes ivWidth; every factory uses it for the target width.
		 */
		public LayoutParamsHolder setIvWeight(int ivWeight) {
			this.ivWidth = ivWeight;
			return this;
		}

		public LayoutParamsHolder setScaleX(float sx) {
			this.scaleX = sx;
			return this;
		}
		
		public LayoutParamsHolder setScaleY(float sy){
			this.scaleY = sy;
			return this;
		}
		
		public LayoutParamsHolder setPadding(Rect padding) {
			this.padding = padding;
			return this;
		}

		public LayoutParamsHolder setTitleAboveImage(boolean titleAboveImage) {
			this.titleAboveImage = titleAboveImage;
			return this;
		}

		public LayoutParamsHolder setTitleVisible(boolean titleVisible) {
			this.titleVisible = titleVisible;
			return this;
		}

		public LayoutParamsHolder setTvMarginTop(int tvMarginTop) {
			this.tvMarginTop = tvMarginTop;
			return this;
		}

		public LayoutParamsHolder setTvHeight(int tvHeight) {
			this.tvHeight = tvHeight;
			return this;
		}

		public LayoutParamsHolder setTvTextSize(float tvTextSize) {
			this.tvTextSize = tvTextSize;
			return this;
		}
		
		/**
		 * Any offset, even 0, marks it valid, and nothing on a holder sets it back to invalid.
		 */
		public LayoutParamsHolder setOffset(int off){
			this.offset = off;
			this.isValidOffset = true;
			return this;
		}
	}

	
	
}
