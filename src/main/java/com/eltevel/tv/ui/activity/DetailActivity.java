/*
 * Shows the detail screen for one show in landscape. It fetches the show's detail JSON and fills
 * the title, metadata and counters. It then fetches the episode list and a related-items list.
 * Network callbacks either post parsed results to the UpdateUI handler, which writes the views, or
 * update state directly. The episode list in tvDramaInfo feeds the episode picker dialog, the
 * play-history pop-up and the play button. source_type, copied from the detail's cid, selects
 * labels, page sizes and grid layouts throughout. The favorite/subscription toggle shares mFavBtn
 * and the isFavorite flag.
 */
package com.eltevel.tv.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageCallback;
import com.baseproject.image.ImageWorker;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.From;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.DetailTV;
import com.eltevel.vo.DetailTVList;
import com.eltevel.vo.DramaVideoItem;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;
import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the related-item images and as their focus listener, which
 * toggles the marquee on each tile's title.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener{ 

	/**
	 * Category codes compared against detail.cid once it is copied into source_type. Only these
	 * six values get their own labels, page sizes and grid layouts. Any other cid falls through to
	 * the default branches.
	 */
	public static final int SOURCE_TYPE_VARIETY = 31;
	public static final int SOURCE_TYPE_RECORD = 28;
	public static final int SOURCE_TYPE_EDU = 25;
	public static final int SOURCE_TYPE_MOVIE = 22;
	public static final int SOURCE_TYPE_CARTOON = 9;
	public static final int SOURCE_TYPE_TV = 30;
	
	public static final int DETAIL_VARIETY_LIST_SUCCESS = 0x581;
	public static final int DETAIL_VARIETY_LIST_FAIL = 0x582;
	public static final int MSG_IMAGE_LOADED = 2;
	private static final String TAG = "DetailActivity";

	/**
	 * Message codes for UpdateUI: one for the loaded detail, one for the loaded related list.
	 */
	private static final int UPDATE_MOVIE_UI = 0;
	private static final int UPDATE_RELATED_MOVIE_UI = 1;
	
	/**
	 * Episodes per picker tab. tabCount is totalCount divided by this and rounded up, so 45 TV
	 * episodes at 20 per tab gives 3 tabs.
	 */
	private static final int VARIETY_PAGE_SIZE = 10;
	private static final int TV_PAGE_SIZE = 20;
	private boolean isTv() {
		return source_type == SOURCE_TYPE_TV;
	}
	private boolean isCartoon() {
		return source_type == SOURCE_TYPE_CARTOON;
	}

	/**
	 * Variety, education and record categories share the variety grid layout and the dated-title
	 * episode labels.
	 */
	private boolean isVarietyGroup() {
		return isVariety() || isEducation() || isRecord();
	}

	private boolean isVariety() {
		return source_type == SOURCE_TYPE_VARIETY;
	}

	private boolean isMovie() {
		return source_type == SOURCE_TYPE_MOVIE;
	}

	private boolean isEducation() {
		return source_type == SOURCE_TYPE_EDU;
	}

	private boolean isRecord() {
		return source_type == SOURCE_TYPE_RECORD;
	}

	/**
	 * A movie counts as a single video unless its episode_total string parses to more than 1.
	 * Every non-movie category is treated as multi-episode. The answer decides favorite versus
	 * subscription and whether the episode button is shown. When source_type is a movie this reads
	 * detailInfo.detail, so the detail must be loaded.
	 */
	private boolean isSingleDramaVideo() {
		if (isMovie()) {
			if (!TextUtils.isEmpty(detailInfo.detail.episode_total) && Integer.parseInt(detailInfo.detail.episode_total) > 1)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Shows with completed == 0 list their page tabs newest-first, so tab positions are mirrored.
	 * With 3 tabs, tab position 0 shows page 2.
	 */
	private boolean isReverseOrder() {
		return detailInfo.detail.completed == 0;
	}

	private TextView mVV;

	private TextView mFav;

	private RelativeLayout layoutBg;

	private Favorite mFavorite;

	private Button mPlayButton;

	
	private Button mShowDramaButton;

	private Button mFavBtn;

	private ImageView mCenterImage;

	private TextView mTitle;

	private TextView mInfo;

	private TextView mRating;

	/**
	 * One LinearLayout tile per related item, taken from the children of bottomimages.
	 * prepareLayout rebuilds the list.
	 */
	private ArrayList<LinearLayout> mBottomFramelists;

	private SelectDialog mDialog;

	/**
	 * Its meaning depends on the mode: favorited for single movies, subscribed otherwise. The
	 * button's click handler reads it to choose between add and cancel.
	 */
	private boolean isFavorite = false;

	private TextView mTopBarTitle;

	private String mCat = null;

	private boolean isFirst = true;
	/**
	 * Cleared on the first onResume, so the button-state branch there runs only once. Later
	 * returns refresh the state through onRestart.
	 */
	private boolean isRestart=true;

	/**
	 * The latest parsed detail. It is null until the first response and is set back to null when
	 * parsing fails. Most helpers expect it to be loaded.
	 */
	private DetailTV detailInfo;

	/**
	 * Starts at the variety code in onCreate. The detail response replaces it with detail.cid.
	 */
	private int source_type;

	/**
	 * Set once an open picker has been filled from a finished episode fetch. While it is true, the
	 * episode button does not refill the dialog.
	 */
	private boolean isDramaDataready;

	private UpdateUI mUIHandler;

	/**
	 * Paging and episode state shared by the fetch callback, the picker, the history text and the
	 * play path.
	 */
	private DramaInfo tvDramaInfo;

	private DramaDialog dramaDlg;

	private PopupWindow popWindow;

	/**
	 * True while focus belongs to the picker's tab row. It stops a rebuilt grid from moving focus
	 * to the watched episode.
	 */
	private boolean focusOnTitle;
	
	private UserConcernService userConcernService;
	private UserFavoriteService userFavoriteService;
	
	/**
	 * Blocks the history pop-up once the window detaches, the back key is pressed or the activity
	 * is destroyed. Attaching the window again clears it.
	 */
	private boolean activity_going_to_shutdown = false;
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		activity_going_to_shutdown = false;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		activity_going_to_shutdown = true;
	}

	/**
	 * Builds the episode dialog only once and sizes its window to the px1280 by px720 dimensions.
	 * prepareLayout calls this, so dramaDlg exists before any episode callback touches it.
	 */
	private void createDramaDialog() {
		if (dramaDlg == null) {
			dramaDlg = new DramaDialog(this);
			WindowManager.LayoutParams lp = dramaDlg.getWindow().getAttributes();
			lp.width = (int) getResources().getDimension(R.dimen.px1280);
			lp.height = (int) getResources().getDimension(R.dimen.px720);
			dramaDlg.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread and applies parsed network
	 * results to the views. onDestroy clears its queue and nulls it, and every sender checks for
	 * null before posting.
	 */
	class UpdateUI extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG,"----" + (msg.what == UPDATE_MOVIE_UI?"UPDATE_MOVIE_UI" : "UPDATE_RELATED_MOVIE_UI") + "----");
			if (msg.what == UPDATE_MOVIE_UI) {
				// The loader is swapped for the detail layout before any content check, so even an
				// empty detail hides the loading view.
				findViewById(com.eltevel.tv.c.R.id.loading).setVisibility(View.INVISIBLE);
				findViewById(com.eltevel.tv.c.R.id.detailLayout).setVisibility(View.VISIBLE);
				// Takes detailInfo from the message. This is the same object the request callback
				// already stored in the field.
				detailInfo = (DetailTV) msg.obj;
				if (detailInfo != null && detailInfo.detail != null) {
					Youku.getImageWorker(DetailActivity.this).loadImage(detailInfo.detail.img, mCenterImage);
					if (!TextUtils.isEmpty(detailInfo.detail.title))
						mTitle.setText(detailInfo.detail.title);
					else
						mTitle.setText(Youku.getStr(com.eltevel.tv.c.R.string.no_video_name));
					
					
					ViewGroup detailArea = (ViewGroup) findViewById(com.eltevel.tv.c.R.id.detail_area);
					TextView publish = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.publishTime);
					TextView area = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.area);
					TextView type = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.type);
					TextView lastHistory = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.lastHistory);
					TextView director = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.director);
					TextView actors = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.actors);
					TextView infoContent = (TextView) detailArea.findViewById(com.eltevel.tv.c.R.id.infoContent);
					
					StringBuilder sb ;
					
					// 上映
					sb = new StringBuilder();
					if (!TextUtils.isEmpty(detailInfo.detail.showdate)) {
						publish.setText("上映：" + detailInfo.detail.showdate);
					} else {
						publish.setText("上映：未知");
					}
					
					// 更新到/时长
					String progress = "";
					// Single movies show their run time in minutes. Multi-episode shows show the
					// stripe_bottom text, prefixed with the episode-count string once completed ==
					// 1.
					if (isSingleDramaVideo()) {
						if (detailInfo.detail.duration > 0)
							progress = getDurationMinute();
					} else {
						if (detailInfo.detail.completed == 1) {
							progress = Youku.getStr(com.eltevel.tv.c.R.string.sets_num)
									+ detailInfo.detail.stripe_bottom;
						} else {
							progress = detailInfo.detail.stripe_bottom;
						}
					}
					 
					if (TextUtils.isEmpty(progress))
					{
						if (isSingleDramaVideo())
							lastHistory.setText("时长：未知");
						else
							lastHistory.setText("集数：未知");
					}
					else if (isSingleDramaVideo())
						lastHistory.setText("时长：" + progress);
					else
						lastHistory.setText(progress);
					
					// 地区
					if (detailInfo.detail.area != null && detailInfo.detail.area.size() > 0) {
						// Joins the values with '/' and drops the trailing slash, so [A, B]
						// becomes A/B. The size check above keeps deleteCharAt away from an empty
						// builder.
						sb = new StringBuilder();
						for (int i = 0; i < detailInfo.detail.area.size(); i++) {
							sb.append(detailInfo.detail.area.get(i)).append("/");
						}
						sb.deleteCharAt(sb.length() - 1);
						area.setText("地区：" + sb);
					}else
						area.setText("地区：未知");
					
					// 类型
					if (detailInfo.detail.genre != null && detailInfo.detail.genre.size() > 0) {
						sb = new StringBuilder();
						for (int i = 0; i < detailInfo.detail.genre.size(); i++) {
							sb.append(detailInfo.detail.genre.get(i)).append("/");
						}
						sb.deleteCharAt(sb.length() - 1);
						type.setText("类型：" + sb);
					}else
						type.setText("类型：未知");
					
					// 导演/演员
					String directorStr = getDirectorTitle();
					String actorStr = getActorTitle();
					ArrayList<String> directorArray = getDirectorArray();
					ArrayList<String> actorArray = getActorArray();
					if (directorArray != null && directorArray.size() > 0) {
						sb = new StringBuilder();
						for (int i = 0; i < directorArray.size(); i++) {
							sb.append(directorArray.get(i)).append("/");
						}
						sb.deleteCharAt(sb.length() - 1);
						director.setText(directorStr + "：" + sb);
					}else
						director.setText(directorStr + "：未知");

					if (actorArray != null && actorArray.size() > 0) {
						sb = new StringBuilder();
						for (int i = 0; i < actorArray.size(); i++) {
							sb.append(actorArray.get(i)).append("/");
						}
						sb.deleteCharAt(sb.length() - 1);
						actors.setText(actorStr + "：" + sb);
					}else
						actors.setText(actorStr + "：未知");
					
					// 简介
					if (!TextUtils.isEmpty(detailInfo.detail.desc)) {
						infoContent.setText(detailInfo.detail.desc);
					} else {
						infoContent.setText("未知");
					}

					if (!TextUtils.isEmpty(detailInfo.detail.total_vv))
						mVV.setText(YoukuUtil.fromatNumber(detailInfo.detail.total_vv));
					else
						mVV.setText("---");

					if (!TextUtils.isEmpty(detailInfo.detail.total_fav))
						mFav.setText(YoukuUtil.fromatNumber(detailInfo.detail.total_fav));
					else
						mFav.setText("---");
					
					// Favorite snapshot used by the favorite button and by the local favorite
					// lookup for single movies. It is keyed by the item code.
					mFavorite = new Favorite();
					mFavorite.cats = detailInfo.detail.cats;
					mFavorite.img_hd = detailInfo.detail.item_img_hd;
					mFavorite.title = detailInfo.detail.title;
					mFavorite.total_pv = detailInfo.detail.total_vv;
					mFavorite.videoid = detailInfo.detail.itemCode;
					
					
					// Resume target. Local history for this show comes first. For a logged-in user
					// with no local video, the server play_log's last_videoid fills in. Otherwise
					// the target stays null.
					playHistoryVideoId = null;
					PlayHistory tmph = playHistoryService.getHistoryByShowId(mShowId);
					if (tmph != null && !TextUtils.isEmpty(tmph.getVideoid())) {
						playHistoryVideoId = tmph.getVideoid();
					}

					if (Youku.isLogined && (TextUtils.isEmpty(playHistoryVideoId))) {
						if (detailInfo.detail.play_log == null) {
							playHistoryVideoId = null;
						} else if (!TextUtils.isEmpty(detailInfo.detail.play_log.last_videoid)) {
							playHistoryVideoId = detailInfo.detail.play_log.last_videoid;
						} else {
							playHistoryVideoId = null;
						}
					}
				
					// The episode and related requests start only after the detail is shown,
					// because both read detailInfo. The episode callback then sets button states
					// and schedules the pop-up.
					tvDramaInfo.loadNextPage(tvDramaInfo.mPageNum, 100);
					excuteTaskForRelatedMovie();
				}
				
			} else if (UPDATE_RELATED_MOVIE_UI == msg.what) {
				// Fills the bottom tiles in order with related results and stops when either tiles
				// or results run out. Each ImageView stores its SelectVideo as a tag for onClick.
				// prepareLayout runs first to rebind the tile list and make every tile visible
				// again.
				MViewPagerList detailMovieRelated = (MViewPagerList) msg.obj;
				prepareLayout();
				int imgageSize = mBottomFramelists.size();
				int relatedSize = detailMovieRelated.results.size();
				int showImageSize = 0;
				// i and showImageSize advance together. An exception while filling a tile stops
				// the loop, and the remaining tiles are hidden by the loop below.
				for (int i = 0; i < relatedSize && showImageSize < imgageSize;) {
					try {
						SelectVideo sv = new SelectVideo();
						ImageView destView = (ImageView) mBottomFramelists
								.get(showImageSize).findViewById(
								com.eltevel.tv.c.R.id.ivImage);
						
						MarqueeTextView title = (MarqueeTextView) mBottomFramelists
								.get(showImageSize).findViewById(
								com.eltevel.tv.c.R.id.title1);
						
						sv.showid = detailMovieRelated.results.get(i).lid;
						sv.title = detailMovieRelated.results.get(i).title;
						sv.show_thumburl = detailMovieRelated.results.get(i).picUrl;
						sv.videoid = detailMovieRelated.results.get(i).itemCode;
						destView.setTag(sv);
						
						title.setText(sv.title);
						Youku.getImageWorker(DetailActivity.this).loadImage(sv.show_thumburl, destView, new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								if (bitmap != null && !bitmap.isRecycled()) {
								}
							}
						});
						
						

						showImageSize++;
						i++;
					} catch (Exception e) {
						break;
					}
				}

				// Hides unused tiles starting from the end. With 7 tiles and 5 results, the loop
				// runs for i = 0 and 1 and hides indices 6 and 5.
				for (int i = 0; i < imgageSize - showImageSize; i++) {
					mBottomFramelists.get(
							mBottomFramelists.size() - 1 - i)
							.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Label for the director row. The checks run in order, so cartoon is tested before variety and
	 * the rest.
	 */
	private String getDirectorTitle() {
		return isCartoon() ? "原著" : isVariety() ? "播出" : (isEducation() || isRecord()) ? "出品" : "导演";
	}
	
	private String getActorTitle() {
		return (isCartoon()) ? "配音" : (isVariety() || isRecord()) ? "主持" : (isEducation()) ? "主讲" : "演员";
	}

	/**
	 * Picks the same category branches as getDirectorTitle. It returns null before the detail
	 * loads, and callers then show the unknown text.
	 */
	private ArrayList<String> getDirectorArray() {
		return detailInfo == null ? null : isCartoon() ? detailInfo.detail.original : isVariety() ? detailInfo.detail.station : isEducation() ? detailInfo.detail.production : isRecord() ? detailInfo.detail.production
				: detailInfo.detail.director;
	}

	private ArrayList<String> getActorArray() {
		return detailInfo == null ? null : isCartoon() ? detailInfo.detail.voice : isVariety() ? detailInfo.detail.host : isEducation() ? detailInfo.detail.teacher : isRecord() ? detailInfo.detail.host : detailInfo.detail.performer;
	}

	/**
	 * A related-tile click disables all three buttons while the new show loads, and the episode
	 * callback turns them back on. When the episode fetch fails, only the episode button stays
	 * off.
	 */
	private void configButtonEnable(boolean isPlayBtnEnable, boolean isDramalistBtnEnable, boolean isFavBtnEnable) {
		mPlayButton.setEnabled(isPlayBtnEnable);
		mShowDramaButton.setEnabled(isDramalistBtnEnable);
		mFavBtn.setEnabled(isFavBtnEnable);
	}

	/**
	 * Episode paging state. The detail callback sets mPageSize from the category. totalCount and
	 * tabCount come from the episode response. For TV and cartoons, dramas holds one slot per
	 * episode (null where no item exists). For other categories it holds the response items as
	 * they are.
	 */
	public class DramaInfo {
		public int totalCount;
		public int tabCount;
		public int mPageNum = 1;
		public int mPageSize;
		public String mOrder = "1";
		public List<DramaVideoItem> dramas = new ArrayList<DramaVideoItem>();

		public DramaInfo() {
		}

		/**
		 * Stores pageIndex in mPageNum and starts the episode request.
		 */
		public void loadNextPage(int pageIndex, int requestSize) {
			mPageNum = pageIndex;
			Logger.d(TAG, "down load next page");
			Logger.d(TAG, "next page number is " + mPageNum);
			excuteTaskForTVList(requestSize, mPageNum, mOrder);
		}
	}

	/**
	 * Fetches the episode list for mShowId. On a success status it computes the tab count, picks
	 * the favorite or subscription UI, and rebuilds tvDramaInfo.dramas. It then refreshes the
	 * history text, schedules the pop-up, refills an open picker, and enables the buttons.
	 */
	private void excuteTaskForTVList(int pz, int pg, String order) {

		
		HttpRequestManager httpTask = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getDrama(mShowId, false));
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Logger.d(TAG,"----DETAIL_TV_LIST_SUCCESS----");
				DetailTVList list = null;
				try {
					list = JSON.parseObject(httpRequestManager.getDataString(), DetailTVList.class);
					if (list != null && "success".equals(list.status)) {
						tvDramaInfo.totalCount = list.episode_total;
						// Ceiling division: 45 episodes at page size 20 gives 2 + 1 = 3 tabs, and
						// 40 gives exactly 2. mPageSize, set when the detail loads, must be
						// nonzero here.
						tvDramaInfo.tabCount = tvDramaInfo.totalCount / tvDramaInfo.mPageSize + (tvDramaInfo.totalCount % tvDramaInfo.mPageSize > 0 ? 1 : 0);
						if (isSingleDramaVideo()) {
							mShowDramaButton.setVisibility(View.GONE);
							initFavoriteUI();
						} else {
							mShowDramaButton.setVisibility(View.VISIBLE);
							initConcernUI();
						}
						fillDramaDatas(tvDramaInfo.totalCount, list);
						setHistoryString();
						// The pop-up becomes allowed and is shown 1.3 s later. Until then
						// canShowPopWindow stays false, so focusing the play button shows nothing.
						getWindow().getDecorView().postDelayed(new Runnable() {
							public void run() {
								canShowPopWindow = true;
								showPopWindow();
							}
						}, 1300);

						// If the picker is already open, it is refilled on the UI thread with the
						// new data and marked ready, so the episode button will not refill it
						// again.
						if (detailInfo.detail != null && dramaDlg.isShowing()) {
							getWindow().getDecorView().post(new Runnable() {
								public void run() {
									dramaDlg.setDialogData();
									isDramaDataready = true;
								}
							});
						}

						configButtonEnable(true, true, true);
					}
				} catch (Exception e) {
						e.printStackTrace();
					configButtonEnable(true, false, true);
				}
			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG,"----DETAIL_TV_LIST_FAIL----");
				configButtonEnable(true, false, true);
			}

			// For TV and cartoons, builds exactly totalCount slots, where slot n holds the item
			// whose show_videostage equals n+1. Items are consumed in order, so they must arrive
			// sorted by stage. An item that does not match the current slot waits for a later
			// slot. For example, stages 1, 2, 4 with total 4 give [1, 2, null, 4]. Other
			// categories copy the items unchanged.
			private void fillDramaDatas(int totalCount, DetailTVList list) {
				if (tvDramaInfo.dramas != null && tvDramaInfo.dramas.size() > 0)
					tvDramaInfo.dramas.clear();

				if (isTv() || isCartoon()) {
					boolean hasList = (list != null && list.items != null && list.items.size() > 0);
					if (totalCount > 0) {
						int indexInArray = 0;
						for (int dramaIndex = 0; dramaIndex < totalCount; dramaIndex++) {
							tvDramaInfo.dramas.add(null);
							if (hasList) {
								if (list.items.size() > indexInArray) {
									DramaVideoItem item = list.items.get(indexInArray);
									String showVideoStage = item.show_videostage;
									if (showVideoStage != null && Integer.parseInt(showVideoStage) == dramaIndex + 1) {
										tvDramaInfo.dramas.set(dramaIndex, list.items.get(indexInArray));
										indexInArray++;
									}
								}
							}
						}
					}
				} else {
					tvDramaInfo.dramas.addAll(list.items);
				}
			}

		});
		
	}

	/**
	 * Play-button path. On the first logged-in click it prefers the server play log; otherwise it
	 * uses local history, and with neither it uses the detail's own videoid. The matching episode
	 * is then played. If no episode matches, onDramaClick plays a synthesized first item.
	 */
	private void onDramaClick(String showid) {
		PlayHistory ph = playHistoryService.getHistoryByShowId(showid);
		if (Youku.isLogined && isFirst) {
			isFirst = false;
			if (detailInfo != null && detailInfo.detail != null && detailInfo.detail.play_log != null && !TextUtils.isEmpty(detailInfo.detail.play_log.last_videoid)) {
				ph = new PlayHistory();
				ph.setVideoid(detailInfo.detail.play_log.last_videoid);
			}
		}
		DramaVideoItem r;
		if (ph != null) {
			r = getDramaByVideoId(ph.getVideoid());
		} else {
			r = getDramaByVideoId(detailInfo.detail.videoid);
		}

		onDramaClick(r, true);
	}

	/**
	 * Makes details the same object as detail, fills the numeric id from albumid, and copies
	 * sub_type into type. albumid must parse as an integer. A parse error is caught by the detail
	 * callback, which shows the network error dialog.
	 */
	private void transferDetailTmp2Details() {
		detailInfo.details = detailInfo.detail;
		detailInfo.details.id = Integer.parseInt(detailInfo.detail.albumid);
		((Details) detailInfo.details).type = detailInfo.details.sub_type;
	}
	/**
	 * A null item from a picker cell shows an error toast. From the play button, a null item is
	 * replaced by a stage-1 item built from the detail's videoid and HD image.
	 */
	private void onDramaClick(DramaVideoItem r, boolean playIfPossible) {
		if (r == null) {
			if (!playIfPossible)
				Toast.makeText(this, com.eltevel.tv.c.R.string.player_error_f104, Toast.LENGTH_SHORT).show();
			else {
				DetailTVList tvResponse = new DetailTVList();
				DramaVideoItem firstItem = new DramaVideoItem();
				firstItem.show_videostage = "1";
				firstItem.show_videoseq = 1;
				firstItem.img = detailInfo.detail.item_img_hd;
				firstItem.itemCode = detailInfo.detail.videoid;
				
				doPlayVideo(firstItem, false);
			}
		} else
			doPlayVideo(r, false);
	}

	/**
	 * A paid show (paid == 1) only opens a dialog. Otherwise this builds the PlayHistory handed to
	 * the player. A logged-in user gets a new record whose resume point comes from the server play
	 * log when it is the same video, else from matching local history, else 0. A guest reuses the
	 * local record for the video, or gets a new one starting at 0.
	 */
	private void doPlayVideo(DramaVideoItem r, boolean playUgc) {
		Intent intent;
		PlayHistory ph;
		if (detailInfo.detail.paid == 1) {
			DialogManager.showDialog(DetailActivity.this, 188);
		} else {
			intent = new Intent();
			intent.putExtra("videoid", r.getVideoid());

			if (Youku.isLogined) {
				ph = new PlayHistory();
				ph.setShowid(detailInfo.detail.showid);
				ph.setTitle(detailInfo.detail.title);
				ph.setVideoid(r.getVideoid());
				if (r != null && r.getVideoid() != null && detailInfo != null && detailInfo.detail != null && detailInfo.detail.play_log != null && !TextUtils.isEmpty(detailInfo.detail.play_log.last_videoid)
						&& r.getVideoid().equals(detailInfo.detail.play_log.last_videoid)) {
					ph.setPoint(detailInfo.detail.play_log.last_point);
				} else {
					PlayHistory tmp = playHistoryService.getHistoryByShowId(mShowId);
					if (tmp != null && r != null && r.getVideoid().equals(tmp.getVideoid())) {
						ph = tmp;
					} else {
						ph.setPoint(0);
					}
				}
				// These setters also run when ph is the reused local history record. Stage and the
				// episode label come from the item, and the image prefers img over img_hd.
				ph.setStage(r.getVideoStage());
				ph.setVideoinfo(Youku.getStr(com.eltevel.tv.c.R.string.lib_the) + r.getVideoStage() + Youku.getStr(com.eltevel.tv.c.R.string.lib_set));
				String img = r.img;

				if (TextUtils.isEmpty(img)) {
					img = r.img_hd;
				}

				if (TextUtils.isEmpty(img)) {
					Log.w(TAG, "no image data.");
				}

				ph.setImg(img);
				ph.setCats(detailInfo.detail.cats);
				ph.setShow_videoseq(r.show_videoseq);
				ph.setTotal_pv(detailInfo.detail.total_vv);
			} else {
				ph = playHistoryService.getHistoryByvideoid(r.getVideoid());
				Logger.d(TAG, "vid=: " + r.getVideoid());
				if (ph == null) {
					ph = new PlayHistory();
					ph.setVideoid(r.getVideoid());
					ph.setShowid(detailInfo.detail.showid);
					ph.setTitle(detailInfo.detail.title);
					ph.setStage(r.show_videoseq);
					ph.setVideoinfo(Youku.getStr(com.eltevel.tv.c.R.string.lib_the) + r.show_videostage + Youku.getStr(com.eltevel.tv.c.R.string.lib_set));
					String img = r.img;

					if (TextUtils.isEmpty(img)) {
						img = r.img_hd;
					}

					if (TextUtils.isEmpty(img)) {
						Log.w(TAG, "no image data.");
					}

					ph.setImg(img);
					ph.setCats(detailInfo.detail.cats);
					ph.setShow_videoseq(r.show_videoseq);
					ph.setTotal_pv(detailInfo.detail.total_vv);
					ph.setPoint(0);
				} else {
					ph.setShowid(detailInfo.detail.showid);
					ph.setTotal_pv(detailInfo.detail.total_vv);
				}
			}

			// Closes the picker before handing off to the player.
			if (dramaDlg != null)
				dramaDlg.dismiss();

			String category = detailInfo.detail.cats;
			if (category != null) {
				// For the movie category, the record takes the item's own title instead of the
				// show title.
				if (category.equals("电影")) {
					if (r != null && !TextUtils.isEmpty(r.title))
						ph.setTitle(r.title);
				}
			}

			// UGC playback clears the show id and category, so the record is not tied to this
			// show.
			if (playUgc) {
				ph.setShowid("");
				ph.setCats("");
				if (!TextUtils.isEmpty(r.title))
					ph.setTitle(r.title);
			}
			Youku.goPlayer(this, ph, detailInfo.detail.cats);
			Logger.d(TAG, "vid: " + r.getVideoid());
		}
	}

	/**
	 * Set to true 1.3 s after an episode list arrives. Set back to false when a related tile
	 * starts loading another show.
	 */
	private boolean canShowPopWindow=false;
	
	@Override
	protected void onCreateTinyMenu(TinyMenu menu) {
	}

	/**
	 * Returning from the settings screen reloads the detail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Youku.REQUEST_CODE_SETTING)
			excuteTask();
	}

	private void excuteTask() {
		excuteDetailTask();
	}

	/**
	 * Requests the detail with the stored cookie. On success it parses the response, normalizes
	 * the ids, sets source_type and the page size, then posts UPDATE_MOVIE_UI. A parse error, a
	 * non-success status or a missing detail shows the network error dialog, whose retry runs this
	 * request again.
	 */
	private void excuteDetailTask() {
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setCookie(Youku.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.getDetailInfo(mShowId), true);
		
		
		
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Logger.d(TAG,"----DETAIL_MOVIE_SUCCESS----");
				closeNetorkErrorDialog();
				
				try {
					detailInfo = JSON.parseObject(httpRequestManager.getDataString(), DetailTV.class);
					if (detailInfo != null && detailInfo.detail != null) {
						transferDetailTmp2Details();

						String category = detailInfo.detail.cats;
						// Episode lookups and history matching use showid and videoid, so these
						// are copied from the response's album and item codes.
						detailInfo.detail.showid = detailInfo.detail.albumid;
						detailInfo.detail.videoid = detailInfo.detail.itemCode;
						mCat = category;
						source_type = detailInfo.detail.cid;

						// Page sizes: 20 per tab for TV and cartoon, 10 for the variety group and
						// movies. Other categories use the TV size, matching the TV grid the
						// picker inflates for them.
						if (isTv() || isCartoon()) {
							tvDramaInfo.mPageSize = TV_PAGE_SIZE;
						} else if (isVarietyGroup() || isMovie()) {
							tvDramaInfo.mPageSize = VARIETY_PAGE_SIZE;
						} else {
							tvDramaInfo.mPageSize = TV_PAGE_SIZE;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					detailInfo = null;
					showNetworkErrorDialog();
				}

				if (detailInfo == null || !"success".equals(detailInfo.status)) {
					showNetworkErrorDialog();
				} else {
					if (detailInfo.detail != null) {
						Message message = Message.obtain();
						message.obj = detailInfo;
						message.what = UPDATE_MOVIE_UI;
						if (mUIHandler != null) {
							mUIHandler.sendMessage(message);
						}
					} else {
						showNetworkErrorDialog();
					}
				}
			
			}

			@Override
			public void onFailed(String failReason) {
				// Logs only whether a cookie is set, not its value, along with the user agent.
				Logger.e(TAG,"!!==!! detail onFailed  cookie: " + (TextUtils.isEmpty(Youku.COOKIE)?"":"<hidden>") + " ua: " + YoukuTVBaseApplication.User_Agent);
				showNetworkErrorDialog();
			}
			
		});
	}

	/**
	 * Skipped when the album code or title is missing. Requests related items for this album code,
	 * cid and title. It posts UPDATE_RELATED_MOVIE_UI only for a success status with at least one
	 * result. Any other outcome leaves the tiles as they are.
	 */
	private void excuteTaskForRelatedMovie() {
		if (TextUtils.isEmpty(detailInfo.detail.album_code) || TextUtils.isEmpty(detailInfo.detail.title))
			return;

		HttpRequestManager httpTask = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getRelatedInfo(true, detailInfo.detail.album_code, "" + detailInfo.detail.cid, detailInfo.detail.title, 7));
		httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Logger.d(TAG,"----DETAIL_RELATED_MOVIE_SUCCESS----");
				closeNetorkErrorDialog();
				MViewPagerList detailMovieRelated = null;
				try {
					detailMovieRelated = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);
					Logger.e(TAG,"!!==!! detail relate list: " + httpRequestManager.getDataString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (detailMovieRelated != null && "success".equals(detailMovieRelated.status) && (detailMovieRelated.results != null && detailMovieRelated.results.size() > 0)) {
					Message message = Message.obtain();
					message.obj = detailMovieRelated;
					message.what = UPDATE_RELATED_MOVIE_UI;
					if (mUIHandler != null) {
						mUIHandler.sendMessage(message);
					}
				}
				
			}

			@Override
			public void onFailed(String failReason) {
				
			}
			
		});
		
		
	}
	/**
	 * Rebinds every view field and rebuilds mBottomFramelists from the children of bottomimages,
	 * making all tiles visible. It runs in onCreate and again before each related fill, so tiles
	 * hidden for an earlier show reappear. The pop-up and picker are created only on the first
	 * run.
	 */
	private void prepareLayout() {
		if (mBottomFramelists != null) {
			mBottomFramelists.clear();
			mBottomFramelists = null;
		}
		findViewById(R.id.left_title).setVisibility(View.GONE);
		findViewById(R.id.left_second_title).setVisibility(View.GONE);
		findViewById(R.id.left_logo).setVisibility(View.VISIBLE);
		mBottomFramelists = new ArrayList<LinearLayout>();
		
		mPlayButton = (Button) findViewById(com.eltevel.tv.c.R.id.btnPlay);
		mPlayButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showPopWindow();
				}
			}
		});
		mShowDramaButton = (Button) findViewById(com.eltevel.tv.c.R.id.btnShowDrama);
		mFavBtn = (Button) findViewById(com.eltevel.tv.c.R.id.btnFavorite);
		mCenterImage = (ImageView) findViewById(com.eltevel.tv.c.R.id.centerimage);
		mTitle = (TextView) findViewById(com.eltevel.tv.c.R.id.title);
		mInfo = (TextView) findViewById(com.eltevel.tv.c.R.id.info);
		mRating = (TextView) findViewById(com.eltevel.tv.c.R.id.rating);
		mTopBarTitle = (TextView) findViewById(R.id.left_title);
		mTopBarTitle.setText(Youku.getStr(com.eltevel.tv.c.R.string.video_detail));
		mVV = (TextView) findViewById(com.eltevel.tv.c.R.id.textView_detail_movie_vv);
		mFav = (TextView) findViewById(com.eltevel.tv.c.R.id.textView_detail_movie_favorite);
		ViewGroup relatedParents = (ViewGroup) findViewById(com.eltevel.tv.c.R.id.bottomimages);
		int count;
		// Each child of bottomimages is cast to LinearLayout, so that container must hold only
		// LinearLayout tiles.
		if (relatedParents != null && (count = relatedParents.getChildCount()) > 0) {
			for (int i = 0; i < count; i++) {
				mBottomFramelists.add((LinearLayout) relatedParents.getChildAt(i));
			}
		}
		for (int i = 0; i < mBottomFramelists.size(); i++) {
			Logger.d(TAG,
					"mBottomFramelists.get(i).getChildAt(1)"
							+ mBottomFramelists.get(i));
			mBottomFramelists.get(i).setVisibility(View.VISIBLE);
		}
		initPopWindow();
		createDramaDialog();
	}

	/**
	 * Sets the subscription state. A logged-in user's state comes from is_subed in the server
	 * detail; a guest's from the local concern store by show id. Also makes the button visible.
	 */
	private void initConcernUI() {
		if (Youku.isLogined) {
			if (detailInfo.details.is_subed == 1) {
				mFavBtn.setText(getString(com.eltevel.tv.c.R.string.cancelConcern));
				isFavorite = true;
			} else {
				mFavBtn.setText(getString(com.eltevel.tv.c.R.string.addConcern));
				isFavorite = false;
			}
		} else {
			if (userConcernService.exist(mShowId)) {
				mFavBtn.setText(getString(com.eltevel.tv.c.R.string.cancelConcern));
				isFavorite = true;
			} else {
				mFavBtn.setText(getString(com.eltevel.tv.c.R.string.addConcern));
				isFavorite = false;
			}
		}
		if (mFavBtn.getVisibility() != View.VISIBLE) {
			mFavBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes only to the local concern store, then flips the label and flag and reports the
	 * action. An exception from the analytics call is caught and printed.
	 */
	private void addConcern(Details details) {
		userConcernService.addToMyConcerns(details);
		mFavBtn.setText(getString(com.eltevel.tv.c.R.string.cancelConcern));
		isFavorite = true;
		
		try {
			HashMap<String, String> purchase = new HashMap<>();
			purchase.put("cat", mCat);
			purchase.put("opt","添加订阅");
			YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelConcern(Details detail) {
		userConcernService.remove(detail);
		mFavBtn.setText(getString(com.eltevel.tv.c.R.string.addConcern));
		isFavorite = false;
		
		try {
			HashMap<String, String> purchase = new HashMap<>();
			purchase.put("cat", mCat);
			purchase.put("opt","取消订阅");
			YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created only once. Any key pressed while the pop-up's content has focus dismisses it, and
	 * the key still passes on because the listener returns false.
	 */
	private void initPopWindow() {
		if (popWindow == null) {
			View contentView = View.inflate(this,
					com.eltevel.tv.c.R.layout.detail_pop_layout, null);
			popWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setHeight((int) getResources().getDimension(R.dimen.px60));
			popWindow.setAnimationStyle(com.eltevel.tv.c.R.style.PopupAnimation);
			popWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (popWindow.isShowing()) {
						dimissPopWindow();
					}
					return false;
				}
			});
			
		}
	}
	
	private PlayHistoryService playHistoryService;
	
	/**
	 * Must run before onResume, which reads playHistoryService, and before any button handler uses
	 * the stores.
	 */
	private void initDatabase() {
		playHistoryService = new PlayHistoryService(this);
		userFavoriteService = new UserFavoriteService(this);
		userConcernService = new UserConcernService(this);
	}
	/**
	 * Sets the favorite state for single movies. A logged-in user's state comes from is_favor on
	 * the server detail; a guest's from the local favorite store by mFavorite.videoid. It does
	 * nothing until UPDATE_MOVIE_UI has built mFavorite.
	 */
	private void initFavoriteUI() {
		if (mFavorite != null) {
			if (Youku.isLogined) {
				if (detailInfo.details.is_favor == 1) {
					mFavBtn.setText(getString(com.eltevel.tv.c.R.string.already_favorite));
					isFavorite = true;
				} else {
					mFavBtn.setText(getString(com.eltevel.tv.c.R.string.favorite));
					isFavorite = false;
				}
			} else {
				if (userFavoriteService.exist(mFavorite.videoid)) {
					mFavBtn.setText(getString(com.eltevel.tv.c.R.string.already_favorite));
					isFavorite = true;
				} else {
					mFavBtn.setText(getString(com.eltevel.tv.c.R.string.favorite));
					isFavorite = false;
				}
			}
			if (mFavBtn.getVisibility() != View.VISIBLE) {
				mFavBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors addConcern for favorites: local store write, label and flag change, then an
	 * analytics event.
	 */
	private void addFavorite(Favorite favorite) {
		userFavoriteService.addToMyFavorite(favorite);
		mFavBtn.setText(getString(com.eltevel.tv.c.R.string.already_favorite));
		isFavorite = true;
		
		try {
			HashMap<String, String> purchase = new HashMap<>();
			purchase.put("cat", mCat);
			purchase.put("opt","添加收藏");
			YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelFavorite(String vid) {
		userFavoriteService.remove(vid);
		mFavBtn.setText(getString(com.eltevel.tv.c.R.string.favorite));
		isFavorite = false;
		
		try {
			HashMap<String, String> purchase = new HashMap<>();
			purchase.put("cat", mCat);
			purchase.put("opt","取消收藏");
			YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show currently displayed. A related-tile click replaces it, and every later request and
	 * history lookup then uses the new id.
	 */
	private String mShowId;

	/**
	 * Order matters. The handler, the stores and the view fields (from prepareLayout) must exist
	 * before listeners are attached. tvDramaInfo must exist before excuteTask starts the request
	 * chain that fills it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.eltevel.tv.c.R.layout.detailpagemovie);
		source_type = SOURCE_TYPE_VARIETY;

		if(From.from != "youku_tv")
		{
			Youku.getImageWorker(this);
		}

		layoutBg = (RelativeLayout) findViewById(com.eltevel.tv.c.R.id.fullscreen);
		layoutBg.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(R.drawable.bg_tudou));

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mUIHandler = new UpdateUI();
		
		initDatabase();
		prepareLayout();
		tvDramaInfo = new DramaInfo();
		Intent intent = getIntent();
		// The show id comes from the showid extra. Without that extra, a fixed id is used.
		if (intent != null && intent.getStringExtra("showid") != null) {
			mShowId = intent.getStringExtra("showid");
		} else {
			mShowId = "5d626d3ab42a11e0a046";
		}

		// Opens the picker only when episodes exist. Unless a finished fetch has already filled an
		// open dialog, it is filled now from the current data.
		mShowDramaButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (tvDramaInfo.totalCount > 0) {
					dramaDlg.show();
					focusOnTitle = false;
					if (!isDramaDataready) {
						dramaDlg.setDialogData();
					}
				}
			}
			
		});
		
		// Pressing down from Play moves focus to the frame1 tile.
		mPlayButton.setNextFocusDownId(com.eltevel.tv.c.R.id.frame1);
		
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Logger.d(TAG, "button clicked");
				// An exception while choosing or launching playback, such as a click before the
				// detail loads, is logged and the click is dropped.
				try {
					onDramaClick(mShowId);
				} catch (Exception e) {
					Logger.d(TAG, "detailMovie=: "+detailInfo);
					Logger.e(TAG, "mPlayButton.onClick====="+e);
					e.printStackTrace();
				}

				try {
					HashMap<String, String> purchase = new HashMap<>();
					purchase.put("cat", mCat);
					purchase.put("opt","播放按钮-播放");
					YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mFavBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single movies toggle a favorite keyed by video id. Multi-episode shows toggle a
				// subscription on the Details object.
				if (isSingleDramaVideo()) {
					if (isFavorite) {
						DetailActivity.this.cancelFavorite(mFavorite.videoid);
					} else {
						DetailActivity.this.addFavorite(mFavorite);
					}
				} else {
					if (isFavorite) 
						cancelConcern(detailInfo.details);
					else
						addConcern(detailInfo.details);
					
				}
			}
		});

		// Related tiles use this activity as both their click listener and their focus listener.
		for (int i = 0; i < mBottomFramelists.size(); i++) {
			mBottomFramelists.get(i).findViewById(com.eltevel.tv.c.R.id.ivImage)
					.setOnClickListener(this);
		}

		for (int i = 0; i < mBottomFramelists.size(); i++) {
			mBottomFramelists.get(i).findViewById(com.eltevel.tv.c.R.id.ivImage)
					.setOnFocusChangeListener(this);
		}

		excuteTask();
	}

	/**
	 * Sets the image sample size to 1 while this screen is in front; onDestroy restores the
	 * default. On the first resume, source_type is still the variety default and dramas is empty,
	 * so the one-time branch below normally changes nothing.
	 */
	@Override
	protected void onResume() {
		YoukuTVBaseApplication.setImageInsampleSize(1);		
		ImageWorker.setInsampleSize(1);
		
		
		super.onResume();
		// The resume target and the pop-up text are refreshed on every resume, so they reflect any
		// playback done in between.
		PlayHistory playHistory = playHistoryService.getHistoryByShowId(mShowId);
		if (playHistory != null) {
			playHistoryVideoId = playHistory.getVideoid();
		} else {
			playHistoryVideoId = null;
		}
		setHistoryString();
		if(isRestart){
			isRestart=false;
			if (isSingleDramaVideo()) {
				mShowDramaButton.setVisibility(View.GONE);
				initFavoriteUI();
			} else {
				if (tvDramaInfo.dramas != null && tvDramaInfo.dramas.size() > 0) {
					mShowDramaButton.setVisibility(View.VISIBLE);
					initConcernUI();
				}
			}
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen re-reads only the local favorite or concern store. Unlike
		// initFavoriteUI and initConcernUI, it does not consult the server flags.
		if (isSingleDramaVideo()) {
			mShowDramaButton.setVisibility(View.GONE);
			isExistInFavorite();
		} else {
			if (tvDramaInfo.dramas != null && tvDramaInfo.dramas.size() > 0) {
				mShowDramaButton.setVisibility(View.VISIBLE);
				isExistInConcern();
			}
		}
	}

	private void isExistInFavorite() {
		if (userFavoriteService.exist(mFavorite.videoid)) {
			mFavBtn.setText(getString(com.eltevel.tv.c.R.string.already_favorite));
			isFavorite = true;
		} else {
			mFavBtn.setText(getString(com.eltevel.tv.c.R.string.favorite));
			isFavorite = false;
		}
	}

	private void isExistInConcern() {
		if (userConcernService.exist(mShowId)) {
			mFavBtn.setText(getString(com.eltevel.tv.c.R.string.cancelConcern));
			isFavorite = true;
		} else {
			mFavBtn.setText(getString(com.eltevel.tv.c.R.string.addConcern));
			isFavorite = false;
		}
	}

	/**
	 * Video to resume. onResume sets it from local history, and the detail handler sets it from
	 * history or the play log. It is null when nothing was watched, and it drives the pop-up text
	 * and the picker's anchor tab.
	 */
	private String playHistoryVideoId = null;

	/**
	 * Focuses the picker tab that holds the resume episode, or the detail's video when there is
	 * none. Slot 25 at page size 20 is page 1. In reverse order, that becomes tab 3-1-1 = 1 with 3
	 * tabs, or tab 2 with 4 tabs. With no matching episode, focus goes to the tab row itself.
	 */
	private void setAnchor() {
		setHistoryString();
		LinearLayout titleLayout = (LinearLayout) dramaDlg.getWindow().getDecorView().findViewById(com.eltevel.tv.c.R.id.title_layout);
		if (titleLayout != null) {
			DramaVideoItem r;
			if (playHistoryVideoId != null) {
				r = getDramaByVideoId(playHistoryVideoId);
			} else {
				r = getDramaByVideoId(detailInfo.detail.videoid);
			}
			if (r != null) {
				int stg = getDramaIndex(r);
				int i = stg / tvDramaInfo.mPageSize;
				int pageIndex = stg / tvDramaInfo.mPageSize;
				if (isReverseOrder())
					pageIndex = (tvDramaInfo.tabCount - 1) - pageIndex;

				if (pageIndex >= 0 && pageIndex < titleLayout.getChildCount()) {
					titleLayout.getChildAt(pageIndex).requestFocus();
					titleLayout.getChildAt(pageIndex).setSelected(true);
				}

			} else {
				titleLayout.requestFocus();
			}
			focusOnTitle = false;
		}

	}

	/**
	 * Whole minutes, truncated: 5430 s gives 90分钟. A zero or negative duration keeps the unknown
	 * text.
	 */
	private String getDurationMinute() {
		String defaultTime = "未知";
		if (detailInfo != null) {
			int seconds = detailInfo.detail.duration;
			if (seconds > 0) {
				defaultTime = (seconds / 60) + "分钟";
			}
		}
		return defaultTime;
	}

	/**
	 * Pop-up text. It is empty when nothing should be shown.
	 */
	private String historyString;

	/**
	 * Item currently flagged hasHistory. It is kept so the flag can be cleared when the resume
	 * target moves to another item.
	 */
	private DramaVideoItem lastHistory;

	/**
	 * Builds the pop-up text from the first episode whose videoid matches the resume target, or
	 * the detail's video when nothing is in history. That episode is flagged hasHistory. The
	 * prefix differs between first play and resume, and only a resume gets the continue suffix.
	 * Single movies get an empty string, which suppresses the pop-up.
	 */
	private void setHistoryString() {
		historyString = "";
		String vid = null;
		if (playHistoryVideoId != null) {
			vid = playHistoryVideoId;
		} else if (detailInfo != null) {
			vid = detailInfo.detail.videoid;
		}

		if (tvDramaInfo.dramas != null) {
			String prefix;
			if (playHistoryVideoId == null)
				prefix = "即将为您播放";
			else
				prefix = "上次观看到";

			String suffix;
			if (playHistoryVideoId == null)
				suffix = "";
			else
				suffix = ",继续观看";

			for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
				DramaVideoItem r = tvDramaInfo.dramas.get(i);
				if (r != null && r.getVideoid().equals(vid)) {
					r.hasHistory = true;
					if (lastHistory != null && !lastHistory.getVideoid().equals(r.getVideoid()))
						lastHistory.hasHistory = false;

					lastHistory = r;
					// Movies and the variety group name the show and the episode title. TV and
					// cartoons name the episode number with the set suffix.
					if (isSingleDramaVideo())
						historyString = "";
					else if (isMovie() || isVarietyGroup())
						historyString = prefix + detailInfo.detail.title + "的" + r.title+suffix;						
					else
						historyString = prefix + "第" + r.show_videostage + Youku.getStr(com.eltevel.tv.c.R.string.lib_set) + suffix;
					return;
				}
			}
			return;
		}
	}

	
	/**
	 * When back is pressed with the picker closed, the pop-up is dismissed and further pop-ups are
	 * blocked before the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!dramaDlg.isShowing()) {					
					dimissPopWindow();
					activity_going_to_shutdown = true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shows the history pop-up above the play button for 5 s. It requires that the activity is not
	 * shutting down, that canShowPopWindow is set, and that the pop-up is not already showing. An
	 * empty historyString shows nothing. Any pending auto-dismiss is removed before rescheduling,
	 * so an older timer cannot close the new pop-up early.
	 */
	private void showPopWindow() {
		try {
			if (!activity_going_to_shutdown
					&& canShowPopWindow && popWindow != null
					&& !popWindow.isShowing()) {
				setHistoryString();
				dimissPopWindow();
				if(!TextUtils.isEmpty(historyString)){
					if (popWindow != null && popWindow.getContentView() != null) {
						popWindow.getContentView().removeCallbacks(
								runnableDismissPopwindow);
					}
					TextView tv = (TextView) popWindow.getContentView()
							.findViewById(com.eltevel.tv.c.R.id.text);
					
					tv.setText(historyString);
					// The y offset of minus twice the button height, plus px10, lifts the
					// drop-down from below the button to above it.
					popWindow.showAsDropDown(mPlayButton, 0, (int) (-2 * mPlayButton.getHeight()+getResources().getDimension(R.dimen.px10)));
					popWindow.getContentView().postDelayed(
							runnableDismissPopwindow, 5000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posted on the pop-up's content view 5 s after it is shown. Each show removes the old posting
	 * first.
	 */
	Runnable runnableDismissPopwindow = new Runnable() {
		@Override
		public void run() {
			dimissPopWindow();
		}
	};

	/**
	 * Catches both exceptions and errors from dismiss, so teardown paths such as onDestroy are not
	 * interrupted.
	 */
	private void dimissPopWindow() {
		try {
			if (popWindow != null) {
				popWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error error){
			error.printStackTrace();
		}
	}

	/**
	 * Blocks pop-ups and drops queued handler messages; senders skip posting once the handler is
	 * null. Restores the default image sample size and swaps the loaded images for a placeholder
	 * before clearing the tile list.
	 */
	@Override
	protected void onDestroy() {
		activity_going_to_shutdown = true;		
		dimissPopWindow();
		
		popWindow = null;

		YoukuTVBaseApplication.setDefaultImageInsampleSize();
		if (mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
			mUIHandler = null;
		}
		super.onDestroy();

		if(layoutBg != null) {
			layoutBg.setBackgroundDrawable(null);
			layoutBg = null;
		}
		
		if (mCenterImage != null) {
			try {
				mCenterImage.setImageResource(com.eltevel.tv.c.R.drawable.sl_image_home);
			} catch (Exception e) {
				e.printStackTrace();
			}						
		}

		if (mBottomFramelists != null) {
			for (int i = 0; i < mBottomFramelists.size(); i++) {
				try {
					((ImageView) (mBottomFramelists.get(i )).findViewById(com.eltevel.tv.c.R.id.ivImage)).setImageResource(com.eltevel.tv.c.R.drawable.sl_image_home);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Youku.clearList(mBottomFramelists);
		}
	}
	
	/**
	 * Related-tile click. The tag on the first child of the tile's parent holds its SelectVideo. A
	 * non-empty show id switches this screen to that show: it reloads the detail, cancels pop-ups
	 * and disables the buttons until the new episode list arrives. The page ref and analytics
	 * event are recorded even when the id is empty.
	 */
	@Override
	public void onClick(View v) {
		SelectVideo sv = (SelectVideo) ((ViewGroup) v.getParent()).getChildAt(0)
				.getTag();
		if (sv == null) {
			return;
		}

		mShowId = sv.showid;
		if ( mShowId!= null && !"".equals(mShowId)) {
			mCenterImage.setTag(com.eltevel.tv.c.R.id.image_cached,null);
			excuteDetailTask();
			canShowPopWindow = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dimissPopWindow();
					historyString=null;
					mPlayButton.requestFocus();
					configButtonEnable(false,false,false);
				}
			});
		}
		
		try {
			TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
			pageRef.tag = "DETAIL_RECOMMEND_VV";
			setCurPageRef(pageRef);
			HashMap<String, String> purchase = new HashMap<>();
			purchase.put("cat", mCat);
			purchase.put("opt","点击相关推荐");
			YoukuTVBaseApplication.umengStat(DetailActivity.this, "DETAIL_OPT", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tile's title is the second child of the image's grandparent. Gaining focus starts its
	 * marquee in white; losing focus stops it and restores the normal color.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			ViewGroup pv = (ViewGroup) v.getParent().getParent();
			MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
			tv.setMarquee(true);
			tv.setTextColor(getResources().getColor(R.color.white));
		} else {
			ViewGroup pv = (ViewGroup) v.getParent().getParent();
			MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
			tv.setMarquee(false);
			tv.setTextColor(getResources().getColor(com.eltevel.tv.c.R.color.text_color_normal));
		}
	}

	private void closeNetorkErrorDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	
	/**
	 * Retry in the network error dialog repeats only the detail request. Cancel closes the screen.
	 */
	@Override
	public void onClickDialogRetry() {
		excuteDetailTask();
	}

	@Override
	public void onClickDialogCancel() {
		finish();
	}

	/**
	 * Episode picker: a row of page tabs above a grid of episode cells. The grid is inflated per
	 * category and refilled whenever a tab gains focus. Cells and tabs keep their tab and episode
	 * indices in view tags, which the navigation helpers read back.
	 */
	public class DramaDialog extends Dialog {
		public DramaDialog(Context context) {
			super(context, com.eltevel.tv.c.R.style.drama_dialog);
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(com.eltevel.tv.c.R.layout.dlg_detail_show_drama);
		}

		/**
		 * Rebuilds the tabs and the grid container from tvDramaInfo, then anchors focus through
		 * setAnchor. It reads views from the dialog's content, so the dialog must already be
		 * created by show.
		 */
		private void setDialogData() {
			LinearLayout titleLayout = (LinearLayout) findViewById(com.eltevel.tv.c.R.id.title_layout);
			titleLayout.removeAllViews();

			LinearLayout dramaArea = (LinearLayout) findViewById(com.eltevel.tv.c.R.id.drama_area);
			dramaArea.removeAllViews();
			if (isTv() || isCartoon()) {
				View.inflate(DetailActivity.this, com.eltevel.tv.c.R.layout.drama_tv_layout,
						dramaArea);
			} else if (isMovie() || isVarietyGroup()) {
				View.inflate(DetailActivity.this, com.eltevel.tv.c.R.layout.drama_variety_layout,
						dramaArea);
			} else {
				View.inflate(DetailActivity.this, com.eltevel.tv.c.R.layout.drama_tv_layout,
						dramaArea);
			}

			// Tab i shows page i, or page tabCount-1-i in reverse order. Its tag holds that page
			// index for the focus listener. Labels span a full page, so page 1 at size 20 reads
			// 21-40. The last page, which is the first tab when reversed, is capped at totalCount,
			// so 45 episodes gives 41-45.
			for (int i = 0; i < tvDramaInfo.tabCount; i++) {
				TextView tv = new TextView(DetailActivity.this);
				int pageIndex = i;
				if (isReverseOrder()) {
					pageIndex = (tvDramaInfo.tabCount - 1) - i;
					if (i == 0) {
						int latestDramaIndex = (pageIndex + 1) * tvDramaInfo.mPageSize;
						latestDramaIndex = Math.min(tvDramaInfo.totalCount, latestDramaIndex);
					}
				}
				tv.setText((pageIndex * tvDramaInfo.mPageSize) + 1 + "-" + (pageIndex + 1) * tvDramaInfo.mPageSize);

				if (isReverseOrder()) {
					if (i == 0) {
						int latestDramaIndex = (pageIndex + 1) * tvDramaInfo.mPageSize;
						latestDramaIndex = Math.min(tvDramaInfo.totalCount, latestDramaIndex);
						tv.setText((pageIndex * tvDramaInfo.mPageSize) + 1 + "-" + latestDramaIndex);
					}
				} else {
					if (i == tvDramaInfo.tabCount - 1) {
						int latestDramaIndex = (pageIndex + 1) * tvDramaInfo.mPageSize;
						latestDramaIndex = Math.min(tvDramaInfo.totalCount, latestDramaIndex);
						tv.setText((pageIndex * tvDramaInfo.mPageSize) + 1 + "-" + latestDramaIndex);
					}
				}

				tv.setBackgroundResource(com.eltevel.tv.c.R.drawable.detail_dlg_tab);
				tv.setFocusable(true);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px30));
				tv.setTextColor(getResources().getColorStateList(com.eltevel.tv.c.R.color.input_keys));
				tv.setGravity(Gravity.CENTER);
				tv.setFocusableInTouchMode(true);
				tv.setClickable(true);
				tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Fills the grid for this tab's page. Cell (row j, column k) maps to
						// episode number pageIndex*pageSize + j*columns + k + 1. For example, page
						// 1, row 2 of 5 columns, column 3 gives 20+10+3+1 = 34. Cells beyond the
						// size of dramas are hidden.
						if (hasFocus) {
							v.setSelected(true);
							int pageIndex = Integer.parseInt(v.getTag().toString());
							ViewGroup dramaArea = (ViewGroup)((ViewGroup)findViewById(com.eltevel.tv.c.R.id.drama_area)).getChildAt(0);
							int rowCount = dramaArea.getChildCount();
							for (int j = 0; j < rowCount; j++) {
								LinearLayout row = (LinearLayout) dramaArea.getChildAt(j);
								int columnCount = row.getChildCount();
								for (int k = 0; k < columnCount; k++) {
									int stg = pageIndex * tvDramaInfo.mPageSize + j * columnCount + k + 1;
									TextView dramaText = (TextView) row.getChildAt(k);
									if (stg > tvDramaInfo.dramas.size()) {
										dramaText.setVisibility(View.INVISIBLE);
									} else {
										dramaText.setVisibility(View.VISIBLE);
										dramaText.setOnKeyListener(new View.OnKeyListener(){

											@Override
											public boolean onKey(View v, int keyCode, KeyEvent event) {											
												if (event.getAction() == KeyEvent.ACTION_DOWN) {
													if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
														// Pressing up from the top row moves focus to the
														// tab recorded on the cell and marks focus as on the
														// title row.
														if (FocusFinder.getInstance().findNextFocus(dramaArea, v, View.FOCUS_UP) == null) {
															focusOnTitle = true;
															int pageIndex = Integer.parseInt(v.getTag(com.eltevel.tv.c.R.id.drama_detail_tab_index).toString());				
															((ViewGroup)findViewById(com.eltevel.tv.c.R.id.title_layout)).getChildAt(pageIndex).requestFocus();
															return true;
														}
													}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
														// Pressing left off a row's first cell goes to the
														// previous row's last cell. From the first row it
														// switches to the neighboring page instead.
														if (FocusFinder.getInstance().findNextFocus(dramaArea, v, View.FOCUS_LEFT) == null) {
															int rowIndex = dramaArea.indexOfChild(row);
															if (rowIndex > 0) {
																ViewGroup prevRow = ((ViewGroup)dramaArea.getChildAt(rowIndex - 1));
																prevRow.getChildAt(prevRow.getChildCount() - 1).requestFocus();
															} else {
																selectNextDramaPage(v,keyCode);	
															}
															return true;
														}
													}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
														if (FocusFinder.getInstance().findNextFocus(row, v, View.FOCUS_RIGHT) == null) {
															int rowIndex = dramaArea.indexOfChild(row);
															if (rowIndex < dramaArea.getChildCount() - 1) {
																ViewGroup nextRow = ((ViewGroup)dramaArea.getChildAt(rowIndex + 1));
																nextRow.getChildAt(0).requestFocus();
															}else {
																selectNextDramaPage(v,keyCode);	
															}
															return true;
														}
													}
												}
												return false;
											}});
										
										DramaVideoItem r = getDramaByStg(stg);
										boolean hasCopyRight = (r != null);
										if (isReverseOrder()) {
											// Cells store the tab position, mirrored in reverse
											// order, for navigation. They also store the expected
											// episode number for clicks.
											dramaText.setTag(com.eltevel.tv.c.R.id.drama_detail_tab_index, tvDramaInfo.tabCount - pageIndex - 1);	
										} else {
											dramaText.setTag(com.eltevel.tv.c.R.id.drama_detail_tab_index, pageIndex);	
										}
										
										dramaText.setTag(com.eltevel.tv.c.R.id.drama_detail_stg_expected, stg);
										if (isTv() || isCartoon()) {
											if (isReverseOrder()) {
												// Episodes 1 to 9 on page index 0 are zero-padded,
												// as in 07. Both order branches format the same way.
												if (pageIndex == 0 && stg < 10)
													dramaText.setText("0" + stg);
												else
													dramaText.setText(stg + "");
											} else {
												if (pageIndex == 0 && stg < 10)
													dramaText.setText("0" + stg);
												else
													dramaText.setText(stg + "");
											}

											// White marks an episode that has an item; gray marks
											// an empty slot.
											if (hasCopyRight) {
												dramaText.setTextColor(Color.WHITE);
											} else {
												dramaText.setTextColor(Color.GRAY);
											}
											
										} else if (isVarietyGroup()) {
											if (hasCopyRight) {
												if (TextUtils.isEmpty(r.video_date)) {
													dramaText.setText(r.title);
												} else {
													dramaText.setText(r.video_date + "期 " + r.title);
												}
											}
										} else if (isMovie()) {
											if (hasCopyRight) {
												dramaText.setText(r.title);
											}
										}

										// The watched episode is selected. It is also focused
										// unless the tab row currently holds focus.
										if (hasCopyRight) {
											if (r.hasHistory) {
												dramaText.setSelected(true);
												if (!focusOnTitle)
													dramaText.requestFocus();
											}
											else
												dramaText.setSelected(false);
										} else {
											dramaText.setSelected(false);
										}

										dramaText.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												// A click looks the episode up again by its stored
												// number. An empty slot therefore yields null, and
												// onDramaClick shows the error toast.
												int expectedStg = Integer.parseInt(v.getTag(com.eltevel.tv.c.R.id.drama_detail_stg_expected).toString());
												DramaVideoItem r = getDramaByStg(expectedStg);
												onDramaClick(r, false);
												try {
													HashMap<String, String> purchase = new HashMap<>();
													purchase.put("cat", mCat);
													purchase.put("opt", "选集面板-播放");
													YoukuTVBaseApplication.umengStat(
															DetailActivity.this,
															"DETAIL_OPT",
															purchase);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							}
						}
					}
				});
				tv.setTag(pageIndex);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) getResources().getDimension(R.dimen.px200), (int) getResources().getDimension(R.dimen.px60));

				lp.setMargins(0, 0,
						(int) getResources().getDimension(R.dimen.px20), 0);

				titleLayout.addView(tv, lp);
				// Touching a tab marks the title row as focused and makes this tab the only
				// selected one.
				tv.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							focusOnTitle = true;
							v.requestFocus();
							ViewGroup vg = (ViewGroup) v.getParent();
							if (vg != null) {
								for (int i = 0; i < vg.getChildCount(); i++) {
									View view = vg.getChildAt(i);
									if (view != null && (view.isSelected())) {
										view.setSelected(false);
									}
								}
							}
							v.setSelected(true);							
							return true;
						}
						return false;
					}});
			
				tv.setOnKeyListener(new View.OnKeyListener(){

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Left and right move between tabs but are consumed at either end, so
						// focus cannot leave the row sideways. Down hands focus to the grid area
						// and keeps the tab selected.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
									|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent(), v, View.FOCUS_RIGHT) == null) {
									return true;
								}
								if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && FocusFinder.getInstance().findNextFocus((ViewGroup) v.getParent(), v, View.FOCUS_LEFT) == null) {
									return true;
								}
								focusOnTitle = true;
								v.setSelected(false);
								
								return false;
							} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
								LinearLayout dramaArea = (LinearLayout)findViewById(com.eltevel.tv.c.R.id.drama_area);
								dramaArea.requestFocus();
								v.setSelected(true);							
								focusOnTitle = false;									
								return true;
							}
						}
						return false;
					}});
			}
			setAnchor();
		}

		/**
		 * Moves to the neighboring tab when a cell's edge is passed. In normal order, right
		 * selects the next tab position and left the previous one. Reverse order mirrors this:
		 * right selects one position lower and left one position higher. After the tab takes
		 * focus, which refills the grid, right lands on the first cell and left on the last cell
		 * of the last row. At the end tab nothing changes.
		 */
		private void selectNextDramaPage(View currentFocusedView,int keyCode) {

			int pageIndex = Integer.parseInt(currentFocusedView.getTag(com.eltevel.tv.c.R.id.drama_detail_tab_index).toString());
			ViewGroup titleGroup = (LinearLayout) findViewById(com.eltevel.tv.c.R.id.title_layout);
			
			Logger.i("janedoeDA",keyCode+"    "+tvDramaInfo.mOrder);
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (isReverseOrder()) {
					if (pageIndex > 0) {
						titleGroup.getChildAt(pageIndex).setSelected(false);
						titleGroup.getChildAt(pageIndex - 1).setSelected(true);
						titleGroup.getChildAt(pageIndex - 1).requestFocus();
						
						ViewGroup vg = ((LinearLayout)findViewById(com.eltevel.tv.c.R.id.drama_area));
						ViewGroup dramaGroup = ((ViewGroup)vg.getChildAt(0));
						ViewGroup rowGroup = ((ViewGroup)dramaGroup.getChildAt(0));
						rowGroup.getChildAt(0).requestFocus();
					}
				} else {
					if (pageIndex < titleGroup.getChildCount() - 1) {
						titleGroup.getChildAt(pageIndex).setSelected(false);
						titleGroup.getChildAt(pageIndex + 1).setSelected(true);
						titleGroup.getChildAt(pageIndex + 1).requestFocus();
						
						ViewGroup vg = ((LinearLayout)findViewById(com.eltevel.tv.c.R.id.drama_area));
						ViewGroup dramaGroup = ((ViewGroup)vg.getChildAt(0));
						ViewGroup rowGroup = ((ViewGroup)dramaGroup.getChildAt(0));
						rowGroup.getChildAt(0).requestFocus();
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (isReverseOrder()) {
					if (pageIndex < titleGroup.getChildCount() - 1) {
						titleGroup.getChildAt(pageIndex).setSelected(false);
						titleGroup.getChildAt(pageIndex +1).setSelected(true);
						titleGroup.getChildAt(pageIndex + 1).requestFocus();
						
						ViewGroup vg = ((LinearLayout)findViewById(com.eltevel.tv.c.R.id.drama_area));
						ViewGroup dramaGroup = ((ViewGroup)vg.getChildAt(0));
						ViewGroup rowGroup = ((ViewGroup)dramaGroup.getChildAt(dramaGroup.getChildCount() -1));
						rowGroup.getChildAt(rowGroup.getChildCount() - 1).requestFocus();
					}
				} else {
					if (pageIndex > 0) {
						titleGroup.getChildAt(pageIndex).setSelected(false);
						titleGroup.getChildAt(pageIndex -1 ).setSelected(true);
						titleGroup.getChildAt(pageIndex - 1).requestFocus();
						ViewGroup vg = ((LinearLayout)findViewById(com.eltevel.tv.c.R.id.drama_area));
						ViewGroup dramaGroup = ((ViewGroup)vg.getChildAt(0));
						ViewGroup rowGroup = (ViewGroup)dramaGroup.getChildAt(dramaGroup.getChildCount() -1);
						rowGroup.getChildAt(rowGroup.getChildCount() -1).requestFocus();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * stg is 1-based, so stg 1 is dramas[0]. Returns null past the end of the list or for an empty
	 * slot.
	 */
	private DramaVideoItem getDramaByStg(int stg) {
		DramaVideoItem r = null;
		if (tvDramaInfo.dramas != null && tvDramaInfo.dramas.size() > 0 && tvDramaInfo.dramas.size() > stg - 1) {
			r = tvDramaInfo.dramas.get(stg - 1);
		}

		return r;
	}

	/**
	 * Linear search that skips null slots. The first match wins, and it returns null when nothing
	 * matches, including when videoid is null.
	 */
	private DramaVideoItem getDramaByVideoId(final String videoid) {
		DramaVideoItem item;
		for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
			DramaVideoItem r = tvDramaInfo.dramas.get(i);
			if (r != null && r.getVideoid().equals(videoid)) {
				item = tvDramaInfo.dramas.get(i);
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the 0-based slot of the item by videoid. It returns 0 both for a match in slot 0 and
	 * for no match, so an unknown item anchors to the first page.
	 */
	private int getDramaIndex(DramaVideoItem r) {
		if (r == null || r.getVideoid() == null)
			return 0;

		for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
			DramaVideoItem item = tvDramaInfo.dramas.get(i);
			if (item == null)
				continue;

			if (r.getVideoid().equals(item.getVideoid())) {
				return i;
			}
		}
		return 0;
	}
}
