/*
 * Shows category tags as a grid of text items. Clicking an item notifies the category listener,
 * marks the item selected with enlarged text and reports a statistics event. setCategories also
 * clicks and focuses the item at mIndex, so setSelectedItem must come before it to take effect. As
 * a focus colleague, each item records itself in the shared Util map when it loses focus, and
 * restoreFocus refocuses the item whose position is stored in a saved bundle.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.tv.widget.BogusGridView;
import com.eltevel.vo.HomeFirstTags.TagItem;
import com.youku.lib.YoukuTVBaseApplication;

import java.util.HashMap;
import java.util.List;

public class SimpleCategory extends BogusGridView implements ICategoryCollection, IFocusColleage{

    private static final String TAG = SimpleCategory.class.getSimpleName();
    
    private static final boolean DEBUG_VIEW_STATE = false;
    
    private ICategoryCollection.OnCategoryClick mListener;

    /**
     * The one item shown as selected; it is shared by all item listeners so that a new selection
     * can clear the previous one.
     */
    private View mLastSelected;
    /**
     * Bundle given through saveFocus; restoreFocus reads its "position".
     */
    private Bundle mFocusState;
    
    /**
     * Position to select on the next setCategories; the default 0 selects the first item.
     */
    private int mIndex = 0;
    public SimpleCategory(Context context) {
        super(context);
    }

    public SimpleCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setCategories(List<TagItem> cats) {
        
        // getView below inflates its own layout, so the resource argument is not used for item
        // views.
        CategoryAdapter adapter = new CategoryAdapter(getContext(), -1, cats);
        this.setAdapter(adapter);
        
        // Searches the views that currently carry a position tag; when none matches mIndex,
        // nothing is selected.
        List<View> items = ViewUtil.findViewsWithTagId(this, R.id.item_position);
        for(View v : items) {
            if (mIndex == (Integer)v.getTag(R.id.item_position)) {
                // performClick runs the item's click listener, which notifies mListener and
                // updates the selection state; the next two calls then repeat the selection and
                // focus.
                v.performClick();
                v.setSelected(true);
                v.requestFocus();
                
                break;
            }
        }
    }

    @Override
    public void setOnCategoryClickListener(
            com.eltevel.tv.ui.ICategoryCollection.OnCategoryClick listener) {

        mListener = listener;
    }
    
    class CategoryAdapter extends ArrayAdapter<TagItem>{
        
        /**
         * Dimensions are truncated to whole pixels and used with COMPLEX_UNIT_PX; the large size
         * marks focused or selected items.
         */
        protected float mNormalTextSize = (int)getResources().getDimension(com.youku.lib.R.dimen.px30);
        protected float mLargeTextSize = (int) getResources().getDimension(com.youku.lib.R.dimen.px42);

        public CategoryAdapter(Context context, int resource, List<TagItem> cats) {
            super(context, resource, cats);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) {
                
                // Recycled views are reused, and every tag, listener and text below is set again
                // on each bind, so a reused view reflects its new position.
                convertView = View.inflate(getContext(), R.layout.category_item, null);
            }
            
            View target = convertView.findViewById(R.id.title);
            // The plain tag holds the TagItem for the click handler; the keyed tag holds the
            // position used by setCategories, restoreFocus and the key listener.
            target.setTag(getItem(position));
            target.setTag(R.id.item_position, Integer.valueOf(position));
            target.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The listener sits on the title view, and findViewById returns the view
                    // itself when its own id matches, so target is v.
                    View target = v.findViewById(R.id.title);
                    
                    TagItem item = (TagItem) target.getTag();
                    
                    performClick(item);
                    
                    updateSelectedState(v);
                    
                    // Statistics failures are caught so they cannot break the click.
                    try{
                        HashMap<String,String> purchase = new HashMap<String,String>();
                        purchase.put("选择频道", ((TextView)v).getText().toString());
                        YoukuTVBaseApplication.umengStat(getContext(), "ALLVIDEO", purchase);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                private void updateSelectedState(View v) {
                    
                    // The previous selection is cleared unless the same item is clicked again.
                    if (mLastSelected != null && mLastSelected != v) {
                        mLastSelected.setSelected(false);
                        ((TextView)mLastSelected).setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                        
                    }
                    
                    mLastSelected = v;
                    
                    v.requestFocus();
                    v.setSelected(true);
                    ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
                    
                }
            });
            
            target.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    updateTextSize(v, hasFocus);
                    
                    if (hasFocus) {
                    } else {
                        // Losing focus records this item in the shared Util map as the last
                        // focused view of its enclosing colleague, which handleFocusKeyEvent uses
                        // to return here.
                        IFocusColleage.Util.saveFocus(v);
                    }
                }
            });
            
            target.setOnKeyListener(new OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        int index = (Integer)v.getTag(R.id.item_position);
                        // Blocks D-pad up only on the item at position 0; other items can still
                        // move focus up.
                        if(index == 0){
                            return true;//把事件拦截
                        }
                    }
                    return false;
                }
            });

            
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(getItem(position).name);
            // Each bind resets the text to normal size, even for a reused view that was enlarged.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            
            return convertView;
        }

        /**
         * Focus enlarges the text; losing focus shrinks it only when the item is not selected, so
         * the selected item stays large.
         */
        protected void updateTextSize(View v, boolean hasFocus) {
            TextView title = (TextView) v.findViewById(R.id.title);
            if(hasFocus) {
                
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
            } else {
                
                if (!v.isSelected()) {
                    
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                }
            }
        }
        
    }

    private void performClick(TagItem item) {
        if (mListener != null) {
            mListener.onCategoryClick(item);
        }
    }

    @Override
    public boolean restoreFocus() {
        if (mFocusState != null) {
            // getInt yields 0 when the key is absent, so such a bundle restores the first item.
            int position = mFocusState.getInt("position");
            
            List<View> items = ViewUtil.findViewsWithTagId(this, R.id.item_position);
            for(View v : items) {
                if (position == (Integer)v.getTag(R.id.item_position)) {
                    v.requestFocus();
                    return true;
                }
            }
        }
        
        // Also false when no bundle was saved or no shown item has that position.
        return false;
    }

    @Override
    public void saveFocus(Bundle focusState) {
        mFocusState = focusState;
    }

    @Override
    public void setSelectedItem(int index) {
        // Only stored here; it takes effect on the next setCategories.
        mIndex = index;
    }
}
