/*
 * List of channel videos where each row wraps one video card in a horizontal container with equal
 * margins. setChannel installs a new adapter over the channel's results and takes focus. Clicking
 * a card opens the player with the stored play history for that video, or a new history built from
 * the card's data, then sends a statistics event. Focused cards save their position through
 * IFocusColleage.Util, and the fading edge length is derived from the first rows.
 */
package com.eltevel.tv.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.ListView;
import com.eltevel.tv.ui.activity.AllUGCActivity;
import com.eltevel.vo.YoukuChannelVidoes;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;

import java.util.HashMap;
import java.util.List;

public class GridModules extends ListView implements IYoukuChannelVideoCollection {

	private static final String TAG = GridModules.class.getSimpleName();

	/**
	 * Tag key set on row containers built for enabled positions; getVerticalFadingEdgeLength only
	 * measures children carrying this id.
	 */
	private static final int ID_ITEM_VIEW = R.id.categories;

	private OnVideoClick mLisener;

	public int mDefaultMargin;

	private int mFadingEdgeLength;

	public GridModules(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDefaultMargin = (int) getResources().getDimension(com.youku.lib.R.dimen.px2);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setItemsCanFocus(true);
	}

	@Override
	public void setChannel(YoukuChannelVidoes channel) {
		setAdapter(new SynthesizedAdatper(getContext(), -1, channel.results));
		requestFocus();
	}

	@Override
	public void setOnVideoClickListener(OnVideoClick listener) {
		mLisener = listener;
	}

	/**
	 * An existing history keeps its saved point; a new one starts at point 0 with empty show id
	 * and video info.
	 */
	private void performVideoClick(YoukuChannelVidoes.Result v) {
		Log.d(TAG, "onClick. video: " + v);
		PlayHistoryService playHistoryService = new PlayHistoryService(getContext());
		PlayHistory history = null;
		history = playHistoryService.getHistoryByvideoid(v.tid);
		if (history == null) {
			history = new PlayHistory();
			history.setVideoid(v.tid);
			history.setShowid("");
			history.setTitle(v.showname);
			history.setVideoinfo("");
			history.setImg(v.show_thumburl);
			history.setTotal_pv(v.pv);
			history.setPoint(0);
		}
		Youku.goPlayer(getContext(), history);

		// youku 埋点统计
		try {
			// Statistics failures are caught and printed so they cannot undo the player request
			// made above.
			HashMap<String, String> purchase = new HashMap<String, String>();
			purchase.put("视频播放", AllUGCActivity.sSelectChannelTitle);
			YoukuTVBaseApplication.umengStat(getContext(), "ALLVIDEO", purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class SynthesizedAdatper extends ArrayAdapter<YoukuChannelVidoes.Result> {

		public SynthesizedAdatper(Context context, int resource, List<YoukuChannelVidoes.Result> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemV = convertView;
			if (isEnabled(position)) {
				YoukuChannelVidoes.Result video = getItem(position);
				itemV = toItemV(position, video);
				// Marks the returned container, not the inner card, so the fading edge check sees
				// it as a list child.
				itemV.setTag(ID_ITEM_VIEW, 1);
			}
			return itemV;
		}

		private View toItemV(int position, YoukuChannelVidoes.Result video) {
			LinearLayout container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.HORIZONTAL);
			View itemV = View.inflate(getContext(), R.layout.gridbox_item, null);
			itemV.setBackgroundResource(R.drawable.background_youku_channel_module_item);
			itemV.setClickable(true);
			itemV.setFocusable(true);
			// The video is stored under the default tag, which the click listener reads, and again
			// under video_tag.
			itemV.setTag(video);
			itemV.setTag(R.id.video_tag, video);
			itemV.setTag(R.id.item_position, position);
			itemV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YoukuChannelVidoes.Result r = (YoukuChannelVidoes.Result) v.getTag();
					performVideoClick(r);
				}
			});
			itemV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only gaining focus saves state here, whereas CategoryCollection saves on
					// focus loss.
					if (hasFocus) {
						YoukuChannelVidoes.Result tag = (YoukuChannelVidoes.Result) v.getTag();
						Bundle b = new Bundle();
						b.putInt("position", (Integer) v.getTag(R.id.item_position));
						IFocusColleage.Util.saveFocus(v, b);
					}
				}
			});
			boolean first = true;
			// Only the card at position 1 carries the first_module tag, since first is set to true
			// just above.
			if (position == 1) {
				if (first) {
					itemV.setTag(R.id.first_module, 0);
				}
			}
			TextView tv = (TextView) itemV.findViewById(R.id.title);
			tv.setText(video.showname);
			// pv is trimmed before display; a null pv would throw here.
			String playTime = video.pv.trim();
			tv = (TextView) itemV.findViewById(R.id.play_time);
			tv.setText(playTime);
			String totalTime = video.stripe_bottom_right;
			tv = (TextView) itemV.findViewById(R.id.total_time);
			tv.setText(totalTime);
			ImageView thumb = (ImageView) itemV.findViewById(R.id.thumb);
			// The thumbnail URL is handed to the image worker with the card's thumb view as
			// target.
			Youku.getImageWorker((Application) null).loadImage(video.show_thumburl, thumb);
			// The same margin is applied to all four sides of the card inside its container.
			int margin = mDefaultMargin;
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			l.bottomMargin = margin;
			l.topMargin = margin;
			l.leftMargin = margin;
			l.rightMargin = margin;
			container.addView(itemV, l);
			return container;
		}
	}

	static class SynthesizeItem {
		public static final int TYPE_TITLE = 1;
		public static final int TYPE_ITEM = 2;

		public int mType;
		public Object mData;
	}

	@Override
	public int getVerticalFadingEdgeLength() {
		// Cached once non-zero: with list height 720, row height 300 and margin 2 the value is
		// (720-300)/2+2 = 212, and the second child's value overrides the first's.
		if (mFadingEdgeLength == 0 && getChildCount() > 2) {
			View v = getChildAt(0);
			if (v.getTag(R.id.categories) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2 + mDefaultMargin;
			}
			v = getChildAt(1);
			if (v.getTag(R.id.categories) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2 + mDefaultMargin;
			}
		}
		return mFadingEdgeLength;
	}

	@Override
	public int getMaxScrollAmount() {
		return getHeight();
	}
}
