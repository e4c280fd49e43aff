package com.youku.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.service.PlayHistoryService;
import com.youku.m3u8.M3u8ProxyWebServer;
import com.youku.player.R;
import com.youku.player.data.PlayData;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.ui.PlayerPasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stub.StubServer;

/**
 * The player as a user reaches it (the tudoutv://play deep link, or a tile that plays) against the
 * replacement server, Robolectric's media player standing in for the decoder.
 */
@RunWith(AppTestRunner.class)
public class PlayerJobsTest {

	/** A driver whose decoder opens every stream as an hour-long clip after openMillis (-1: never). */
	private static AppDriver driver(final int openMillis) {
		AppDriver app = new AppDriver();
		app.server.clearCalls();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(3600000, openMillis);
			}
		});
		return app;
	}

	private static YoukuTVPlayerActivity play(AppDriver app, String vid) {
		app.open("tudoutv://play?videoId=" + vid);
		return (YoukuTVPlayerActivity) app.current();
	}

	private static String text(int resId) {
		return YoukuTVBaseApplication.getStr(resId);
	}

	private static List<StubServer.Call> playCalls(AppDriver app) {
		return StubServer.get().calls("/tv/play");
	}

	/**
	 * Job 1: the deep link plays the video from the point saved in the history; the centre key
	 * pauses and resumes; up/down change the volume when the saved setting says so; back asks and
	 * leaves.
	 */
	@Test
	public void playsFromHistoryPausesResumesAndLeaves() {
		AppDriver app = driver(0);
		YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down",
				Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue());
		PlayHistory saved = new PlayHistory();
		saved.setVideoid("v100101");
		saved.setPoint(600);
		new PlayHistoryService(app.app).addToPlayHistory(saved);

		YoukuTVPlayerActivity player = play(app, "v100101");
		assertEquals("v100101", playCalls(app).get(0).param("id"));
		MediaPlayerDelegate delegate = player.getMediaPlayerDelegate();
		assertTrue(delegate.isPlaying());
		assertTrue(delegate.getCurrentPosition() >= 600000);

		app.press("DPAD_CENTER");
		assertFalse(delegate.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.img_pause).getVisibility());
		app.press("DPAD_CENTER");
		assertTrue(delegate.isPlaying());

		AudioManager audio = (AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		app.press("DPAD_UP");
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.GONE, player.findViewById(R.id.layout_related).getVisibility());

		app.press("BACK", "DPAD_CENTER");
		assertNull(app.current());
	}

	/**
	 * Job 1, the failing play call: a code the server refuses with shows its error dialog and OK
	 * leaves; an unreachable server is tried three times, then the retry dialog fetches again.
	 */
	@Test
	public void failingPlayCallShowsErrorThenRetryDialogs() {
		AppDriver app = driver(0);
		play(app, "v999999");
		assertTrue(app.texts().contains(text(R.string.player_error_f100)));
		app.press("DPAD_CENTER");
		assertNull(app.current());

		StubServer.stop();
		try {
			play(app, "v100102");
			assertTrue(app.texts().toString(), app.texts().contains(text(R.string.player_server_exception)));
		} finally {
			StubServer.start();
		}
		app.press("DPAD_CENTER");
		YoukuTVPlayerActivity player = (YoukuTVPlayerActivity) app.current();
		assertEquals("v100102", playCalls(app).get(0).param("id"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
	}

	/**
	 * Job 1, the time-out: a stream that never opens is retried twice, then the player closes.
	 */
	@Test
	public void streamThatNeverOpensIsRetriedThenLeft() {
		AppDriver app = driver(-1);
		YoukuTVPlayerActivity player = play(app, "v100103");
		assertNotNull(player);
		app.settle(61000);
		assertEquals(1, PlayData.getRetryTimes());
		assertEquals(View.VISIBLE, player.findViewById(R.id.layout_retry).getVisibility());
		app.settle(61000);
		assertEquals(2, PlayData.getRetryTimes());
		app.settle(61000);
		assertNull(app.current());
	}

	/**
	 * Job 2: the other type plays through the local proxy, with the base address as the
	 * anti-piracy libraries don't load; the proxy serves the server's playlist with its segments on
	 * itself. The direct type plays the server's address.
	 */
	@Test
	public void proxiedTypeStreamsThroughTheLocalProxy() throws Exception {
		AppDriver app = driver(0);
		YoukuTVPlayerActivity player = play(app, "v100201");
		String local = player.getMediaPlayerDelegate().videoInfo.cachePath;
		assertTrue(PlayData.getUrl_M3U8().startsWith("http://vod.example/hls/v100201/hd.m3u8"));
		assertEquals(M3u8ProxyWebServer.getLocalURL(PlayData.getUrl_M3U8()), local);
		assertTrue(local.startsWith("http://127.0.0.1:8191/"));

		// the decoder's part: the playlist, then its first segment, both from the proxy
		String playlist = fetch(local);
		assertFalse(playlist, playlist.contains("vod.example"));
		assertEquals(1, StubServer.get().calls("/hls/v100201/hd.m3u8").size());
		String segment = playlist.split("\n")[5];
		assertTrue(fetch(new URL(new URL(local), segment).toString()).contains("v100201 hd 0"));
		assertEquals(1, StubServer.get().calls("/hls/v100201/hd/0.ts").size());

		app.press("BACK", "DPAD_CENTER");
		player = play(app, "v100101");
		assertTrue(player.getMediaPlayerDelegate().videoInfo.cachePath.startsWith("http://vod.example/hls/v100101/hd.m3u8"));
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Job 4: the password video asks for its password; a wrong one is refused with the error
	 * message, the right one plays; each typed password goes with the refetch.
	 */
	@Test
	public void passwordVideoAsksAgainOnAWrongPasswordThenPlays() {
		AppDriver app = driver(0);
		YoukuTVPlayerActivity player = play(app, "v110401");
		Dialog dialog = app.topDialog();
		assertTrue(dialog instanceof PlayerPasswordDialog);
		assertTrue(app.texts().contains(text(R.string.player_need_password)));

		app.press("1", "1", "1", "1", "DPAD_DOWN", "DPAD_CENTER");
		List<StubServer.Call> calls = playCalls(app);
		assertEquals("1111", calls.get(calls.size() - 1).param("pwd"));
		assertTrue(app.topDialog() instanceof PlayerPasswordDialog);
		assertTrue(app.texts().contains(text(R.string.player_password_error)));

		app.press("2", "5", "8", "0", "DPAD_DOWN", "DPAD_CENTER");
		calls = playCalls(app);
		assertEquals("2580", calls.get(calls.size() - 1).param("pwd"));
		assertNull(app.topDialog());
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
	}
}
