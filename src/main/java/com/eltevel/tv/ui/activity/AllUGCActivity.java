/*
 * Shows a category list, two sort-order buttons and a paged grid of videos loaded over HTTP.
 * Picking a category or a sort button clears the list and requests page 1 in the chosen order. The
 * grid adapter requests the next page as binding nears the end of the loaded items. A generation
 * counter and the isRequesting flag limit the screen to one live request and drop answers from
 * superseded ones. Clicking a video finds or builds its PlayHistory and opens the player.
 */
package com.eltevel.tv.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.ICategoryCollection;
import com.eltevel.tv.ui.IFocusColleage;
import com.eltevel.tv.ui.SimpleCategory;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.MViewPagerList;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AllUGCActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = AllUGCActivity.class.getSimpleName();

	private Button mPlayMostButton;
	private Button mNewestButton;
	private ICategoryCollection mCategory;
	private View mLoading;
	private TextView mLabel;
	private GridView videoGrid;
	/**
	 * Static and set on each category click; its value is sent with the play statistic in
	 * onVideoClick.
	 */
	public static String  sSelectChannelTitle;
	private VideoAdatper adapter;
	
	private boolean isDebug = false;
	
	private ArrayList<MViewPagerList.result> videos;
	
	private int mPageSize = 40;
	/**
	 * Last page loaded, taken from the pg field of the server response rather than counted
	 * locally.
	 */
	private int mPageNumber;
	/**
	 * Stays Integer.MAX_VALUE until a page comes back empty; that page's pg then becomes the cap.
	 */
	private int totalPage;
	private boolean isRequesting = false;
	/**
	 * Bumped by cleanVideos; each request captures it, so callbacks from older requests can tell
	 * they are stale.
	 */
	private int mRequestGeneration;
	private String mOrder;
	
	private HomeFirstTags.TagItem mCurrentCategory;
	/**
	 * Category index from the launching intent, default 0, used to preselect a category.
	 */
	private int whichItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent != null){
			whichItem = intent.getIntExtra("whichItem", 0);
		}
		setContentView(R.layout.activity_youku_videos);
		mPlayMostButton = (Button)findViewById(R.id.play_most);
		mPlayMostButton.setOnClickListener(this);
		mNewestButton = (Button)findViewById(R.id.newest);
		mNewestButton.setOnClickListener(this);
		mCategory = (ICategoryCollection) findViewById(R.id.categories);
		videoGrid = (GridView) findViewById(R.id.video_container);
		mLoading = findViewById(R.id.loading);
		mLabel = (TextView) findViewById(R.id.label);
		totalPage = Integer.MAX_VALUE;
		mCategory.setOnCategoryClickListener(new ICategoryCollection.OnCategoryClick() {

			@Override
			public void onCategoryClick(HomeFirstTags.TagItem item) {
				if(item != null){
					mCurrentCategory = item;
					sSelectChannelTitle = item.name;
					// Clearing first resets mPageNumber to 1 and isRequesting, so the new
					// category's first request cannot be blocked by one still running for the old
					// category.
					cleanVideos();
					mNewestButton.setSelected(false);
					mPlayMostButton.setSelected(true);
					// Each category change falls back to the play-most order, whose query value is
					// the button's tag.
					mOrder = mPlayMostButton.getTag().toString();
					excuteFilterTask(mPageNumber, mOrder);
					updateLabelIfNecessary();
					IFocusColleage.Util.saveFocus(((SimpleCategory)mCategory).findFocus());
				}
			}
		});
		mPageSize = 40;
		mPageNumber = 1;
		videos = new ArrayList<MViewPagerList.result>();
		adapter = new VideoAdatper(this);
		initChannelListUI();
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The result is read from the keyed tag set in fillDataWith, not looked up by
				// position.
				MViewPagerList.result r = (MViewPagerList.result) v.getTag(R.id.video_result_tag);
				Log.d(TAG, "onClick(). r: "+r);
				onVideoClick(r);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressedCtxButton = super.onKeyDown(keyCode, event);
		if(!isPressedCtxButton){
			// Colleague focus handling only gets keys the base activity did not consume.
			isPressedCtxButton = IFocusColleage.Util.handleFocusKeyEvent(event, this.getWindow());
		}
		return isPressedCtxButton;
	}
	
	private void onVideoClick(MViewPagerList.result r){
		// get history first
		PlayHistoryService playHistoryService=new PlayHistoryService(this);
		PlayHistory ph = playHistoryService.getHistoryByvideoid(r.tid);
		// With no saved history a fresh record is built, starting at point 0 so playback begins at
		// the start.
		if(ph == null){
			ph = new PlayHistory();
			ph.setVideoid(r.tid);
			ph.setShowid(r.lid);
			ph.setTitle(r.showname);
			ph.setVideoinfo("");
			ph.setImg(r.show_thumburl);
			ph.setPoint(0);
			ph.setTotal_pv(r.pv);
		}
	
		// Statistics errors are caught and printed so they never stop the player from opening.
		try {
			TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
			pageRef.tag = "ALLVIDEO_VV";
			this.setCurPageRef(pageRef);
			HashMap<String, String> purchase = new HashMap<String, String>();
			purchase.put("视频播放", sSelectChannelTitle);
			YoukuTVBaseApplication.umengStat(this, "ALLVIDEO", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// start player activity
		Youku.goPlayer(this, ph);
	}
	
	private void cleanVideos(){
		mRequestGeneration++;
		// Cleared here so the next request can go out at once; the old one's callback will still
		// arrive but is ignored through the generation check.
		isRequesting = false;
		videos.clear();
		mPageNumber = 1;
		totalPage = Integer.MAX_VALUE;
	}
	
	protected void excuteFilterTask(final int pageNumber ,final String order) {
		// Example: an empty answer with pg 5 sets totalPage to 5, after which requests for page 5
		// or later return here.
		if (isRequesting || pageNumber >= totalPage) {
			return;
		}
		
		isRequesting = true;
		final int generation = mRequestGeneration;
		mLoading.setVisibility(View.VISIBLE);
		
		//request http
		HttpRequestManager httpTask = new HttpRequestManager<MViewPagerList>();
		String url = URLContainer.getChannelVideo(mCurrentCategory.id, mCurrentCategory.type, null, order, pageNumber, mPageSize);
		Log.d(TAG, "pageNumber:"+pageNumber +" url: "+ url);
		
		final HttpIntent httpIntent = new HttpIntent(url);
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				// A stale answer also leaves the loading view alone, since the newer request owns
				// it.
				if (generation != mRequestGeneration) {
					return;
				}
				mLoading.setVisibility(View.GONE);
				MViewPagerList tvLists;
				try {
					tvLists = JSON.parseObject(
							httpRequestManager.getDataString(), MViewPagerList.class);
					
					// refresh search result
					totalPage = Integer.MAX_VALUE;
					if(tvLists.results.size() == 0){
						totalPage = tvLists.pg;
					}else{
						// The next prefetch then asks for pg + 1.
						mPageNumber = tvLists.pg;
						videos.addAll(tvLists.results);
						// The first page attaches the adapter; focus is requested in a posted
						// runnable so it runs after the grid lays out its new children.
						if(mPageNumber == 1){
							videoGrid.setAdapter(adapter);
							videoGrid.post(new Runnable() {
								@Override
								public void run() {
									videoGrid.requestFocus();
								}
							});
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					
					isRequesting = false;
				} catch (Exception e) {
					// A parse failure clears the flag so a later prefetch can try again, but shows
					// no error dialog.
					isRequesting = false;
					Logger.d(TAG,"---SearchResult : null");
					Log.e(TAG, "Exception", e);
				}
			}

			@Override
			public void onFailed(String failReason) {
				if (generation != mRequestGeneration) {
					return;
				}
				isRequesting = false;
				Logger.d(TAG,"---SearchResult : null");
				mLoading.setVisibility(View.GONE);
				// Retry from the dialog comes back through onClickDialogRetry.
				showNetworkErrorDialog();
			}
		});
			
	}
	
	/**
	 * channels更新UI
	 */
	private void initChannelListUI(){
		// Categories come from the shared home tags; if they are empty, the error dialog's retry
		// calls this method again because no category is chosen yet.
		ArrayList<HomeFirstTags.TagItem> mChannel = Youku.mHomeTags.itemTags;
		if (mChannel != null && mChannel.size() > 0) {
			// The selection index is set before the list, so it is available when the categories
			// are installed.
			mCategory.setSelectedItem(whichItem);
			mCategory.setCategories(mChannel);
			findViewById(R.id.controll_container).setVisibility(View.VISIBLE);
		} else {
			showNetworkErrorDialog();
			Log.e(TAG, "network data is invalid.");
		}
	
	}

	@Override
	public void onClickDialogRetry() {
		if (mCurrentCategory == null) {
			initChannelListUI();
			return;
		}
		// Retries the page that failed with no sort order, independent of the currently selected button.
		excuteFilterTask(videos.isEmpty() ? 1 : mPageNumber + 1, null);
	}

	@Override
	public void onClickDialogCancel() {
		finish();
	}

	private void updateLabelIfNecessary() {
		if (mCurrentCategory != null && !TextUtils.isEmpty(mCurrentCategory.name)) {
			if (mLabel.getVisibility() != View.VISIBLE) {
				mLabel.setVisibility(View.VISIBLE);
			}
			mLabel.setText("全部" + mCurrentCategory.name + "视频");
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons are cleared so only the clicked one ends up selected.
		mPlayMostButton.setSelected(false);
		mNewestButton.setSelected(false);
		
		v.setSelected(true);
		cleanVideos();
		mOrder = v.getTag().toString();
		excuteFilterTask(mPageNumber, mOrder);
		
		// report
		try {
			 HashMap<String, String> purchase = new HashMap<String, String>();
			 purchase.put("筛选", ((Button)v).getText().toString());
			 YoukuTVBaseApplication.umengStat(this, "ALLVIDEO", purchase);
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	private class VideoAdatper extends ArrayAdapter<MViewPagerList.result> {
		/**
		 * Binding any of the last items, counted by this threshold, triggers loading the next
		 * page.
		 */
		private static final int RELOADING_INDEX = 8;

		public VideoAdatper(Context context) {
			// The resource id is never inflated, because getView builds its own rows.
			super(context, -1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView(). position: "+position);
			
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.gridbox_item, null);
			}
			setData(convertView, position);
			// The unkeyed tag holds the 1-based position; the video itself lives under a separate
			// keyed tag.
			convertView.setTag(position+1);
			return convertView;
		}
		
		private void setData(View convertView, int position){
			
			if(position >= 0 && position < videos.size()){
				MViewPagerList.result r = videos.get(position);
				if(r != null){
					fillDataWith(convertView, position, r);
				}
			}
			 
			// request next page
			if(videos.size()>RELOADING_INDEX && position>videos.size()-RELOADING_INDEX){
			    excuteFilterTask(mPageNumber+1, mOrder);
			}
		}
		
		private void fillDataWith(View view, int position, MViewPagerList.result r){
			CharSequence title = r.showname;
			view.setTag(R.id.video_result_tag, r);
			 // fill
			ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
			Youku.getImageWorker((Application)null).loadImage(r.show_thumburl, thumb);
			 
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(title);
			 
			String playTime = r.pv.trim();
			TextView playTimeTextView = (TextView) view.findViewById(R.id.play_time);
			playTimeTextView.setText(playTime);
			 
			TextView totalTimeTextView = (TextView) view.findViewById(R.id.total_time);
			totalTimeTextView.setText(r.stripe_bottom_right);
			 
			if(isDebug){
				// In debug mode the position overwrites the bottom-right stripe text.
				totalTimeTextView = (TextView) view.findViewById(R.id.total_time);
				totalTimeTextView.setText(""+position);
			}
		}
			 
		@Override
		public int getCount() {
			// The count comes from the activity's shared list, not ArrayAdapter's own storage, so
			// new items appear only after setAdapter or notifyDataSetChanged.
			return videos.size();
		}
	}

}
