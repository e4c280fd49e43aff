/*
 * Builds the home page list and keeps its play-history row current. getContentView inflates the
 * layout, creates the history service and database, and calls initListView. That method fills
 * mVerticalList with a recommendation header, a history row when stored history exists, and a
 * guess-you-like row, then binds them through VerticalDataAdapter. Each onResume fetches history
 * again asynchronously and inserts, refreshes or removes the row at position 1 depending on the
 * result. The fragment also registers with its activity as a pager listener, so the adapter is
 * told whether this page is the visible one.
 */
package com.eltevel.tv.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.adapter.ActionType;
import com.eltevel.tv.ui.adapter.AdjustGuessULikeData;
import com.eltevel.tv.ui.adapter.TypeConfig;
import com.eltevel.tv.ui.adapter.VerticalDataAdapter;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.POJOData;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.service.PlayHistoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页
 *
 */
public class HomeFragment extends BaseChannelFragment implements PagerHelper.PagerSelectListener{
	View contentView;
	AmazonListView lvHomeList;

	VerticalDataAdapter verticalAdapter;
	private PlayHistoryService playHistoryService;
	private PlayHistoryDatabase playHistoryDatabase;
	/**
	 * Read only when initListView creates the adapter, so a later change does not reach an adapter
	 * that already exists.
	 */
	HomeFirstTags.TagItem mTagItem;

	
	/**
	 * Rows of the list, shared with verticalAdapter: index 0 is the header, and index 1 is the
	 * history row when there is one. It is null after onDestroyView.
	 */
	private List<POJOData> mVerticalList;

	LayoutInflater inflater;
	
	private PagerHelper.PageListenerDispatcher dispatcher;
	
	public void setTagItem(HomeFirstTags.TagItem tagItem) {
		mTagItem = tagItem;
	}
	
	@Override
	public View getContentView() {
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
		lvHomeList= (AmazonListView) contentView.findViewById(R.id.home_data_list);
		// onResume uses this service, so it depends on getContentView having run first.
		playHistoryService = new PlayHistoryService(getActivity());
		playHistoryDatabase = new PlayHistoryDatabase(getActivity());
		initListView();
		return contentView;
	}

	/**
	 * Top entry and login state from the last applied history result, used to skip refreshes when
	 * neither has changed.
	 */
	PlayHistory lastPlayHistory;
	boolean flag_last_login_state;
	@Override
	public void onResume() {
		playHistoryService.getAllPlayHistory(new PlayHistoryService.PlayHistoryListener() {
			@Override
			public void onSuccess(PlayHistory[] historys) {
				// The answer may come after the user paged away and the view was destroyed.
				if(mVerticalList == null) return;
				if(historys.length >0){
					// The same most recent entry under the same login state means nothing is new,
					// so the refresh stops. An empty result never returns early, and it goes on to
					// remove an existing row.
					if(historys[0].equals(lastPlayHistory)){
						if(flag_last_login_state == Youku.isLogined) return;
					}
					lastPlayHistory = historys[0];
					flag_last_login_state = Youku.isLogined;
				}
				
				// The second child's view holder and the item at position 1 decide the case. The
				// row counts as the history row only when its channel title equals the record_play
				// string. If there is no view holder there, nothing is updated.
				VerticalDataAdapter.BodyViewHolder bodyViewHolder = (VerticalDataAdapter.BodyViewHolder) (lvHomeList.getChildAt(1)==null?null:lvHomeList.getChildAt(1).getTag());
				HorizonalDataChannel dc=lvHomeList.getItemAtPosition(1)==null?null:((POJOData)lvHomeList.getItemAtPosition(1)).getmHorizonalDataChannel();
				boolean isHistory = false;
				if(dc!=null)
					isHistory = dc.title.equals(getString(R.string.record_play));

				if (bodyViewHolder != null){
					if(isHistory){
						if(historys.length >0){
							// The history row already exists, so its inner adapter is refilled
							// from the new result.
							HorizonalDataChannel pdc = adjustPlayHistoryData(Arrays.asList(historys));
							bodyViewHolder.bodyItemAdapter.updateList(pdc.items,true);
						}else{
							// No history is left, so the row is dropped and the outer adapter
							// rebinds the list.
							mVerticalList.remove(1);
							verticalAdapter.updateList(mVerticalList,true);
						}
					}else{
						if(historys.length >0){
							// No history row exists yet, so one is inserted just below the header.
							mVerticalList.add(1, new POJOData(adjustPlayHistoryData(Arrays.asList(historys)), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
							verticalAdapter.updateList(mVerticalList,true);
						}
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
		
		// The request starts before the superclass's onResume; its result arrives later through
		// the listener.
		super.onResume();
	}
	
	/**
	 * Fills the rows and configures the list; the adapter is attached last, after its layouts,
	 * active state and listeners are set.
	 */
	private void initListView() {
		mVerticalList = new ArrayList<POJOData>();
		mVerticalList.add(new POJOData(adjustHomeRecommendData(), TypeConfig.TYPE_HEAD, 0, 0));
		HorizonalDataChannel horizontalDataPlayHistory = adjustPlayHistoryData(); // 播放历史
		if(horizontalDataPlayHistory != null){
			mVerticalList.add(new POJOData(horizontalDataPlayHistory, TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
		}
		mVerticalList.add(new POJOData(AdjustGuessULikeData.getData(), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
		verticalAdapter = new VerticalDataAdapter(getActivity(), mVerticalList, mTagItem);
		verticalAdapter.setListView(lvHomeList);
		verticalAdapter.AddType(R.layout.home_top_recommend);
		verticalAdapter.AddType(R.layout.horizontal_row_horizontal);
		verticalAdapter.AddType(R.layout.horizontal_row_vertical);

		// Picks up an isActive value set by onPageChanged before the adapter existed.
		verticalAdapter.setActive(isActive);
		lvHomeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				VerticalDataAdapter adapter = (VerticalDataAdapter) parent.getAdapter();
				// Selection is forwarded to the adapter, and the selected view is stored through
				// FocusUtil.
				adapter.setListSelection(view, position);
				FocusUtil.saveFocus(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		lvHomeList.setItemMargin(10);
		lvHomeList.setItemsCanFocus(true);
		lvHomeList.setAdapter(verticalAdapter);
	}
	
	
	/**
	 * Turns the global recommendation into the header channel, or returns null when the
	 * recommendation or its video list is missing.
	 */
	private HorizonalDataChannel adjustHomeRecommendData() {
		HorizonalDataChannel horizontal = null;
		
		if(Youku.mRecommend != null && Youku.mRecommend.videos != null) {
			int layoutType = 0;
			ArrayList<HomeRecommend.Video> videos = Youku.mRecommend.videos;
			
			List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
			horizontal = new HorizonalDataChannel("", items, 3);
			
			for(int i=0;i<(videos==null?0:videos.size());i++){
				HomeRecommend.Video av = videos.get(i);
				HorizonalDataChannel.Item mHItem = horizontal.new Item();
				//部分推荐带有特殊图片，这部分图片直接使用
				if(av.useSpecialImage()){
					// Special images keep their own size and use layout type 0; the loop index
					// still advances, so later items keep their place in the six-step cycle.
					mHItem.imageHeight = av.special_image_height;
					mHItem.imageWidth = av.special_image_width;
					mHItem.itemImageUrl = av.special_image;
					mHItem.layoutType = 0;
					Logger.d("HomeFragment","recommend.useSpecialImage()");
				}else{
					//6个1轮回：{0=大横0, 1=竖1, 2=竖1, 3=横复,4=竖2, 5=竖2}
					int mod = i%6;
					// For example, i = 9 gives mod 3, layout type 2 and the middle horizontal
					// image; i = 10 gives mod 4, type 1 and the middle vertical image.
					switch (mod) {
					case 0:
						layoutType = 0;
						break;
					case 1:
						layoutType = 1;
						break;
					case 2:
						layoutType = 1;
						break;
					case 3:
						layoutType = 2;
						break;
					case 4:
						layoutType = 1;
						break;
					case 5:
						layoutType = 1;
						break;

					}
					mHItem.layoutType = layoutType;
					if(mHItem.layoutType == 0){
						mHItem.itemImageUrl = av.large_horizontal_image;
					}else if(mHItem.layoutType == 1){
						mHItem.itemImageUrl = av.middle_vertical_image;
					}else if(mHItem.layoutType == 2){
						mHItem.itemImageUrl = av.middle_horizontal_image;
					}
				}
				mHItem.itemShowid = av.show_id;
				// When current_update has text, it is put before the title with two spaces between
				// them.
				if(av.current_update != null && !TextUtils.isEmpty(av.current_update)){
					mHItem.itemName = av.current_update+"  "+av.title;
				}else{
					mHItem.itemName = av.title;
				}
				mHItem.itemVideoid = av.video_id;
				items.add(mHItem);
			}
		}
		return horizontal;
	}

	// 播放记录
	private HorizonalDataChannel adjustPlayHistoryData(List<PlayHistory> playHistoryData) {
		// Returns null for a null or empty list, which callers treat as no history row. Otherwise
		// the row holds a header tile, at most the first 8 histories, and a trailing more tile.
		// For example, 3 histories give 4 items and no more tile; 12 histories give 1 + 8 = 9
		// items plus the more tile, 10 in all.
		HorizonalDataChannel horizontal = null;

		if(playHistoryData!=null && playHistoryData.size() > 0){
			List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
			horizontal = new HorizonalDataChannel(getString(R.string.record_play), items, 3);
			HorizonalDataChannel.Item item01 = horizontal.new Item();
			item01.imageResourceId = R.drawable.image_head_history;
			item01.layoutType = 0;
			item01.actionType = ActionType.GOHISTORY;
			items.add(item01);

			for(int i=0;i<playHistoryData.size() && i!=8;i++){
				HorizonalDataChannel.Item item = horizontal.new Item();
				PlayHistory ph = playHistoryData.get(i);
				item.itemImageUrl = ph.getImg();
				item.itemName = ph.getTitle(); //标题
				item.itemVideoid = ph.getVideoid();
				item.video_point = ph.getPoint();
				item.layoutType = 1;
				item.actionType = ActionType.GOPLAYER;
				items.add(item);
			}
			int length = items.size();
			if(length >= 5){ // 视频数量不少于4个时显示查看更多
				HorizonalDataChannel.Item item02 = horizontal.new Item();
				item02.imageResourceId = R.drawable.channel_more_horizon;
				item02.layoutType = 0;
				item02.actionType = ActionType.GOHISTORY;
				items.add(item02);
			}
		}
		return horizontal;
	}

	private HorizonalDataChannel adjustPlayHistoryData() {
		List<PlayHistory> playHistoryData;
		// Reads stored history for the logged-in user's name, or with no user name when logged
		// out, and builds the row synchronously.
		if(Youku.isLogined){
			playHistoryData = playHistoryDatabase.queryAll(Youku.userName);
		}else{
			playHistoryData = playHistoryDatabase.queryAll("");
		}
		return adjustPlayHistoryData(playHistoryData);
	}
	
	@Override
	public void onDestroyView() {
		// Setting the list to null makes a history callback that arrives later return early.
		mVerticalList.clear();
		mVerticalList = null;
		super.onDestroyView();
	}
	
	/**
	 * Position of this fragment in the pager, set through setPageIndex.
	 */
	private int index;
	/**
	 * Starts true, so a fragment built before any page change acts as the visible page.
	 */
	private boolean isActive = true;
	
	@Override
	public void onPageChanged(int current) {
		// The page is active only while the pager's current page equals this fragment's index.
		isActive = current==index;
		Logger.d("fragment", "onPagetChanged:"+current+". current:"+index+",verticalAdapter:"+verticalAdapter);
		// The adapter is null until getContentView has run; after that the list is handed over
		// again and the adapter is told whether its page is the visible one.
		if(verticalAdapter!=null){
			verticalAdapter.setListView(lvHomeList);
			Logger.d("fragment", "onPagetChanged: notify "+current);
			verticalAdapter.setActive(isActive);
		}
	}

	@Override
	public void setPageIndex(int index) {
		this.index = index;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The activity has to implement PageListenerDispatcher or the cast throws; the listener
		// added here is removed in onDetach.
		dispatcher = (PagerHelper.PageListenerDispatcher) getActivity();
		dispatcher.addPagerListener(this);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		Logger.d("fragment", "onAttach "+index);
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		Logger.d("fragment", "onDetach "+index);
		dispatcher.removePagerListener(this);
		super.onDetach();
	}

}
