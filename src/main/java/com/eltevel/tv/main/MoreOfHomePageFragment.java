/*
 * Shows the home tag list from Youku.mHomeTags.itemTags as a grid of image-and-title cells, and
 * opens AllUGCActivity for a clicked cell with its position as the "whichItem" extra. onCreateView
 * inflates the layout, builds MyAdapter on that list, passes focus from the root view to the grid,
 * then calls setListener. The grid's focus listener paints every visible cell and records the
 * focus state in mHasFocus. While mHasFocus is true, the selection listener highlights only the
 * selected cell. Each cell's background ImageView reaches both listeners through a view tag that
 * getView sets.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.AllUGCActivity;
import com.eltevel.vo.HomeFirstTags;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.focuslayer.FocusUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreOfHomePageFragment extends Fragment{

    private static final String TAG = MoreOfHomePageFragment.class.getSimpleName();
    private GridView gridview;
    private ArrayList<HomeFirstTags.TagItem> mChannel;
    private MyAdapter adapter;
    private View view;
    /**
     * Set only by the grid's focus listener through setFocus; while false, selection changes leave
     * cell backgrounds untouched.
     */
    private boolean mHasFocus = false;
    
    private void setFocus(boolean hasFocus) {
    	mHasFocus = hasFocus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and the click listener share this list reference, so a grid position indexes
        // the same tag item in both.
        mChannel = Youku.mHomeTags.itemTags;
        view = inflater.inflate(R.layout.fragment_more, container,false);
        view.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, Integer.valueOf(0));
        gridview =  (GridView) view.findViewById(R.id.fragment_more_gridview);
        adapter = new MyAdapter(getActivity(),mChannel);
        gridview.setAdapter(adapter);
        
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the root view itself gains focus, it hands focus to the grid so key
				// navigation lands on a cell.
				if (hasFocus) {
					gridview.requestFocus();
				}
			}
		});
        
        setListener();
        return view;
    }
    
    public void setListener() {
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			Logger.d(TAG, "OnItemClickListener--click & go into " + mChannel.get(position).name);
    			Intent in = new Intent(getActivity(),AllUGCActivity.class);
    			// The activity receives only the index, so it depends on the same list order.
    			in.putExtra("whichItem",position);
    			// The statistics call is wrapped so that any exception in it is only printed and
    			// the activity still starts.
    			try{
    				HashMap<String, String> purchase = new HashMap<String, String>();
    				purchase.put("desc", "进入全部视频："+mChannel.get(position).name);
    				YoukuTVBaseApplication.umengStat(getActivity(), "HOME_OPT", purchase);
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    			getActivity().startActivity(in);	
    		}
    	});

    	gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
    				long arg3) {
    			// arg2 is the adapter position. Child indexes below are offset by the first visible
    			// position, so the two still match after the grid has scrolled.
    			ViewGroup itemContainer = (ViewGroup) arg1;
    			if(itemContainer != null){
    				// getChildCount counts only the cells currently on screen, not the whole list.
    				int listSize = gridview.getChildCount();
    				if (mHasFocus) {    					
        				for (int i = 0; i < listSize ; ++i) {
        					View gridViewItem = gridview.getChildAt(i);
        					if (gridViewItem != null) {
        						ImageView iv = (ImageView) gridViewItem.getTag(R.id.fragment_more_item_bg);
        						// Example: with first visible position 8 and arg2 10, only child 2
        						// is highlighted, takes focus and is saved with FocusUtil, and the
        						// rest turn transparent.
        						if (arg2 == gridview.getFirstVisiblePosition() + i) {                            
        							Logger.d(TAG, "itemSelected---true---position---"+i);
        							iv.setBackgroundResource(R.drawable.background_youku_channel_module_item);
        							gridViewItem.requestFocus();
        							FocusUtil.saveFocus(gridViewItem);
        						}else{
        							Logger.d(TAG, "itemSelected---false---position---"+i);
        							iv.setBackgroundResource(com.youku.lib.R.color.transparent);
        						}
        					}
        				}
    				}
    			}
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {
    		}
    	});

    	gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
				ViewGroup tvModuleGridView = (ViewGroup) v;
				if (tvModuleGridView != null) {
					int listSize = tvModuleGridView.getChildCount();
					for (int i = 0; i < listSize; ++i) {
						View gridViewItem = tvModuleGridView.getChildAt(i);
						if (gridViewItem != null) {
							ImageView iv = (ImageView) gridViewItem.getTag(R.id.fragment_more_item_bg);
							// Gaining focus paints every visible cell, and losing it clears them
							// all; the selection listener narrows the highlight later.
							if (hasFocus) {
								Logger.d(TAG, "focusChange===true===position===" + i);
								iv.setBackgroundResource(R.drawable.background_youku_channel_module_item);
							} else{
								Logger.d(TAG, "focusChange===false===position===" + i);
								iv.setBackgroundResource(com.youku.lib.R.color.transparent);
							}
						}
					}
					// Set after painting, so the selection listener acts only on selection events
					// that come after this focus change.
					setFocus(hasFocus);
				}
			}
    	});

    }
    
    /**
     * A null list yields zero cells and a null getItem, and item ids are just positions.
     */
    class MyAdapter extends BaseAdapter{

        private Context mContext;
        private ArrayList<HomeFirstTags.TagItem> mTags;
        private LayoutInflater in;
        public MyAdapter(Context context, ArrayList<HomeFirstTags.TagItem> Tags) {
            mContext = context;
            mTags = Tags;
            in = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return  (mTags != null) ? mTags.size() : 0 ;
        }

        @Override
        public Object getItem(int position) {
            return (mTags != null) ? mTags.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;

			// A fresh cell is inflated and its three child views are cached in a ViewHolder under
			// the plain tag; a recycled cell reads that holder back.
			if (convertView == null) {
				convertView = in.inflate(R.layout.fragment_more_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.fragment_more_item_image);
				viewHolder.text = (TextView) convertView.findViewById(R.id.fragment_more_item_text);
				viewHolder.bg = (ImageView) convertView.findViewById(R.id.fragment_more_item_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
            viewHolder.text.setText(mTags.get(position).name);
            // An empty or null image URL falls back to the bundled poster drawable; otherwise the
            // image worker loads the URL into the cell.
            if (!TextUtils.isEmpty(mTags.get(position).image)) {
                Youku.getImageWorker(getActivity()).loadImage(mTags.get(position).image, viewHolder.image);
            } else {
                viewHolder.image.setImageResource(com.youku.lib.R.drawable.poster_normal_all);
            }
            
            // A keyed tag, kept separate from the holder tag, lets the grid listeners fetch the
            // background view without knowing ViewHolder.
            convertView.setTag(R.id.fragment_more_item_bg, viewHolder.bg);
            return convertView;
        }       
    }

    /**
     * Static, so holders keep no reference to the fragment.
     */
    static class ViewHolder {
    	ImageView image;
    	TextView text;
    	ImageView bg;
	}
}
