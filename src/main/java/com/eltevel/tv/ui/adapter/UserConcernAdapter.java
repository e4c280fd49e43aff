/*
 * Shows a user's subscribed channels as list rows, each with the channel's videos laid out four to
 * a line, for a TV user-center screen. When the user is logged in, the constructor requests the
 * first page of channels from the server; otherwise it reads the locally stored channels. Each
 * batch of channels goes through addChannels, which drops adjacent repeats, appends them to rows,
 * stores server pages locally and sends one POST asking for the videos of that batch. The reply is
 * matched back to rows by an "id-type" key and fills each row's datas. Focusing a row near the end
 * loads the next page, and isRequestingMoreChannels keeps only one channel request in flight.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.Utils;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.HttpRequestManagerSupportPost;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.ConcernsDetailsActivity;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.UserConcernChannelList;
import com.youku.lib.data.UserConcernVideos;
import com.youku.lib.data.UserConcernVideos.Result.ConcernVideo;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConcernAdapter extends BaseAdapter {

	public final static String TAG = UserConcernAdapter.class.getSimpleName();
	/**
	 * Only read here, and passed as the "row_index" extra when a type-2 channel title is clicked.
	 */
	public int row_index;
	/**
	 * Video slots per visual line inside a row; getLength and draw both index datas as line *
	 * COLUMNS + slot.
	 */
	public final static int COLUMNS = 4;
	private List<Details> rows;
	private Context context;
	private int pageNumber;
	/**
	 * Channels asked for per page; a reply with fewer than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * Paging runs only while rows.size() < total; it stays 0 until the first server reply, so no
	 * paging happens before that.
	 */
	private int total;
	private LinearLayout.LayoutParams lp;
	private PlayHistoryService playHistoryService;
	/**
	 * Set by loadNextPage and cleared in the channel request callbacks, so focus events cannot
	 * start a second page request.
	 */
	private boolean isRequestingMoreChannels;
	private UserConcernService concernService;
	/**
	 * Makes the list take focus once, when the first page's videos arrive.
	 */
	private boolean hasRequestedFocus = false;
	private FocusHandler focusHandler = null;
	private View loading;
	private View empty;

	/**
	 * The fields sent for each channel in the video request body: channel id and type plus the
	 * video page number and size.
	 */
	private class Details4Json {
		public int id;
		public int type;
		public int pg;
		public int pz;
	}

	/**
	 * The context must be an Activity whose layout holds loadingCircle, empty_text and
	 * user_concern_list, since those views are looked up by id.
	 */
	public UserConcernAdapter(Context context) {
		this.context = context;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		rows = new ArrayList<Details>();
		pageNumber = 1;
		playHistoryService = new PlayHistoryService(context);
		concernService = new UserConcernService(context);
		Activity act = (Activity) context;
		loading = act.findViewById(R.id.loadingCircle);
		empty = act.findViewById(R.id.empty_text);
		if (Youku . isLogined) {
			loadNextPage(pageNumber, 0);
		} else {
			addChannels(concernService.getUserConcernsLocal(), false);
		}
		// When logged in the request is still pending, so rows is empty here and the empty text
		// stays visible until addChannels hides it.
		if (rows == null || rows.size() == 0) {
			showEmpty();
		} else {
			hideEmpty();
		}
		hasRequestedFocus = false;
	}

	/**
	 * Page 1 gets the opaque background; later pages pass true so the list already on screen stays
	 * visible behind the spinner.
	 */
	public void loading(boolean transparentBg) {
		if (transparentBg) {
			loading.setBackgroundResource(0);
		} else {
			loading.setBackgroundResource(com.youku.lib.R.drawable.bg_tudou);
		}
		loading.setVisibility(View . VISIBLE);
	}

	public void loadingFinish() {
		loading.setVisibility(View . INVISIBLE);
	}

	public void showEmpty() {
		empty.setVisibility(View.VISIBLE);
	}

	public void hideEmpty() {
		empty.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing while a request is in flight; pageNumber is not changed here but set from the
	 * server reply.
	 */
	private void loadNextPage(int page, long updateTime) {
		if (!isRequestingMoreChannels) {
			isRequestingMoreChannels = true;
			loading(page != 1);
			excuteGetUserConcernChannels(page, pageSize, updateTime);
		}
	}

	/**
	 * Appends the returned videos to the row; a channel whose reply has no videos is removed from
	 * rows and disappears at the next notifyDataSetChanged.
	 */
	private void addConcerns(Details row, List<ConcernVideo> concerns, Iterator iter) {
		if (row . datas == null) {
			row . datas = new ArrayList<ConcernVideo>();
		}
		if (concerns == null || concerns.size() <= 0) {
			rows.remove(row);
		} else {
			row . datas.addAll(concerns);
		}

		if (pageNumber == 1 && !hasRequestedFocus) {
			hasRequestedFocus=true;
			View focusView = ((Activity) context).findViewById(R.id.user_concern_list);
			// Posted so the focus request runs after the pending layout pass.
			focusView.post(new Runnable() {
				@Override
				public void run() {
					((Activity) context).findViewById(R.id.user_concern_list).requestFocus();
				}
			});
		}
	}

	/**
	 * For two channels this yields a JSON array of two objects with id, type, pg and pz; pg and pz
	 * are 1 and 4 from initDetail until a video reply overwrites them.
	 */
	private String makePostParam(List<Details> rows) {
		List<Details4Json> djs = new ArrayList<UserConcernAdapter.Details4Json>();
		for (Details r : rows) {
			Details4Json dj = new Details4Json();
			dj . id = r . id;
			dj . type = r . type;
			dj . pg = r . pg;
			dj . pz = r . pz;
			djs.add(dj);
		}
		return JSON.toJSONString(djs);
	}

	/**
	 * Asks for the first page of four videos, exactly one visual line of COLUMNS.
	 */
	private void initDetail(Details d) {
		d . pg = 1;
		d . pz = 4;
	}

	// skips a channel that repeats the id and type of the one before it
	private List<Details> filterNoVideoChannel(List<Details> channels) {
		List<Details> ret = new ArrayList<Details>();
		if (channels != null && channels.size() > 0) {
			for (int i = 0; i < channels.size(); ++i) {
				Details d = channels.get(i);
				if (i > 0) {
					Details last = channels.get(i - 1);
					if (last . id == d . id && last . type == d . type) {
						continue;
					}
				}
				ret.add(d);
			}
		}
		return ret;
	}

	/**
	 * isFromClound is true only for server pages; if nothing is left after filtering, no rows are
	 * added, the empty view is untouched and no video request is sent.
	 */
	public void addChannels(List<Details> channels, boolean isFromClound) {
		List<Details> list = filterNoVideoChannel(channels);
		if (!Utils . isEmpty(list)) {
			for (Details c : list) {
				initDetail(c);
				rows.add(c);
			}
			if (concernService != null && isFromClound) {
				for (Details d : list) {
					d . accountLocally = Youku . userName;
				}
				// the first page replaces the local copy; a later page is added to it
				if (pageNumber == 1) {
					concernService.addToMyConcernsLocal(list);
				} else {
					// Later pages are inserted into the database one channel at a time.
					MyConcernsDatabase concerns = new MyConcernsDatabase(context);
					for (Details d : list) {
						concerns.insert(d);
					}
				}
			}
			if (rows == null || rows.size() <= 0) {
				showEmpty();
			} else {
				hideEmpty();
			}
			notifyDataSetChanged();
			// Videos are requested only for this batch, not for rows added earlier.
			excuteGetConcernVideos(list);
		}
	}

	/**
	 * Linear search that returns the first row with that id and type, or null if the channel is
	 * not in rows.
	 */
	private Details findRow(int id, int type) {
		for (int i = 0; i < rows.size(); ++i) {
			Details detail = rows.get(i);
			if (detail . id == id && detail . type == type) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * The cookie carries the login session. A good reply has status "success" and a "results"
	 * object whose keys are "<id>-<type>" and whose values are JSON strings; on failure it is only
	 * logged, rows keep empty datas and draw shows one placeholder line.
	 */
	private void excuteGetConcernVideos(List<Details> rows) {
		HttpRequestManagerSupportPost<UserConcernVideos> httpRequestTask = new HttpRequestManagerSupportPost<UserConcernVideos>();
		httpRequestTask . setCookie (YoukuTVBaseApplication . COOKIE );
		HttpIntent httpIntent = new HttpIntent(URLContainer . getUserConcernVideosList(), "POST", true);
		httpIntent . putExtra ("post_param" , makePostParam(rows));

		httpRequestTask . setMethod ("POST" );
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Log.e(TAG, "concern = " + httpRequestManager.getDataString());
				try {
					// getString throws JSONException when "status" is absent, which the catch
					// below turns into a stack trace and no update.
					JSONObject total = new JSONObject(httpRequestManager.getDataString()); if (total != null && total . getString ("status" ) . equals ("success" )) {
						JSONObject jmap = total . getJSONObject ("results" ); Iterator < String > iter = jmap.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							String value = jmap . getString (key );
							if (!TextUtils . isEmpty (value )) {
								UserConcernVideos videos = JSON . parseObject (value , UserConcernVideos.class);
								// keys have the form "<id>-<type>"
								String[] ids = key.split("-");
								Details row = findRow(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
								if (row != null) {
									// Stores the server's paging for this channel, so a later
									// makePostParam would send these values.
									row . pg = videos . result . pageNumber;
									row . pz = videos . result . pageSize;
									row . total = videos . result . totalNumberOfElements;
									addConcerns(row, videos . result . data, iter);
								}
							}

						}
						// One refresh after every key has been applied.
						notifyDataSetChanged();
					}
				} catch (JSONException e) { e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG, failReason);
			}
		});
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	/**
	 * column is used as a flat index into datas across all visual lines, so index 5 is the second
	 * video of the second line.
	 */
	public ConcernVideo getItem(int position, int column) {
		Details d = rows.get(position);
		return d . datas.get(column);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled view is reused as is; draw clears and rebuilds its video lines each time.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.item_concern_container, null);
		} else {
			view = convertView;
		}
		Details row = (Details) getItem(position);
		Log.d(TAG, "position:" + position);
		return draw(position, view, row);
	}

	public int getLength(Details d) {
		int retRow = 0;
		if (d != null && d . datas != null) {
			// Ceiling division: 5 videos give 5/4 = 1 plus 1 = 2 lines, 8 give 2, 0 give 0.
			retRow = (d . datas.size() / COLUMNS + (d . datas.size() % COLUMNS == 0 ? 0:1));
		}
		// An empty channel still gets one line, drawn as placeholders.
		int withEmptyRow = Math.max(retRow, 1);
		return withEmptyRow;
	}

	public View draw(final int position, View convertView, final Details row) {
		ViewGroup vg = (ViewGroup) convertView;
		TextView title_title = (TextView) vg.findViewById(R.id.title_title);
		ImageView title_img = (ImageView) vg.findViewById(R.id.title_img);
		title_title.setText(row . title);
		View topTimeline = vg.findViewById(R.id.timeline_top);
		// The first row hides the top timeline segment.
		topTimeline.setVisibility(position == 0 ? View . GONE : View . VISIBLE);
		if (!TextUtils . isEmpty (row . smallPic )) {
			Youku . getImageWorker((Application) null) . loadImage(row . smallPic , title_img);
		} else title_img.setImageResource(R.drawable.logo_rect);
		ViewGroup concernContainer = (ViewGroup) vg.findViewById(R.id.concerns_container);
		// Needed because a recycled view still holds the previous row's video lines.
		concernContainer.removeAllViews();
		int rowCount = getLength(row);

		final int userId = row . id;
		final int type = row . type;
		View titleimg_container = vg.findViewById(R.id.titleimg_container);
		titleimg_container.setTag (R.id.concerns_item_row , row );
		// Type 1 opens DetailActivity with the id as "showid", type 2 opens
		// ConcernsDetailsActivity, and any other type does nothing; the analytics call sits in a
		// try so a failure there does not stop navigation.
		titleimg_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					try {
						HashMap<String, String> purchase = new HashMap<String, String>();
						purchase.put("opt", "订阅-进入详情页");
						YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
					} catch (Exception e) {
						e. printStackTrace();
					}
					Intent detailIn = new Intent(context, DetailActivity.class);
					Bundle b = new Bundle();
					detailIn.putExtra("showid", String.valueOf(userId));
					context.startActivity(detailIn);
				} else if (type == 2) {
					try {
						HashMap<String, String> purchase = new HashMap<String, String>();
						purchase.put("opt", "订阅-进入自频道");
						YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
					} catch (Exception e) {
						e. printStackTrace();
					}
					Intent detailIn = new Intent(context, ConcernsDetailsActivity.class);
					Bundle b = new Bundle();
					b.putInt("row_index", row_index);
					b.putInt("userId", userId);
					b.putInt("type", type);
					detailIn.putExtras(b);
					context.startActivity(detailIn);
				}
			}

		});

		for (int i = 0; i < rowCount; i++) {
			// The inflated layout must have at least COLUMNS children, since slots are read with
			// getChildAt(j).
			LinearLayout container = (LinearLayout) View.inflate(context, R.layout.item_concern_list, null);
			concernContainer.addView(container);
			for (int j = 0; j < COLUMNS; j++) {
				final ViewGroup videoView = (ViewGroup) container.getChildAt(j);
				// Slots past the end of datas become invisible but keep their space: with 5 videos
				// the second line shows slot 0 and hides slots 1 to 3.
				if (row . datas == null || i * COLUMNS + j >= row . datas.size() || row . datas.get(i * COLUMNS + j) == null) {
					videoView.setVisibility(View . INVISIBLE);
					TextView title = (TextView) videoView.findViewById(R.id.title);
					title.setText("暂无视频");
					ImageView img = (ImageView) videoView.findViewById(R.id.playtime_img);
					img.setVisibility(View . GONE);
					continue;
				}
				ImageView img = (ImageView) videoView.findViewById(R.id.playtime_img);
				img.setVisibility(View . VISIBLE);
				videoView.setVisibility(View . VISIBLE);
				final MarqueeTextView title = (MarqueeTextView) videoView.findViewById(R.id.title);
				// Clears a listener left on the title from an earlier use of this view.
				title.setOnFocusChangeListener(null);
				ImageView thumb = (ImageView) videoView.findViewById(R.id.thumb);
				TextView totalTime = (TextView) videoView.findViewById(R.id.total_time);
				TextView playTime = (TextView) videoView.findViewById(R.id.play_time);
				TextView updateTime = (TextView) videoView.findViewById(R.id.update_time);
				ConcernVideo d = row . datas.get(i * COLUMNS + j);
				title.setText(d . title);
				Youku . getImageWorker ((FragmentActivity)context) . loadImage (d . picurl , thumb );
				totalTime.setText(d . formatTotalTime);
				playTime.setText(d . total_pv);
				updateTime.setText(d . formatPubDate);
				Log.d(TAG, "cate:" + row . title + ",title:" + d.title);
				// The click listener reads the video back from this tag, and the focus listener
				// reads the row from the keyed tag.
				videoView.setTag (R.id.concerns_item_row , row );
				videoView.setTag (d);
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConcernVideo d = (ConcernVideo) v . getTag ();
						if (d != null) {
							if (Util.hasInternet()) {
								
								// An existing history entry is reused; otherwise a minimal one is
								// built from the video's code, title, picture and view count.
								com.youku.lib.data.PlayHistory playHistory = playHistoryService.getHistoryByvideoid(d.code);
								if (playHistory == null) {

									playHistory = new com.youku.lib.data.PlayHistory();
									playHistory.setCats("");
									playHistory.setImg(d.picurl);
									playHistory.setTitle(d.title);
									playHistory.setVideoid(d.code);
									playHistory.setTotal_pv(d.total_pv);
								}
								try {
									TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
									pageRef.tag = "SUBSCRIPT_VV";
									((UserCenterActivity) context).setCurPageRef(pageRef);
									HashMap<String, String> purchase = new HashMap<String, String>();
									purchase.put("opt", "点击订阅视频");
									YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
								} catch (Exception e) {
									e.printStackTrace();
								}
									Youku.goPlayer(context, playHistory);	
							}else {
								((BaseActivity) context).showNoNetworkCancelDialog();
							}
						}
					}
				});
				videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The handler is posted so the title's selected state changes after focus
						// handling finishes; the shared field is replaced on every focus change.
						focusHandler = new FocusHandler();
						focusHandler.reset(title, hasFocus);
						title.post(focusHandler);
						// With 10 rows and total 25, focusing position 8 or 9 (greater than 7)
						// asks for page pageNumber + 1, passing the focused row's updateTime.
						if (hasFocus && !isRequestingMoreChannels && rows.size() < total && position > rows.size() - 3) {
							Logger.d(TAG, "load next page when focused videoView");
							Details row = (Details) v . getTag (R.id.concerns_item_row );
							loadNextPage(pageNumber + 1, row . updateTime);
						}
					}
				});
			}
		}

		// Same trigger on the channel title block, so rows drawn only with placeholders can also
		// start paging.
		titleimg_container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !isRequestingMoreChannels && rows.size() < total && position > rows.size() - 3) {
					Logger.d(TAG, "load next page when focused titleimg_container");
					Details row = (Details) v . getTag (R.id.concerns_item_row );
					loadNextPage(pageNumber + 1, row . updateTime);
				}
			}

		});

		return convertView;
	}

	/**
	 * Toggles the title's selected state, which a TextView uses to start or stop marquee
	 * scrolling.
	 */
	private class FocusHandler implements Runnable {
		TextView title;
		boolean hasFocus;

		public void reset(TextView v, boolean focus) {
			title = v;
			hasFocus = focus;
		}

		@Override
		public void run() {
			if (hasFocus) {
				Log.w(TAG, "title has focus:" + title.getText());
				title.setSelected(true);
			} else {
				Log.w(TAG, "title lost focus:" + title.getText());
				title.setSelected(false);
			}
		}

	}

	/**
	 * GET request for one page of channels by page number, page size and updateTime; the reply is
	 * applied in onSuccess.
	 */
	private void excuteGetUserConcernChannels(int pg, int pz, long updateTime) {
		HttpRequestManager<UserConcernChannelList> httpRequestTask = new HttpRequestManager<UserConcernChannelList>();
		httpRequestTask . setCookie (YoukuTVBaseApplication . COOKIE );
		HttpIntent httpIntent = new HttpIntent(URLContainer . getUserConcernChannel (pg , pz , updateTime), true);
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				try {
					// The spinner is hidden first, whatever the reply holds.
					loadingFinish();
					Logger.d(TAG, "getAllUserConcern : success");
					// The reply is applied only while the user is still logged in.
					if (YoukuTVBaseApplication.isLogined) {
						isRequestingMoreChannels = false;
						Log.e(TAG, "concern = " + httpRequestManager.getDataString());
						UserConcernChannelList channels = com.alibaba . fastjson . JSON . parseObject ( httpRequestManager.getDataString(), UserConcernChannelList.class);
						if (channels != null && "success".equals(channels.status)) {
							// the page number first: it tells addChannels whether to replace the
							// local copy
							pageNumber = channels.data.page;
							addChannels(channels.data.subs, true);
							// The server's total replaces the local value only after the channels
							// have been added.
							total = channels.data.total_count;
							// a short page means there is nothing more to load
							if (channels . data . subs == null || channels . data . subs.size() < pageSize) {
								total = rows.size();
							}
						}else {
							((BaseActivity) context).showNoNetworkCancelDialog();
						}
					}
				} catch (Exception e) {
					// Clearing the flag lets a later focus event try again.
					isRequestingMoreChannels = false;
					e. printStackTrace();
					Logger.d(TAG, "UserConcernService : Exception");
					((BaseActivity) context).showNoNetworkCancelDialog();
				}

			}

			@Override
			public void onFailed(String failReason) {
				// Clears the flag so paging can be retried after a network failure.
				loadingFinish();
				isRequestingMoreChannels = false;
				((BaseActivity) context).showNoNetworkCancelDialog();
			}
		});

	}
}
