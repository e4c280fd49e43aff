/*
 * Shows a detail page for the user id passed in the launching intent: a header block followed by
 * that user's videos laid out in rows of five in a focusable list. onCreate reads the extras,
 * builds the views and requests the header. Each network callback posts a message to yHandler, so
 * list and view changes happen on the main thread. A successful header adds the header data to
 * needlist and triggers the first video page request. Each video page is split into rows and
 * appended to needlist, which is the same list handed to the adapter. pageNo only advances after a
 * full page of pz items.
 */
package com.eltevel.tv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.HttpRequestManagerSupportPost;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.AbsListView;
import com.eltevel.tv.support.v4.widget.ListView;
import com.eltevel.tv.ui.adapter.ConcernsDetailsAdapter;
import com.youku.lib.data.PadcastDetailData;
import com.youku.lib.data.PadcastDetailVideoData;
import com.youku.lib.data.PadcastDetailVideoList;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;

/**
 * 艺人详细页
 * 
 */
public class ConcernsDetailsActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private static final String TAG = ConcernsDetailsActivity.class.getSimpleName();

	/**
	 * Assigned in initController, so it holds the most recently created instance.
	 */
	public static ConcernsDetailsActivity instance;

	public static ConcernsDetailsActivity getInstance() {
		return instance;
	}

	public ConcernsDetailsAdapter adapter;
	private int userId;// 跳到播客节目页面,传过来的id值
	private int type;// 判断跳该页面的类型
	private RelativeLayout loading;
	private PadcastDetailData.Data data;
	/**
	 * Backing list for the adapter: the header data first, then one PadcastDetailVideoData[] per
	 * row.
	 */
	private ArrayList<Object> needlist = new ArrayList<Object>();
	public static final int pz = 60;
	public static final int SUCCESS_HEADERVIEW = 0;
	public static final int SUCCESS_VIDEOS = 1;
	public static final int DELAYED = 2;// 延时

	private int pageNo = 1;
	public static final int COLUMN_NUM = 5;
	private ArrayList<PadcastDetailVideoData[]> rowsList;
	public static final int ISOVER = 6;// 加载结束
	public static final int NEXTITEM = 7;// 移动焦点
	public static final int INVALIDATEVIEWGROUP = 8;

	private ListView listview;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;

	private int sumOneTime;// 保存每次加载视频的数量

	/**
	 * Receives the messages posted by the network callbacks and by itself, so every change to
	 * needlist, the adapter and focus runs on the thread that created the handler.
	 */
	Handler yHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELAYED:
				// Requests page pageNo with sort "1" and page size pz.
				getPodCastVideos(userId + "", "1", pageNo + "", pz + "");
				break;
			case SUCCESS_HEADERVIEW:
				data = (PadcastDetailData.Data) msg.obj;
				// 加载标题
				needlist.add(data);
				// 延时加载视频
				yHandler.sendEmptyMessageAtTime(DELAYED, 100L);
				break;
			case SUCCESS_VIDEOS:
				ArrayList<PadcastDetailVideoData> mlist = (ArrayList<PadcastDetailVideoData>) msg.obj;
				rowsList = new ArrayList<PadcastDetailVideoData[]>();

				// Rounds up: 12 videos give 12 / 5 = 2 with remainder 2, so row = 3.
				int row;
				if (mlist.size() % COLUMN_NUM == 0) {
					row = mlist.size() / COLUMN_NUM;
				} else {
					row = mlist.size() / COLUMN_NUM + 1;
				}

				for (int i = 0; i < row; i++) {
					PadcastDetailVideoData pdvd[] = new PadcastDetailVideoData[COLUMN_NUM];
					for (int j = 0; j < COLUMN_NUM; j++) {
						// Slots past the end of the list stay null; for 12 videos the third row
						// holds items 10 and 11 followed by three nulls.
						if (mlist.size() > ((i * COLUMN_NUM) + j)) {
							pdvd[j] = mlist.get((i * COLUMN_NUM) + j);
						}
					}
					rowsList.add(pdvd);
				}
				Logger.d(TAG, "pageNo=" + pageNo + ", mlist.size()=" + mlist.size() + ", row=" + row);
				// 获取本次加载的个数
				sumOneTime = mlist.size();
				// Only a full page (60 items) moves to the next page; a shorter page leaves pageNo
				// unchanged. For example, 60 items on page 1 give pageNo = 2.
				if (sumOneTime >= pz) {
					pageNo++;
				}
				loadingFinish();
				needlist.addAll(rowsList);
				// True for the first page, whether or not it was full. Here the adapter is created
				// once and focus is moved down into the list.
				if (pageNo == 2 || pageNo == 1) {
					if (adapter == null) {
						adapter = new ConcernsDetailsAdapter(ConcernsDetailsActivity.this, needlist, userId, type);
						listview.setAdapter(adapter);
					}
					if (adapter != null) {
						adapter.setIsRun(false);
					}
					// Sends a synthetic DPAD_DOWN 10 ms later, after the adapter has been
					// attached.
					yHandler.sendEmptyMessageDelayed(NEXTITEM, 10L);// 移动焦点
				} else {
					if (adapter != null) {
						adapter.setIsRun(false);
					}
				}

				break;

			// Sent when a page comes back empty. If there were no videos at all, this is where the
			// adapter gets created, so the header still appears.
			case ISOVER:
				loadingFinish();
				if (adapter == null) {
					adapter = new ConcernsDetailsAdapter(ConcernsDetailsActivity.this, needlist, userId, type);
					listview.setAdapter(adapter);
				}
				if (adapter != null) {
					adapter.setLoadIsOver(true);
				}
				Logger.d(TAG, "concernsdetails load data is finished");
				break;
			case NEXTITEM:
				moveNextItem();
				break;
			case INVALIDATEVIEWGROUP:
				Logger.d(TAG, "mVisibleItemCount=" + mVisibleItemCount + ", mFirstVisibleItem=" + mFirstVisibleItem);
				// Uses the visible-item count stored by onScroll to pick the second-to-last
				// visible row view. Within that row it focuses the column at adapter.whichIndex
				// and clears focus from the other columns.
				ViewGroup vg = (ViewGroup) listview.getChildAt(mVisibleItemCount - 2);
				if (vg != null) {
					Logger.d(TAG, "--vg is not null");
					PadcastDetailVideoData[] data = (PadcastDetailVideoData[]) adapter.getItem(adapter.whichRow);
					for (int i = 0; i < vg.getChildCount(); i++) {
						if (adapter.whichIndex == i) {
							Logger.d(TAG, "--" + i + " " + data[i].title + " ==requestFocus");
							vg.getChildAt(i).requestFocus();
						} else {
							Logger.d(TAG, "--" + i + " " + data[i].title + " ==clearFocus");
							vg.getChildAt(i).clearFocus();
						}
					}
				} else {
					System.out.println("vg is null");
					Logger.d(TAG, "vg is null");
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Number of videos in the most recently received page.
	 */
	public int getSumOneTime() {
		return sumOneTime;
	}

	public int getPg() {
		return this.pageNo;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		initContentView();
		initView();
		setValues();
		setListener();
	}

	/**
	 * Extras are optional; if they are missing, userId and type stay 0.
	 */
	public void initController() {
		instance = this;
		Intent in = getIntent();
		if (in != null) {
			Bundle b = in.getExtras();
			if (b != null) {
				userId = b.getInt("userId");
				type = b.getInt("type");
			}
		}
	}

	public void initContentView() {
		setContentView(R.layout.activity_concern_detail);
	}

	public void initView() {
		loading = (RelativeLayout) findViewById(R.id.concern_detail_loading);
		listview = (ListView) findViewById(R.id.concern_detail_listview);
		listview.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
		listview.setItemsCanFocus(true);
		listview.setSelector(android.R.color.transparent);
	}

	public void setValues() {
		getPodCastInfo(userId + "");
	}

	public void setListener() {
		listview.setOnScrollListener(this);
	}

	/**
	 * 获取艺人信息
	 * 
	 * @param uid
	 */
	public void getPodCastInfo(String uid) {
		// The header request only shows the no-network dialog from onFailed; a parsed response
		// whose status is not "success" is only logged.
		HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getPodCastInfo(uid), "GET", true);
		httpRequestTask.setMethod("GET");
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				PadcastDetailData data = JSON.parseObject(httpRequestManager.getDataString(), PadcastDetailData.class);
				if (data != null && data.status.equals("success")) {
					Logger.d(TAG, "load header data: success");
					Message m = new Message();
					m.what = SUCCESS_HEADERVIEW;
					m.obj = data.data;
					yHandler.sendMessage(m);
				} else {
					Logger.d(TAG, "load header data: exeception, show dialog");
				}
			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG, "load header data: failed, show dialog");
				showNoNetworkCancelDialog();
			}
		});
	}

	/**
	 * 获取艺人视频列表
	 * 
	 * @param uid
	 */
	public void getPodCastVideos(String uid, String sort, String pageNo, String pageSize) {
		// The flag is true for every page after the first.
		loading(!"1".equals(pageNo));
		HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost<>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getPodCastVideoList(uid, sort, pageNo, pageSize),
				"GET", true);
		httpRequestTask.setMethod("GET");
		// The adapter's run flag is set for the duration of the request. It is cleared on a
		// successful page, on a non-success status and on failure, but not when the list comes
		// back empty.
		if (adapter != null) {
			adapter.setIsRun(true);
		}
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				PadcastDetailVideoList data = JSON.parseObject(httpRequestManager.getDataString(),
						PadcastDetailVideoList.class);
				if (data != null && data.status.equals("success")) {
					// An empty or missing list is taken as the end of the data and reported as
					// ISOVER instead of SUCCESS_VIDEOS.
					if (data.data.list != null && data.data.list.size() > 0) {
						Logger.d(TAG, "load list data: success");
						Message m = new Message();
						m.what = SUCCESS_VIDEOS;
						m.obj = data.data.list;
						yHandler.sendMessage(m);
					} else {
						Logger.d(TAG, "load list data: finished");
						yHandler.sendEmptyMessage(ISOVER);
					}
				} else {
					Logger.d(TAG, "load list data: exeception, show dialog");
					if (adapter != null) {
						adapter.setIsRun(false);
					}
					loadingFinish();
				}
			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG, "load list data: failed, show dialog");
				if (adapter != null) {
					adapter.setIsRun(false);
				}
				loadingFinish();
			}
		});
	}

	@Override
	public void onClickDialogRetry() {
	}

	@Override
	public void onClickDialogCancel() {
	}

	public void loading(boolean transparentBg) {
		if (transparentBg) {
			loading.setBackgroundResource(0);
		} else {
			loading.setBackgroundResource(0);
		}
		loading.setVisibility(View.VISIBLE);
	}

	public void loadingFinish() {
		loading.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rowsList != null && rowsList.size() > 0)
			rowsList.clear();
	}

	/**
	 * Moves focus by passing a key-down event straight to the list, as if the remote's down key
	 * were pressed.
	 */
	public void moveNextItem() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		listview.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
	}
}
