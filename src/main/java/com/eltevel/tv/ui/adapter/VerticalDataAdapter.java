/*
 * Binds a vertical list whose rows each hold a horizontal channel of posters. Rows of type
 * TypeConfig.TYPE_HEAD get a HeadViewHolder and all other rows get a BodyViewHolder; each holder
 * owns a nested HorizonalDataAdapter that is refilled from the row's POJOData in updateView. The
 * nested list's selected index and pixel offset are written back into that POJOData, so a recycled
 * row view restores its scroll position when rebound. Selection and the active flag flow down from
 * this adapter to the holders. Clicks set a page reference and send a stat event, then open a
 * detail screen, the player, history or a filtered video list, or reload the guess-you-like row
 * over HTTP.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageWorker;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.statistics.StatUtils;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.main.AbstractAdapter;
import com.eltevel.tv.main.AmazonAdapter;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.POJOData;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表adapter,获取View
 */
public class VerticalDataAdapter extends AmazonAdapter<POJOData>{
	ImageWorker imageWorker = Youku.getImageWorker((Application) null);
	/**
	 * Poster view whose title marquee was last started. It is shared by every holder, so selecting
	 * a poster in one row stops the marquee left running in another row.
	 */
	private View mLastView;
	/**
	 * Holder most recently passed to setListSelection; it is deselected at the start of the next
	 * call.
	 */
	private ListHolder lastHolder;
	/**
	 * Navigation tag of this page. Its id picks the stat mapping for clicks, and its name is put
	 * into stat descriptions.
	 */
	private HomeFirstTags.TagItem mTagItem;
	
	/**
	 * Layout resource ids indexed by view type. The type stored in each POJOData is used directly
	 * as an index, so types must run from 0 to size-1. For example, after AddType(A) and
	 * AddType(B), a row of type 1 inflates B.
	 */
	private ArrayList<Integer> viewTypeList = new ArrayList<Integer>();
	
	public VerticalDataAdapter(Context context, List<POJOData> verticalList, HomeFirstTags.TagItem tagItem) {
		super(context, verticalList);
		this.mTagItem = tagItem;
	}
	
	/**
	 * Registration order sets the type number: the first call defines type 0, the next type 1, and
	 * so on.
	 */
	public void AddType(int resource) {  
        viewTypeList.add(resource); 
    }  
	
	@Override
	public int getItemViewType(int position) {
		return mLocalData.get(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		// Reports at least one view type even before any layout is registered.
		return viewTypeList.size() == 0? 1 : viewTypeList.size();
	}
	
	/**
	 * Implemented by both row holders so the adapter can drive selection and the active state
	 * without knowing the row type. Each row view's tag is cast to this interface, so every row
	 * view must carry one of these holders as its tag.
	 */
	private interface  ListHolder {
		public void setListSelected(boolean isSelect, int position);
		public void setActive(boolean active);
	}
	
	/**
	 * Deselects the previous holder before selecting the new one, which also happens when both are
	 * the same holder. Neither holder uses the position argument.
	 */
	public void setListSelection(View view, int position){
		if (lastHolder != null) {
			lastHolder.setListSelected(false, position);
		}
		ListHolder holder = (ListHolder) view.getTag();
		holder.setListSelected(true, position);
		this.lastHolder = holder;
	}
	
	
	/**
	 * Acts only when the flag changes, and only on the row views currently attached to the list.
	 * Rows bound later pick up the flag because updateView reads isActive.
	 */
	public void setActive(boolean active) {
		if(isActive != active){
			isActive = active;
			AmazonListView lv = getListView();
			// A list view that has not been set is logged with a child count of 0, and the loop
			// below skips it.
			Logger.d("VerticalDataAdapter", "setActive:"+active+",this.isActive:"+isActive+","+(lv == null ? 0 : lv.getChildCount()));
			for(int i=0;lv!=null && i<lv.getChildCount();i++) {
				ListHolder holder = (ListHolder) lv.getChildAt(i).getTag();
				holder.setActive(isActive);
			}
		}
	}
	
	/**
	 * Starts true and is pushed into each nested adapter every time a row is bound.
	 */
	private boolean isActive = true;

	@Override
	protected int getLayoutId(int position) {
		// Maps position to a type and then to a layout id. A type that was never registered
		// through AddType throws IndexOutOfBoundsException here.
		int type = getItemViewType(position);
		return viewTypeList.get(type);
	}
	
	/**
	 * 子View的控件流程模式，
	 */
	@Override
	protected AbstractAdapter.ViewHolder<POJOData> createViewHolder(int position) {
		// TYPE_HEAD gets the header holder; any other type falls through to the body holder.
		int type = getItemViewType(position);
		if(type == TypeConfig.TYPE_HEAD){
			return (AbstractAdapter.ViewHolder<POJOData>)new HeadViewHolder();
		}
		return (AbstractAdapter.ViewHolder<POJOData>)new BodyViewHolder();
	}
	
	/**
	 * Holder for the header row. Its nested list uses the three layouts from addHeaderLayouts and
	 * a fixed item margin.
	 */
	class HeadViewHolder implements AbstractAdapter.ViewHolder<POJOData>, ListHolder {
		AmazonListView mHeaderListView;
        HorizonalDataAdapter headerAdapter;
		
		@Override
		public void initView(final int position, View view) {
			mHeaderListView = (AmazonListView)view.findViewById(R.id.headerList);
			headerAdapter = new HorizonalDataAdapter(mContext);
			headerAdapter.setListView(mHeaderListView);
			addHeaderLayouts(headerAdapter);
			mHeaderListView.setAdapter(headerAdapter);
			Logger.i("yangmao_jiaodian", "mBodyItemListView "+mHeaderListView.isFocused());
			mHeaderListView.setItemMargin(mContext.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px24));
			mHeaderListView.setItemsCanFocus(true);
			mHeaderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					// Saves the nested selection into the row's data item. The row index comes
					// from the list's tag, which updateView sets, so the listener still targets
					// the right item after the view is recycled. Example: row 2 selecting poster 5
					// at offset 120 stores index 5 and offset 120, and the next bind of row 2
					// calls setSelectionFromOffset(5, 120).
					int offset = ((AmazonListView)parent).getSelectedViewOffset();
					int row = (Integer) parent.getTag();
					getItem(row).setIndex(pos);
					getItem(row).setOffSet(offset);
				}
			});
			
			mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Here position is the index inside the header list, not the vertical row
					// position.
					HorizonalDataChannel.Item mItemHeaderData = headerAdapter.getItem(position);
					// Tag id 1 maps the click position through the recommend mapping. Other tags
					// use the navigator mapping with slot 0, where body rows use slot 1. A context
					// that is not a MainActivity throws ClassCastException, which is caught so the
					// click still proceeds.
					if (mTagItem.id == 1) {
						try {
							TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
							pageRef.tag = StatUtils.tranHomeRecommend2VVFrom(position);
							((MainActivity)mContext).setCurPageRef(pageRef);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
							pageRef.tag = StatUtils.tranHomeNavigatorTagId2VVFrom(mTagItem.id, 0);
							((MainActivity)mContext).setCurPageRef(pageRef);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Stat parameters for the click event; the key "postion" is sent exactly as
					// spelled.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("postion", mTagItem.name + "点击位置：" + position);
					map.put("title", "名称：" + mItemHeaderData.itemName);
					map.put("showid&vid", "：" + mItemHeaderData.itemShowid + "," + mItemHeaderData.itemVideoid);
					
					map.put("desc", mTagItem.name + "频道-推荐位点击");
					YoukuTVBaseApplication.umengStat(mContext, "HOME_RECOMMEND_CLICK", map);
					
					// A show id takes priority and opens the detail screen. Otherwise a video id
					// starts the player, and an item with neither does nothing.
					if(!TextUtils.isEmpty(mItemHeaderData.itemShowid)){
						Intent intent = new Intent(mContext, DetailActivity.class);
						intent.putExtra("showid", mItemHeaderData.itemShowid);
						mContext.startActivity(intent);
					}else if(!TextUtils.isEmpty(mItemHeaderData.itemVideoid)){
						// Reuses the stored play history so playback resumes. If there is none, a
						// new record is built that starts at point 0.
						PlayHistory ph = new PlayHistoryService(mContext).getHistoryByvideoid(mItemHeaderData.itemVideoid);
						if(ph == null){
							ph = new PlayHistory();
							ph.setVideoid(mItemHeaderData.itemVideoid);
							ph.setTitle(mItemHeaderData.itemName);
							ph.setImg(mItemHeaderData.itemImageUrl);
							ph.setPoint(0);
						}
						Youku.goPlayer(mContext, ph);
					}
				}
				
			});
		}
		
		
		@Override
		public void updateView(POJOData item, int position, int count) {
			// Records the row index that the selection listener reads back.
			mHeaderListView.setTag(position);
			// Order matters: first set the active state, then replace the items, then restore the
			// saved selection. Last, enable the selection effect from the nested adapter's own
			// selected flag, which outlives rebinding.
			headerAdapter.setActive(isActive);
			headerAdapter.updateList(item.getmHorizonalDataChannel().items);
			mHeaderListView.setSelectionFromOffset(item.getIndex(), item.getOffSet());
			mHeaderListView.setEnableSelectedEffect(headerAdapter.isSelected());
		}
		
		@Override
		public void setListSelected(boolean isSelect, int position) {
			// Turns the selection effect on or off and copies the flag into the nested adapter, so
			// a later updateView restores the same state.
			mHeaderListView.setEnableSelectedEffect(isSelect);
			headerAdapter.setSelected(isSelect);
			if(isSelect){
				if(mHeaderListView.getSelectedView() != null){
					mHeaderListView.getSelectedView().setSelected(true);
				}
				// Stops the marquee on the previously tracked poster before starting it on this
				// list's selected poster.
				if(mLastView != null){
					MarqueeTextView childView = ((MarqueeTextView)mLastView.findViewById(R.id.tv_postertitle));
					childView.setMarquee(false);
				}
				View selectedView = mHeaderListView.getSelectedView();
				if(selectedView != null){
					MarqueeTextView childView = ((MarqueeTextView)selectedView.findViewById(R.id.tv_postertitle));
					childView.setMarquee(isSelect);
					mLastView = selectedView;
				}
			}else{
				if(mHeaderListView.getSelectedView() != null){
					mHeaderListView.getSelectedView().setSelected(false);
				}
			}
		}


		@Override
		public void setActive(boolean active) {
			// Only the nested adapter keeps the active flag; the holder stores nothing itself.
			headerAdapter.setActive(active);
		}
	}
	
	/**
	 * Defines header item types 0, 1 and 2 in this order; header item types index this list.
	 */
	protected void addHeaderLayouts(HorizonalDataAdapter headerAdapter){
		headerAdapter.AddType(R.layout.item_poster_header_large_horizontal);
        headerAdapter.AddType(R.layout.item_poster_header_large_vertical);
        headerAdapter.AddType(R.layout.item_poster_header_nomal_horizontal);
	}

	/**
	 * Holder for ordinary rows. Its title, item margin and click handling depend on the row's
	 * channel data.
	 */
	public class BodyViewHolder implements AbstractAdapter.ViewHolder<POJOData>,ListHolder {
		public TextView tvSubChannel;
		AmazonListView mBodyItemListView;
        public HorizonalDataAdapter bodyItemAdapter;

		@Override
		public void initView(final int position, View view) {
			// Replaces the row root's id with R.id.iv_ori_params.
			view.setId(R.id.iv_ori_params);
			tvSubChannel = (TextView) view.findViewById(R.id.tvSubChannel);
			mBodyItemListView = (AmazonListView)view.findViewById(R.id.horizonalList);
			bodyItemAdapter = new HorizonalDataAdapter(mContext);
			addBodyLayouts(bodyItemAdapter);
			mBodyItemListView.setAdapter(bodyItemAdapter);
			bodyItemAdapter.setListView(mBodyItemListView);
			
			Logger.i("yangmao_jiaodian", "mBodyItemListView "+mBodyItemListView.isFocused());
			mBodyItemListView.setItemsCanFocus(true);
			mBodyItemListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					// Like the header, this saves index and offset into the row item. It also
					// moves the selected state and the title marquee from the last tracked poster
					// to the newly selected one.
					int offset = ((AmazonListView)parent).getSelectedViewOffset();
					int row = (Integer) parent.getTag();
					getItem(row).setIndex(pos);
					getItem(row).setOffSet(offset);
					if (mLastView != null) {
						mLastView.setSelected(false);
						((MarqueeTextView) mLastView
								.findViewById(R.id.tv_postertitle))
								.setMarquee(false);
					}
					if (view != null) {
						view.setSelected(true);
						((MarqueeTextView) view
								.findViewById(R.id.tv_postertitle))
								.setMarquee(true);
						mLastView = view;
					}
				}
			});

			mBodyItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Logger.i("yangmao_11", "body item click");
					final HorizonalDataChannel.Item mItembodydata = bodyItemAdapter.getItem(position);
					// Action types are checked in this order: GOCHANGE reloads this row, GOHISTORY
					// opens history, and GOFILTER opens a filtered list. Any other value,
					// including an empty one, is treated as a content click.
					if(!TextUtils.isEmpty(mItembodydata.actionType) && mItembodydata.actionType.equals(ActionType.GOCHANGE)){
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("desc", "点击猜你喜欢换一换");
							YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Refreshes this row's own nested adapter in place when the response
						// arrives.
						excuteGetULike(bodyItemAdapter, mBodyItemListView);
					}else if(!TextUtils.isEmpty(mItembodydata.actionType) && mItembodydata.actionType.equals(ActionType.GOHISTORY)){
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("desc", "进入历史记录");
							YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent history_intent=new Intent(mContext,HistoryActivity.class);
						// A click at position 0 opens history with no position extra. Otherwise
						// the extra is size-1 when 4 to 8 histories exist, and 8 in every other
						// case. For example, 6 histories give 5, while 2 or 12 give 8. Histories
						// are queried by user name, or by "" when the name is empty.
						if(position != 0){
						List<PlayHistory> histories = new PlayHistoryDatabase(mContext).queryAll(TextUtils.isEmpty(Youku.userName)?"":Youku.userName);
							if(histories.size()>=4 && histories.size()<=8)
								history_intent.putExtra("history_position", histories.size()-1);
							else
								history_intent.putExtra("history_position", 8);
						}
						mContext.startActivity(history_intent);
					}else if(!TextUtils.isEmpty(mItembodydata.actionType) && mItembodydata.actionType.equals(ActionType.GOFILTER)){
						String tag1 = mItembodydata.first_tagid;
						String tag2 = mItembodydata.tag_type;
						String tag3 = mItembodydata.first_tag_name;
						ArrayList<String> tags = mItembodydata.tags;
						String sort = mItembodydata.sort;
						Logger.i("yangmao_itemclick", "item position :" + position);
						Logger.i("yangmao_itemclick", "first_tagid is:" + tag1);
						Logger.i("yangmao_itemclick", "tagtype is:" + tag2);
						Logger.i("yangmao_itemclick", "first_tag_name :" + tag3);
						// Both ids default to 0 when their strings are empty. Non-numeric text
						// makes Integer.parseInt throw NumberFormatException outside any try
						// block.
						int catid = 0;
						int songid = 0;
						if (!TextUtils.isEmpty(tag1)) {
							catid = Integer.parseInt(tag1);
						}
						if (!TextUtils.isEmpty(tag2)) {
							songid = Integer.parseInt(tag2);
						}
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("desc", "进入片库：" + mTagItem.name);
							YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						VideoListActivity.launch(mContext, catid, songid, tag3,
								tags, sort);
					}else{
						Logger.i("yangmao_itemclick", "item position :" + position);
						Logger.i("yangmao_itemclick", "itemShowId is:" + mItembodydata.itemShowid);
						Logger.i("yangmao_itemclick", "itemShowId Name:" + mItembodydata.itemName);
						
						// The visible sub-channel title picks the page reference. A title matching
						// the record_play string resource marks history playback, and the literal
						// guess-you-like title marks that row. Any other title uses the navigator
						// mapping with slot 1.
						if (tvSubChannel.getText().toString().equals(mContext.getString(R.string.record_play))) {
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag = "HOME_HISTORY_VV";
								((MainActivity)mContext).setCurPageRef(pageRef);
								
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("desc", "首页-历史记录点击");
								YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (tvSubChannel.getText().toString().equals("猜你喜欢")) {
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag = "HOME_GUESS_ULIKE_VV";
								((MainActivity)mContext).setCurPageRef(pageRef);
								
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("desc", "首页猜你喜欢点击");
								YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag = StatUtils.tranHomeNavigatorTagId2VVFrom(mTagItem.id, 1);
								((MainActivity)mContext).setCurPageRef(pageRef);
								
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("desc", mTagItem.name + "频道-二级频道点击");
								YoukuTVBaseApplication.umengStat(mContext, "HOME_OPT", params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Same show-then-video priority as header clicks: the detail screen first,
						// then the player resuming from stored history.
						if(!TextUtils.isEmpty(mItembodydata.itemShowid)){
							Intent intent = new Intent(mContext, DetailActivity.class);
							intent.putExtra("showid", mItembodydata.itemShowid);
							mContext.startActivity(intent);
						}else if(!TextUtils.isEmpty(mItembodydata.itemVideoid)){
							PlayHistory ph = new PlayHistoryService(mContext).getHistoryByvideoid(mItembodydata.itemVideoid);
							if(ph == null){
								ph = new PlayHistory();
								ph.setVideoid(mItembodydata.itemVideoid);
								ph.setTitle(mItembodydata.itemName);
								ph.setImg(mItembodydata.itemImageUrl);
								ph.setPoint(0);
							}
							Youku.goPlayer(mContext, ph);
						}
					}
				}
				
			});
		}

		@Override
		public void updateView(POJOData item,int position, int length) {
			// A missing item or channel returns early, so the view keeps whatever it showed from
			// its last binding.
			if(item == null || item.getmHorizonalDataChannel() == null){
				return ;
			}
			String title = item.getmHorizonalDataChannel().title;
			// The title view is hidden when the title is empty and shown again when a titled
			// item is bound.
			if (TextUtils.isEmpty(title)) {
				if (tvSubChannel != null) {
					tvSubChannel.setVisibility(View.GONE);
				}
			} else {
				if (tvSubChannel != null) {
					tvSubChannel.setVisibility(View.VISIBLE);
					tvSubChannel.setText(title);
				}
			}

			// layoutType 1 uses a px64 margin and 3 uses px20. Any other value leaves the margin
			// that this recycled view already had.
			if(item.getmHorizonalDataChannel().layoutType == 1){
				mBodyItemListView.setItemMargin(mContext.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px64));
			}else if(item.getmHorizonalDataChannel().layoutType == 3){
				mBodyItemListView.setItemMargin(mContext.getResources().getDimensionPixelSize(com.youku.lib.R.dimen.px20));
			}
			
			
			bodyItemAdapter.setActive(isActive);
			bodyItemAdapter.updateList(item.getmHorizonalDataChannel().items);
			// The tag is set after the items are replaced but before the saved selection is
			// restored.
			mBodyItemListView.setTag(position);
			mBodyItemListView.setSelectionFromOffset(item.getIndex(), item.getOffSet());
			mBodyItemListView.setEnableSelectedEffect(bodyItemAdapter.isSelected());
		}

		@Override
		public void setListSelected(boolean isSelect, int position) {
			// Same selection handling as the header holder, applied to the body list.
			mBodyItemListView.setEnableSelectedEffect(isSelect);
			bodyItemAdapter.setSelected(isSelect);
			if(isSelect){
				if(mBodyItemListView.getSelectedView() != null){
					mBodyItemListView.getSelectedView().setSelected(true);
				}
				if(mLastView != null){
					MarqueeTextView childView = ((MarqueeTextView)mLastView.findViewById(R.id.tv_postertitle));
					childView.setMarquee(false);
				}
				View selectedView = mBodyItemListView.getSelectedView();
				if(selectedView != null){
					MarqueeTextView childView = ((MarqueeTextView)selectedView.findViewById(R.id.tv_postertitle));
					childView.setMarquee(isSelect);
					mLastView = selectedView;
				}
			}else{
				if(mBodyItemListView.getSelectedView() != null){
					mBodyItemListView.getSelectedView().setSelected(false);
				}
			}
		}
		

		@Override
		public void setActive(boolean active) {
			bodyItemAdapter.setActive(active);
		}
	}
	
	/**
	 * Defines body item types 0 and 1 in this order; body item types index this list.
	 */
	protected void addBodyLayouts(HorizonalDataAdapter bodyItemAdapter){
		bodyItemAdapter.AddType(R.layout.item_poster_channel_body_horizontal_180_180);
		bodyItemAdapter.AddType(R.layout.item_poster_channel_body_horizontal_320_180);
	}
	
	/**
	 * Logged-in users send the session cookie to the login URL. Otherwise the URL is built from
	 * every locally stored play history, queried with an empty user name.
	 */
	private void excuteGetULike(final HorizonalDataAdapter adapter, AmazonListView listview){
		HttpRequestManager<GuessULike> httpRequestManager = new HttpRequestManager<GuessULike>();
		HttpIntent httpIntent;
		if (Youku.isLogined) {
			httpRequestManager.setCookie(Youku.COOKIE);
			httpIntent = new HttpIntent(URLContainer.getGuessULikeForLogin(), true);
		} else {
			List<PlayHistory> playHistories = new PlayHistoryDatabase(mContext)
					.queryAll("");
			httpIntent = new HttpIntent(URLContainer.getGuessULikeForUnlogin(
					playHistories));
		}

		httpRequestManager.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack<GuessULike>() {
					@Override
					public void onSuccess(
							HttpRequestManager<GuessULike> httpRequestManager) {
						// The stored result is first set from the manager's data object, then
						// replaced by parsing the raw response string. The row is refilled from
						// AdjustGuessULikeData.getData(). Any exception is printed, and the row
						// keeps its current items.
						Youku.mGuessULike = httpRequestManager.getDataObject();
						try {
							Youku.mGuessULike = JSON.parseObject(
									httpRequestManager.getDataString(),
									GuessULike.class);
							if(adapter != null){
								adapter.updateList(AdjustGuessULikeData.getData().items);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, so the row keeps the items it already showed.
					@Override
					public void onFailed(String errorMsg) {

					}
				});
	}
}
