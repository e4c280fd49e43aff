/*
 * Runs BaseMediaPlayer on Robolectric's shadow media player. A scripted MediaInfo sets the
 * duration, preparation delay, stalls and errors, and time moves only when the main looper idles.
 * The listener turns every callback into a string in events, so each check compares the exact
 * sequence since the last one, and assertEvents clears the list after comparing. Before each test
 * the play timeout is set to 3, and videoInfo.cachePath is pointed at the URL the MediaInfo is
 * registered under, so the two must match.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.youku.player.module.VideoUrlInfo;
import com.youku.player.util.PlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BaseMediaPlayer's states on Robolectric's media player: opening at the resume point, positions,
 * real start, pause, completion, calls made while opening, reopening after release, stalls,
 * errors and timeouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseMediaPlayerTest {

	private static final String URL = "http://127.0.0.1:8191/playlist.m3u8?url=a";

	private final List<String> events = new ArrayList<String>();
	private ShadowMediaPlayer.MediaInfo info;
	private BaseMediaPlayer player;

	@Before
	public void setUp() {
		// 20000 ms of media that takes 100 ms to prepare.
		info = new ShadowMediaPlayer.MediaInfo(20000, 100);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
		// With this setting, a load that lasts through 3000 ms of idling ends in a timeout, as the
		// last test shows.
		PlayerUtil.setPlayTimeOut(3);
		player = new BaseMediaPlayer(RuntimeEnvironment.getApplication(), new BaseMediaPlayer.PlayerListener() {
			public Map<String, String> getHeaders() { return null; }
			public void onLoading(int position) { events.add("loading " + position); }
			public void onLoaded() { events.add("loaded"); }
			public void onPrepared(int duration) { events.add("prepared " + duration); }
			public void onStart() { events.add("start"); }
			public void onPause() { events.add("pause"); }
			public void onRealVideoStart() { events.add("real"); }
			public void onPositionUpdate(int position) { events.add("pos " + position); }
			public void onSeekComplete() { }
			public void onVideoSizeChanged(int width, int height) { }
			public void onBufferingUpdate(int percent) { }
			public void onCompletion() { events.add("complete"); }
			public void onError(int what, int extra) { events.add("error " + what); }
			public void onTimeout() { events.add("timeout"); }
		});
		player.videoInfo = new VideoUrlInfo();
		player.videoInfo.cachePath = URL;
	}

	private void idle(long millis) {
		// Advances the main looper's clock, which runs the queued messages of the player and the
		// shadow in time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertEvents(String... expected) {
		assertEquals(java.util.Arrays.asList(expected), events);
		events.clear();
	}

	@Test
	public void opensAtResumePointPlaysPausesAndCompletes() {
		// The resume point is 5000 ms. Until preparation ends, the player is not playing and
		// reports a duration of 0.
		player.videoInfo.setProgress(5000);
		player.start();
		assertFalse(player.isPlaying());
		assertEquals(0, player.getDuration());
		idle(100);
		assertTrue(player.isPlaying());
		assertEquals(20000, player.videoInfo.getDurationMills());
		idle(1000);
		// After preparing in 100 ms it starts at the 5000 ms resume point, so 1000 ms of play
		// gives position 6000.
		assertEvents("loading 0", "prepared 20000", "start", "loaded", "real", "pos 6000");

		player.pause();
		idle(3000);
		assertFalse(player.isPlaying());
		// While paused, 3000 ms pass without the position moving or being reported.
		assertEquals(6000, player.getCurrentPosition());
		assertEvents("pause");

		player.start();
		// 15000 ms covers the 14000 ms left, so playback runs to completion.
		idle(15000);
		assertFalse(player.isPlaying());
		assertEquals("start", events.get(0));
		assertEquals("complete", events.get(events.size() - 1));
	}

	@Test
	public void keepsCallsMadeWhileOpeningAndOpensAgainAfterRelease() {
		player.start();
		// The seek and pause arrive before the 100 ms preparation ends. They are kept and applied
		// once prepared, so the player stays paused at 8000 and never reports start.
		player.seekTo(8000);
		player.pause();
		idle(1000);
		assertFalse(player.isPlaying());
		assertEquals(8000, player.getCurrentPosition());
		assertEvents("loading 0", "prepared 20000");

		player.release();
		// Release resets the duration to 0. The next start opens the same URL again from the new
		// resume point.
		assertEquals(0, player.getDuration());
		player.videoInfo.setProgress(2000);
		player.start();
		idle(1100);
		assertTrue(player.isPlaying());
		// 1100 ms is 100 ms of preparation plus 1000 ms of play, so 2000 + 1000 = 3000.
		assertEvents("loading 0", "prepared 20000", "start", "loaded", "real", "pos 3000");

		player.reset();
		player.start();
		// Stopped while still preparing, the player reports only loading and never plays.
		player.stop();
		idle(1000);
		assertFalse(player.isPlaying());
		assertEvents("loading 0");
	}

	@Test
	public void stallsErrorsAndLongLoadsAreReported() {
		// The media stalls 2000 ms in, for 10000 ms, which is longer than the timeout.
		info.scheduleBufferUnderrunAtOffset(2000, 10000);
		player.start();
		// 100 ms of preparation plus 2000 ms of play reaches the stall, and earlier events are
		// discarded.
		idle(100 + 2000);
		events.clear();
		idle(2000);
		// The stall is reported as loading at its position within 2000 ms, and the timeout follows
		// within 3000 ms more.
		assertEvents("loading 2000");
		idle(3000);
		assertEvents("timeout");

		// The MediaInfo is shared, so the stall scheduled above is still there; the error at 500
		// ms comes before it.
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		player.reset();
		player.start();
		idle(1000);
		assertFalse(player.isPlaying());
		// The error code is the last event, and playback has stopped.
		assertEquals("error " + MediaPlayer.MEDIA_ERROR_SERVER_DIED, events.get(events.size() - 1));
		events.clear();

		// A 5000 ms preparation outlasts the timeout, so only loading and timeout appear within
		// 3000 ms.
		info.setPreparationDelay(5000);
		player.reset();
		player.start();
		idle(3000);
		assertEvents("loading 0", "timeout");
	}
}
