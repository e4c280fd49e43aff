/*
 * Pages a fixed list of item layouts for a ViewPager, inflating a page from the layout id when it
 * is first shown or after it was destroyed. A null entry in views marks a page that is not built.
 * destroyItem detaches a page and nulls its entry, and instantiateItem re-inflates it. The list's
 * size sets the page count and must stay constant.
 */
package com.youku.player.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baseproject.utils.Logger;

import java.util.ArrayList;

public class RelatedAdapter extends PagerAdapter {

    private static final String TAG = "RelatedAdapter";
    private Context mContext;
    private ArrayList<ViewGroup> views;
    private int mId; //该ViewPager对应的item资源ID

    public RelatedAdapter(Context context, ArrayList<ViewGroup> view, int id, int pageSize) {
        mContext = context;
        views = view;
        mId = id;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are matched by identity because instantiateItem returns the ViewGroup itself as
        // the key.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Logger.d(TAG, "========destroyItem=========" + position);
        ((ViewPager) container).removeView(views.get(position));
        views.set(position, null);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Logger.d(TAG, "instantiateItem  position:" + position);
        ViewGroup itemLayout = views.get(position);
        if (itemLayout == null) {
            itemLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(mId, null);
            views.set(position, itemLayout);
        }

        try {
            // A page is added only when it has no parent, so an attached page is not added twice;
            // new pages go in at index 0.
            if (views.get(position).getParent() == null) {
                ((ViewPager) container).addView(views.get(position), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views.get(position);
    }

}
