/*
 * Displays a flat ListAdapter as horizontally paged grids of mRow by mColumn cells.
 * PagerGridAdapter turns the item count into a page count by ceiling division and builds each page
 * on demand as nested LinearLayouts with equal weights, padding the final page with blank Views.
 * setAdapter refuses any other adapter type except null. During construction ViewPager's private
 * scroller is swapped by reflection for CustomScroller, which uses its own fixed duration for
 * every page scroll, or 1 ms when animation is disabled by attribute. The adapter reads mRow and
 * mColumn each time it counts or builds pages, so they must be set, and nonzero, before it is
 * used.
 */
package com.eltevel.tv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TableLayout;

import com.eltevel.tv.c.R;

import java.lang.reflect.Field;

public class ViewPagerWithGrid extends ViewPager {
    /**
     * Makes ViewPager rebuild every page it currently holds on a data change: notifyDataSetChanged
     * records the pager's child count, and getItemPosition then answers POSITION_NONE for that
     * many following queries before falling back to the default answer.
     */
    public abstract class BugFixAdapter extends PagerAdapter {
        private int mExistedPageCount;
        private ViewPager mPager;

        public BugFixAdapter(ViewPager pager) {
            mPager = pager;
        }

        @Override
        public int getItemPosition(Object object) {
            int position = POSITION_UNCHANGED;
            // Each query uses up one counted page; with 3 children the first 3 calls return
            // POSITION_NONE and the 4th returns the base result.
            if (mExistedPageCount > 0) {
                mExistedPageCount--;
                position = POSITION_NONE;
            } else {
                position = super.getItemPosition(object);
            }
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Counted before super, because the super call is what makes ViewPager run its
            // getItemPosition queries.
            mExistedPageCount = mPager.getChildCount();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Pager adapter that slices the wrapped ListAdapter into pages of mRow * mColumn consecutive
     * items, reading the grid shape from the enclosing pager at call time.
     */
    public class PagerGridAdapter extends PagerAdapter {
        private final boolean DEBUG = false;
        private boolean mForceUpdate;
        private final String TAG = PagerGridAdapter.class.getSimpleName();
        private Context mContext;
        private ListAdapter mAdapter;

        public PagerGridAdapter(ViewPager pager, ListAdapter contentAdapter) {
            mContext = pager.getContext();
            mAdapter = contentAdapter;

        }

        ListAdapter getBaseAdapter() {
            return mAdapter;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = null;
            // Items for this page are [start, end), with end cut to the item count on the last
            // page. Example with 2 rows, 7 columns and 30 items: page 2 has start 28, and 30 < 42,
            // so end = 28 + 30 % 14 = 30. When the count is an exact multiple of the page size the
            // condition is false and end stays a full page.
            int perPageCount = mRow * mColumn;
            int start = position * perPageCount;
            int end = start + perPageCount;
            if (mAdapter.getCount() < (position + 1) * perPageCount) {
                end = start + (mAdapter.getCount() % perPageCount);
            }
            object = instantiatePageByLinearLayout(container, start, end);
            return object;
        }

        private View instantiatePageByGridView(ViewGroup container, int start, int end) {
            return new GridView(mContext);
        }

        private View instantiatePageByAbosluteLayout(ViewGroup container, int start, int end) {
            return new AbsoluteLayout(mContext);
        }

        private View instantiatePageByTableLayout(ViewGroup container, int start, int end) {
            return new TableLayout(mContext);
        }

        /**
         * Builds one page as a vertical LinearLayout of mRow horizontal rows; cell (row, column)
         * shows item start + row * mColumn + column, so items fill rows left to right. It stops
         * taking items at the adapter count itself rather than at end. getView gets no view to
         * reuse and no parent.
         */
        private View instantiatePageByLinearLayout(ViewGroup container, int start, int end) {
            LinearLayout content = new LinearLayout(mContext);
            int contentCount = mAdapter.getCount();
            int position = start;
            boolean rowFirst = true;
            if (rowFirst) {
                content.setOrientation(LinearLayout.VERTICAL);
                for (int row = 0; row < mRow; row++) {
                    LinearLayout rowContainer = new LinearLayout(mContext);
                    rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                    for (int column = 0; column < mColumn; column++) {
                        View itemView = null;
                        if (position >= contentCount) {
                            // empty placeholder keeps the grid cells evenly sized
                            itemView = new View(mContext);
                        } else {
                            itemView = mAdapter.getView(position, null, null);
                        }
                        // Zero width with weight 1 makes all mColumn cells in a row, placeholders
                        // included, share its width equally.
                        LinearLayout.LayoutParams itemP = new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.MATCH_PARENT);
                        itemP.weight = 1;
                        rowContainer.addView(itemView, itemP);
                        position++;
                    }
                    // Likewise, zero height with weight 1 gives each of the mRow rows an equal
                    // share of the page height.
                    LinearLayout.LayoutParams columnP = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    columnP.weight = 1;
                    content.addView(rowContainer, columnP);
                }
            } else {
                content.setOrientation(LinearLayout.HORIZONTAL);
                for (int column = 0; column < mColumn; column++) {
                    LinearLayout columnContainer = new LinearLayout(mContext);
                    columnContainer.setOrientation(LinearLayout.VERTICAL);
                    for (int row = 0; row < mRow; row++) {
                        View itemView = null;
                        if (position >= contentCount) {
                            itemView = new View(mContext);
                        } else {
                            itemView = mAdapter.getView(position, null, null);
                        }
                        position++;
                        LinearLayout.LayoutParams itemP = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        itemP.weight = 1;
                        columnContainer.addView(itemView, itemP);
                    }
                    LinearLayout.LayoutParams columnP = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT);
                    columnP.weight = 1;
                    content.addView(columnContainer, columnP);
                }
            }
            ViewGroup.LayoutParams containerP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page is attached here and the same view is returned as the page object, which
            // isViewFromObject and destroyItem rely on.
            container.addView(content, containerP);
            return content;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page LinearLayout built by instantiatePageByLinearLayout, so removing
            // it detaches the whole page with its item views.
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            // During a data change every existing page answers POSITION_NONE so it is rebuilt
            // with the current items.
            if (mForceUpdate) {
                position = POSITION_NONE;
            }
            return position;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            super.getPageTitle(position);
            // The superclass result is discarded; the title is only the page index, e.g.
            // "position: 2".
            return "position: " + position;
        }

        @Override
        public float getPageWidth(int position) {
            float width = super.getPageWidth(position);
            return width;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public int getCount() {
            int itemCount = mAdapter.getCount();
            int capacity = mRow * mColumn;
            // Ceiling division: 30 items at 14 per page give 30 / 14 = 2 with remainder 2, so 3
            // pages; 28 items give exactly 2; 0 items give 0 pages. capacity is a divisor, so mRow
            // and mColumn must both be nonzero here.
            int count = itemCount / capacity;
            if (itemCount % capacity != 0) {
                count += 1;
            }
            return  count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // Set only while super runs, so it affects exactly the getItemPosition queries run
            // inside this notify.
            mForceUpdate = true;
            super.notifyDataSetChanged();
            mForceUpdate = false;
        }
    }

    private static final String TAG = ViewPagerWithGrid.class.getSimpleName();

    /**
     * Grid shape read by the adapter whenever it counts or builds pages; pages already built keep
     * their old shape until they are rebuilt.
     */
    protected int mRow;
    protected int mColumn;

    /**
     * Cached product of mRow and mColumn, refreshed by the attribute constructor, setColumn and
     * getColumn; setRow alone leaves it unchanged.
     */
    private int mCountPerPage;

    private boolean mDisableAnimation;

    public ViewPagerWithGrid(Context context) {
        super(context);
        // With this constructor mRow and mColumn stay 0 and animation stays enabled, so setRow and
        // setColumn must give nonzero values before an adapter is used.
        init();
    }

    public ViewPagerWithGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Values are read by index within the ViewPagerWithGrid styleable array; absent attributes
        // give 7 columns, 2 rows and animation on. recycle releases the array, so every read must
        // come before it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerWithGrid);
        mColumn = attributes.getInt(0, 7);
        mRow = attributes.getInt(1, 2);
        mDisableAnimation = attributes.getBoolean(2, false);
        attributes.recycle();
        Log.i(TAG, "parsed row: " + mRow + " colum: " + mColumn  + " mDisableAnimation: " + mDisableAnimation);
        mCountPerPage = mRow * mColumn;
        // init runs after the attribute reads because updateScroller reads mDisableAnimation.
        init();
    }

    public int getCountPerPage() {
        return mCountPerPage;
    }

    private void computPerPageCount() {
        mCountPerPage = mColumn * mRow;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public void setColumn(int column) {
        mColumn = column;
        computPerPageCount();
    }

    public int getRow() {
        return mRow;
    }

    public int getColumn() {
        // Recomputes mCountPerPage as a side effect, so calling it after setRow brings the cached
        // count up to date.
        computPerPageCount();
        return mColumn;
    }

    private void init() {
        updateScroller();
    }

    // replaces ViewPager's private scroller to control the paging animation duration
    private void updateScroller() {
        try {
            // Any failure here, such as the field not being found, is only logged, and ViewPager
            // keeps its own scroller with its normal timing.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            CustomScroller scroller = new CustomScroller(getContext(),
                    new AccelerateInterpolator(0.7f));
            if (mDisableAnimation) {
                // A 1 ms duration makes each page change finish at once.
                scroller.setDuration(1);
            }
            mField.set(this, scroller);
        } catch (Exception e) {
            Log.d(TAG, "Exception on set mScroller with ViewPager", e);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // null passes through so the current adapter can be removed.
        if (adapter != null && !(adapter instanceof PagerGridAdapter)) {
            throw new IllegalArgumentException("adaper must be PagerGridAdapter.");
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        return handled;
    }

    /**
     * Scroller whose startScroll overloads ignore the duration the caller asks for and always use
     * mDuration, 500 ms unless setDuration changes it, so every page scroll takes the same time.
     */
    class CustomScroller extends Scroller {
        private final int DEFAULT_DURATION = 500;
        @SuppressWarnings("unused")
        private final int DEBUG_DURATION = 10000;
        private int mDuration = 500;

        public CustomScroller(Context context) {
            super(context);
        }

        public CustomScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public CustomScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            int finalDuration = mDuration;
            super.startScroll(startX, startY, dx, dy, finalDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            int finalDuration = mDuration;
            super.startScroll(startX, startY, dx, dy, finalDuration);
        }

        public void setDuration(int duration) {
            // Only scrolls started after this call use the new value.
            mDuration = duration;
        }
    }
}
