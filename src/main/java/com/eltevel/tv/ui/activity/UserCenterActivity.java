/*
 * Shows a user-centre screen with three tabs: people the user follows (an embedded
 * UserConcernsFragment), favorite videos and uploaded videos, the last two in paged grids.
 * onCreate builds the services and grids, then opens the tab named by the WHICHTAG extra. Each
 * tab's first visit fetches page 1 and installs an adapter; later pages are appended when the grid
 * binds a cell near the end of the loaded data, with mSyncMap keeping one request per list in
 * flight. Login and logout go through ibLogin, onActivityResult and loginSuccess or doLogout, and
 * all of them end in resetAllData, which clears the load flags and page counters and re-clicks the
 * checked tab so its list is fetched again.
 */
package com.eltevel.tv.ui.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageCallback;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.fragment.UserConcernsFragment;
import com.eltevel.tv.widget.GridViewPager;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.tv.widget.MergeDataDialog;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.FavoriteList;
import com.youku.lib.data.FavoriteProxy;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.UserUpload;
import com.youku.lib.data.UserUploadProxy;
import com.youku.lib.data.UserUploads;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each of the three tabs keeps its own next page number, server total, loaded list and "already
 * loaded" flag, all declared on this class and shared by the grid callbacks and network callbacks
 * below.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keys into mSyncMap; a non-null value under a key means a page request for that list is
	 * pending, and the request callbacks put null back.
	 */
	private static final String KEY_CONCERN = "concern";
	private static final String KEY_FAVOR = "favor";
    private static final String KEY_UPLOAD = "upload";

	/**
	 * A next page is requested once the end of the page being bound comes within this many items
	 * of the loaded count; for example with 100 items loaded and 10 per page, binding page 4 gives
	 * 50 >= 100 - 50 and triggers the fetch.
	 */
	protected static final int LOAD_THRESHOLD = 50;

    /**
     * Intent extra key whose value picks the tab opened in onCreate.
     */
    public static final String WHICHTAG = "whichTag";

	protected static final String TAG = UserCenterActivity.class.getSimpleName();
	
	private RadioButton btnMyConcerns;
	private RadioButton btnMyFavorites;
	private RadioButton btnMyUploads;

	private GridViewPager viewpager_myFavorites; // 收藏列表
	private GridViewPager viewPager_myUploads; // 上传列表

	/**
	 * Holds at most one entry per list key; the get(...) == null checks in the grid listeners use
	 * it so that binding many cells on one page starts only one request.
	 */
	private HashMap<String, Integer> mSyncMap = new HashMap<String, Integer>();
	
	/**
	 * Set once a tab's adapter has been installed; the show methods fetch only while their flag is
	 * false and otherwise just refocus the grid, and resetAllData sets all three back to false.
	 */
	private boolean flag_favorites = false;
	private boolean flag_uploads = false;
	private boolean flag_concerns = false;

	private UserFavoriteService userFavoriteService;
	private UserConcernService userConcernService;
	private PlayHistoryService playHistoryService;

    private GridViewPager viewpager_myconcerns; // 我关注的人
	private RelativeLayout mLoadingLayout;
	private RelativeLayout ibLogin;
	private TextView tvLoginTips;
	private TextView tvUserName;
	private ImageView ivVipMark;
	private UserConcernsFragment concernFragment;

	/**
	 * Sets every list back to page 1 with a total of 0, so the next response for each list takes
	 * the first-page branch, which replaces the adapter instead of appending to it.
	 */
	void initPageData() {
		mNextConcernPageNumber = 1;
		mTotalConcernCount = 0;

		mNextFavorPageNumber = 1;
		mTotalFavorCount = 0;

		mNextUploadPageNumber = 1;
		mTotalUploadCount = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		initPageData();
		if (From.from != "youku_tv") {
			Youku.getImageWorker(this);
		}
		// Services and grids are created before any show method runs, because
		// showUserFavoriteFinal and showUserUploadsFinal change grid visibility and may start a
		// fetch that uses userFavoriteService at once.
		initDatabase();
		initUI();
		initFavoritesViewpager();
		initUploadsViewpager();

        // Must be looked up before showUserConcerns, which calls onViewVisible on this fragment.
        concernFragment = (UserConcernsFragment)getSupportFragmentManager().findFragmentById(R.id.concerns_fragment);
		Intent intent = getIntent();

		// MYFAVORIES opens favorites and MYUPLOADS opens uploads; any other non-empty value, an
		// empty value or no extra at all opens the followed-people tab.
		if (null != intent && !TextUtils.isEmpty(intent.getStringExtra(WHICHTAG))) {

			Logger.d(TAG, "whichTag=" + intent.getStringExtra(WHICHTAG));
			if (intent.getStringExtra(WHICHTAG).equals(From.MYFAVORIES)) {
				showUserFavoriteFinal();
			} else if (intent.getStringExtra(WHICHTAG).equals(From.MYUPLOADS)) {
				showUserUploadsFinal();
			} else {
				showUserConcerns();
			}
		} else {
			showUserConcerns();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks visibility first so that repeated calls while a request is running do not set the
	 * overlay again.
	 */
	private void loading() {
		if (mLoadingLayout != null && mLoadingLayout.getVisibility() != View.VISIBLE) {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
	}

	private void loadingFinish() {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Paging state for the followed-people grid; initPageData resets it.
	 */
	private int mNextConcernPageNumber = 1;
	protected int mTotalConcernCount = 0;

	/**
	 * Assigned only in prepareConcernsData; the concerns grid listener reads its size and items.
	 */
	private List<Details> mConcernResult;
	/**
	 * Binds the header and tab views. A user who is not logged in sees the login tip, which hides
	 * itself after a delay; a logged-in user gets name, VIP mark and avatar at once.
	 */
	private void initUI() {
		mLoadingLayout = (RelativeLayout)findViewById(R.id.loading);
		ibLogin = (RelativeLayout) findViewById(R.id.ibLogin);
		ibLogin.setOnClickListener(this);

		tvLoginTips = (TextView)findViewById(R.id.tv_login_tips);
		if (Youku.isLogined) {
			tvLoginTips.setVisibility(View.GONE);
		} else {
			showLoginTip();
		}

		// Gives the tab group the same FocusUtil tag, with value 0, that the favorites and uploads
		// grids get in their init methods.
		findViewById(R.id.rgTab).setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);

		btnMyConcerns = (RadioButton) findViewById(R.id.btnMyConcerns);
		btnMyConcerns.setOnClickListener(this);

		btnMyFavorites = (RadioButton) findViewById(R.id.btnMyFavorite);
		btnMyFavorites.setOnClickListener(this);

		btnMyUploads = (RadioButton) findViewById(R.id.btnMyUploads);
		btnMyUploads.setOnClickListener(this);
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		ivVipMark = (ImageView)findViewById(R.id.vipUserMark);

		if (Youku.isLogined) {
			tvUserName.setText(Youku.userName);
			// Child 0 of ibLogin is the avatar ImageView; it is shown before the image arrives,
			// and onAvatarLoaded sets the bitmap and the VIP or normal background.
			ibLogin.getChildAt(0).setVisibility(View.VISIBLE);
			isShowVipMark(Youku.IS_VIP);
			Youku.getImageWorker((Application) null).loadImage(Youku.AVATAR_URL, (ImageView)ibLogin.getChildAt(0), new ImageCallback(){
			    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    onAvatarLoaded(bitmap);
				}
			});
		}

	}

	/**
	 * GONE rather than INVISIBLE, so a hidden mark takes no room in the header.
	 */
	private void isShowVipMark(boolean isVip){
		if (isVip) {
			ivVipMark.setVisibility(View.VISIBLE);
		} else {
			ivVipMark.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the followed-people grid with 12 cells per page in two rows of six; its listener
	 * binds each cell from mConcernResult and wires click, focus and key handling.
	 */
	private void initConcernsViewpager() {
		viewpager_myconcerns = (GridViewPager) findViewById(R.id.concerns_pager);
		viewpager_myconcerns.setAlwaysShowNavigateButton(true);
		viewpager_myconcerns.setFocusView(mFocusView);
		viewpager_myconcerns.setFocusLock(true, true, false, false);
		viewpager_myconcerns.setPageSizeListener(new GridViewPager.PageSizeListener() {
			@Override
			public int getPageSize(ViewGroup parent) {
				// Twelve cells, matching the two rows of six that the listener addresses through
				// index % 6.
				return 12;
			}
		});
		viewpager_myconcerns.setListener(new GridViewPager.Listener() {
			@Override
			public void setDataChanged(ViewGroup viewpager, int index, int pageSize, int pageNum) {
				Log.d(TAG, "setDataChanged. index: " + index + " pageSize: " + pageSize + " pageNum: " + pageNum);
				final int currentTotalConcern = mConcernResult.size();
				Log.d(TAG, "currentTotalConcern: " + currentTotalConcern + " mTotalConcernCount: " + mTotalConcernCount);
				// Prefetch test: the end of this page is within LOAD_THRESHOLD of the loaded count
				// and the server reports more items than are loaded; the map entry is set only if
				// no request is already marked.
				if ((pageNum + 1) * pageSize >= currentTotalConcern - LOAD_THRESHOLD && currentTotalConcern < mTotalConcernCount) {
					if (mSyncMap.get(KEY_CONCERN) == null) {
						Log.d(TAG, "try to loading next page data. mNextConcernPageNumber: " + mNextConcernPageNumber);
						mSyncMap.put(KEY_CONCERN, 0);
					}
				}
				// Absolute position in the list; for example page 2 with 12 per page and cell 5
				// gives 2 * 12 + 5 = 29.
				final int dataIndex = pageNum * pageSize + index;
				Details tempConcDetails = null;
				// An index past the loaded list throws; the exception is swallowed, the item stays
				// null and the cell is left as it was.
				try {
					tempConcDetails = mConcernResult.get(dataIndex);
				} catch (Exception e) {
				}
				final Details concDetails = tempConcDetails;
				final int mPageSize=pageSize;
				if (concDetails != null) {
					ViewGroup itemLayout = null;
					// Cells 0 to 5 of a page are in the first row layout (child 0) and 6 to 11 in
					// the second; index % 6 then picks the column, so cell 8 is row 1, column 2.
					if (index % pageSize < 6) {
						itemLayout = (ViewGroup) viewpager.getChildAt(0);
					} else {
						itemLayout = (ViewGroup) viewpager.getChildAt(1);
					}

					ViewGroup curConcLayout = (ViewGroup) itemLayout.getChildAt(index % 6);
					curConcLayout.setVisibility(View.VISIBLE);

					// The image is three levels down inside the cell's first child, the stripe
					// text is that child's second child, and the title is the cell's own second
					// child.
					final ImageView image = (ImageView) (((ViewGroup) ((ViewGroup) curConcLayout.getChildAt(0)).getChildAt(0)).getChildAt(0));
					MarqueeTextView tvStripeBottom = (MarqueeTextView) ((ViewGroup) curConcLayout.getChildAt(0)).getChildAt(1);
					MarqueeTextView daytime = (MarqueeTextView) curConcLayout.getChildAt(1);

					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (concDetails == null) {
								return;
							}
							// The tag is set only after the image load starts below, so a click on
							// a cell that was never bound does nothing.
							if (v.getTag(R.id.search_list4History) == null) {
								return;
							}

							if (Util.hasInternet()) {
								Intent intent = new Intent();
									intent.putExtra("showid", ((Details)concDetails).showid);
								 Youku.startActivity(UserCenterActivity.this, intent);

							} else {
								showNoNetworkCancelDialog();
							}
						}
					});

					// The image is loaded only the first time this ImageView is bound; the tag
					// then holds its dataIndex, which the focus listener reads to find its
					// position.
					if (image.getTag(R.id.search_list4History) == null) {
						Youku.getImageWorker(UserCenterActivity.this).loadImage(concDetails.img, image);
						image.setTag(R.id.search_list4History, dataIndex);
					}

					image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							final int index = (Integer) v.getTag(R.id.search_list4History);
							if (hasFocus) {
								if (v.getTag(R.id.search_list4History) != null) {
									// Marks the grid's right edge when the focused item is the
									// last loaded one, or equals (totalPage - 0.5) * pageSize - 1;
									// with 3 pages of 12 that is 29, the last cell of the top row
									// on the last page (indices 24 to 29).
									if (mConcernResult != null && (index != mConcernResult.size() - 1) && index != ((viewpager_myconcerns.getTotalPage() - 0.5) * mPageSize - 1)) {
										viewpager_myconcerns.isRightMost = false;

									} else {
										viewpager_myconcerns.isRightMost = true;

									}
									// Only the very first item, index 0, counts as the left edge.
									if (mConcernResult != null&&index!= 0 ) {
										viewpager_myconcerns.isLeftMost = false;

									} else {
										viewpager_myconcerns.isLeftMost = true;

									}
								}
							} else {
								// On focus loss the view and its index are kept in the shared
								// focus holder, which the grid was given through setFocusView.
								mFocusView.focusView = v;
								mFocusView.selectIndex = index;
							}
						}
					});
					// The grid itself handles key events for each image, so paging by D-pad works
					// from inside a cell.
					image.setOnKeyListener(viewpager_myconcerns);
					daytime.setText(concDetails.title);
					tvStripeBottom.setText(concDetails.stripe_bottom);
				}
			}
		});
	}

	/**
	 * Shows the tip and hides it again after 10000 ms through a callback posted on the same view.
	 */
	private void showLoginTip() {
		tvLoginTips.setVisibility(View.VISIBLE);
		tvLoginTips.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvLoginTips.setVisibility(View.GONE);
			}
		}, 10000);
	}

	/**
	 * Sets up the favorites grid with 10 cells per page in two rows of five. Binding a cell can
	 * trigger the next favorites fetch; the cell plays its video on click and keeps the grid's
	 * edge flags up to date on focus.
	 */
	private void initFavoritesViewpager() {
		viewpager_myFavorites = (GridViewPager) findViewById(R.id.favorites_pager);
		viewpager_myFavorites.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
		viewpager_myFavorites.setAlwaysShowNavigateButton(true);
		viewpager_myFavorites.setFocusView(mFocusView);
		viewpager_myFavorites.setFocusLock(true, true, false, false);
		viewpager_myFavorites.setPageSizeListener(new GridViewPager.PageSizeListener() {
			@Override
			public int getPageSize(ViewGroup parent) {
				return 10;
			}
		});
		viewpager_myFavorites.setListener(new GridViewPager.Listener() {
			@Override
			public void setDataChanged(ViewGroup viewpager, int index, int pageSize, int pageNum) {
				Log.d(TAG, "setDataChanged. index: " + index + " pageSize: " + pageSize + " pageNum: " + pageNum);
				final int currentTotalFavor = mFavoritesResult.size();
				Log.d(TAG, "currentTotalFavor: " + currentTotalFavor + " mTotalFavorCount: " + mTotalFavorCount);
				// For example with 100 favorites loaded, a total of 150 and 10 per page, binding
				// page 4 meets 50 >= 50 and 100 < 150, so page 2 is requested unless KEY_FAVOR is
				// already set.
				if ((pageNum + 1) * pageSize >= currentTotalFavor - LOAD_THRESHOLD && currentTotalFavor < mTotalFavorCount) {
					if (mSyncMap.get(KEY_FAVOR) == null) {
						Log.d(TAG, "try to loading next page data. mNextFavorPageNumber: " + mNextFavorPageNumber);
						mSyncMap.put(KEY_FAVOR, 0);
						excuteGetUserFavoriteTask();
					}
				}
				final int dataIndex = pageNum * pageSize + index;
				Favorite tempFavorite = null;
				try {
					tempFavorite = mFavoritesResult.get(dataIndex);
				} catch (Exception e1) {
				}
				final Favorite favorite = tempFavorite;
				final int mPageSize=pageSize;
				final int mPageNum=pageNum;
				if (favorite != null) {
					ViewGroup itemLayout = null;
					// Rows hold five cells here, so cells 0 to 4 are in the first row layout and 5
					// to 9 in the second.
					if (index % pageSize < 5) {
						itemLayout = (ViewGroup) viewpager.getChildAt(0);
					} else {
						itemLayout = (ViewGroup) viewpager.getChildAt(1);
					}

					ViewGroup curFavoriteLayout = (ViewGroup) itemLayout.getChildAt(index % 5);
					curFavoriteLayout.setVisibility(View.VISIBLE);
					Logger.e("index","viewpager_myFavorites.getFocusView().selectIndex="+viewpager_myFavorites.getFocusView().selectIndex+",dataIndex ="+dataIndex);

					final ImageView image = (ImageView) curFavoriteLayout.findViewById(R.id.ivImage);
					final TextView tvTitle = (TextView) curFavoriteLayout.findViewById(R.id.tvTitle);
					final TextView tvTotalFavorite = (TextView) curFavoriteLayout.findViewById(R.id.tvTotalFavorite);

					// The click handler reuses any stored PlayHistory for the favorite's videoid
					// and otherwise builds one from the favorite's category, HD image, title,
					// videoid and play count before opening the player.
					curFavoriteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (image.getTag(R.id.search_list4History) == null) {
								return;
							}
							if (Util.hasInternet()) {
								PlayHistory history = playHistoryService.getHistoryByvideoid(favorite.videoid);
								if (history == null) {
									history = new PlayHistory();
									history.setCats(favorite.cats);
									history.setImg(favorite.img_hd);
									history.setTitle(favorite.title);
									history.setVideoid(favorite.videoid);
									history.setTotal_pv(favorite.total_pv);
								}
								// 用户行为统计埋点：点击收藏视频
								try {
									// Sets the page reference tag before reporting the click and
									// opening the player; goPlayer is inside this try, so an
									// exception from it is printed rather than thrown, unlike the
									// uploads click.
									TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
									pageRef.tag = "MYFAV_VV";
									setCurPageRef(pageRef);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("opt", "点击收藏视频");
									YoukuTVBaseApplication.umengStat(UserCenterActivity.this, "USERCENTER_OPT", map);
									Youku.goPlayer(UserCenterActivity.this, history);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showNoNetworkCancelDialog();
							}
						}
					});
					if (image.getTag(R.id.search_list4History) == null) {
						Youku.getImageWorker(UserCenterActivity.this).loadImage(favorite.img_hd, image);
						image.setTag(R.id.search_list4History, dataIndex);
					}
					// The index comes from the image's tag, so the focus logic follows the
					// position stored when the image was first bound.
					curFavoriteLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							int index = (Integer) image.getTag(R.id.search_list4History);
							if (hasFocus) {
								Logger.e("index","hasfocus;viewpager_myFavorites.getPrePageNo()="+viewpager_myFavorites.getPrePageNo()+",mPageNum"+mPageNum+"index="+index);
								if (image.getTag(R.id.search_list4History) != null) {
									// Same edge rule as the concerns grid; with 10 per page and 3
									// pages, (3 - 0.5) * 10 - 1 = 24, the last top-row cell on the
									// last page.
									if (mFavoritesResult != null && (index != mFavoritesResult.size() - 1) && index != ((viewpager_myFavorites.getTotalPage() - 0.5) * mPageSize - 1)) {
										viewpager_myFavorites.isRightMost = false;

									} else {
										viewpager_myFavorites.isRightMost = true;
										Logger.e("focus","isRightMost=true, index"+index);


									}
									if (mFavoritesResult != null&&index!= 0) {
										viewpager_myFavorites.isLeftMost = false;

									} else {
										viewpager_myFavorites.isLeftMost = true;

									}
								}
							} else {
								Logger.e("index","nofocus;viewpager_myFavorites.getPrePageNo()="+viewpager_myFavorites.getPrePageNo()+",mPageNum"+mPageNum+"index="+index);
								// Stores the view and index in the focus holder returned by this
								// grid, not in the mFocusView field used by the concerns grid.
								viewpager_myFavorites.getFocusView().focusView = v;
								viewpager_myFavorites.getFocusView().selectIndex = index;
								Logger.e("index","viewpager_myFavorites.getPrePageNo()="+viewpager_myFavorites.getPrePageNo()+",mPageNum"+mPageNum);
								Logger.e("index","index="+index+"focus="+hasFocus+"viewpager_myFavorites.getFocusView().selectIndex="+viewpager_myFavorites.getFocusView().selectIndex);
							}
						}
					});
					curFavoriteLayout.setOnKeyListener(viewpager_myFavorites);

					tvTitle.setText(favorite.title);
					// Shows the play count formatted by YoukuUtil.fromatNumber.
					tvTotalFavorite.setText(YoukuUtil.fromatNumber(favorite.total_pv));
				}
			}
		});
	}

	/**
	 * Same layout as the favorites grid, 10 cells in two rows of five, and it also uses the
	 * favorites item layout; it reads from mUploadsResult and triggers excuteGetUserUploadsTask.
	 */
	private void initUploadsViewpager() {
		viewPager_myUploads = (GridViewPager) findViewById(R.id.uploads_pager);
		viewPager_myUploads.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
		viewPager_myUploads.setAlwaysShowNavigateButton(true);
		viewPager_myUploads.setFocusView(mFocusView);
		viewPager_myUploads.setFocusLock(true, true, false, false);
		viewPager_myUploads.setPageSizeListener(new GridViewPager.PageSizeListener() {
			@Override
			public int getPageSize(ViewGroup parent) {
				return 10;
			}
		});
		viewPager_myUploads.setListener(new GridViewPager.Listener() {
			@Override
			public void setDataChanged(ViewGroup viewpager, int index, int pageSize, int pageNum) {
				Log.d(TAG, "setDataChanged. index: " + index + " pageSize: " + pageSize + " pageNum: " + pageNum);
				final int currentTotalUpload = mUploadsResult.size();
				Log.d(TAG, "currentTotalUpload: " + currentTotalUpload + " mTotalUploadCount: " + mTotalUploadCount+",mSyncMap.get(KEY_UPLOAD):"+mSyncMap.get(KEY_UPLOAD));
				// mUploadsResult starts as an empty list and mTotalUploadCount at 0, so before the
				// first response currentTotalUpload < mTotalUploadCount is false and no fetch
				// starts from here.
				if ((pageNum + 1) * pageSize >= currentTotalUpload - LOAD_THRESHOLD && currentTotalUpload < mTotalUploadCount) {
					if (mSyncMap.get(KEY_UPLOAD) == null) {
						Log.d(TAG, "try to loading next page data. mNextUploadPageNumber: " + mNextUploadPageNumber);
						mSyncMap.put(KEY_UPLOAD, 0);
						excuteGetUserUploadsTask();
					}
				}

				final int dataIndex = pageNum * pageSize + index;
				UserUpload tempuserUpload = null;
				try {
					tempuserUpload = mUploadsResult.get(dataIndex);
				} catch (Exception e1) {
				}
				final UserUpload userUpload = tempuserUpload;
				final int mPageSize=pageSize;
				if (userUpload != null) {
					ViewGroup itemLayout = null;
					if (index % pageSize < 5) {
						itemLayout = (ViewGroup) viewpager.getChildAt(0);
					} else {
						itemLayout = (ViewGroup) viewpager.getChildAt(1);
					}
					ViewGroup curuploadLayout = (ViewGroup) itemLayout.getChildAt(index % 5);
					curuploadLayout.setVisibility(View.VISIBLE);

					final ImageView image = (ImageView) curuploadLayout.findViewById(R.id.ivImage);
					final TextView tvTitle = (TextView) curuploadLayout.findViewById(R.id.tvTitle);
					final TextView tvTotalFavorite = (TextView) curuploadLayout.findViewById(R.id.tvTotalFavorite);

					curuploadLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (image.getTag(R.id.search_list4History) == null) {
								return;
							}
							if (Util.hasInternet()) {
								// Same fallback as for favorites, except that the built history
								// gets no total_pv.
								PlayHistory history = playHistoryService.getHistoryByvideoid(userUpload.videoid);
								if (history == null) {
									history = new PlayHistory();
									history.setCats(userUpload.cats);
									history.setImg(userUpload.img_hd);
									history.setTitle(userUpload.title);
									history.setVideoid(userUpload.videoid);
								}
								// 用户行为统计埋点：点击上传视频
								try {
									TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
									pageRef.tag = "UPLOAD_VV";
									setCurPageRef(pageRef);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("opt", "点击上传视频");
									YoukuTVBaseApplication.umengStat(UserCenterActivity.this, "USERCENTER_OPT", map);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Called outside the statistics try, so it runs even if the
								// reporting above throws.
								Youku.goPlayer(UserCenterActivity.this, history);
							} else {
								showNoNetworkCancelDialog();
							}
						}
					});
					if (image.getTag(R.id.search_list4History) == null) {
						Youku.getImageWorker(UserCenterActivity.this).loadImage(userUpload.img_hd, image);
						image.setTag(R.id.search_list4History, dataIndex);
					}
					curuploadLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							int index = (Integer) image.getTag(R.id.search_list4History);
							if (hasFocus) {
								if (image.getTag(R.id.search_list4History) != null) {
									if (mUploadsResult != null && (index != mUploadsResult.size() - 1) && index != ((viewPager_myUploads.getTotalPage() - 0.5) * mPageSize - 1)) {
										viewPager_myUploads.isRightMost = false;
									} else {
										viewPager_myUploads.isRightMost = true;

									}
									if (mUploadsResult != null&&index!= 0) {
										viewPager_myUploads.isLeftMost = false;

									} else {
										viewPager_myUploads.isLeftMost = true;

									}
								}

							} else {
								viewPager_myUploads.getFocusView().focusView = v;
								viewPager_myUploads.getFocusView().selectIndex = index;
							}
						}
					});
					curuploadLayout.setOnKeyListener(viewPager_myUploads);
					tvTitle.setText(userUpload.title);
					tvTotalFavorite.setText(YoukuUtil.fromatNumber(userUpload.total_pv));
				}
			}
		});
	}

	/**
	 * Creates the three services used to fetch favorites and to look up play history on click.
	 */
	private void initDatabase() {
		userConcernService = new UserConcernService(this);
		userFavoriteService = new UserFavoriteService(this);
		playHistoryService = new PlayHistoryService(this);
	}

	/**
	 * Paging state for uploads; excuteGetUserUploadsTask advances the page number after a good
	 * response.
	 */
	private int mNextUploadPageNumber = 1;
	protected int mTotalUploadCount = 0;
	/**
	 * 方法描述：上传列表请求
	 */
	private void excuteGetUserUploadsTask() {
		// The overlay is shown only for page 1; later pages load in the background while the user
		// browses.
		if (1 == mNextUploadPageNumber) {
			loading();
		}
		HttpRequestManager httpTask = new HttpRequestManager();
		// Sends the shared cookie, and builds the URL from the page number current at the moment
		// of the call.
		httpTask.setCookie(Youku.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.getUserUploadUrl(mNextUploadPageNumber), true);
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				loadingFinish();

				try {
					UserUploads uploadList = null;
					// Parses the raw response text with fastjson into UserUploads.
					uploadList = JSON.parseObject(httpRequestManager.getDataString(), UserUploads.class);

					Logger.d(TAG, "upload: " + httpRequestManager.getDataString());

					// Only status "success" with a non-null result list is used; anything else
					// leaves the list and page number unchanged, so the next trigger asks for the
					// same page again.
					if (uploadList != null && uploadList.status.equals("success") && uploadList.getResults() != null) {
						if (1 == mNextUploadPageNumber) {
							// Integer.valueOf throws on a count that is not numeric; that lands in
							// the catch below and shows the network dialog.
							mTotalUploadCount = Integer.valueOf(uploadList.getCount());
							ArrayList<UserUpload> userUploads = UserUploadProxy.toUploadList(uploadList.getResults());
							mUploadsResult = userUploads;

							prepareUploadsData(userUploads);
						} else {
							mTotalUploadCount = Integer.valueOf(uploadList.getCount());
							ArrayList<UserUpload> userUploads = UserUploadProxy.toUploadList(uploadList.getResults());
							// Later pages are added to the backing list and to the grid, which
							// also gets the new total.
							mUploadsResult.addAll(userUploads);

							viewPager_myUploads.appendData(userUploads, mTotalUploadCount);
						}
						// Advanced only after a page has been accepted.
						mNextUploadPageNumber++;
					}
				} catch (Exception e) {
					// Any exception from parsing or binding shows the same dialog as a network
					// failure.
					showNoNetworkCancelDialog();
				}
                // Cleared after both success and failure, so the next prefetch check can start
                // another request.
                mSyncMap.put(KEY_UPLOAD, null);
                Logger.d(TAG, "onSuccess mSyncMap.get(KEY_UPLOAD): "+mSyncMap.get(KEY_UPLOAD));
			}

			@Override
			public void onFailed(String s) {
				loadingFinish();
				showNoNetworkCancelDialog();
                mSyncMap.put(KEY_UPLOAD, null);
                Logger.d(TAG, "onFail mSyncMap.get(KEY_UPLOAD): "+mSyncMap.get(KEY_UPLOAD));
			}
		});
	}

	/**
	 * Paging state for favorites; the page number advances only when the service returns metadata.
	 */
	private int mNextFavorPageNumber = 1;

	protected int mTotalFavorCount = 0;
	/**
	 * Number of favorites asked for per request; the grid still shows 10 per screen.
	 */
	private static final int PAGE_SIZE = 100;

	/**
	 * Null until prepareFavoriteData runs, then the list that later pages are appended to.
	 */
	private List<Favorite> mFavoritesResult;

	/**
	 * Starts empty, so the upload grid listener can read its size before any response arrives.
	 */
	private ArrayList<UserUpload> mUploadsResult = new ArrayList<UserUpload>();

	/**
	 * 方法描述：收藏列表请求
	 */
	private void excuteGetUserFavoriteTask() {
		// The overlay is shown only for the first page, matching the upload request.
		if (1 == mNextFavorPageNumber) {
			loading();
		}
		userFavoriteService.getUserFavorite(mNextFavorPageNumber, PAGE_SIZE, new UserFavoriteService.UserFavoriteListener() {
			@Override
			public void onSuccess(FavoriteList meta, List<Favorite> favorites) {
				loadingFinish();
				// Without metadata the returned list is taken as the whole set: the total becomes
				// its size and the adapter is rebuilt, while the page number and KEY_FAVOR stay as
				// they were.
				if (meta != null) {
					if (1 == mNextFavorPageNumber) {
						ArrayList<FavoriteProxy> results = meta.getResult();
						// A first page holding between 1 and 99 results is treated as complete;
						// for example 37 results set the total to 37, so currentTotalFavor <
						// mTotalFavorCount is false and no more pages are requested.
						if (results != null && results.size() > 0 && results.size() < PAGE_SIZE) {
							meta.setTotal(results.size());
						}
						mTotalFavorCount = meta.getTotal();

						prepareFavoriteData(favorites);
					} else {
						mTotalFavorCount = meta.getTotal();
						mFavoritesResult.addAll(favorites);

						// The grid gets its own copy of the new page, while mFavoritesResult has
						// the same items appended.
						viewpager_myFavorites.appendData(new ArrayList<Favorite>(favorites), mTotalFavorCount);
					}
					// Moves to the next page and releases the in-flight mark, so a later bind can
					// fetch again.
					mNextFavorPageNumber += 1;
					mSyncMap.put(KEY_FAVOR, null);
				} else {
					mTotalFavorCount = favorites.size();
					prepareFavoriteData(favorites);
				}
			}
			@Override
			public void onFail() {
				loadingFinish();
				showNoNetworkCancelDialog();
				mSyncMap.put(KEY_FAVOR, null);
			}
		});
	}

	/**
	 * 方法描述：订阅数据组装
	 */
	private void prepareConcernsData(List<Details> details) {
		// Stores the list, gives the grid a copy with the current total, and hides the grid's
		// navigate layout when the screen height is below 700.
		mConcernResult = details;
        viewpager_myconcerns.setAdapter(new ArrayList<Details>(mConcernResult), mTotalConcernCount, R.layout.myconcerns_item,
				R.layout.usercenter_pager_main);
		if(Youku.getScreenHeight()<700){
			viewpager_myconcerns.findViewById(R.id.layout_navigate).setVisibility(View.GONE);
		}
		flag_concerns = true;
	}

	/**
	 * 方法描述：收藏数据组装
	 */
	private void prepareFavoriteData(List<Favorite> favorites) {
		// The flag is set first, so later visits to the tab only refocus. The grid gets a copy of
		// the list, while mFavoritesResult keeps the caller's list for later pages to be appended
		// to.
		flag_favorites = true;
		mFavoritesResult = favorites;
		viewpager_myFavorites.setAdapter(new ArrayList<Favorite>(mFavoritesResult), mTotalFavorCount, R.layout.myfavorites_item, R.layout.usercenter_pager_main);
		// Posted so the focus request runs after the grid has created its child views from the new
		// adapter.
		viewpager_myFavorites.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (viewpager_myFavorites.getChildCount() > 0) {
						((ViewGroup) viewpager_myFavorites.getChildAt(0)).requestFocus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (flag_favorites) {
			loadingFinish();
		}
	}

	/**
	 * 方法描述：上传组装
	 */
	private void prepareUploadsData(ArrayList<UserUpload> data_uploads) {
		// The grid receives the same list object that excuteGetUserUploadsTask stores in
		// mUploadsResult, not a copy.
		viewPager_myUploads.setAdapter(data_uploads, mTotalUploadCount, R.layout.myfavorites_item, R.layout.usercenter_pager_main);
		flag_uploads = true;
		// The overlay is hidden here only when favorites have also been loaded.
		if (flag_uploads && flag_favorites) {
			loadingFinish();
		}
		viewPager_myUploads.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (viewPager_myUploads.getChildCount() > 0) {
						((ViewGroup) viewPager_myUploads.getChildAt(0)).requestFocus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tab buttons switch the visible list; ibLogin either offers logout or starts login,
		// depending on Youku.isLogined.
		switch (v.getId()) {
		case R.id.btnMyConcerns:
			FocusUtil.saveFocus(btnMyConcerns);
			showUserConcerns();
			btnMyConcerns.setChecked(true);
			break;
		case R.id.btnMyFavorite:
			showUserFavoriteFinal();
			break;
		case R.id.btnMyUploads:
			showUserUploadsFinal();
			break;

		// When logged in, DialogManager dialog 222 is shown; its positive button opens a
		// MergeDataDialog for the current user, and both its OK and cancel paths log out.
		case R.id.ibLogin: {
			if (Youku.isLogined) {
                // Captured before the dialog so the MergeDataDialog gets the name of the user
                // being logged out.
                final String oldUsername = Youku.userName;
				DialogManager.showDialog(this, 222, new BaseDialog.ButtonCallback(){
					public void callback(int btnStringId) {
						switch (btnStringId) {
						case DialogInterface.BUTTON_POSITIVE:
							MergeDataDialog dialog = new MergeDataDialog(UserCenterActivity.this, false, R.style.YoukuTVDialog,oldUsername);
							dialog.setCallback(new MergeDataDialog.CallBack() {
								public void onOk() {
									doLogout();
								}
								public void onCancel() {
									doLogout();
								}
                                public void onBegin() {
                                }
							});
							dialog.show();
							break;
						}
						
					}});
			} else {
				// 用户行为埋点统计
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("opt", "进入登录页");
				Youku.umengStat(this, "USERCENTER_OPT", map);
				Intent intentLogin = new Intent(this, LoginDialogActivity.class);

				// Starts login through an implicit VIEW intent for a custom URI; the answer comes
				// back to onActivityResult with request code 1000.
				Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("tudoutvLogin://login?from=UserCenter&loginMode=3"));
				startActivityForResult(i, 1000);
			}
		}
			break;
		default:
			break;
		}
	}


	/**
	 * Shows the fragment and hides both grids; onViewVisible gets true only on the first visit
	 * since the last reset, and the flag is set afterwards.
	 */
	private void showUserConcerns() {
		findViewById(R.id.concerns_fragment).setVisibility(View.VISIBLE);
        concernFragment.onViewVisible(!flag_concerns);

		viewpager_myFavorites.setVisibility(View.GONE);
		viewPager_myUploads.setVisibility(View.GONE);
		if (!flag_concerns) {
			flag_concerns = true;
		}
	}

	private void showUserFavorite() {
        findViewById(R.id.concerns_fragment).setVisibility(View.GONE);
		viewPager_myUploads.setVisibility(View.GONE);
		viewpager_myFavorites.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks and focuses the favorites tab, then either runs the first fetch or, if already
	 * loaded, moves focus to the grid's first child once layout is done.
	 */
	private void showUserFavoriteFinal() {
		FocusUtil.saveFocus(btnMyFavorites);
		btnMyFavorites.setChecked(true);
		btnMyFavorites.requestFocus();

		showUserFavorite();
		// A fetch is started only while the tab has no data; otherwise the existing adapter is
		// kept.
		if (!flag_favorites) {
			excuteGetUserFavoriteTask();
		} else {
			viewpager_myFavorites.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (viewpager_myFavorites.getChildCount() > 0) {
							((ViewGroup) viewpager_myFavorites.getChildAt(0)).requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void showUserUploads() {
        findViewById(R.id.concerns_fragment).setVisibility(View.GONE);
        viewPager_myUploads.setVisibility(View.VISIBLE);
		viewpager_myFavorites.setVisibility(View.GONE);
	}

	/**
	 * Like showUserFavoriteFinal, but a user who is not logged in gets an empty grid with a total
	 * of 0 and no request.
	 */
	private void showUserUploadsFinal() {

		FocusUtil.saveFocus(btnMyUploads);
		btnMyUploads.setChecked(true);
		btnMyUploads.requestFocus();
		showUserUploads();
		if (!flag_uploads) {
			// Upload requests rely on Youku.COOKIE, so they are made only when logged in.
			if (Youku.isLogined) {
				excuteGetUserUploadsTask();
			} else {
				flag_uploads = true;
				ArrayList<UserUpload> data = new ArrayList<UserUpload>();
				mTotalUploadCount = 0;
				prepareUploadsData(data);

			}
		} else {
			viewPager_myUploads.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (viewPager_myUploads.getChildCount() > 0) {
							((ViewGroup) viewPager_myUploads.getChildAt(0)).requestFocus();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	
	/**
	 * Updates the header for the new user, reports the login, then checks the three local
	 * databases. If any holds records, both merge dialog buttons reset the data; otherwise the
	 * data is reset at once.
	 */
	public void loginSuccess() {
		tvLoginTips.setVisibility(View.GONE);
		String userName = YoukuTVBaseApplication.userName;
		tvUserName.setText(userName);
		Youku.getImageWorker((Application)null).loadImage(Youku.AVATAR_URL, (ImageView)ibLogin.getChildAt(0), new ImageCallback(){
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
                onAvatarLoaded(bitmap);
			}
		});
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("操作", "登录成功");
		Youku.umengStat(this, "LOGIN", map);

		// An empty string is passed to queryAll for each of the three databases.
		List<PlayHistory> list = new PlayHistoryDatabase(getApplicationContext()).queryAll("");
		List<Details> list2 = new MyConcernsDatabase(getApplicationContext()).queryAll("");
		List<com.youku.lib.data.Favorite> list3 = new MyFavoritesDatabase(getApplicationContext()).queryAll("");

		// A null result counts as zero records.
		boolean iscontainRecord = (list == null ? 0 : list.size()) > 0;
		boolean iscontainRecord2 = (list2 == null ? 0 : list2.size()) > 0;
		boolean iscontainRecord3 = (list3 == null ? 0 : list3.size()) > 0;

		// Exceptions and Errors from building or showing the dialog are only printed; in that case
		// resetAllData is not called.
		try {
			if (iscontainRecord || iscontainRecord2 || iscontainRecord3) {//数据库含有本地的播放记录或者订阅或者收藏，弹出公用dialog
					MergeDataDialog dialog = new MergeDataDialog(this, true, R.style.YoukuTVDialog,userName);
					dialog.setCallback(new MergeDataDialog.CallBack() {
						@Override
						public void onOk() {
							resetAllData();
						}

						@Override
						public void onCancel() {
							resetAllData();
						}

						@Override
						public void onBegin() {
						}
					});
					dialog.show();

			} else {
				resetAllData();
			}
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error error){
			error.printStackTrace();
		}

	}

	/**
	 * Clears flags and page counters, then clicks the checked tab again; because its flag is now
	 * false, the show method fetches page 1 anew. If no tab is checked, nothing reloads.
	 */
	public void resetAllData() {
		flag_concerns = false;
		flag_favorites = false;
		flag_uploads = false;

		initPageData();
		
		// The checks are made in this order: favorites, then concerns, then uploads.
		if (btnMyFavorites.isChecked()) {
			btnMyFavorites.performClick();
		} else if (btnMyConcerns.isChecked()) {
			btnMyConcerns.performClick();
		} else if (btnMyUploads.isChecked()) {
			btnMyUploads.performClick();
		}
	}

	public void loginFailed() {
		showNoNetworkCancelDialog();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("操作", "登录失败");
		Youku.umengStat(this, "LOGIN", map);
	}

	@Override
	public void onClickDialogRetry() {
	}

	/**
	 * If both grids have loaded, closing the dialog just hides the overlay; otherwise the activity
	 * finishes, for example when the uploads tab was never opened.
	 */
	@Override
	public void onClickDialogCancel() {
		if (flag_uploads && flag_favorites) {
			loadingFinish();
		} else {
			finish();
		}
		
	}
	
	/**
	 * Logs out through LoginManager, returns the header to its logged-out look, reloads the
	 * current tab and shows the login tip again.
	 */
	private void doLogout(){
		LoginManager.getInstance().logout();
		// change ui
		tvUserName.setText(getString(R.string.btn_unlogin_text));
		((ImageView)ibLogin.getChildAt(0)).setImageDrawable(null);
		isShowVipMark(Youku.IS_VIP);
		ibLogin.setBackgroundResource(R.drawable.btn_login_selector);
		ibLogin.getChildAt(0).setVisibility(View.INVISIBLE);
		resetAllData();

		showLoginTip();
	}

	/**
	 * Runs from the image loader's callback; the background selector is chosen from Youku.IS_VIP
	 * at that moment.
	 */
	private void onAvatarLoaded(Bitmap bitmap) {
		ibLogin.getChildAt(0).setVisibility(View.VISIBLE);
		isShowVipMark(Youku.IS_VIP);
		((ImageView)ibLogin.getChildAt(0)).setImageBitmap(bitmap);
		ibLogin.setBackgroundResource(Youku.IS_VIP?R.drawable.bg_user_avatar_selector_vvip:R.drawable.bg_user_avatar_selector_normal);
	}

	/**
	 * Keys the base class does not consume go to FocusUtil, with KEYCODE_ENTER passed as its extra
	 * argument.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = super.onKeyDown(keyCode, event);
		if (!result) {
			result = FocusUtil.handleFocusKeyEvent(event, getWindow(), KeyEvent.KEYCODE_ENTER);
		}

		return result;
	}

	/**
	 * A null result intent is ignored; only request code 1000 is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i("devtag","onActivityResult");
		if (data == null) {
		} else {
			if (requestCode == 1000) {
				// A result with no extras is ignored.
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}
				String strInfo = bundle.getString("resultInfoKey");
				Logger.i("devtag","iconUrl+"+bundle.getString("iconUrl"));
				Logger.i("devtag","userName+"+bundle.getString("userName"));
				Logger.i("devtag","onActivityResult " + strInfo);
				// This reads the login result only for request code 1000. A null resultInfoKey
				// is treated as not successful.
				if ("success".equals(strInfo)) {
					loginSuccess();
				}
			}
		}
	}
}
