/*
 * Shows a filter panel and passes its results to a registered listener. It reads the tag id and
 * type plus any preselected filter values and sort value from the hosting activity's intent, and
 * inflates a layout whose filter view acts as the IFilter. Once the activity exists it relays that
 * view's results to mListener and fetches the filter definitions over HTTP. A good reply is parsed
 * into ChannelFilterList, getTagIndex turns the preselected values into item positions, the view
 * is filled with them and an initial result is reported.
 */
package com.eltevel.tv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.vo.ChannelFilterList;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;

public class FilterFragment extends FocusableFragment {
    
    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Tag id and type from the intent, -1 when absent; they choose the filter list URL.
     */
    private int tagId;

    private int tagType;

    private String filterSort;

    private int[] filterTags;

    private IFilter mFilter;
    
    /**
     * Read when each result arrives, so it may be registered before or after the request is sent.
     */
    private IFilter.OnFilterResultListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parseIntent();
        final int layout = R.layout.fragment_grid_filter;
        final View contentView = inflater.inflate(layout, container, false);
        // The filter view must implement IFilter; the success handler also casts it to
        // GridFilterGroup.
        mFilter = (IFilter) contentView.findViewById(R.id.filter);
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFilter.registerOnFilterResultListener(new IFilter.OnFilterResultListener() {
            @Override
            public void onFilterResult(IFilter.FilterResult result) {
                if(mListener != null) {
                    mListener.onFilterResult(result);
                }
            }
        });

        excuteTask();
    }
    public void registerOnFilterResultListener(IFilter.OnFilterResultListener listener) {
        this.mListener = listener;
    }
    /**
     * 提取intent中参数
     */
    private void parseIntent() {
        // Missing int extras become -1; missing array or string extras stay null.
        Intent intent = getActivity().getIntent();
        this.tagId = intent.getIntExtra("tag_id", -1);
        this.tagType = intent.getIntExtra("tag_type", -1);
        this.filterTags = intent.getIntArrayExtra("filter_tags");
        this.filterSort = intent.getStringExtra("filter_sort");
    }

    private void excuteTask() {
        excuteGetFilters();
    }

    private void excuteGetFilters(){
        HttpRequestManager httpTask = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getFilters(tagId, tagType));
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                Logger.d(TAG, "----FILTER_SUCCESS----");
                ChannelFilterList filterContent = null;
                try {
                    filterContent = JSON.parseObject(
                            httpRequestManager.getDataString(),
                            ChannelFilterList.class
                    );
                } catch (Exception e) {
                    // On a parse failure a short toast asks the user to retry, and any exception
                    // from making or showing that toast is only printed.
                    e.printStackTrace();
                    try {
                        Toast.makeText(
                                getActivity(),
                                Youku.getStr(R.string.retry_network_error),
                                0
                        ).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    return;
                }
                // The view is filled only when the reply parsed, its status is "success" and it
                // has at least one filter; any other reply is silently ignored.
                if(!(filterContent == null
                        || !"success".equals(filterContent.status)
                        || filterContent.getFilters() == null 
                        || filterContent.getFilters().size() <= 0)) {
                    int[] filterItemLocation = getTagIndex(
                            filterTags, filterSort, filterContent.filterHolder);     // 标签选中位置
                    mFilter.setFilterContent(filterContent.filterHolder, filterItemLocation);
                    if(mListener != null) {    
                        // Reports the preselected state at once, so the listener gets a result
                        // before the user changes anything.
                        mListener.onFilterResult(((GridFilterGroup) mFilter).createFilterResult());
                    }
                }
            }
            
            @Override
            public void onFailed(String failReason) {
                // A failed request is only logged and the filter view stays empty.
                Logger.e(TAG, "get filter failed");
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding is forwarded; showing the fragment again does nothing here.
        if (hidden) {
            mFilter.fragmentGoingToClose();
        }
    }
    
    /**
     * Returns one position per filter group plus a last slot for the sort item, each 0 unless
     * matched. Each preselected tag is compared in every group with item values parsed as
     * integers, skipping non-numeric ones; the first match sets that group's slot, and a later tag
     * matching in the same group overwrites it. Example: two groups, tags {12}, the second group's
     * values "0" and "12", no 12 in the first, and no sort match give [0, 1, 0].
     */
    private int[] getTagIndex(int[] tags, String sorString,
            ChannelFilterList.ChannelFilterHolder filterHolder) {
        // 最后一位保存排序项的位置
        int[] filterItemLocation = new int[((filterHolder.filters == null) ? 0 : filterHolder.filters.size()) + 1];
        
        if (tags != null && tags.length > 0 && filterHolder != null) {
            for (int tag : tags) {
                for (int index = 0; index < ((filterHolder.filters == null) ? 0 : filterHolder.filters.size()); index++) {
                    ChannelFilterList.ChannelFilterItem filterItem;
                    ArrayList<ChannelFilterList.ChannelFilterItem> filterItemList = filterHolder.filters.get(index).filterItems;
                    for (int position = 0; position < ((filterItemList == null) ? 0 : filterItemList.size()); position++) {
                        filterItem = filterItemList.get(position);
                        int value;
                        try {
                            value = Integer.valueOf(filterItem.getValue());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (tag == value) {
                            filterItemLocation[index] = position;
                            break;
                        }
                    }
                }
            }
        }
        // The sort value is matched by exact string equality, and the first equal item's position
        // goes in the last slot.
        if (!TextUtils.isEmpty(sorString) && filterHolder != null) {
            ArrayList<ChannelFilterList.ChannelSortItem> sortItems = filterHolder.sortItems;
            for (int position = 0; position < ((sortItems == null) ? 0 : sortItems.size()); position++) {
                ChannelFilterList.ChannelSortItem sortItem = sortItems.get(position);
                if (sorString.equals(sortItem.value)) {
                    filterItemLocation[filterItemLocation.length - 1] = position;
                    break;
                }
            }
        }
        return filterItemLocation;
    }
}
