/*
 * Vertical or horizontal list that keeps child views only for items in view. It lays them out
 * outward from the selected item, and parks the rest in per-view-type scrap lists for the adapter
 * to reuse. setAdapter, data changes, setSelectionFromOffset and focus changes only update
 * mSelectedPosition and mSelectedOffset and request a layout; layoutChildren turns that pair into
 * child positions and mFirstPosition. D-pad keys call moveSelection, which lays out at once so
 * focus can move to the new item. After each layout, a posted runnable reports a changed selection
 * to the OnItemSelectedListener.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 条目排成一列的列表，android:orientation 决定纵向（默认）还是横向。
 * <ul>
 * <li>方向键沿列表方向移动选中项，选中项总是整个显示在列表里；到头时按键不处理，焦点可以离开列表。</li>
 * <li>条目之间留 setItemMargin 的间距。</li>
 * <li>setItemsCanFocus(true) 时焦点可以进入条目，条目得到焦点时它就成为选中项。</li>
 * <li>开启选中效果（setEnableSelectedEffect）时在选中条目上画 android:listSelector，
 * 位置由 AmazonAdapter.getSelectedRect 给出，并让 adapter 调整条目的选中尺寸。</li>
 * </ul>
 * 选中项和它离列表起始边的距离（getSelectedViewOffset）就是列表的滚动状态，
 * setSelectionFromOffset 可以还原它。
 */
public class AmazonListView extends AdapterView<ListAdapter> {

	/** 按属性id升序 */
	private static final int[] ATTRS = { android.R.attr.orientation,
			android.R.attr.listSelector, android.R.attr.drawSelectorOnTop };

	private ListAdapter mAdapter;
	/**
	 * Both callbacks do the same thing: recount, clamp the selection and lay out again.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	private final boolean mVertical;
	private final Drawable mSelector;
	private final boolean mDrawSelectorOnTop;
	private int mItemMargin;
	private boolean mItemsCanFocus;
	private boolean mEnableSelectedEffect;

	/**
	 * Cached adapter count, refreshed only in setAdapter and onDataChanged; measure and layout
	 * trust it rather than asking the adapter.
	 */
	private int mItemCount;
	/**
	 * Adapter position of child 0; child i always shows position mFirstPosition + i.
	 */
	private int mFirstPosition;
	private int mSelectedPosition = INVALID_POSITION;
	/** 选中条目的起始边离列表内容起始边（padding 以内）的距离 */
	private int mSelectedOffset;
	/**
	 * Set by onDataChanged and cleared at the end of layoutChildren. While it is set, kept child
	 * views are rebound by the adapter, and onMeasure does not use the current children.
	 */
	private boolean mDataChanged;
	/**
	 * True during layoutChildren, so requestChildFocus ignores focus moves that the layout itself
	 * causes.
	 */
	private boolean mInLayout;
	/**
	 * Last position reported to the listener; layoutChildren posts a notification only when the
	 * selection differs from it.
	 */
	private int mNotifiedPosition = INVALID_POSITION;

	/** 移出列表的条目View，按 view type 留给 adapter 复用 */
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

	/**
	 * Posted rather than run directly, so listeners fire after the layout pass instead of inside
	 * it.
	 */
	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			fireOnSelected();
		}
	};

	public AmazonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// Any orientation value other than VERTICAL, including an explicit horizontal one, makes
		// the list horizontal.
		mVertical = a.getInt(0, LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
		// Indices 0 to 2 follow the order of ATTRS.
		mSelector = a.getDrawable(1);
		mDrawSelectorOnTop = a.getBoolean(2, false);
		a.recycle();
		if (mSelector != null) {
			// The callback lets selector state animations invalidate this view; verifyDrawable
			// accepts it.
			mSelector.setCallback(this);
		}
		// Children are blocked from focus by default, so the list itself takes key events.
		setItemsCanFocus(false);
		setFocusable(true);
	}

	public boolean isVertical() {
		return mVertical;
	}

	public void setItemMargin(int margin) {
		// The gap goes between consecutive items only, never before the first, in both onMeasure
		// and layoutChildren.
		mItemMargin = margin;
		requestLayout();
	}

	/**
	 * 为 true 时焦点可以进入条目（条目里的可获焦View），否则只有列表自己获得焦点
	 */
	public void setItemsCanFocus(boolean itemsCanFocus) {
		mItemsCanFocus = itemsCanFocus;
		// With FOCUS_AFTER_DESCENDANTS, the list takes focus itself only when no item view accepts
		// it.
		setDescendantFocusability(itemsCanFocus ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public boolean isEnableSelectedEffect() {
		return mEnableSelectedEffect;
	}

	public void setEnableSelectedEffect(boolean enable) {
		if (mEnableSelectedEffect != enable) {
			mEnableSelectedEffect = enable;
			// Lets an AmazonAdapter resize the visible items for the new setting; invalidate then
			// draws or removes the selector.
			adjustItemLayouts();
			invalidate();
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaching the observer stops the old adapter's changes from reaching onDataChanged.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// Old child and scrap views belong to the old adapter's view types, so all of them are
		// dropped.
		removeAllViewsInLayout();
		mScrapViews.clear();
		mFirstPosition = 0;
		mSelectedOffset = 0;
		mDataChanged = false;
		mItemCount = (adapter == null) ? 0 : adapter.getCount();
		// A non-empty adapter starts with its first item selected at offset 0.
		mSelectedPosition = (mItemCount > 0) ? 0 : INVALID_POSITION;
		mNotifiedPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		// AdapterView 只在有条目时让列表可获焦
		setFocusable(true);
		requestLayout();
		invalidate();
	}

	private void onDataChanged() {
		// mAdapter is non-null here because the observer is registered only on a non-null adapter.
		mItemCount = mAdapter.getCount();
		mDataChanged = true;
		// The selection is clamped into range, and mSelectedOffset is kept. For example, position
		// 7 with a new count of 5 becomes 4, drawn where 7 was.
		if (mItemCount == 0) {
			mSelectedPosition = INVALID_POSITION;
		} else if (mSelectedPosition < 0) {
			mSelectedPosition = 0;
		} else if (mSelectedPosition >= mItemCount) {
			mSelectedPosition = mItemCount - 1;
		}
		setFocusable(true);
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mItemCount;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children, this gives mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		return (mAdapter == null || mSelectedPosition < 0) ? INVALID_ROW_ID : mAdapter.getItemId(mSelectedPosition);
	}

	@Override
	public View getSelectedView() {
		// Null when the selected item has no child view, for example before the first layout.
		int index = mSelectedPosition - mFirstPosition;
		if (mSelectedPosition < 0 || index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index);
	}

	@Override
	public int getPositionForView(View view) {
		View child = view;
		// Walks up from a nested view until it reaches this list's direct child, so views inside
		// an item also map to the item's position.
		while (child != null && child.getParent() != this) {
			child = (child.getParent() instanceof View) ? (View) child.getParent() : null;
		}
		int index = (child == null) ? -1 : indexOfChild(child);
		return (index < 0) ? INVALID_POSITION : mFirstPosition + index;
	}

	/**
	 * 选中条目离列表内容起始边的距离（纵向为上边，横向为左边）
	 */
	public int getSelectedViewOffset() {
		return mSelectedOffset;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/**
	 * 选中 position，并把它放在离起始边 offset 的地方（放不下时移到整个可见为止）
	 */
	public void setSelectionFromOffset(int position, int offset) {
		if (mAdapter == null || mItemCount == 0) {
			return;
		}
		// Out-of-range positions are clamped; for example, 20 with 10 items becomes 9, and -3
		// becomes 0.
		int selected = Math.max(0, Math.min(position, mItemCount - 1));
		boolean changed = selected != mSelectedPosition;
		mSelectedPosition = selected;
		// layoutChildren later limits the offset to keep the item fully visible.
		mSelectedOffset = offset;
		if (changed) {
			// Only the existing children are adjusted here; views created by the coming layout are
			// not covered by this call.
			adjustItemLayouts();
		}
		requestLayout();
		invalidate();
	}

	// ------------------------------------------------------------------ 测量和布局

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int crossSpec = mVertical ? widthMeasureSpec : heightMeasureSpec;
		int mainSpec = mVertical ? heightMeasureSpec : widthMeasureSpec;
		int mainPadding = mVertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		int crossContent = 0;
		int mainContent = 0;
		// Items are measured only when a dimension wraps content; if both specs are EXACTLY, the
		// content sizes stay 0 and resolveSize takes the spec sizes.
		if (mAdapter != null && (MeasureSpec.getMode(crossSpec) != MeasureSpec.EXACTLY
				|| MeasureSpec.getMode(mainSpec) != MeasureSpec.EXACTLY)) {
			// 量出可见范围内的条目：自适应的边取它们中最大的，另一边取它们的总长
			int mainLimit = (MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
					: MeasureSpec.getSize(mainSpec) - mainPadding;
			// The loop stops once the summed length passes the available length, so at most one
			// item beyond it is measured.
			for (int position = 0; position < mItemCount && mainContent <= mainLimit; position++) {
				int index = position - mFirstPosition;
				// Current children are reused only when the data is unchanged; otherwise a
				// temporary view is built from scrap and returned to scrap below, ready for
				// layout.
				boolean isChild = !mDataChanged && index >= 0 && index < getChildCount();
				View child = isChild ? getChildAt(index)
						: mAdapter.getView(position, takeScrap(mAdapter.getItemViewType(position)), this);
				setupLayoutParams(child, mAdapter.getItemViewType(position));
				measureItem(child, crossSpec);
				if (mAdapter instanceof AmazonAdapter) {
					((AmazonAdapter<?>) mAdapter).saveMeasured(child);
				}
				crossContent = Math.max(crossContent, mVertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
				// For example, three items 100 long with a margin of 10 give 320.
				mainContent += (position > 0 ? mItemMargin : 0) + mainSize(child);
				if (!isChild) {
					addScrap(child);
				}
			}
		}
		int width;
		int height;
		if (mVertical) {
			width = resolveSize(crossContent + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
			height = resolveSize(mainContent + mainPadding, heightMeasureSpec);
		} else {
			width = resolveSize(mainContent + mainPadding, widthMeasureSpec);
			height = resolveSize(crossContent + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	/**
	 * 从选中项开始向两边摆放条目，选中项整个可见；列表两端不留空（条目不够长时从起始边排起）。
	 * 仍在范围内的条目View原样留下（保留焦点），其余的放回复用池。
	 */
	private void layoutChildren() {
		mInLayout = true;
		try {
			int childCount = getChildCount();
			// Snapshot of the current children; active maps each one's position to its view so
			// obtainView can reuse it.
			ArrayList<View> oldChildren = new ArrayList<View>(childCount);
			SparseArray<View> active = new SparseArray<View>();
			for (int i = 0; i < childCount; i++) {
				oldChildren.add(getChildAt(i));
				active.put(mFirstPosition + i, getChildAt(i));
			}

			ArrayList<View> views = new ArrayList<View>();
			ArrayList<Integer> starts = new ArrayList<Integer>();
			int first = 0;
			if (mAdapter != null && mItemCount > 0) {
				int innerLength = mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
						: getWidth() - getPaddingLeft() - getPaddingRight();
				// 条目交叉方向按列表自己的尺寸量（measureItem 再扣掉 padding）
				int crossSpec = MeasureSpec.makeMeasureSpec(mVertical ? getWidth() : getHeight(), MeasureSpec.EXACTLY);

				View selected = obtainView(mSelectedPosition, active, crossSpec);
				int selectedSize = mainSize(selected);
				// Keeps the selected item fully inside. For example, offset 500, inner length 600
				// and size 200 give 400. Offsets from moveSelection of MAX_VALUE/2 or MIN_VALUE/2
				// become the end edge or 0. An item longer than the list starts at 0.
				int start = Math.max(0, Math.min(mSelectedOffset, innerLength - selectedSize));
				views.add(selected);
				starts.add(start);
				first = mSelectedPosition;
				int last = mSelectedPosition;
				int end = start + selectedSize;

				// 向后
				while (end < innerLength && last + 1 < mItemCount) {
					last++;
					View v = obtainView(last, active, crossSpec);
					int s = end + mItemMargin;
					views.add(v);
					starts.add(s);
					end = s + mainSize(v);
				}
				// 向前
				while (start > 0 && first > 0) {
					first--;
					View v = obtainView(first, active, crossSpec);
					int s = start - mItemMargin - mainSize(v);
					views.add(0, v);
					starts.add(0, s);
					start = s;
				}
				// 末尾留空而前面还有内容：整体后移
				if (last == mItemCount - 1 && end < innerLength && (first > 0 || start < 0)) {
					int shift = (first > 0) ? innerLength - end : Math.min(innerLength - end, -start);
					shift(starts, shift);
					start += shift;
					end += shift;
					while (start > 0 && first > 0) {
						first--;
						View v = obtainView(first, active, crossSpec);
						int s = start - mItemMargin - mainSize(v);
						views.add(0, v);
						starts.add(0, s);
						start = s;
					}
				}
				// 第一个条目前留空：整体前移
				if (first == 0 && start > 0) {
					int shift = -start;
					shift(starts, shift);
					end += shift;
					while (end < innerLength && last + 1 < mItemCount) {
						last++;
						View v = obtainView(last, active, crossSpec);
						int s = end + mItemMargin;
						views.add(v);
						starts.add(s);
						end = s + mainSize(v);
					}
				}
				// The offset becomes where the item really landed, so getSelectedViewOffset and
				// the next layout see the clamped value.
				mSelectedOffset = starts.get(mSelectedPosition - first);
			}

			// Compared by identity; this holds every view that stays attached after this layout.
			Set<View> used = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
			used.addAll(views);
			// Taken before detaching, because detaching would lose the focused child.
			View focusedChild = getFocusedChild();
			// Kept views are detached and attached again rather than removed, so they keep their
			// focus and state. New views are added without asking for another layout.
			detachAllViewsFromParent();
			for (int i = 0; i < views.size(); i++) {
				View child = views.get(i);
				if (oldChildren.contains(child)) {
					attachViewToParent(child, -1, child.getLayoutParams());
				} else {
					addViewInLayout(child, -1, child.getLayoutParams(), true);
				}
				int s = starts.get(i);
				int left = mVertical ? getPaddingLeft() : getPaddingLeft() + s;
				int top = mVertical ? getPaddingTop() + s : getPaddingTop();
				// Children are attached in position order, which keeps child index i at position
				// first + i.
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			mFirstPosition = first;
			// The focused item has scrolled out, so focus moves to the selected item; if it
			// refuses, the list takes focus.
			if (focusedChild != null && !used.contains(focusedChild)) {
				// 有焦点的条目移出了列表：焦点交给选中项（或列表自己）
				View selected = getSelectedView();
				if (selected == null || !selected.requestFocus()) {
					requestFocus();
				}
			}
			for (View old : oldChildren) {
				if (!used.contains(old)) {
					// Unused old views are fully removed, then parked in scrap by their recorded
					// view type.
					removeDetachedView(old, false);
					addScrap(old);
				}
			}
			// Cleared only now, after every kept view has been rebound.
			mDataChanged = false;
		} finally {
			mInLayout = false;
		}
		invalidate();
		if (mSelectedPosition != mNotifiedPosition) {
			// Any pending notification is removed first, so at most one runs per batch of layouts.
			removeCallbacks(mSelectionNotifier);
			post(mSelectionNotifier);
		}
	}

	private static void shift(ArrayList<Integer> starts, int shift) {
		for (int i = 0; i < starts.size(); i++) {
			starts.set(i, starts.get(i) + shift);
		}
	}

	/**
	 * 取 position 的条目View并量好：仍在列表里的直接用（数据变了就让 adapter 重新填），否则从复用池拿给 adapter
	 */
	private View obtainView(int position, SparseArray<View> active, int crossSpec) {
		int type = mAdapter.getItemViewType(position);
		// Removing the entry means a view can be claimed only once. A kept view whose type no
		// longer matches is set aside here, and since it is unused it goes to scrap after layout.
		View child = active.get(position);
		active.remove(position);
		if (child != null && mDataChanged) {
			child = (((LayoutParams) child.getLayoutParams()).viewType == type)
					? mAdapter.getView(position, child, this) : null;
		}
		if (child == null) {
			child = mAdapter.getView(position, takeScrap(type), this);
		}
		setupLayoutParams(child, type);
		measureItem(child, crossSpec);
		return child;
	}

	private void setupLayoutParams(View child, int viewType) {
		// Other params are converted to this class's LayoutParams so the view type can be
		// recorded; the converted copy keeps width and height.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams lp;
		if (params == null) {
			lp = generateDefaultLayoutParams();
		} else if (params instanceof LayoutParams) {
			lp = (LayoutParams) params;
		} else {
			lp = generateLayoutParams(params);
		}
		lp.viewType = viewType;
		if (lp != params) {
			child.setLayoutParams(lp);
		}
	}

	private void measureItem(View child, int crossParentSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int crossPadding = mVertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		// getChildMeasureSpec takes the padding off the parent's cross spec.
		int crossChildSpec = getChildMeasureSpec(crossParentSpec, crossPadding, mVertical ? lp.width : lp.height);
		int mainLp = mVertical ? lp.height : lp.width;
		// Only a fixed length is imposed along the list. MATCH_PARENT and WRAP_CONTENT are
		// measured UNSPECIFIED, so the item takes its natural length.
		int mainChildSpec = (mainLp >= 0) ? MeasureSpec.makeMeasureSpec(mainLp, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (mVertical) {
			child.measure(crossChildSpec, mainChildSpec);
		} else {
			child.measure(mainChildSpec, crossChildSpec);
		}
	}

	private int mainSize(View child) {
		return mVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
	}

	private View takeScrap(int viewType) {
		ArrayList<View> scrap = mScrapViews.get(viewType);
		// The last parked view of that type is taken first; null means the adapter must inflate a
		// new one.
		return (scrap == null || scrap.isEmpty()) ? null : scrap.remove(scrap.size() - 1);
	}

	private void addScrap(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Views without this class's LayoutParams, or marked ITEM_VIEW_TYPE_IGNORE, are never
		// recycled.
		if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).viewType == ITEM_VIEW_TYPE_IGNORE) {
			return;
		}
		int viewType = ((LayoutParams) lp).viewType;
		ArrayList<View> scrap = mScrapViews.get(viewType);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrapViews.put(viewType, scrap);
		}
		scrap.add(view);
	}

	// ------------------------------------------------------------------ 选中和焦点

	private void fireOnSelected() {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		View selected = getSelectedView();
		if (mSelectedPosition >= 0 && selected == null) {
			// 还没排好，排好后再通知
			return;
		}
		// Recorded even without a listener, so later layouts do not post again for the same
		// position.
		mNotifiedPosition = mSelectedPosition;
		if (listener == null) {
			return;
		}
		if (mSelectedPosition >= 0) {
			listener.onItemSelected(this, selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
		} else {
			// Reached when the list is empty and the selection is INVALID_POSITION.
			listener.onNothingSelected(this);
		}
	}

	/**
	 * 让 adapter 按新的选中状态调整每个条目（AmazonAdapter.adjustViewLayoutAnimate）
	 */
	private void adjustItemLayouts() {
		// For other adapters this does nothing.
		if (mAdapter instanceof AmazonAdapter) {
			AmazonAdapter<?> adapter = (AmazonAdapter<?>) mAdapter;
			for (int i = 0; i < getChildCount(); i++) {
				adapter.adjustViewLayoutAnimate(this, getChildAt(i), mFirstPosition + i);
			}
		}
	}

	private boolean moveSelection(int delta) {
		int next = mSelectedPosition + delta;
		// Returning false at either end lets onKeyDown fall through to super, so focus can leave
		// the list.
		if (mAdapter == null || mSelectedPosition < 0 || next < 0 || next >= mItemCount) {
			return false;
		}
		// Read before the relayout, which may move focus.
		boolean focusInItems = getFocusedChild() != null;
		int index = next - mFirstPosition;
		if (index >= 0 && index < getChildCount()) {
			View nextView = getChildAt(index);
			// An item already on screen keeps its current offset, so the list scrolls only as far
			// as layoutChildren's clamp needs. For example, an item at 550, 100 long, in 600 moves
			// to 500.
			mSelectedOffset = mVertical ? nextView.getTop() - getPaddingTop() : nextView.getLeft() - getPaddingLeft();
		} else {
			// 不在列表里的条目排到它那一端的边上
			mSelectedOffset = (delta > 0) ? Integer.MAX_VALUE / 2 : Integer.MIN_VALUE / 2;
		}
		mSelectedPosition = next;
		// Laid out synchronously rather than through requestLayout, so getSelectedView below finds
		// the new item and adjustItemLayouts covers the new children.
		layoutChildren();
		adjustItemLayouts();
		if (focusInItems) {
			// The direction matches the key along the list's axis, so focus search inside the item
			// behaves as the D-pad press would.
			int direction = mVertical ? (delta > 0 ? FOCUS_DOWN : FOCUS_UP) : (delta > 0 ? FOCUS_RIGHT : FOCUS_LEFT);
			View selected = getSelectedView();
			if (selected == null || !selected.requestFocus(direction)) {
				requestFocus(direction);
			}
		}
		return true;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Focus moved by the user, not by layoutChildren, makes the focused item the selection at
		// its current offset.
		if (!mInLayout && mAdapter != null) {
			int index = indexOfChild(child);
			if (index >= 0 && mFirstPosition + index != mSelectedPosition) {
				// 焦点进了别的条目（比如焦点查找直接落在它上面）：它成为选中项
				mSelectedPosition = mFirstPosition + index;
				mSelectedOffset = mVertical ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
				adjustItemLayouts();
				requestLayout();
				invalidate();
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		View selected = getSelectedView();
		// Focus entering the list goes to the selected item first, and falls back to the usual
		// search among children.
		if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
			return true;
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	/**
	 * 获得焦点的条目不处理的键交给列表自己，用来在条目之间移动
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		// When an item has focus, ViewGroup dispatch sends the key only to it; unhandled keys are
		// replayed here, and only in that case, so the list's handlers never run twice.
		if (!handled && getFocusedChild() != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				handled = onKeyDown(event.getKeyCode(), event);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				handled = onKeyUp(event.getKeyCode(), event);
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int delta = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Keys across the list's axis leave delta at 0 and go to super.
			delta = mVertical ? -1 : 0;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			delta = mVertical ? 1 : 0;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			delta = mVertical ? 0 : -1;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			delta = mVertical ? 0 : 1;
			break;
		default:
			break;
		}
		if (delta != 0 && moveSelection(delta)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 确认键抬起时点击选中的条目
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			View selected = getSelectedView();
			// A click needs the list and the selected item's adapter entry both enabled; otherwise
			// the key goes to super.
			if (selected != null && isEnabled() && mAdapter.isEnabled(mSelectedPosition)) {
				performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A notification still pending is dropped so it never runs after detach.
		removeCallbacks(mSelectionNotifier);
		super.onDetachedFromWindow();
	}

	// ------------------------------------------------------------------ 选中效果

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean drawSelector = mEnableSelectedEffect && mSelector != null && getSelectedView() != null;
		// Drawing before super.dispatchDraw puts the selector under the children; drawing after
		// puts it on top.
		if (drawSelector && !mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		if (drawSelector && mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
	}

	private void drawSelector(Canvas canvas) {
		View selected = getSelectedView();
		// AmazonAdapter decides the selector's rectangle; other adapters get the selected child's
		// bounds.
		Rect rect = (mAdapter instanceof AmazonAdapter)
				? ((AmazonAdapter<?>) mAdapter).getSelectedRect(this, selected)
				: new Rect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
		mSelector.setBounds(rect);
		mSelector.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mSelector != null) {
			// The selector follows the list's own drawable state, such as focused or pressed.
			mSelector.setState(getDrawableState());
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mSelector || super.verifyDrawable(who);
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (mSelector != null) {
			mSelector.jumpToCurrentState();
		}
	}

	// ------------------------------------------------------------------ LayoutParams

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Items fill the list across its axis and wrap their content along it.
		return mVertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other class are converted through generateLayoutParams when a child is
		// added.
		return p instanceof LayoutParams;
	}

	/**
	 * 条目的布局参数，记着条目的 view type 以便复用
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Written by setupLayoutParams and read by obtainView and addScrap to pick the scrap list.
		 */
		int viewType;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
