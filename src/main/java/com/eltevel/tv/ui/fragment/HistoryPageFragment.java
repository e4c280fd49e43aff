/*
 * Shows the saved play history as pages of posters in a ViewPager that is driven by a TV remote.
 * onCreateView inflates the layout, then init wires the login and clear buttons, and initUI
 * measures the page size and listens for page changes. onResume, a login change and clearing
 * history all call setFirstHistoryPageData. That method fetches every record into the shared
 * Youku.playHistory array, sizes the page list and installs the adapter. setData then fills the
 * selected page from that array. Focus and key handling share three flags (mReturnKeyEvent,
 * isBottomed, isRightMost) that decide the code OnKeyEvent returns to the host.
 */
package com.eltevel.tv.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.adapter.HistoryViewPagerAdapter;
import com.eltevel.tv.util.KeyEventListener;
import com.eltevel.tv.widget.LoginDialog;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.DeviceUtil;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryPageFragment extends PageFragment implements View.OnClickListener, View.OnFocusChangeListener, KeyEventListener, LoginDialog.LoginStateListener {
	private static final String TAG = "HistoryFragment";
	/**
	 * True while data is loading or the pager is settling; OnKeyEvent then returns 0 for every key
	 * except DPAD_DOWN.
	 */
	private boolean mReturnKeyEvent;
	/**
	 * Number of poster slots on one page, taken from the child count of the page item layout in
	 * initUI.
	 */
	private int mPageSize;
	/**
	 * Page count derived from the history length; 0 until the first successful load.
	 */
	private int mPageNum;
	private ViewGroup mFirstGroup;
	/**
	 * One slot per page, filled with nulls on each reload; setData and the focus code read page
	 * groups from it by index.
	 */
	private ArrayList<ViewGroup> mViewLists = new ArrayList<ViewGroup>();
	private HistoryViewPagerAdapter mViewPagerAdapter;
	private TextView tvCurrentPageNo;
	private ImageView mLeftButton,mRightButton;
	private ImageView mEmptyImage;
	/**
	 * Read by OnKeyEvent for DPAD_DOWN: posters set it true, and the two buttons set it false only
	 * when history is non-empty.
	 */
	private boolean isBottomed = true;
	/**
	 * True when the focused poster, or the single item on the last page, is the final history
	 * record, so DPAD_RIGHT returns 0.
	 */
	private boolean isRightMost = false;
	private RelativeLayout mLoadingLayout,rlLogin;
	private LayoutInflater mLayoutInflater;
	private OnHistoryClickListener mOnHistoryClickListener;
	private RelativeLayout layoutBg;
	private Button btnRequestLogin;
	private Button btnClear;
	private View mContentView;
	private PlayHistoryService playHistoryService;
	private LoginDialog loginDialog;
	private TextView tvTips;

	@Override
	public void setFocus() {
		// Restores focus to the view remembered when focus last left a poster or button.
		if (mFocusView.focusView != null) {
			mFocusView.focusView.requestFocus();
		}
	}

	protected void initUI() {
		rlLogin = (RelativeLayout)mContentView.findViewById(R.id.rlLogin);
		// When the branch is taken, the login row is hidden and the shared login flag is forced
		// false, so changeUIByLoginState shows the logged-out labels.
		if(From.from != "youku_tv"){
			Youku.getImageWorker(getActivity());
			rlLogin.setVisibility(View.GONE);
			Youku.isLogined=false;
		}
		tvCurrentPageNo = (TextView) mContentView.findViewById(R.id.tvCurrentPageNo);
		mLoadingLayout = (RelativeLayout) mContentView.findViewById(R.id.loading);
		mLeftButton = (ImageView) mContentView.findViewById(R.id.leftbutton);
		mRightButton = (ImageView) mContentView.findViewById(R.id.rightbutton);
		mEmptyImage = (ImageView) mContentView.findViewById(R.id.emptytext);
		mLayoutInflater = LayoutInflater.from(getActivity());
		// Inflated only to count the slots on a page; it is never attached to the screen.
		mFirstGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.history_with_pager_item, null);
		mPageSize = mFirstGroup.getChildCount();
		mReturnKeyEvent = false;
		viewPager.requestFocus();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageIndex) {

				// No pages means no arrows. Otherwise the arrows are set from the index, and
				// setData then re-sets them for the selected page.
				if (mPageNum == 0) {
					mLeftButton.setVisibility(View.INVISIBLE);
					mRightButton.setVisibility(View.INVISIBLE);
				} else {
					if (mPageNum == pageIndex) {
						mRightButton.setVisibility(View.INVISIBLE);
					} else {
						mRightButton.setVisibility(View.VISIBLE);
					}
					if (pageIndex == 0) {
						mLeftButton.setVisibility(View.INVISIBLE);
					} else {
						mLeftButton.setVisibility(View.VISIBLE);
					}
				}
			    setData(pageIndex);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int scrollstae) {
				// Keys are blocked from the moment the pager settles onto a page until it goes
				// idle.
				if (scrollstae == ViewPager.SCROLL_STATE_SETTLING) {
					mReturnKeyEvent = true;
				} else if (scrollstae == ViewPager.SCROLL_STATE_IDLE) {
					mReturnKeyEvent = false;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.e(TAG, "onCreateView");
		// The order below matters: init and initUI look up views in mContentView, and initUI uses
		// viewPager, which setViewPager assigns.
		mContentView = inflater.inflate(R.layout.history_with_pager, container, false);
		playHistoryService = new PlayHistoryService(getActivity());
		init();
		setViewPager(R.id.pager);
		setScroller();
		initUI();
		return mContentView;
	}
	private void init(){
		layoutBg = (RelativeLayout) mContentView.findViewById(R.id.mainframe);
		layoutBg.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(com.youku.lib.R.drawable.bg_tudou));
				btnRequestLogin = (Button) mContentView.findViewById(R.id.btnRequestLogin);
				btnClear = (Button) mContentView.findViewById(R.id.btnClear);
				btnRequestLogin.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A logged-in press logs out and reloads the first page; otherwise it
						// opens the login dialog, whose result comes back through onSuccess or
						// onFailed.
						if (Youku.isLogined) {
							LoginManager.getInstance().logout();
							setFirstHistoryPageData();
							changeUIByLoginState();
						} else {
							loginDialog.show();
							HashMap<String, String> uminfo = new HashMap<String, String>();
							uminfo.put("操作", "进入登录页");
							Youku.umengStat(getActivity(), "HISTORY", uminfo);
						}
					}
				});

				btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whether the clear succeeds or fails, the first page is reloaded so the
						// pager reflects what the service now holds.
						DialogManager.showDialog(getActivity(), 600, new BaseDialog.ButtonCallback() {
							@Override
							public void callback(int btnId) {
								switch (btnId) {
								case DialogInterface.BUTTON_POSITIVE:
									/**
									 * 清除所有历史记录
									 */
									playHistoryService.clearPlayHistory(new PlayHistoryService.PlayHistoryListener() {
										@Override
										public void onSuccess(PlayHistory[] phs) {
											HashMap<String, String> uminfo = new HashMap<String, String>();
											uminfo.put("操作", "清除历史记录成功");
											Youku.umengStat(getActivity(), "HISTORY", uminfo);
											Toast.makeText(getActivity(), "清除成功", 0).show();
											setFirstHistoryPageData();
										}
										@Override
										public void onFail() {
											HashMap<String, String> uminfo = new HashMap<String, String>();
											uminfo.put("操作", "清除历史记录失败");
											Youku.umengStat(getActivity(), "HISTORY", uminfo);
											Toast.makeText(getActivity(), "清除失败", 0).show();
											setFirstHistoryPageData();
										}
									});
									break;
								default:
									break;
								}

							}
						});
						

					}

				});

				btnRequestLogin.setOnFocusChangeListener(HistoryPageFragment.this);
				btnClear.setOnFocusChangeListener(HistoryPageFragment.this);

				btnRequestLogin.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Consuming DPAD_LEFT and re-focusing the same button keeps focus from
						// moving left off it; btnClear does the same for DPAD_RIGHT.
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							btnRequestLogin.requestFocus();
							return true;
						}
						return false;
					}
				});

				btnClear.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							btnClear.requestFocus();
							return true;
						}
						return false;
					}
				});
				// Created once per view; the fragment itself receives the login result callbacks.
				loginDialog = new LoginDialog(getActivity(), com.youku.lib.R.style.YoukuTVLoginDialog);
				loginDialog.setLoginStateListener(HistoryPageFragment.this);

	}

	protected void changeUIByLoginState() {
		if(Youku.isLogined){
			// tvTips is never assigned in this class, so its text is only set when it is
			// present.
			if (tvTips != null) {
				// Logged in: the tip shows the user name and the button shows the logged-in label;
				// otherwise both show the logged-out text.
				tvTips.setText(Youku.userName + getString(R.string.login_tips));
			}
			btnRequestLogin.setText(R.string.btn_login_text);
		}else{
			if (tvTips != null) {
				tvTips.setText(R.string.unlogin_tips);
			}
			btnRequestLogin.setText(R.string.btn_unlogin_text);
		}
	}

	@Override
	public void onResume() {
		// Reloads history on every resume, so a record played elsewhere shows up when returning to
		// this screen.
		setFirstHistoryPageData();
		changeUIByLoginState();
		Logger.e("HistoryFragment", "OnResume");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.e("HistoryFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.e("HistoryFragment", "onAttach");
		super.onAttach(activity);

		try {
			// The host activity must implement OnHistoryClickListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			mOnHistoryClickListener = (OnHistoryClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHistoryClickListener");
		}
	}

	private void loading() {
		// Sets the key-blocking flag together with the spinner, so remote presses are ignored
		// during a fetch.
		mReturnKeyEvent = true;
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void loadingFinish() {
		mReturnKeyEvent = false;
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 加载观看历史数据第一页
	 */
	private void setFirstHistoryPageData() {
		// Resets the empty image and the right-edge flag before fetching, so stale state from the
		// previous list does not linger.
		mEmptyImage.setVisibility(View.GONE);
		loading();
		isRightMost = false;// 初始化右边缘状态标志位
		// A separate local service instance is used for the fetch; it shadows the field of the
		// same name.
		PlayHistoryService playHistoryService = new PlayHistoryService(getActivity());
		playHistoryService.getAllPlayHistory(new PlayHistoryService.PlayHistoryListener() {

			@Override
			public void onSuccess(PlayHistory[] playHistories) {
				Youku.playHistory = playHistories;
				// Every load replaces the shared array and rebuilds the page list from scratch.
				mViewLists.clear();
				if (Youku.playHistory.length == 0) {
					// Empty history: the pager is cleared, the counter reads 0/0, both arrows are
					// hidden and loading ends here.
					viewPager.removeAllViews();
					tvCurrentPageNo.setText("0/0");
					mEmptyImage.setVisibility(View.VISIBLE);
					mLeftButton.setVisibility(View.INVISIBLE);
					mRightButton.setVisibility(View.INVISIBLE);
					loadingFinish();

				} else {
					mEmptyImage.setVisibility(View.GONE);
					// Ceiling division, for example 10 records with 4 slots per page gives 10/4 =
					// 2 plus 1 for the remainder, so 3 pages.
					mPageNum = (Youku.playHistory.length / mPageSize + (Youku.playHistory.length % mPageSize == 0 ? 0 : 1));
					for (int i = 0; i < mPageNum; i++) {
						mViewLists.add(null);
					}

					mViewPagerAdapter = new HistoryViewPagerAdapter(getActivity(), mViewLists, R.layout.history_with_pager_item);
					viewPager.setAdapter(mViewPagerAdapter);
					// Posted so that it runs after the pager has handled the new adapter; it then
					// focuses the first poster of page 0 and fills that page.
					viewPager.post(new Runnable() {
						@Override
						public void run() {
							loadingFinish();
							viewPager.setCurrentItem(0);
							((ViewGroup) ((ViewGroup) mViewLists.get(0)).getChildAt(0)).getChildAt(0).requestFocus();
							setData(0);
						}
					});
				}
			}

			@Override
			public void onFail() {
				loadingFinish();
				// A failed fetch ends loading and shows the network dialog.
				showNoNetCancel();
			}
		});

	}
	private void showNoNetCancel() {	
		DialogManager.showDialog(getActivity(), 199,
				new BaseDialog.ButtonCallback() {
			@Override
			public void callback(int btnId) {
				switch (btnId) {
					case DialogInterface.BUTTON_POSITIVE:
						// Positive opens the network settings screen unless DeviceUtil.isXiaoMi()
						// is true; negative dismisses the login dialog.
						if (!DeviceUtil.isXiaoMi()) {
							startActivityForResult(TVAdapter.netWorkSetingIntent,
									Youku.REQUEST_CODE_SETTING);
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						if (loginDialog != null) {
							loginDialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * 为每一页的内容填充数据（页码从0开始）
	 * 
	 * @param pageIndex
	 */
	private void setData(int pageIndex) {

		// The counter is 1-based, for example index 0 of 3 pages shows 1/3.
		tvCurrentPageNo.setText((pageIndex + 1) + "/" + mPageNum);

		int lastIndex = mPageSize - 1;
		ViewGroup pageGroup = mViewLists.get(pageIndex);

		if (pageIndex == 0) {// 第一页左按钮禁用
			mLeftButton.setVisibility(View.INVISIBLE);
		}

		// Last page: lastIndex becomes the index of the last record on it. With 10 records and 4
		// slots, (10-1)%4 = 1, so the loop hides slots 3 and 2 and fills only 0 and 1.
		if (pageIndex == (mPageNum - 1)) {
			lastIndex = (Youku.playHistory.length - 1) % mPageSize;
			if (lastIndex < mPageSize - 1) {// 最后一页未被填满
				for (int i = mPageSize; i > lastIndex + 1; i--) {
					View childView = pageGroup.getChildAt(i - 1);
					if (childView != null) {
						childView.setVisibility(View.INVISIBLE);
					}
				}
			}

			// A last page that holds only one item puts that item on the right edge before it has
			// received focus.
			if (lastIndex == 0) {
				isRightMost = true;// 记录该图片的为右边缘图片
			} else {
				isRightMost = false;// 不为右边缘图片
			}

			mRightButton.setVisibility(View.INVISIBLE);// 最后一页时,禁用右按钮
		} else {// 非末页,使有效右按钮
			mRightButton.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i <= lastIndex; i++) {
			// Each slot is a group: child 0 holds the poster image, then come the title, details,
			// a time row whose child 1 is the time text, and the progress bar.
			ImageView img = (ImageView) ((ViewGroup) ((ViewGroup) pageGroup.getChildAt(i)).getChildAt(0)).getChildAt(0);
			img.setOnClickListener(this);
			img.setOnFocusChangeListener(this);
			MarqueeTextView name = (MarqueeTextView) ((ViewGroup) pageGroup.getChildAt(i)).getChildAt(1);
			TextView details = (TextView) ((ViewGroup) pageGroup.getChildAt(i)).getChildAt(2);;
			TextView time = (TextView) ((ViewGroup) ((ViewGroup) pageGroup.getChildAt(i)).getChildAt(3)).getChildAt(1);
			ProgressBar pb = (ProgressBar) ((ViewGroup) pageGroup.getChildAt(i)).getChildAt(4);
			// Records map to pages in order; the global index mPageSize*pageIndex+i is stored as
			// the item id, for example page 2, slot 1 with 4 slots gives 9.
			PlayHistory item = Youku.playHistory[mPageSize * pageIndex + i];
			item.setId(mPageSize * pageIndex + i);
			Youku.getImageWorker(getActivity()).loadImage(item.getImg(), img);
			// The tag carries the record, so onClick and onFocusChange can read it from the view.
			img.setTag(R.id.history_item_tag, item);
			name.setText(item.getTitle().toString());
			time.setText(" " + PlayHistory.formatTime(item.getPoint()));
			int duration = item.getDuration();
			if(duration > 0){
				// Percent watched, for example point 30 and duration 120 gives 25; a zero or
				// negative duration shows 0 rather than dividing.
				pb.setProgress(item.getPoint() * 100 / duration);
			}else{
				pb.setProgress(0);
			}
			if(item.getVideoinfo() != null && !"".equals(item.getVideoinfo())){
				details.setVisibility(View.VISIBLE);
				details.setText(item.getVideoinfo().toString() );
			}else{
				details.setVisibility(View.INVISIBLE);
			}

			//每页第一项标题高亮并开启跑马灯效果
			if(i == 0){
				name.setMarquee(true);
				name.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
			}

		}// for循环结束

	}

	@Override
	public void onDestroyView() {
		Logger.e(TAG, "onDestroyView");
		super.onDestroyView();
		// Drops the large background drawable, clears the page list and nulls the shared history
		// array, so the next view must reload through onResume.
		if (layoutBg != null) {
			layoutBg.setBackgroundDrawable(null);
			layoutBg = null;
		}
		Youku.clearList(mViewLists);
		Youku.playHistory = null;
		System.gc();
	}

	@Override
	public int OnKeyEvent(int keyCode, KeyEvent ke) {

		Logger.d(TAG, "===OnTabFocusMove====" + keyCode);
		// Returns 3 when DPAD_DOWN arrives with isBottomed set, and 0 while keys are blocked or
		// when DPAD_RIGHT arrives at the right edge; otherwise 240. A non-bottomed DPAD_DOWN moves
		// focus back to the remembered view.
		int returns = 240;
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {// 下键
			if (isBottomed) {
				returns = 3;
			} else {
				mFocusView.focusView.requestFocus();
			}
		} else if (mReturnKeyEvent) {
			returns = 0;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Logger.e(TAG, "isRightMost = " + isRightMost);
			if (isRightMost) {
				returns = 0;
			}
		}
		return returns;
	}

	@Override
	public void setViewPager(int resId) {

		// Needs mContentView to be inflated first, which onCreateView ensures.
		viewPager = (ViewPager) mContentView.findViewById(resId);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is the poster, so the record is read from child 0 of its parent, which
		// is the same poster.
		PlayHistory item = (PlayHistory) ((ViewGroup) v.getParent()).getChildAt(0).getTag(R.id.history_item_tag);
		if (item != null) {
			mOnHistoryClickListener.OnHistoryClickListener(item);
		} else {
			Logger.d(TAG,"onClick=== " + "nullll");
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		switch (view.getId()) {

		case R.id.image: {
			if (hasFocus) {
				// Gaining focus: the right-edge flag is set only when this item's stored id equals
				// the last index of the shared array. The poster's grandparent slot then has its
				// title highlighted.
				PlayHistory tempItem = (PlayHistory) view.getTag(R.id.history_item_tag);
				Logger.e(TAG, "playHistory.getId()=" + tempItem.getId() + ";Youku.playHistory.length - 1 ="
						+ (Youku.playHistory.length - 1));
				isRightMost = ((tempItem != null) & (tempItem.getId() == (Youku.playHistory.length - 1)));

				Logger.e(TAG, "set isRightMost = " + isRightMost);

				ViewGroup pv = (ViewGroup) (view.getParent()).getParent();

				TextView tv = (MarqueeTextView) pv.getChildAt(1);
				((MarqueeTextView) tv).setMarquee(true);
				((MarqueeTextView) tv).setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
			} else {
				// Losing focus records this poster as the view that setFocus and DPAD_DOWN return
				// to, un-highlights its title and clears the right-edge flag.
				mFocusView.focusView = view;
				ViewGroup pv = (ViewGroup) (view.getParent()).getParent();
				MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
				tv.setMarquee(false);
				tv.setTextColor(Color.parseColor(TEXT_COLOR_NORMAL));
				isRightMost = false;
			}
			isBottomed = true;
			break;
		}
		case R.id.btnRequestLogin:
		case R.id.btnClear: {

			Logger.d(TAG, "view id = " + view.getId() + ", focused=" + hasFocus);
			// With history on screen, DPAD_DOWN from a button goes back to the remembered view
			// instead of returning 3.
			if(Youku.playHistory == null || Youku.playHistory.length == 0){
				isBottomed = true;
			}else{
				isBottomed = false;
			}
			if(!hasFocus){
				mFocusView.focusView = view;
			}
		}
			break;
		default:
			break;
		}
	}
	public static final String TEXT_COLOR_SELECTED = "#ffffff";
	public static final String TEXT_COLOR_NORMAL = "#a3a3a3";
	public interface OnHistoryClickListener {
		public void OnHistoryClickListener(PlayHistory playHistory);
	}

	@Override
	public void onSuccess() {
		// A successful login reloads the history, which may now belong to the logged-in account,
		// and updates the labels.
		setFirstHistoryPageData();
		changeUIByLoginState();
		HashMap<String, String> uminfo = new HashMap<String, String>();
		uminfo.put("操作", "登录成功");
		Youku.umengStat(getActivity(), "LOGIN", uminfo);
	}

	@Override
	public void onFailed() {
		// A failed login reuses the network dialog; its negative button dismisses the login
		// dialog.
		showNoNetCancel();
		HashMap<String, String> uminfo = new HashMap<String, String>();
		uminfo.put("操作", "登录失败");
		Youku.umengStat(getActivity(), "LOGIN", uminfo);
	}
}
