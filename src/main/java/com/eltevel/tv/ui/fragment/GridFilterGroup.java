/*
 * Builds a vertical stack of filter rows for a channel list, one row per channel filter plus an
 * optional sort row, and reports the chosen values to one registered listener. Each row wraps a
 * SaveStateFilter fed by an adapter whose item views report focus and clicks back through one
 * shared internal listener. Focusing an item stores its name and value in its row, and clicking an
 * item builds a FilterResult from every row. The reset button returns each row to its first item
 * and reports a null result, while up and down key presses are steered so that focus moves from
 * row to row. Content can only be set after inflation, because the panel container is looked up in
 * onFinishInflate.
 */
package com.eltevel.tv.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.vo.ChannelFilterList;
import com.youku.lib.YoukuTVBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridFilterGroup extends LinearLayout implements IFilter {

    public static final int COLOR_SELECTED = Color.WHITE;// 选中的颜色
    public static final int COLOR_NORMAL = Color.rgb(140, 140, 140);
    protected String TAG = GridFilterGroup.class.getSimpleName();
    /**
     * Rows in display order: the channel filters first, then the sort row if there is one. Both
     * createFilterResult and the location array in initFileterState rely on this order.
     */
    private ArrayList<SingleFilter> filters = new ArrayList<SingleFilter>();
    public ViewGroup pannelContainer;
    private IFilter.OnFilterResultListener mListener;
    /**
     * The one listener shared by every row's adapter. Through it, item events from any row reach
     * the group.
     */
    private FilterItemClickListener internalClickListener = new FilterItemClickListener() {

        @Override
        public void onItemClicked(SaveStateFilter view, View itemView) {
            // With no listener registered, a click does nothing: no result is built and no focus
            // is saved.
            if (mListener != null) {
                FilterResult result = createFilterResult();
                mListener.onFilterResult(result);
                // 记录每一行当前的焦点
                for (SingleFilter f : filters) {
                    f.saveFocus();
                }
            }

        }

        @Override
        public void onItemFocusChange(SaveStateFilter view, View itemView) {
            // This runs on both focus gain and focus loss, so the row's name and value always
            // follow the item that last changed focus, not only the clicked one.
            updateBackgroudBasedOnChildState();
            // 每个Filter里面记录上次获取焦点的View
            SingleFilter singleFilter = (SingleFilter) view.getTag();
            singleFilter.saveFocus();
            ChannelFilterList.IWithAValue fv = (ChannelFilterList.IWithAValue) itemView.getTag();
            singleFilter.setFilterName(fv.getName());
            singleFilter.setFilterValue(fv.getValue());

        }
    };
    private View mReset;
    public View resetbutton;

    public GridFilterGroup(Context context) {
        super(context);
    }

    public GridFilterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public GridFilterGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void updateBackgroudBasedOnChildState() {
        for (SingleFilter f : filters) {
            f.updateBackgroudBasedOnChildState();
        }
    }

    private void bindWidget() {
        // Requires the inflated layout to contain the reset view. Otherwise the listener calls
        // below throw.
        mReset = findViewById(R.id.filter_reset);
        mReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBackgroudBasedOnChildState();
                final int count = filters.size() - 1;
                // Rows are reset from last to first. Each reset requests focus, so the first row
                // is the last one to ask and normally keeps focus.
                for (int i = count; i > -1; i--) {
                    SingleFilter filter = filters.get(i);
                    filter.reset();
                }
                if (mListener != null) {
                    // A null result signals "no filtering" to the listener, unlike an item click,
                    // which always passes a built FilterResult.
                    mListener.onFilterResult(null);
                }
            }

        });
        mReset.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateBackgroudBasedOnChildState();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setFilterContent adds rows to this container, so it must not be called before inflation
        // finishes.
        pannelContainer = (ViewGroup) findViewById(R.id.top_panel_container);
        bindWidget();
    }

    @Override
    public void registerOnFilterResultListener(OnFilterResultListener listener) {
        mListener = listener;
    }

    @Override
    public void unRegisterOnFilterResultListener(OnFilterResultListener listener) {
        mListener = null;
    }

    @Override
    public void setFilterContent(ChannelFilterList.ChannelFilterHolder data) {
        for (SingleFilter filter : filters) {
            // getView returns the row's already-inflated view, so this removes exactly the views
            // added earlier, before the list is cleared.
            pannelContainer.removeView(filter.getView(getContext()));
        }
        filters.clear();
        // Null data leaves the panel with no rows.
        if (data != null) {
            // 具体筛选项
            if (data.filters != null) {
                for (ChannelFilterList.ChannelFilter cf : data.filters) {
                    SingleFilter filter = new SingleFilter();
                    filter.setData(getContext(), cf, internalClickListener);
                    filters.add(filter);
                    pannelContainer.addView(filter.getView(getContext()));
                }
            }
            // 排序
            if (data.sortItems != null && data.sortItems.size() > 0) {
                SingleFilter filter = new SingleFilter();
                filter.setData(getContext(), data.sortItems, internalClickListener);
                filters.add(filter);
                pannelContainer.addView(filter.getView(getContext()));
            }
        }
    }

    @Override
    public void setFilterContent(ChannelFilterList.ChannelFilterHolder data, int[] location) {
        setFilterContent(data);
        // Runs after the rows are rebuilt, so each index in location lines up with the new rows.
        initFileterState(location);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The normal dispatch runs first. The up/down handling below is added to its result rather
        // than replacing it.
        boolean result = super.dispatchKeyEvent(event);
        int kcoe = event.getKeyCode();
        if ((KeyEvent.KEYCODE_DPAD_DOWN == kcoe || KeyEvent.KEYCODE_DPAD_UP == kcoe)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down actions are handled. Key-up events for the same keys get only the
            // default dispatch.
            result |= executeKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    private boolean executeKeyEvent(KeyEvent event) {
        View focusedview = findFocus();
        // 要查看哪个方向的焦点
        int direction = FOCUS_FORWARD;
        int keycode = event.getKeyCode();
        if (KeyEvent.KEYCODE_DPAD_DOWN == keycode) {
            direction = FOCUS_DOWN;
        } else if (KeyEvent.KEYCODE_DPAD_UP == keycode) {
            direction = FOCUS_UP;
        }
        // The next focus target is searched across the whole group. If that target is inside a
        // row, focus goes to the row itself instead, so the row decides which of its items gets
        // focus.
        View v = FocusFinder.getInstance().findNextFocus(this, focusedview, direction);
        // A move that would land on the reset button is left to default handling, which is why
        // false is returned.
        if (v != null && v!=mReset) {
            SaveStateFilter p = parentOf(v);
            if (p != null) {
                p.requestFocus();
                return true;
            }
        }
        return false;
    }

    private SaveStateFilter parentOf(View v) {
        ViewParent parent = v.getParent();
        // Climbs the view tree until the parent is a row or is no longer a View, for example the
        // view root. In the first case that row is returned, otherwise null.
        while (!(parent instanceof SaveStateFilter) && parent instanceof View) {
            v = (View) v.getParent();
            parent = v.getParent();
        }
        return (parent instanceof SaveStateFilter) ? (SaveStateFilter) v.getParent()
                : null;
    }
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Only the result of the default request is returned. The row requests below run for their
        // side effect of placing focus.
        boolean b = super.requestFocus(direction, previouslyFocusedRect);
        final int count = filters.size() - 1;
        // Last row first, so the first row makes the final request and ends up with focus.
        for (int i = count; i > -1; i--) {
            SingleFilter filter = filters.get(i);
            filter.requestFocus();
        }
        return b;
    }

    public FilterResult createFilterResult() {
        FilterResult result = new FilterResult();
        for (SingleFilter f : filters) {
            String filterName = f.getFilterName();
            // Filter rows add their value and, unless the name equals the literal checked here,
            // their name to the description. The sort row sets the sort value and always adds its
            // name. For example, rows focused on values "a" and "b" plus a sort row on "s" give
            // filters a and b and sort s.
            if (f.getFilterType() == SingleFilter.FILTERTYPE_DEFAULT) {
                result.appendFilter(f.getFilterValue());
                if (!"全部".equalsIgnoreCase(filterName)) {
                    result.appendFilterDesc(filterName);
                }
            } else {
                result.setSort(f.getFilterValue());
                result.appendFilterDesc(filterName);
            }
        }

        return result;
    }

    @Override
    public void fragmentGoingToClose() {
        for (SingleFilter f : filters) {
            f.cleanBeforeClose();
        }
    }

    public void initFileterState(int[] location) {

        // Entry j selects an item in row j, in the order of the filters list. A null array leaves
        // every row as it is.
        if (location != null) {
            final int linelen = filters == null ? 0 : filters.size();
            for (int j = 0; j < linelen; j++) {
                SingleFilter filter = filters.get(j);
                filter.setSelected(location[j]);
            }
        }
    }

    /**
     * 筛选的单行
     */
    private static class SingleFilter {
        private static final int FILTERTYPE_DEFAULT = 0;

        private static final int FILTERTYPE_SORT = 1;

        /**
         * One row container layout holds the title and the SaveStateFilter. Filter rows and the
         * sort row use different item layouts.
         */
        private static final int RES_LAYOUTID = R.layout.layout_single_filter_container;

        private static final int RES_ITEMID = R.layout.filter_item;

        private static final int RES_SORT_ITEMID = R.layout.filter_sort_item;

        private FilterAdapter<?> mFilterAdapter;

        private SaveStateFilter mFilterView;
        /**
         * 筛选项的标题
         */
        private TextView tvTitle;
        /**
         * 筛选的container
         */
        private View rootView;

        /**
         * Name and value stay null until an item in this row gains or loses focus, or until the
         * group sets them.
         */
        private String filterName;
        private String filterValue;
        private int filterType = FILTERTYPE_DEFAULT;

        public void setData(Context context, ArrayList<ChannelFilterList.ChannelSortItem> sortItems,
                FilterItemClickListener itemClickListener) {

            // A null list hides the row only if it was inflated before. Otherwise no view is
            // created.
            if (sortItems == null) {
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }
            } else {
                initView(context);
                tvTitle.setText(R.string.sort);
                mFilterAdapter = new FilterAdapter<ChannelFilterList.ChannelSortItem>(context,
                        RES_SORT_ITEMID, sortItems, mFilterView, null);
                mFilterAdapter.setItemClickListener(itemClickListener);
                mFilterView.setAdapter(mFilterAdapter);
                // Marks this as the sort row, so createFilterResult treats its value as the sort
                // key rather than a filter.
                filterType = FILTERTYPE_SORT;
            }
        }

        public void setData(Context context, ChannelFilterList.ChannelFilter cf, FilterItemClickListener itemClickListener) {

            if (cf == null) {
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }
            } else {
                initView(context);
                tvTitle.setText(cf.name);
                mFilterAdapter = new FilterAdapter<>(context,
                        RES_ITEMID, cf.filterItems, mFilterView, null);
                mFilterAdapter.setItemClickListener(itemClickListener);
                mFilterView.setAdapter(mFilterAdapter);
                filterType = FILTERTYPE_DEFAULT;
            }

        }

        /**
         * Returns an empty string both when the title view has not been inflated and when its text
         * is empty.
         */
        public String getFilterTitle() {
            return tvTitle == null ? "" : TextUtils.isEmpty(tvTitle.getText()) ? ""
                    : tvTitle.getText().toString();
        }

        public int getFilterType() {
            return filterType;
        }

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public void setFilterValue(String filterValue) {
            this.filterValue = filterValue;
        }

        public String getFilterValue() {
            return filterValue;
        }

        private void initView(Context context) {
            // Inflates only once. Later calls, including every getView, reuse the same row view.
            if (rootView == null) {
                LayoutInflater lm = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with no parent normally leaves the view with no layout params, so the
                // default below (full width, content height) is used.
                rootView = lm.inflate(RES_LAYOUTID, null);
                LinearLayout.LayoutParams defaultLpms = (LinearLayout.LayoutParams) rootView
                        .getLayoutParams();
                defaultLpms = defaultLpms == null ? new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : defaultLpms;
                int filterLeft = context.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px45);
                int filterRight = context.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px45);
                int filterTop = context.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px12);
                // Left and right margins come from one dimension, the top margin from another, and
                // the bottom margin is zero.
                defaultLpms.setMargins(filterLeft, filterTop, filterRight, 0);
                rootView.setLayoutParams(defaultLpms);
                tvTitle = (TextView) rootView.findViewById(R.id.tv_filter_name);
                mFilterView = (SaveStateFilter) rootView.findViewById(R.id.v_filter_values);
                // Lets the shared item listener find this SingleFilter from the SaveStateFilter it
                // is given.
                mFilterView.setTag(this);
            }
        }

        /**
         * 复位
         */
        public void reset() {
            if (mFilterView != null && mFilterAdapter != null) {
                // The same adapter is set again before the first item view is read.
                mFilterView.setAdapter(mFilterAdapter);
                List<View> viewlist = mFilterView.getItemViews();
                if (viewlist != null && viewlist.size() > 0) {
                    View v = viewlist.get(0);
                    v.setSelected(true);
                    // The first item becomes the last focused view and the saved view, so focus
                    // returns to it later.
                    mFilterView.setLastFocusView(v);
                    mFilterView.mSavedView = v;
                }
                mFilterView.requestFocus();
            }
        }

        /**
         * 设置指定索引的Item选中
         *
         * @param childIndex
         */
        public void setSelected(int childIndex) {
            if (mFilterView != null && mFilterAdapter != null) {
                mFilterView.setSelected(childIndex);
            }
        }

        public void cleanBeforeClose() {
            if (mFilterView != null) {
                mFilterView.cleanBeforeClose();
            }
        }

        /**
         * 保存焦点，以便再次进来时能定位在上次失去焦点的View上 <br>
         * {@link SaveStateFilter#mSavedView}
         */
        public void saveFocus() {
            if (mFilterView != null) {
                // Copies the last focused item into the saved slot. saveFocus is called after each
                // item focus change and each click.
                mFilterView.mSavedView = mFilterView.getLastFocusView();
            }
        }

        /**
         * @see SaveStateFilter#requestFocus(),默认选中
         */
        public boolean requestFocus() {
            boolean request = false;
            if (mFilterView != null) {
                request = mFilterView.requestFocus();
                List<View> viewlist = mFilterView.getItemViews();
                // If the row has never recorded a focused item, its first item is focused
                // directly, and that result is returned in place of the row's.
                if (mFilterView.getLastFocusView() == null && viewlist.size() > 0) {
                    request = viewlist.get(0).requestFocus();
                }
            }
            return request;
        }

        public View getView(Context context) {
            initView(context);
            return rootView;
        }

        public void updateBackgroudBasedOnChildState() {
            if (mFilterView != null) {
                mFilterView.updateBackgroudBasedOnChildState();
            }
        }

    }

    private static class FilterAdapter<T extends ChannelFilterList.IWithAValue> extends ArrayAdapter<T> {
        private int mRes;

        private SaveStateFilter mView;

        private FilterItemClickListener itemClickListener;

        private Context mContext;

        public void setItemClickListener(FilterItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public FilterAdapter(Context context, int textViewResourceId, List<T> objects,
                SaveStateFilter view, String key) {
            super(context, textViewResourceId, objects);
            mRes = textViewResourceId;
            mView = view;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated for every position. The convertView argument is never
            // reused.
            final View rootView = View.inflate(getContext(), mRes, null);
            TextView title = (TextView) rootView.findViewById(R.id.title);
            title.setTextColor(COLOR_NORMAL);
            T item = getItem(position);
            title.setText(item.toString());
            // The data item is stored on the view so the shared listener can read its name and
            // value.
            rootView.setTag(item);
            rootView.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Only focus gain updates the last focused view. The group listener is
                        // still told about both gain and loss.
                        mView.setLastFocusView(v);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemFocusChange(mView, rootView);
                    }
                }
            });
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // 友盟统计
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("操作", "点击筛选");
                            YoukuTVBaseApplication.umengStat(mContext, "VIDEO_LIST_OPT", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        itemClickListener.onItemClicked(mView, rootView);
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * Events go from each row's adapter to the group. The first argument is the row view and the
     * second is the item view.
     */
    private static interface FilterItemClickListener {
        public void onItemFocusChange(SaveStateFilter view, View itemView);

        public void onItemClicked(SaveStateFilter view, View itemView);
    }
}
