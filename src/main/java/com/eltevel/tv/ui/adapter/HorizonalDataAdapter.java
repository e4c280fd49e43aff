/*
 * Binds HorizonalDataChannel items to views in an AmazonListView. Each item's layoutType is its
 * view type, and getLayoutId maps it through viewTypeList, which AddType fills in order, so the
 * caller must register one layout id per type index before views are built. HorizontalViewHolder
 * sizes the poster container and shows a local drawable, a "more" image for "gofilter" items, or a
 * remote poster that is loaded only while the adapter is active. setActive switches that state and
 * rebinds the images of the visible children. getSelectedRect gives the poster's bounds in list
 * coordinates, widened by the selector padding.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.image.ImageWorker;
import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.main.AbstractAdapter;
import com.eltevel.tv.main.AmazonAdapter;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.util.Utils;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.HorizonalDataChannel;
import com.youku.lib.data.PlayHistory;

import java.util.ArrayList;

public class HorizonalDataAdapter extends AmazonAdapter<HorizonalDataChannel.Item> {

    ImageWorker imageWorker = Youku.getImageWorker((Application) null);
    private ArrayList<Integer> viewTypeList = new ArrayList<Integer>();
    private boolean isSelected = false;
    /**
     * Replaced in the constructor by the home_selector_padding dimension.
     */
    private int mSelectorPadding = 8;
    /**
     * While false, remote posters are left blank instead of loaded.
     */
    private boolean isActive = true;

    public HorizonalDataAdapter(Context context){
        super(context);
        mSelectorPadding = context.getResources().getDimensionPixelSize(R.dimen.home_selector_padding);
    }
    
    public boolean isSelected() {
        return isSelected;
    }

    public void setActive(boolean active){
        Logger.d("HorizonalDataAdapter", "setActive:" + active +"," + isActive);
        // Acts only on a change, so repeated calls do not reload or clear the visible images
        // again.
        if(isActive != active){
            isActive = active;
            updateUIActive(isActive);
        }
        
    }
    
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void AddType(int id) {
        viewTypeList.add(id);
    }

    /**
     * The type doubles as an index into viewTypeList: layoutType 1 picks the second id passed to
     * AddType.
     */
    public int getItemViewType(int position) {
        return mLocalData.get(position).layoutType;
    }

    public int getViewTypeCount() {
        // Never less than 1, even before any type is registered.
        return viewTypeList.size() == 0 ? 1 : viewTypeList.size();
    }
    
    @Override
    protected AmazonAdapter.LayoutParamsHolder getLayoutParams(AmazonListView parent, View child, int position, boolean keepFocusable) {
        return null;
    }

    @Override
    protected int getLayoutId(int position) {
        // Throws if the item's layoutType is not below the number of AddType calls.
        int layoutId = viewTypeList.get(getItemViewType(position));
        return layoutId;
    }

    @Override
    public Rect getSelectedRect(AmazonListView parent, View selected) {
        // Starts from the poster's bounds in its direct parent and adds each ancestor's offset
        // until reaching the list view. E.g. an image at (10,20)-(110,170) in a container at left
        // 50, top 0, with padding 8, gives (52,12)-(168,178).
        HorizontalViewHolder holder = (HorizontalViewHolder) selected.getTag();
        ImageView img = holder.mImageView;
        Rect rect = new Rect(img.getLeft(), img.getTop(), img.getRight(), img.getBottom());
        ViewGroup container = (ViewGroup) img.getParent();
        while (container != null && !container.equals(parent)) {
            rect.offset(container.getLeft(), container.getTop());
            container = (ViewGroup) container.getParent();
        }
        rect.inset(-mSelectorPadding, -mSelectorPadding);
        return rect;
    }

    @Override
    protected AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> createViewHolder(int position) {
        return new HorizontalViewHolder();
    }

    private void updateUIActive(boolean active){
        // Visible child i shows adapter position getFirstVisiblePosition() + i, which is how each
        // child is matched to its item.
        AmazonListView friendGridView = this.getListView();
        Logger.d("horizontalDataAdapter", "updateUIActive:"+active);
        for(int i=0;i<friendGridView.getChildCount();i++){
            HorizontalViewHolder viewHolder = (HorizontalViewHolder) friendGridView.getChildAt(i).getTag();
            HorizonalDataChannel.Item item = getItem(friendGridView.getFirstVisiblePosition()+i);
            // Local drawables are set in both states; "gofilter" items are left untouched; other
            // images are loaded when active and cleared when not.
            if (item.imageResourceId != 0) {
                viewHolder.mImageView.setImageResource(item.imageResourceId);
                viewHolder.mImageView.setBackgroundResource(0);
            }else if (!"gofilter".equals(item.itemImageUrl)) {
                if(active){
                    imageWorker.loadImage(item.itemImageUrl,  viewHolder.mImageView);
                }else{
                    viewHolder.mImageView.getDrawable();
                    viewHolder.mImageView.setImageDrawable(null);
                }        
            }
        }
    }
    
	class HorizontalViewHolder implements AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> {
        View mContainer;
        ImageView mImageView;
        MarqueeTextView mTextView;
       TextView  mTextViewPlayHowLongTime;

        @Override
        public void initView(int position,View convertView) {
            // Looks the child views up once per view so updateView can reuse them.
            mContainer = convertView.findViewById(R.id.iv_postercontainer);
            mTextView = (MarqueeTextView) convertView.findViewById(R.id.tv_postertitle);
            mTextViewPlayHowLongTime = (TextView) convertView.findViewById(R.id.play_how_long);
            mImageView = (ImageView) convertView.findViewById(R.id.iv_poster);
        }

        @Override
        public void updateView(HorizonalDataChannel.Item item, int position, int type) {
            // The container is resized only when both sizes are given; Utils.reflectDimen turns
            // each size into a dimension id, and px450 and px800 are passed as its second argument
            // for height and width.
            if(!TextUtils.isEmpty(item.imageHeight)&&!TextUtils.isEmpty(item.imageWidth)){
                int height = mContext.getResources().getDimensionPixelSize(
                        Utils.reflectDimen(item.imageHeight, com.youku.lib.R.dimen.px450));
                int width = mContext.getResources().getDimensionPixelSize(
                        Utils.reflectDimen(item.imageWidth, com.youku.lib.R.dimen.px800));
                // Existing params are cast to LinearLayout.LayoutParams, so the container must sit
                // in a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                } else {
                    params.width = width;
                    params.height = height;
                }
                mContainer.setLayoutParams(params);
            }
            
            if (item.imageResourceId != 0) {
                mImageView.setImageResource(item.imageResourceId);
                mImageView.setBackgroundResource(0);
            }else{
                // Placeholder background behind a remote poster; cleared again for "gofilter"
                // items.
                mImageView.setBackgroundResource(com.youku.lib.R.drawable.poster_normal_all);
                if(item.itemImageUrl!=null&&item.itemImageUrl.equals("gofilter")){
                    mImageView.setBackgroundResource(0);
                    // Layout type 1 gets the vertical "more" image and type 3 the horizontal one;
                    // other types set no image here.
                    if(item.layoutType==1  ){
                            mImageView.setImageResource(R.drawable.channel_more_vertical);
                     }else if(item.layoutType==3){
                            mImageView.setImageResource(R.drawable.channel_more_horizon);
                     }
                }else{
                    Logger.d("horizontalDataAdapter", "updateview:"+isActive);
                    if(isActive){
                        imageWorker.loadImage(item.itemImageUrl, mImageView);
                    }else{
                        mImageView.setImageDrawable(null);
                    }
                } 
            }
            // Only the item at position 0 with type 2 shows stripe_bottom in place of its name.
            if(position == 0 && item.type == 2) {
                mTextView.setText(item.stripe_bottom);
            }else{
                mTextView.setText(item.itemName);
            }
            // A video_point of -1 hides the watched-to label; other values are shown after the
            // prefix, formatted by PlayHistory.formatTime.
            if(item.video_point==-1){
                mTextViewPlayHowLongTime.setVisibility(View.GONE);               
            }else{
                mTextViewPlayHowLongTime.setVisibility(View.VISIBLE);
                mTextViewPlayHowLongTime.setText("观看至 "+PlayHistory.formatTime(item.video_point));
            }
            
        }
	}
}
