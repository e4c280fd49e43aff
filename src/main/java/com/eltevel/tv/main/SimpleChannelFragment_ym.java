/*
 * Shows one channel page as a vertical list: an optional recommend banner on top, then one row per
 * body section whose layout type is album or item. Loading starts in onCreateView. With no
 * connection a no-network panel appears. Otherwise the channel's entry in a shared static map is
 * used if it holds data, or else the recommend and body endpoints are fetched one after the other.
 * Each outcome is posted to a single Handler, which either builds the POJOData list and adapter or
 * inflates an empty or no-network panel from a ViewStub. Fresh non-empty results are written back
 * to the static map under the channel id, and the host activity reports page changes so the
 * adapter can be marked active.
 */
package com.eltevel.tv.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.adapter.ActionType;
import com.eltevel.tv.ui.adapter.TypeConfig;
import com.eltevel.tv.ui.adapter.VerticaChannelAdapter;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.POJOData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.youku.lib.data.RequestResult;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class SimpleChannelFragment_ym extends Fragment implements PagerHelper.PagerSelectListener {

	/**
	 * Handler message codes. Every code except NO_NETWORK is sent right after removeMessages for
	 * the same code, so at most one such message waits at a time. This one means a cached entry
	 * had data to show.
	 */
	private final int ALL_CACHE_DATA_SUCCEED = 3; 
	// 两个接口重新访问成功
	private final int ALL_GET_DATA_AGAIN_SUCCEED = 1;
	// 发送消息去访问两个接口的消息
	private final int GET_DATA_AGAIN = 2; 
	private final int NO_DATA = 4; // 两个接口都没有数据
	/**
	 * Posted from excuteCacheData without a removeMessages call, unlike the other codes.
	 */
	private final int NO_NETWORK = 5;
	/**
	 * True while the index last reported to onPageChanged equals this fragment's own index. It is
	 * passed to the adapter through setActive.
	 */
	private boolean isActive = false;
	
	/**
	 * index comes from setPageIndex. channelType and channelId come from setChannel. channelId
	 * selects both the cache entry and the request URLs, and it stays 0 unless setChannel runs
	 * before onCreateView.
	 */
	private int index,channelType,channelId;
	/**
	 * The host activity, cast in onActivityCreated. The fragment registers with it there and
	 * unregisters in onDetach.
	 */
	private PagerHelper.PageListenerDispatcher dispatcher;

	/**
	 * Dereferenced in setTagItem and handed to every adapter this fragment builds.
	 */
	HomeFirstTags.TagItem mTagItem;

	/**
	 * The last cached or parsed recommend payload. The handler adds a head row only when it is
	 * non-null and has videos.
	 */
	private ChannelRecommend mChannelRecommend;
	/**
	 * The last cached or parsed body payload. It is assigned in the body callback even when the
	 * fragment is no longer added.
	 */
	private ChannelBody mChannelBody;
	private View mRoot;

	private AmazonListView mChannel_listView;
	/**
	 * Rows given to the adapter. The handler clears and refills this list in place, and
	 * onDestroyView sets it to null.
	 */
	private List<POJOData> mVerticalList;
	private VerticaChannelAdapter verticalAdapter;
	/**
	 * The shared top bar from MainActivity. Its search, history and setting buttons are made
	 * focusable when a list is shown and unfocusable when a panel button is pressed.
	 */
	private View mTitleBar;
	ImageButton search, history, setting;
	private RelativeLayout mLoadingLayout;
	TextView mChannelNoNetWorkTextView,mChannelEmptyTextView;
	/**
	 * Both panels stay null until their ViewStub is first inflated. After that the inflated view
	 * is reused, because a ViewStub can be inflated only once.
	 */
	RelativeLayout mNoNetWorkView, mEmptyView;
	ViewStub mNoNetWorkViewStub, mEmptyViewStub;
	/**
	 * Reassigned from whichever panel was shown most recently.
	 */
	Button mRetryButton, mCancelButton;

	/**
	 * The host activity must implement PageListenerDispatcher, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		dispatcher = (PagerHelper.PageListenerDispatcher) getActivity();
		dispatcher.addPagerListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		Logger.d("fragment", "onAttach " + index);
		super.onAttach(activity);
	}

	/**
	 * Unregisters through the dispatcher saved in onActivityCreated.
	 */
	@Override
	public void onDetach() {
		Logger.d("fragment", "onDetach " + index);
		dispatcher.removePagerListener(this);
		super.onDetach();
	}

	protected void setChannel(int type, int channelId) {
		this.channelType = type;
		this.channelId = channelId;
	}

	/**
	 * Must be called with a non-null item before onCreateView, because the id set here is the one
	 * onCreateView loads.
	 */
	public void setTagItem(HomeFirstTags.TagItem tabItem) {
		this.mTagItem = tabItem;
		setChannel(mTagItem.type, mTagItem.id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i("zhangsan_oncreate", "oncreateView : channelId:" + channelId);
		mRoot = inflater.inflate(R.layout.fragment_channel, container, false);
		mRoot.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
		mChannel_listView = (AmazonListView) mRoot.findViewById(R.id.channel_data_list);
		// A new list is made for each view, because onDestroyView nulls the previous one.
		mVerticalList = new ArrayList<POJOData>();
		mLoadingLayout = (RelativeLayout) mRoot.findViewById(R.id.loadingCircle);

		// 无数据提示界面的viewstub
		mEmptyView = null;
		// Reset so that a recreated view inflates panels from its own new stubs instead of keeping
		// panels from an older view.
		mNoNetWorkView = null;
		mEmptyViewStub = (ViewStub) mRoot.findViewById(R.id.channel_empty_stub);
		mEmptyViewStub.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE,"view_stub");
		mNoNetWorkViewStub = (ViewStub) mRoot.findViewById(R.id.channel_no_network_stub);
		mNoNetWorkViewStub.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE,"view_stub");
		// The three title bar buttons are looked up only when the top bar exists.
		mTitleBar = MainActivity.getTopBar();
		if (mTitleBar != null) {
			// title bar
			search = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.search);
			history = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.history);
			setting = (ImageButton) mTitleBar.findViewById(com.youku.lib.R.id.setting);
		}
		// Starts loading right away. Results come back later as handler messages, after this view
		// has been returned.
		excuteCacheData();
		return mRoot;
	}
	/**
	 * Shows the spinner, then either posts NO_NETWORK when Util.hasInternet() reports no
	 * connection, or tries the cache through getChannelDataById.
	 */
	public void excuteCacheData(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		
		Logger.i("zhangsan_fixbug", "Util.hasInternet() is:" + Util.hasInternet());
		if (!Util.hasInternet()) {
			handler.sendEmptyMessage(NO_NETWORK);
		}else{
			getChannelDataById(channelId);
		}
	} 
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the fragment. Every list and panel update passes through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the list from cached payloads. The optional TYPE_HEAD row comes first, then
			// the body rows in result order.
			case ALL_CACHE_DATA_SUCCEED:
				/*
				 * 访问完整缓存数据成功后，执行的操作
				 */
				Logger.i("zhangsan", "get catch all data");
				if (mVerticalList != null) {
					mVerticalList.clear();
				} else {
					mVerticalList = new ArrayList<POJOData>();
				}

				// recommend 的数据添加到mVerticalList头部
				if (mChannelRecommend != null && mChannelRecommend.videos.size() != 0) {
					mVerticalList
							.add(new POJOData(adjustChannelRecommendData(),
									TypeConfig.TYPE_HEAD, 0, 0));
				}

				// body数据
				if (mChannelBody != null && mChannelBody.results.size() != 0) {
					int rowCount = mChannelBody.results.size();

					// A layout_type of "album" becomes TYPE_BODY_VERTICAL and "item" becomes
					// TYPE_BODY_HORIZONTAL. Null or other values are skipped. For example, results
					// typed album, banner, item give two body rows.
					for (int i = 0; i < rowCount; i++) {
						if (mChannelBody.results.get(i).info.layout_type != null
								&& mChannelBody.results.get(i).info.layout_type
										.equals("album")) {
							mVerticalList.add(new POJOData(
									adjustChannelBodyData(i),
									TypeConfig.TYPE_BODY_VERTICAL, 0, 0));
						} else if (mChannelBody.results.get(i).info.layout_type != null
								&& mChannelBody.results.get(i).info.layout_type
										.equals("item")) {
							mVerticalList.add(new POJOData(
									adjustChannelBodyData(i),
									TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
						}
					}
				}

				// 如果recommend 和 body 数据都是空  显示没有数据
				if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
						&& mChannelBody != null && mChannelBody.results.size() == 0) {
					// The empty panel is shown only when both payloads exist and both are empty.
					// If either payload is null, the else branch runs, even with an empty list.
					// getChannelDataById already sends fully empty entries to a refetch, so this
					// path normally takes the else branch.
					handler.removeMessages(NO_DATA);
					handler.sendEmptyMessage(NO_DATA);
				} else {
					mLoadingLayout.setVisibility(View.GONE);
					// A new adapter is built on every cache load. On this path it is not given the
					// list view or the active flag; only onPageChanged does that.
					verticalAdapter = new VerticaChannelAdapter(getActivity(),
							mVerticalList, mTagItem);
					// The three row layouts are registered in the same order here and in the
					// fresh-data branch.
					verticalAdapter.AddType(R.layout.channel_top_recommend);
					verticalAdapter.AddType(R.layout.horizontal_row_horizontal);
					verticalAdapter.AddType(R.layout.horizontal_row_vertical);
					mChannel_listView
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Lets the adapter track the selected position and records the
									// selected row view with FocusUtil.
									VerticaChannelAdapter adapter = (VerticaChannelAdapter) parent
											.getAdapter();
									adapter.setListSelection(view, position);
									FocusUtil.saveFocus(view);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
					mChannel_listView.setItemMargin(20);
					mChannel_listView.setAdapter(verticalAdapter);
					mChannel_listView.setItemsCanFocus(true);
					// The title bar buttons become focusable once the list is shown. The panel
					// buttons turn them off again.
					search.setFocusable(true);
					history.setFocusable(true);
					setting.setFocusable(true);
				}

				break;

			case GET_DATA_AGAIN:
				/*
				 * 缓存数据缺失时，重新访问两个接口
				 */
				Logger.i("zhangsan_cache", "no cache data ,so get new data");
				// Reached when the cache entry is missing or empty. Both endpoints are fetched
				// again.
				excuteChannelDataAgain();
				break;

			// Builds the list the same way as the cache case, but stores non-empty results in the
			// static map so later views of this channel load from cache.
			case ALL_GET_DATA_AGAIN_SUCCEED:
				/*
				 * 两个接口访问成功后执行的操作
				 */
				Logger.i("zhangsan_oncreate", "fragment id:" + channelId
						+ " ;; get fragment new request data");
				if (mVerticalList != null) {
					mVerticalList.clear();
				} else {
					mVerticalList = new ArrayList<POJOData>();
				}

				// recommend 的数据添加到mVerticalList头部
				if (mChannelRecommend != null && mChannelRecommend.videos.size() != 0) {
					mVerticalList
							.add(new POJOData(adjustChannelRecommendData(),
									TypeConfig.TYPE_HEAD, 0, 0));
				}

				// body数据
				if (mChannelBody != null && mChannelBody.results.size() != 0) {
					int rowCount = mChannelBody.results.size();
					Logger.i("zhangsan", "rowCount is:" + rowCount);
					for (int i = 0; i < rowCount; i++) {
						if (mChannelBody.results.get(i).info.layout_type != null
								&& mChannelBody.results.get(i).info.layout_type
										.equals("album")) {
							mVerticalList.add(new POJOData(
									adjustChannelBodyData(i),
									TypeConfig.TYPE_BODY_VERTICAL, 0, 0));
						} else if (mChannelBody.results.get(i).info.layout_type != null
								&& mChannelBody.results.get(i).info.layout_type
										.equals("item")) {
							mVerticalList.add(new POJOData(
									adjustChannelBodyData(i),
									TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
						}
					}
				}

				// 如果recommend 和 body 数据都是空  显示没有数据
				if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
						&& mChannelBody != null && mChannelBody.results.size() == 0) {
					// Empty fresh data is not stored, so the next visit to this channel fetches
					// again.
					mLoadingLayout.setVisibility(View.GONE);
					handler.removeMessages(NO_DATA);
					handler.sendEmptyMessage(NO_DATA);
				} else {
					Logger.i("zhangsan",
							"get new mPOJOChannelData so put it into Youku.mChanneldataMap");
					// Both payloads are stored even if one is null. getChannelDataById later uses
					// whichever one is present.
					POJOChannelData mPOJOChannelData = new POJOChannelData(
							mChannelRecommend, mChannelBody);
					// 加入存储静态区
					Youku.mChanneldataMap.put(channelId, mPOJOChannelData);
					// 因为接口数据访问完成，所以将loading界面隐藏
					mLoadingLayout.setVisibility(View.GONE);
					// An adapter is created, bound to the list view and given its layouts only
					// when none exists yet. An existing adapter is reused and set on the list
					// again below.
					if (verticalAdapter == null) {
						verticalAdapter = new VerticaChannelAdapter(
								getActivity(), mVerticalList, mTagItem);
						verticalAdapter.setListView(mChannel_listView);
						verticalAdapter
								.AddType(R.layout.channel_top_recommend);
						verticalAdapter
								.AddType(R.layout.horizontal_row_horizontal);
						verticalAdapter
								.AddType(R.layout.horizontal_row_vertical);
					}

					// Gives the adapter the current page-active flag, since onPageChanged may have
					// run before this adapter existed.
					verticalAdapter.setActive(isActive);
					mChannel_listView
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									VerticaChannelAdapter adapter = (VerticaChannelAdapter) parent
											.getAdapter();
									adapter.setListSelection(view, position);
									FocusUtil.saveFocus(view);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
					mChannel_listView.setItemMargin(20);
					mChannel_listView.setAdapter(verticalAdapter);
					mChannel_listView.setItemsCanFocus(true);
					search.setFocusable(true);
					history.setFocusable(true);
					setting.setFocusable(true);

				}
				break;

			// Shown after any request failure, any exception while parsing, or data that is
			// present but empty.
			case NO_DATA:
				/*
				 * 如果recommend 和 body 数据都是空，显示没有数据
				 */
				Logger.i("zhangsan", "show no message");
				mLoadingLayout.setVisibility(View.GONE);
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					// ViewStub.inflate replaces the stub in its parent and can run only once, so
					// the result is kept in mEmptyView for later calls.
					mEmptyView = (RelativeLayout) mEmptyViewStub.inflate();
					mEmptyView.setVisibility(View.VISIBLE);
				}
				mChannelEmptyTextView = (TextView) mEmptyView.findViewById(R.id.message);
				mChannelEmptyTextView.setText(R.string.channel_get_data_fail);

				mRetryButton = (Button) mEmptyView.findViewById(R.id.channel_retry);
				// Focus moves to the retry button so a remote-control user lands on the reload
				// action.
				mRetryButton.requestFocus();
				mRetryButton.setText(R.string.channel_empty_retry_btn);
				// Retry hides the panel and restarts the chain from the recommend request.
				// excuteChannelDataAgain shows the spinner again.
				mRetryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The title bar buttons stay unfocusable until a list is shown again.
						search.setFocusable(false);
						history.setFocusable(false);
						setting.setFocusable(false);

						mEmptyView.setVisibility(View.GONE);
						/*
						 * 获取recommend、channelbody
						 */
						excuteChannelDataAgain();
					}
				});
				// Cancel only hides the panel and does not reload.
				mCancelButton = (Button) mEmptyView.findViewById(R.id.channel_cancel);
				mCancelButton.setText(R.string.channel_empty_cancel_btn);
				mCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search.setFocusable(false);
						history.setFocusable(false);
						setting.setFocusable(false);
						mEmptyView.setVisibility(View.GONE);
					}
				});
				break;
			// Uses the same stub caching as NO_DATA. Its retry button only hides the panel and
			// disables the title bar buttons; it sends no request.
			case NO_NETWORK:
				Logger.i("zhangsan_no", "show no-network");
				mLoadingLayout.setVisibility(View.GONE);
				if (mNoNetWorkView != null) {
					mNoNetWorkView.setVisibility(View.VISIBLE);
				} else {
					mNoNetWorkView = (RelativeLayout) mNoNetWorkViewStub.inflate();
					mNoNetWorkView.setVisibility(View.VISIBLE);
				}
				mChannelNoNetWorkTextView = (TextView) mNoNetWorkView.findViewById(R.id.message);

				mChannelNoNetWorkTextView.setText(R.string.channel_no_network_fail);

				mRetryButton = (Button) mNoNetWorkView.findViewById(R.id.channel_retry);
				mRetryButton.requestFocus();
				mRetryButton.setText(R.string.channel_no_network_retry_btn);
				mRetryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search.setFocusable(false);
						history.setFocusable(false);
						setting.setFocusable(false);
						mNoNetWorkView.setVisibility(View.GONE);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the spinner and starts the request chain. The body request starts only after the
	 * recommend response parses, so the two requests never overlap.
	 */
	private void excuteChannelDataAgain() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		excuteChannelRecommend();
		
	}

	private void excuteChannelRecommend() {
		HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager<ChannelRecommend>();
		httpRequestTaskRecommend.setMethod("GET");
		HttpIntent httpIntent = new HttpIntent(
				URLContainer.getChannelRecommendData(channelId));
		httpRequestTaskRecommend.cancel();
		httpRequestTaskRecommend.request(
				httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {
					public void onSuccess(HttpRequestManager httpRequestManager) {
						try {
							// Any exception while parsing, or while starting the body request, is
							// caught and turned into NO_DATA. In that case mChannelBody keeps its
							// previous value.
							mChannelRecommend = JSON.parseObject(
									httpRequestManager.getDataString(),
									ChannelRecommend.class);
							excuteChannelBody();
						} catch (Exception e) {
							Logger.i("zhangsan_fragment", "catch exception");
							mLoadingLayout.setVisibility(View.GONE);
							handler.removeMessages(NO_DATA);
							handler.sendEmptyMessage(NO_DATA);
						}
					}

					// A recommend failure skips the body request entirely. failReason is only
					// passed in, not used.
					public void onFailed(String failReason) {
						Logger.i("zhangsan_fragment", "onFailed");
						mLoadingLayout.setVisibility(View.GONE);
						handler.removeMessages(NO_DATA);
						handler.sendEmptyMessage(NO_DATA);
					}
				});
	}

	private void excuteChannelBody() {
		// Declared final so the success callback can cancel it.
		final HttpRequestManager httpRequestTaskBody = new HttpRequestManager<ChannelBody>();
		httpRequestTaskBody.cancel();
		httpRequestTaskBody.setMethod("GET");
		HttpIntent httpIntent = new HttpIntent(
				URLContainer.getChannelBodyData(channelId));
		httpRequestTaskBody
				.request(
						httpIntent,
						new IHttpRequest.IHttpRequestCallBack() {
							public void onSuccess(
									HttpRequestManager httpRequestManager) {
								try {
									mChannelBody = JSON.parseObject(
											httpRequestManager.getDataString(),
											ChannelBody.class);
									// If the fragment is no longer attached, any pending success
									// message is dropped and no new one is sent, because that
									// branch uses views and getActivity.
									if (!isAdded()) {
										Logger.i("zhangsan_oncreate",
												"is not added");
										httpRequestTaskBody.cancel();
										handler.removeMessages(ALL_GET_DATA_AGAIN_SUCCEED);
										return;
									}

									handler.removeMessages(ALL_GET_DATA_AGAIN_SUCCEED);
									handler.sendEmptyMessage(ALL_GET_DATA_AGAIN_SUCCEED);

								} catch (Exception e) {
									// A body parse error, or an exception while posting, ends in
									// NO_DATA just like a request failure.
									Logger.i("zhangsan_fragment",
											"catch channel body json exception:"
													+ e);
									mLoadingLayout.setVisibility(View.GONE);
									handler.removeMessages(NO_DATA);
									handler.sendEmptyMessage(NO_DATA);
								}
							}

							public void onFailed(String failReason) {
								Logger.i("zhangsan_fragment",
										"excuteChannelBody onfailed");
								mLoadingLayout.setVisibility(View.GONE);
								handler.removeMessages(NO_DATA);
								handler.sendEmptyMessage(NO_DATA);
							}
						});
	}

	// 获取recommend 的数据 添加到mVerticalList的头部
	private HorizonalDataChannel adjustChannelRecommendData() {
		// Called only when the recommend payload exists and its videos list is non-empty. It makes
		// one banner item per video, in order.
		ArrayList<ChannelRecommend.Video> videos = mChannelRecommend.videos;
		Logger.i("zhangsan_header", "adjustChannelRecommendData ---- Video :"
				+ (videos == null ? 0 : videos.size()));
		List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
		HorizonalDataChannel horizonalData = new HorizonalDataChannel("",
				items, 3);
		for (int i = 0; i < videos.size(); i++) {
			ChannelRecommend.Video recommend = videos.get(i);
			HorizonalDataChannel.Item item = horizonalData.new Item();
			item.itemImageUrl = recommend.large_horizontal_image;
			Logger.i("zhangsan_header", "show_id is:" + recommend.show_id);
			item.itemShowid = recommend.show_id;
			item.itemVideoid = recommend.video_id;
			// For example, current_update "Ep 12" and title "Show" give the name "Ep 12  Show",
			// with two spaces. A null or empty update leaves just the title. TextUtils.isEmpty
			// already covers null.
			if (recommend.current_update != null
					&& !TextUtils.isEmpty(recommend.current_update)) {
				item.itemName = recommend.current_update + "  "
						+ recommend.title;
			} else {
				item.itemName = recommend.title;
			}
			items.add(item);
		}
		return horizonalData;
	}

	/**
	 * Builds one body row from results[row], named after the section. Album rows pass 1 and item
	 * rows pass 3 as the constructor's last argument. Any other layout_type returns null, but the
	 * handler never calls this for such rows.
	 */
	private HorizonalDataChannel adjustChannelBodyData(int row) {
		Logger.i("zhangsan", "adjustChannelBodyData");
		HorizonalDataChannel horizonalDataBody = null;
		ArrayList<ChannelBody.Results> results = mChannelBody.results;
		Logger.i("zhangsan", "adjustChannelBodyData ---- results size:"
				+ (results == null ? 0 : results.size()));
		List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
		String item_layout_type = "";
		int item_can_go_filter_view = 0;
		item_layout_type = mChannelBody.results.get(row).info.layout_type;
		// info.type equal to 2 adds a leading header item (only when the section has data) and a
		// trailing filter item. For example, an album with type 2 and four entries gives six
		// items; with type 1 it gives four; with type 2 and no entries it gives only the filter
		// item.
		item_can_go_filter_view = mChannelBody.results.get(row).info.type;
		if (item_layout_type != null) {
			if (item_layout_type.equals("album")) {
				horizonalDataBody = new HorizonalDataChannel(
						mChannelBody.results.get(row).info.name, items, 1);
				HorizonalDataChannel.Item firstItem = horizonalDataBody.new Item();
				firstItem.itemImageUrl = mChannelBody.results.get(row).info.image;
				firstItem.itemName = mChannelBody.results.get(row).info.name;
				// layoutType 0 marks the album header, and 1 marks album entries and the album
				// filter item. Item rows use 2 and 3 instead.
				firstItem.layoutType = 0;
				firstItem.sort = mChannelBody.results.get(row).info.sort;
				firstItem.count = mChannelBody.results.get(row).info.count;
				firstItem.first_tagid = mChannelBody.results.get(row).info.first_tagid;
				firstItem.tags = mChannelBody.results.get(row).info.tags;
				firstItem.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
				firstItem.mysql_id = mChannelBody.results.get(row).info.mysql_id;
				firstItem.type = mChannelBody.results.get(row).info.type;
				firstItem.tag_type = mChannelBody.results.get(row).info.tag_type;
				// stripe_bottom is copied only onto the album header, not onto the item-row
				// header.
				firstItem.stripe_bottom = mChannelBody.results.get(row).info.stripe_bottom;
				firstItem.actionType = ActionType.GOFILTER;
				if (item_can_go_filter_view == 2
						&& (results.get(row).data.size() != 0)) {
					items.add(firstItem);
				}
				for (int j = 0; j < results.get(row).data.size(); j++) {
					ChannelBody.Results.Data body = results.get(row).data.get(j);
					HorizonalDataChannel.Item item = horizonalDataBody.new Item();
					// Album entries store tid as itemShowid, while item entries below store it as
					// itemVideoid.
					item.itemImageUrl = body.show_thumburl;
					item.itemName = body.showname;
					item.itemShowid = body.tid;
					item.layoutType = 1;
					items.add(item);
				}
				if (item_can_go_filter_view == 2) {
					HorizonalDataChannel.Item item = horizonalDataBody.new Item();
					// The filter item holds the literal "gofilter" in the image field and carries
					// ActionType.GOFILTER with the section's tag and sort fields. Unlike the
					// header, it gets no count, mysql_id or type.
					item.itemImageUrl = "gofilter";
					item.itemName = getString(R.string.channel_go_filter_view);
					item.itemShowid = "";
					item.layoutType = 1;
					item.actionType = ActionType.GOFILTER;
					item.tags = mChannelBody.results.get(row).info.tags;
					item.sort = mChannelBody.results.get(row).info.sort;
					item.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
					item.first_tagid = mChannelBody.results.get(row).info.first_tagid;
					item.tag_type = mChannelBody.results.get(row).info.tag_type;
					items.add(item);
				}
			} else if (item_layout_type.equals("item")) {
				// Mirrors the album branch, but uses layoutType 2 and 3 and keeps tid as a video
				// id.
				horizonalDataBody = new HorizonalDataChannel(
						mChannelBody.results.get(row).info.name, items, 3);
				HorizonalDataChannel.Item firstItem = horizonalDataBody.new Item();
				firstItem.itemImageUrl = mChannelBody.results.get(row).info.image;
				firstItem.itemName = mChannelBody.results.get(row).info.name;
				firstItem.layoutType = 2;
				firstItem.sort = mChannelBody.results.get(row).info.sort;
				firstItem.count = mChannelBody.results.get(row).info.count;
				firstItem.first_tagid = mChannelBody.results.get(row).info.first_tagid;
				firstItem.tags = mChannelBody.results.get(row).info.tags;
				firstItem.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
				firstItem.mysql_id = mChannelBody.results.get(row).info.mysql_id;
				firstItem.type = mChannelBody.results.get(row).info.type;
				firstItem.tag_type = mChannelBody.results.get(row).info.tag_type;
				firstItem.actionType = ActionType.GOFILTER;
				if (item_can_go_filter_view == 2
						&& (results.get(row).data.size() != 0)) {
					items.add(firstItem);
				}
				for (int j = 0; j < results.get(row).data.size(); j++) {
					ChannelBody.Results.Data body = results.get(row).data.get(j);
					HorizonalDataChannel.Item item = horizonalDataBody.new Item();
					item.itemImageUrl = body.show_thumburl;
					item.itemName = body.showname;
					item.itemVideoid = body.tid;
					item.layoutType = 3;
					items.add(item);
				}
				if (item_can_go_filter_view == 2) {
					HorizonalDataChannel.Item item = horizonalDataBody.new Item();
					item.itemImageUrl = "gofilter";
					item.itemName = getString(R.string.channel_go_filter_view);
					item.itemShowid = "";
					item.layoutType = 3;
					item.actionType = ActionType.GOFILTER;
					item.tags = mChannelBody.results.get(row).info.tags;
					item.sort = mChannelBody.results.get(row).info.sort;
					item.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
					item.first_tagid = mChannelBody.results.get(row).info.first_tagid;
					item.tag_type = mChannelBody.results.get(row).info.tag_type;
					items.add(item);
				}
			}
		}
		return horizonalDataBody;
	}

	/**
	 * Parses a failure string as a RequestResult. Code 400 opens a dialog whose positive button
	 * restarts both requests, and other codes do nothing. A null result or a parse exception hides
	 * the spinner and shows an error dialog, each with its own message.
	 */
	private void handleFailResponse(final String failReason) {
		try {
			RequestResult result = JSON.parseObject(failReason,
					RequestResult.class);
			if (result != null) {
				switch (result.code) {
				case 400:
					showServerTimeOutDialog(new BaseDialog.ButtonCallback() {
						@Override
						public void callback(int btnStringId) {
							switch (btnStringId) {
							case DialogInterface.BUTTON_POSITIVE:
								excuteChannelDataAgain();
								break;
							default:
								break;
							}
						}
					});
					break;

				default:
					break;
				}
			} else {
				mLoadingLayout.setVisibility(View.GONE);
				showErrorMessage(com.youku.lib.R.string.dialog_msg_api_failed_999);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLoadingLayout.setVisibility(View.GONE);
			showErrorMessage(com.youku.lib.R.string.dialog_msg_api_failed_998);
		}
	}

	/**
	 * Opens a DialogManager dialog chosen by the fixed id passed here. The callback receives the
	 * id of the pressed button.
	 */
	private void showServerTimeOutDialog(BaseDialog.ButtonCallback callback) {
		DialogManager.showDialog(getActivity(),
				198, callback);
	}

	/**
	 * A single-button dialog whose callback does nothing, so it only informs the user.
	 */
	private void showErrorMessage(int messageId) {
		SelectDialog.ShowDialog(getActivity(), messageId, R.string.lib_ensure,
				0, 0, new BaseDialog.ButtonCallback() {
					public void callback(int btnStringId) {
					}
				});
	}

	/** 对话框由宿主页面（BaseActivity）显示，按钮交给它的 onClickDialogRetry/onClickDialogCancel */
	public void showNetworkErrorDialog() {
		((BaseActivity) getActivity()).showNetworkErrorDialog();
	}

	/**
	 * Delegates to the host activity, which must be a BaseActivity or the cast throws.
	 */
	public void showNoNetworkCancelDialog() {
		((BaseActivity) getActivity()).showNoNetworkCancelDialog();
	}

	/**
	 * After this the list is null. Handler branches that run later create a new list, and
	 * onCreateView allocates its own.
	 */
	@Override
	public void onDestroyView() {
		mVerticalList.clear();
		mVerticalList = null;
		Logger.d("fragment", "onDestroyView channel:(index)" + index);
		super.onDestroyView();
	}

	/**
	 * A missing entry, an entry with both payloads null, or one with both present and empty posts
	 * GET_DATA_AGAIN. Anything else posts ALL_CACHE_DATA_SUCCEED. For example, three recommend
	 * videos with a null body are shown from cache.
	 */
	private void getChannelDataById(int channelId) {
		// 从静态缓存中取二级频道数据
		POJOChannelData mPojoChannelData = Youku.mChanneldataMap
				.get(channelId);

		if (mPojoChannelData != null) {
			// recommend 和 channelbody 可能为空，需要判断
			mChannelRecommend = mPojoChannelData.getChannelRecommend();
			mChannelBody = mPojoChannelData.getChannelBody();

			// Returns early so that only the refetch message is posted for this entry.
			if (mChannelRecommend == null && mChannelBody == null) {
				handler.removeMessages(GET_DATA_AGAIN);
				handler.sendEmptyMessage(GET_DATA_AGAIN);
				return;
			} else
			// recommend 和 body 数据都是空
			if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
					&& mChannelBody != null && mChannelBody.results.size() == 0) {
				handler.removeMessages(GET_DATA_AGAIN);
				handler.sendEmptyMessage(GET_DATA_AGAIN);
				return;
			}
			// 缓存数据可用，直接显示
			handler.removeMessages(ALL_CACHE_DATA_SUCCEED);
			handler.sendEmptyMessage(ALL_CACHE_DATA_SUCCEED);
		} else {
			// 如果mPOJOChannelData == null 表示没有缓存数据,那么我们需要再访问一遍接口
			handler.removeMessages(GET_DATA_AGAIN);
			handler.sendEmptyMessage(GET_DATA_AGAIN);
		}
	}

	/**
	 * Marks this page active when the reported index equals the one from setPageIndex. If an
	 * adapter exists, it rebinds it to the current list view and passes the flag. Before any data
	 * loads, only isActive changes, and the fresh-data branch reads it later.
	 */
	@Override
	public void onPageChanged(int index) {
		isActive = (index==this.index);
		Logger.d("fragment", "onPagetChanged:" + index + ". current:" + this.index + ",verticalAdapter:" + verticalAdapter);
		if(verticalAdapter!=null){
			verticalAdapter.setListView(mChannel_listView);
			Logger.d("fragment", "onPagetChanged: notify " + index);
			verticalAdapter.setActive(isActive);
		}
		
	}

	/**
	 * Gives this fragment its position among the pages, which onPageChanged compares against.
	 */
	@Override
	public void setPageIndex(int index) {
		this.index = index;
	}
}
