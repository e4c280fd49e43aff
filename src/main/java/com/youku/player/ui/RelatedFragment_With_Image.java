/*
 * Shows related videos as pages of image tiles in a ViewPager, with the number of tiles per page
 * taken from the child count of the item layout. getRelated reuses ChannelVideos.videoList when it
 * has entries and moves the pager to the page of the current video. Otherwise it requests related
 * items over HTTP, and responseSuccess stores them in ChannelVideos, builds the page list in
 * initView and passes the current page to setData. ChannelVideos is static shared state (list,
 * total, current page and offset) that setItem, the focus handler and OnKeyEvent all read.
 */
package com.youku.player.ui;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.http.URLContainer;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.ChannelVideos;
import com.youku.player.data.ItemVideo;
import com.youku.player.data.PlayData;
import com.youku.player.data.ShowRelated;
import com.youku.player.data.Temp;
import com.youku.player.data.TempWithImages;

public class RelatedFragment_With_Image extends RelatedFragment{
	private static final String TAG = "RelatedFragment_With_Image";
	/**
	 * Request manager for the related-items call; a new one is created on every network fetch in
	 * getRelated.
	 */
	private HttpRequestManager<Temp> httpRequest_relatedWithImage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG,"onCreateView");
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		mContentView = inflater.inflate(R.layout.related_with_pager_with_image, container, false);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void preparePagerLayout() {
		super.preparePagerLayout();
		try{
			// The inflated group becomes the view of the current page in initView, and its child
			// count becomes mPageSize, which every flat-index calculation uses; if inflation
			// throws, the error is logged and mPageSize keeps its earlier value.
			mFirstGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.related_with_pager_item_with_image, null);
			mPageSize = mFirstGroup.getChildCount();
			Logger.d(TAG,"preparePagerLayout mPageSize="+mPageSize);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG,"preparePagerLayout e="+e);
		}
	}
	
	@Override
	protected void initView() {
		Logger.d(TAG,"initView total="+ChannelVideos.total);
		// Ceiling division, so mPageSize must be non-zero: 23 items with 6 per page gives 3 + 1 =
		// 4 pages, while 24 items gives exactly 4.
		mTotalPage = (ChannelVideos.total / mPageSize) + (ChannelVideos.total % mPageSize == 0? 0 : 1);
		Logger.d(TAG,"mViewLists mTotalPage: " + mTotalPage);
		// Only the slot at currentPageIndex gets a real view; every other slot is a null
		// placeholder.
		for(int index = 0; index < mTotalPage; index++) {
			if(index == ChannelVideos.currentPageIndex){
				mViewLists.add(mFirstGroup);
			}else{
				mViewLists.add(null);
			}
		}
		mAdapter = new RelatedAdapter(getActivity(), mViewLists,
				R.layout.related_with_pager_item_with_image, mPageSize);
		viewPager.setAdapter(mAdapter);
		// The current item is set before the listener is attached, so this first positioning fires
		// no onPageSelected; responseSuccess calls setData for it explicitly.
		viewPager.setCurrentItem(ChannelVideos.currentPageIndex);
		viewPager.setOnPageChangeListener(mPageChangeListener);
	}
	@Override
	public void getRelated() {
		Logger.d(TAG,"getRelated");
		// Runs first so that mPageSize is known before the selected page is computed.
		preparePagerLayout();
		// The playing vid is saved here so that either branch, including the later network
		// response, can find its position in the list.
		ChannelVideos.firstPlayVideoId = PlayData.getVid();
		Logger.d(TAG,"getRelated videoList"+ChannelVideos.videoList);
		if(ChannelVideos.videoList!=null&&ChannelVideos.videoList.size() != 0){
			// Positions the selection from the vid and page size before currentPageIndex is read
			// below.
			ChannelVideos.setSelectedChannelVideosPos(ChannelVideos.firstPlayVideoId, mPageSize);
			if(viewPager!=null)
				viewPager.setCurrentItem(ChannelVideos.currentPageIndex);
			setData(ChannelVideos.currentPageIndex);
		}else{
			// A null or empty list leads to ChannelVideos.init() and then a fresh request.
			ChannelVideos.init();
			// pz is the number of items requested; every branch below leaves it at 20.
			int pz = 20;
			try{
				if (getActivity() != null
						&& (getActivity() instanceof YoukuTVPlayerActivity)
						&& ((YoukuTVPlayerActivity) getActivity()).isFromUGC()) {
					pz = 20;
				} else {
					pz = 20;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// itemid + "" converts the id to a String for the URL builder.
			String url = URLContainer.getRelatedInfo(false,PlayData.videoUrl.itemid+"",PlayData.videoUrl.cid,PlayData.getTitle(),pz);
			Logger.d(TAG,"getRelatedUGC url="+url);
			httpIntent_related = new HttpIntent(url);
			httpRequest_relatedWithImage = new HttpRequestManager<Temp>();
			httpRequest_relatedWithImage.setCookie(YoukuTVBaseApplication.COOKIE);
			// ETag caching is off, so each call fetches the list again and does not reuse a cached
			// response.
			httpRequest_relatedWithImage.setUseEtagCache(false);
			httpRequest_relatedWithImage.request(httpIntent_related,new IHttpRequest.IHttpRequestCallBack() {
				@Override
				public void onSuccess(HttpRequestManager httpRequestManager) {
					String dataStr = httpRequestManager.getDataString();
					Logger.d(TAG,"onSuccess dataStr="+dataStr);
					responseSuccess(dataStr);
				}
				@Override
				public void onFailed(String failReason) {
					Logger.d(TAG,"onFailed failReason="+failReason);
					responseFailed();
				}
			});
		}
		
	}
	/**
	 * Replaces the shared list, its click-log data and total with the response, then rebuilds the
	 * pager. Parse errors or a missing items list are logged and leave the pager unbuilt.
	 */
	private void responseSuccess(String str){
		try{
			// The same JSON is parsed twice: once as TempWithImages for the item list, and once as
			// ShowRelated for the metadata that CommUtil.onRelatedClickLog later reads from
			// ChannelVideos.showRelated.
			TempWithImages temp = JSON.parseObject(str,TempWithImages.class);
			temp.translate();
			ChannelVideos.videoList = temp.items;
			ChannelVideos.showRelated = JSON.parseObject(str, ShowRelated.class);
			ChannelVideos.total = temp.items.size();
			ChannelVideos.setSelectedChannelVideosPos(ChannelVideos.firstPlayVideoId,mPageSize);
			initView();
			setData(ChannelVideos.currentPageIndex);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(TAG,"responseSuccess e="+e);
		}
	}
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Pages other than the first are filled on demand: each newly selected page index goes
			// to setData.
			Logger.d(TAG,"onPageSelected arg0="+arg0);
			Logger.d(TAG,"onPageSelected CurrentFocus="+getActivity().getCurrentFocus());
			setData(arg0);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	 /**
     * 接收用户选择的相关影片事件
     * @param v 当前选中视频的视图
     * @param hasFocus 是否拥有焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    	super.onFocusChange(v, hasFocus);
    	// Walks up from the focused image, through its wrapper, to the tile; child 1 of the tile
    	// is the title TextView, matching the layout that setItem uses.
    	TextView textView = (TextView) ((ViewGroup)(v.getParent().getParent())).getChildAt(1);
    	if (hasFocus) {
    		textView.setTextColor(getResources().getColor(android.R.color.white));
    	} else {
    		textView.setTextColor(getResources().getColor(R.color.color_aaaaaa));
    	}
    }
    
    @Override
	protected void setItem(ViewGroup parent, int i, int j) {
		// Flat list index = page × mPageSize + tile; with 6 per page, page 2 tile 3 gives 15, and
		// that value is also written back to video.index.
		ItemVideo video = ChannelVideos.videoList.get(mPageSize * i + j);
		video.index = mPageSize * i + j;
		Logger.d(TAG, "setItem index="+j+",picUrl:"+video.picUrl);
		ViewGroup parent1 = (ViewGroup) parent.getChildAt(j);
		parent1.setVisibility(View.VISIBLE);
		ImageView imgContent = (ImageView) ((ViewGroup)parent1.getChildAt(0)).getChildAt(0);
		TextView txvTitle = (TextView) parent1.getChildAt(1);
		imgContent.setOnClickListener(this);
		imgContent.setOnFocusChangeListener(this);
		// The ItemVideo is stored on the image under player_related_item_tag so that a later click
		// on the image can recover it.
		imgContent.setTag(R.id.player_related_item_tag, video);
		YoukuTVBaseApplication.getImageWorker((Application) null).loadImage(video.picUrl, imgContent);
		txvTitle.setText(video.title);
		// Only the tile for the selected video on the selected page becomes mFocusView.focusView.
		if (i == ChannelVideos.currentPageIndex && j == ChannelVideos.currentVideoIndexOffset) {
			mFocusView.focusView = imgContent;
		}
	}
	
	@Override
	 public int OnKeyEvent(int keyCode, KeyEvent event) {
		 Logger.d(TAG,"====OnKeyEvent===="+keyCode);
		 // Returns 6 for up or down while layout_related is visible, 5 for down when it is not
		 // visible and the list has entries, and 240 in every other case.
		 int returns = 240;
		 //如果相关界面处于显示状态，判断是哪个键
		 if ((getActivity().findViewById(R.id.layout_related)!=null&&(getActivity().findViewById(R.id.layout_related).getVisibility() ==View.VISIBLE))) {
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_DPAD_UP:
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	            	returns = 6;
	            	break;
	        }
	    }else if ((ChannelVideos.videoList!=null&&ChannelVideos.videoList.size()>0)) {
	    	switch (keyCode) {
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	            	returns = 5;
	            	break;
	    	}
	    }
		 return returns;
	 }
}
