/*
 * Builds a horizontally scrolling grid from an Adapter, with a fixed number of rows and as many
 * columns as the items need, filled column by column. setAdapter stores the adapter and calls
 * fillUI, which drops the old views, asks the adapter for a fresh view per item, stacks mRow views
 * into each vertical column and adds all columns to one horizontal container. The row count comes
 * from the HorizontalGrid styleable attribute or from setRow. mItemViews keeps the item views in
 * adapter order so that setSelected can move focus to one of them.
 */
package com.eltevel.tv.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.eltevel.tv.c.R;
import com.eltevel.tv.widget.HorizontalScrollView_Donut;

import java.util.ArrayList;
import java.util.List;

public class BogusHorizontalGridView<T extends Adapter> extends HorizontalScrollView_Donut {
    private static final String TAG = BogusHorizontalGridView.class.getSimpleName();

    /**
     * Item views in adapter order, rebuilt by each fillUI; the invisible filler cells are not
     * stored here.
     */
    private List<View> mItemViews;
    private Adapter mAdapter;
    /**
     * Number of cells in each column; fillUI divides the item count by it to get the column count.
     */
    private int mRow = 2;

    public BogusHorizontalGridView(Context context) {
        super(context);
        init();
    }

    public BogusHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(context, attrs);
        init();
    }

    public BogusHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttr(context, attrs);
        init();
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGrid);
        // Defaults to 2 rows when the attribute is absent, as with the constructor without attrs.
        mRow = a.getInt(0, 2);
        a.recycle();
    }

    private void init() {
        // Every constructor calls init, so mItemViews exists as soon as the view does.
        mItemViews = new ArrayList<View>();

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }


    /**
     * Only stores the value; the grid keeps its current layout until the next setAdapter or
     * fillUI.
     */
    public void setRow(int row) {
        this.mRow = row;
    }

    public int getRow() {
        return mRow;
    }

    /**
     * Returns the field itself, whose contents are replaced on every rebuild.
     */
    public List<View> getItemViews() {
        return mItemViews;
    }

    public void setSelected(int childIndex) {
        // Indices past the last stored view are ignored; otherwise the view for that adapter
        // position takes focus.
        if (mItemViews == null || childIndex > (mItemViews.size() - 1))
            return;
        View dest = mItemViews.get(childIndex);
        dest.requestFocus();

    }

    public void setAdapter(T adapter) {
        this.mAdapter = adapter;

        fillUI();
    }


    /**
     * Rebuilds the whole view tree and mItemViews from the adapter.
     */
    void fillUI() {
        removeAllViews();
        mItemViews.clear();

        final LinearLayout container = new LinearLayout(getContext());

        container.setOrientation(LinearLayout.HORIZONTAL);                               // 设置容器Item的排列布局
        container.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams containerP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With no adapter or no items the method stops here, leaving the grid empty since the old
        // views were already removed.
        final int itemCnt = mAdapter != null ? mAdapter.getCount() : 0;
        if (0 == itemCnt)
            return;

        // Ceiling division: 5 items with mRow 2 give 2 full columns plus 1 for the remainder, 3 in
        // all.
        int cols = itemCnt / mRow;
        if ((itemCnt % mRow) != 0)
            cols++;

        boolean isFirstExist = true;
        for (int i = 0; i < cols; i++) {
            LinearLayout iGroup = new LinearLayout(getContext());                            // 纵列集合（第i列）
            iGroup.setOrientation(LinearLayout.VERTICAL);


            for (int j = 0; j < mRow; j++) {                                                 // 纵向构造（每列行数）
                // Items run down each column first: with mRow 2, column 1 holds items 2 and 3.
                int itemIndex = mRow * i + j;
                boolean canExists = itemIndex < itemCnt;
                if (canExists) {
                    View currItemView = items2view(itemIndex);
                    mItemViews.add(itemIndex, currItemView);
                    // A null view from the adapter ends the current column early.
                    if (currItemView == null) {
                        break;
                    }
                    if (!isFirstExist) {                                                         //首个View恢复选中状态
                        isFirstExist = true;
                        final View firstItemView = currItemView;
                        post(new Runnable() {

                            @Override
                            public void run() {
                                if (firstItemView != null) {
                                    firstItemView.requestFocus();
                                }

                            }
                        });
                    }

                    // Zero height with weight 1 makes the cells of a column share its height
                    // equally.
                    LinearLayout.LayoutParams jP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
                    jP.gravity = Gravity.CENTER;
                    jP.weight = 1;
                    iGroup.addView(currItemView, jP);
                } else {                                                                         // 添加静默View
                    // Cells past the last item get an invisible view built for position 0, so the
                    // final column keeps the same cell sizes as the others.
                    View currItemView = items2view(0);                                              // 以第0项的View作为占位
                    if (currItemView == null) {
                        break;
                    }
                    currItemView.setVisibility(INVISIBLE);

                    if (!isFirstExist) {                                                         //首个View恢复选中状态
                        isFirstExist = true;
                        final View firstItemView = currItemView;
                        post(new Runnable() {

                            @Override
                            public void run() {
                                if (firstItemView != null) {
                                    firstItemView.requestFocus();
                                }

                            }
                        });
                    }

                    LinearLayout.LayoutParams jP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
                    jP.gravity = Gravity.CENTER;
                    jP.weight = 1;
                    iGroup.addView(currItemView, jP);
                }
            }

            // Each column is as wide as its content and as tall as the container.
            LinearLayout.LayoutParams iP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            iP.gravity = Gravity.CENTER;
            container.addView(iGroup, iP);
        }

        // The subclass hook runs after all columns are in place but before the container is
        // attached to this view.
        onInitContainer(container);

        addView(container, containerP);
        requestLayout();
        invalidate();
    }


    /**
     * For SubClass Implements (adding style to container)
     *
     * @param container the container holding the columns
     */
    protected void onInitContainer(ViewGroup container) {

    }


    /**
     * No recycled view and no parent are passed, so the adapter builds a new view on every call;
     * without an adapter the result is null.
     */
    private View items2view(int location) {
        View leaf = mAdapter != null ? mAdapter.getView(location, null, null) : null;
        return leaf;
    }
}
