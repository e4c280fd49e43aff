/*
 * Tests the full-screen control layer of the player. The activity is started with an intent
 * carrying a play history that holds only the video id. The PluginTVPlay view is then found inside
 * the player view. Remote keys pressed through AppDriver are checked against that view's widgets
 * and the MediaPlayerDelegate, while the stub server and the shadow media player supply the
 * stream.
 */
package com.youku.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.widget.SelectDialog;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.plugin.MediaPlayerDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The full-screen controls over a video the player screen plays from the replacement server:
 * loading until the first frame, then the progress; pause and play on the centre key; a seek on
 * right once the key rests; settings on menu, the episode strip on down, the exit dialog on back
 * (the proxy and the pre-roll: PlayerJobsTest).
 */
@RunWith(AppTestRunner.class)
public class PluginTVPlayTest {

	/**
	 * Depth-first over the view tree; the first PluginTVPlay found, or null.
	 */
	private static PluginTVPlay find(View v) {
		if (v instanceof PluginTVPlay) {
			return (PluginTVPlay) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PluginTVPlay p = find(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static YoukuTVPlayerActivity play(AppDriver app, String vid) {
		PlayHistory history = new PlayHistory();
		history.setVideoid(vid);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an activity.
		return (YoukuTVPlayerActivity) app.start(new Intent(app.app, YoukuTVPlayerActivity.class)
				.putExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY, history).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Test
	public void showsLoadingThenProgressPausesPlaysAndSeeks() {
		AppDriver app = new AppDriver();
		YoukuTVPlayerActivity player = play(app, "v100201");
		PluginTVPlay plugin = find(player.mYoukuPlayerView);
		assertNotNull(plugin);
		MediaPlayerDelegate delegate = player.getMediaPlayerDelegate();

		assertTrue(delegate.isPlaying());
		assertTrue(plugin.isRealVideoStart());
		assertEquals(View.GONE, plugin.findViewById(R.id.loadLayout).getVisibility());
		SeekBar seekBar = (SeekBar) plugin.findViewById(R.id.seekBar_progress);
		assertTrue(seekBar.getProgress() > 0);
		// The seek bar counts milliseconds and the plugin counts seconds.
		assertEquals(plugin.getCurrentPositionSeconds(), seekBar.getProgress() / 1000);

		app.press("DPAD_CENTER");
		assertFalse(delegate.isPlaying());
		assertEquals(View.VISIBLE, plugin.findViewById(R.id.img_pause).getVisibility());
		assertEquals(View.VISIBLE, plugin.findViewById(R.id.layout_video_info).getVisibility());

		app.press("DPAD_CENTER");
		assertTrue(delegate.isPlaying());
		assertEquals(View.GONE, plugin.findViewById(R.id.img_pause).getVisibility());

		int before = delegate.getCurrentPosition();
		// One press of right makes one seek of at least 30 s.
		app.press("DPAD_RIGHT");
		assertEquals(1, plugin.getSeekCount());
		assertTrue(delegate.getCurrentPosition() >= before + 30000);

		app.press("MENU");
		assertTrue(app.topDialog() instanceof PlayerSettingDialog);
		// Back from the menu closes it, so down then reaches the episode strip.
		app.press("BACK");
		View related = plugin.findViewById(R.id.layout_related);
		app.press("DPAD_DOWN");
		assertEquals(View.VISIBLE, related.getVisibility());
		// Back first hides the strip without any dialog; only the next back asks to leave.
		app.press("BACK");
		assertEquals(View.GONE, related.getVisibility());
		assertEquals(null, app.topDialog());
		app.press("BACK");
		assertTrue(app.topDialog() instanceof SelectDialog);
	}
}
