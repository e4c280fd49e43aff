/*
 * End-to-end tests of the player screen. Each test builds an AppDriver through driver(), which
 * clears the stub server's recorded calls and sets how Robolectric's media player opens streams
 * and how long they last. The test then opens a video with the deep link and drives it with
 * remote-control key names. Assertions read the activity's views, the MediaPlayerDelegate, saved
 * preferences and history, and the calls StubServer recorded by path and parameter. The decoder
 * setting is static on ShadowMediaPlayer, so each test's driver replaces the one before; helpers
 * find views by type and fetch URLs as the decoder would.
 */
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
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.m3u8.M3u8ProxyWebServer;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.data.PlayData;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.ui.PlayerPasswordDialog;
import com.youku.player.ui.PlayerSettingDialog;
import com.youku.player.ui.PluginPauseAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * A driver whose decoder opens every stream after openMillis (-1: never): an ad as a 15-second
	 * clip, any other as a clip of featureMillis.
	 */
	private static AppDriver driver(final int openMillis, final int featureMillis) {
		// Clearing the calls here makes index 0 of a later call list the first request of this
		// test.
		AppDriver app = new AppDriver();
		app.server.clearCalls();
		// Static: it applies to every media player prepared afterwards, until the next driver
		// replaces it.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Reads DataSource's private dataSource field to see the stream address; the
				// second argument is the preparation delay in ms, where -1 means the stream never
				// opens.
				return new ShadowMediaPlayer.MediaInfo(ReflectionHelpers.<String>getField(dataSource, "dataSource").contains("ad.example") ? 15000 : featureMillis, openMillis);
			}
		});
		return app;
	}

	private static AppDriver driver(int openMillis) {
		// A one-hour feature, which no test using this overload plays to its end.
		return driver(openMillis, 3600000);
	}

	private static YoukuTVPlayerActivity play(AppDriver app, String vid) {
		app.open("tudoutv://play?videoId=" + vid);
		// The deep link starts the player activity, which becomes the driver's current screen.
		return (YoukuTVPlayerActivity) app.current();
	}

	private static String text(int resId) {
		return YoukuTVBaseApplication.getStr(resId);
	}

	private static List<StubServer.Call> playCalls(AppDriver app) {
		// Every /tv/play request recorded since the last clearCalls, in order; the app argument is
		// not used.
		return StubServer.get().calls("/tv/play");
	}

	/**
	 * The user turned skipping the opening and closing credits off in the settings (on by default):
	 * the player then starts at 0 rather than at the opening's end, which lies beyond a short clip.
	 */
	private static void skipHeadAndTailOff() {
		YoukuTVBaseApplication.putPreferenceString(Settings.SKIP_HEAD_AND_TAIL, Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF.getValue());
	}

	/**
	 * The deep link plays the video from the point saved in the history; the centre key
	 * pauses and resumes; up/down change the volume when the saved setting says so; back asks and
	 * leaves, and the view count ends.
	 */
	@Test
	public void playsFromHistoryPausesResumesAndLeaves() {
		AppDriver app = driver(0);
		YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down",
				Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue());
		// The history point is in seconds: 600 s lies inside the one-hour clip and is checked
		// below as at least 600000 ms.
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
		// Up raises the music stream by one step because of the setting stored before playing, and
		// the episode strip stays hidden.
		app.press("DPAD_UP");
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.GONE, player.findViewById(R.id.layout_related).getVisibility());

		// Back opens the exit dialog and the centre key confirms it, so no activity is left.
		app.press("BACK", "DPAD_CENTER");
		assertNull(app.current());
		List<StubServer.Call> vv = app.server.calls("/openapi-wireless/statis/vv");
		// Only the last view-count call is checked, and its query serves as the failure message.
		assertTrue(vv.get(vv.size() - 1).query, vv.get(vv.size() - 1).query.contains("&type=end&vid=v100101&"));
	}

	/**
	 * The failing play call: a code the server refuses with shows its error dialog and OK
	 * leaves; a server outage ends in the retry dialog, which fetches again.
	 */
	@Test
	public void failingPlayCallShowsErrorThenRetryDialogs() {
		AppDriver app = driver(0);
		// The stub refuses v999999, so the f100 error text shows and the centre key on its OK
		// leaves the player.
		play(app, "v999999");
		assertTrue(app.texts().contains(text(R.string.player_error_f100)));
		app.press("DPAD_CENTER");
		assertNull(app.current());

		// The outage lasts until restore(), which the finally runs even when the assertion fails,
		// so later steps and tests reach a working server.
		StubServer.get().outage("/tv/play");
		try {
			play(app, "v100102");
			assertTrue(app.texts().toString(), app.texts().contains(text(R.string.player_server_exception)));
		} finally {
			StubServer.get().restore();
		}
		// Cleared so get(0) below is the retry's request, not the failed ones.
		StubServer.get().clearCalls();
		// Centre picks retry in the dialog, which fetches the play info again now that the server
		// answers.
		app.press("DPAD_CENTER");
		YoukuTVPlayerActivity player = (YoukuTVPlayerActivity) app.current();
		assertEquals("v100102", playCalls(app).get(0).param("id"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
	}

	/**
	 * The time-out: a stream that never opens is retried twice, then the player closes.
	 */
	@Test
	public void streamThatNeverOpensIsRetriedThenLeft() {
		// With -1 the stream never opens, so each 61-second settle lets one more open attempt run
		// out.
		AppDriver app = driver(-1);
		YoukuTVPlayerActivity player = play(app, "v100103");
		assertNotNull(player);
		app.settle(61000);
		// After the first wait, one retry has been counted and the retry layout shows.
		assertEquals(1, PlayData.getRetryTimes());
		assertEquals(View.VISIBLE, player.findViewById(R.id.layout_retry).getVisibility());
		app.settle(61000);
		assertEquals(2, PlayData.getRetryTimes());
		app.settle(61000);
		// After the third wait the activity has closed.
		assertNull(app.current());
	}

	/**
	 * The other type plays through the local proxy, with the base address as the
	 * anti-piracy libraries don't load; the proxy serves the server's playlist with its segments on
	 * itself. The direct type plays the server's address.
	 */
	@Test
	public void proxiedTypeStreamsThroughTheLocalProxy() throws Exception {
		AppDriver app = driver(0);
		YoukuTVPlayerActivity player = play(app, "v100201");
		String local = player.getMediaPlayerDelegate().videoInfo.cachePath;
		// PlayData keeps the server's playlist address while the decoder is given the proxy's
		// local address for it.
		assertTrue(PlayData.getUrl_M3U8().startsWith("http://vod.example/hls/v100201/hd.m3u8"));
		assertEquals(M3u8ProxyWebServer.getLocalURL(PlayData.getUrl_M3U8()), local);
		assertTrue(local.startsWith("http://127.0.0.1:8191/"));

		// the decoder's part: the playlist, then its first segment, both from the proxy
		String playlist = fetch(local);
		// The rewritten playlist names no segment on the server host, and the proxy fetched it
		// upstream exactly once.
		assertFalse(playlist, playlist.contains("vod.example"));
		assertEquals(1, StubServer.get().calls("/hls/v100201/hd.m3u8").size());
		// The sixth line of the served playlist is the first segment's URI, resolved against the
		// playlist's local address as a decoder would.
		String segment = playlist.split("\n")[5];
		assertTrue(fetch(new URL(new URL(local), segment).toString()).contains("v100201 hd 0"));
		// One upstream request for the segment shows the proxy relayed it instead of the decoder
		// reaching the server.
		assertEquals(1, StubServer.get().calls("/hls/v100201/hd/0.ts").size());

		app.press("BACK", "DPAD_CENTER");
		// v100101 is of the direct type, so its cache path is the server's own address.
		player = play(app, "v100101");
		assertTrue(player.getMediaPlayerDelegate().videoInfo.cachePath.startsWith("http://vod.example/hls/v100101/hd.m3u8"));
	}

	private static String fetch(String url) throws Exception {
		// The whole body as UTF-8 text; fetch and read are how these tests act as the decoder.
		return read(new URL(url).openStream());
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which stops the loop; the buffer is never
			// empty, so 0 does not occur.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Closed even when reading fails.
			in.close();
		}
	}

	/**
	 * The password video asks for its password; a wrong one is refused with the error
	 * message, the right one plays; each typed password goes with the refetch.
	 */
	@Test
	public void passwordVideoAsksAgainOnAWrongPasswordThenPlays() {
		AppDriver app = driver(0);
		// v110401 is protected, so the password dialog is on top before anything plays.
		YoukuTVPlayerActivity player = play(app, "v110401");
		Dialog dialog = app.topDialog();
		assertTrue(dialog instanceof PlayerPasswordDialog);
		assertTrue(app.texts().contains(text(R.string.player_need_password)));

		// Four digits go into the field, then down and centre submit them; the refetch carries
		// them as pwd.
		app.press("1", "1", "1", "1", "DPAD_DOWN", "DPAD_CENTER");
		List<StubServer.Call> calls = playCalls(app);
		assertEquals("1111", calls.get(calls.size() - 1).param("pwd"));
		// A wrong password keeps the dialog up and adds the error text.
		assertTrue(app.topDialog() instanceof PlayerPasswordDialog);
		assertTrue(app.texts().contains(text(R.string.player_password_error)));

		app.press("2", "5", "8", "0", "DPAD_DOWN", "DPAD_CENTER");
		calls = playCalls(app);
		assertEquals("2580", calls.get(calls.size() - 1).param("pwd"));
		// The right one closes the dialog and the video plays.
		assertNull(app.topDialog());
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
	}

	private static RadioButton option(Dialog dialog, int groupId, String title) {
		RadioGroup group = (RadioGroup) dialog.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			// Only visible buttons count, so a hidden option with the same label is skipped; no
			// match fails the test, naming the title.
			if (button.getVisibility() == View.VISIBLE && title.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no option " + title);
	}

	/** Opens the menu and picks an option of a group as the remote does (focus, centre key). */
	private static void pick(AppDriver app, int groupId, String title) {
		app.press("MENU");
		Dialog dialog = app.topDialog();
		assertTrue(dialog instanceof PlayerSettingDialog);
		// The collect checkbox sits outside the radio groups, so it is found by its own id and the
		// title is not used; callers pass null for it.
		View button = groupId == R.id.cbCollectVideo ? dialog.findViewById(groupId) : option(dialog, groupId, title);
		button.requestFocus();
		app.press("DPAD_CENTER");
	}

	/**
	 * The menu's settings. A language refetches the play info in that language, a quality
	 * plays that quality's stream, the aspect ratio and the up/down keys are stored and applied,
	 * collect adds the video to the favourites.
	 */
	@Test
	public void settingsMenuChangesLanguageQualityAspectKeysAndCollects() {
		AppDriver app = driver(0);
		YoukuTVPlayerActivity player = play(app, "v110301");
		// the settings' default language
		assertEquals("guoyu", playCalls(app).get(0).param("language"));

		// Picking a language closes the menu, stores the picked title as the setting and sends
		// that language's code in the second play call, "yue" here.
		pick(app, R.id.parent_player_select_language, "粤语");
		assertNull(app.topDialog());
		assertEquals("yue", playCalls(app).get(1).param("language"));
		assertEquals("粤语", YoukuTVBaseApplication.getPreferenceString("setting_language"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		// A quality pick stores the option's value and switches the cache path to that quality's
		// playlist.
		pick(app, R.id.parent_player_select_quality, Settings.SettingOption.FORMAT_SD.getTitle());
		assertEquals(Settings.SettingOption.FORMAT_SD.getValue(), YoukuTVBaseApplication.getPreferenceString("setting_quality"));
		assertTrue(player.getMediaPlayerDelegate().videoInfo.cachePath.startsWith("http://vod.example/hls/v110301/sd.m3u8"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		pick(app, R.id.parent_player_select_aspect_ratio, Settings.SettingOption.ASPECT_RATIO_FULLSCREEN.getTitle());
		// Full screen reads back as -1 from Profile_TVPlayer, next to the stored value.
		assertEquals(-1, Profile_TVPlayer.getAspectRatio());
		assertEquals(Settings.SettingOption.ASPECT_RATIO_FULLSCREEN.getValue(), YoukuTVBaseApplication.getPreferenceString("setting_aspect_ratio"));

		pick(app, R.id.parent_player_select_dpad_key_up_down, Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getTitle());
		assertEquals(Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue(), Profile_TVPlayer.getDpadKeyUpDownFunction());

		// Collect adds the current video to the favourites that UserFavoriteService reads.
		pick(app, R.id.cbCollectVideo, null);
		assertTrue(new UserFavoriteService(app.app).exist("v110301"));
	}

	/**
	 * Counts calls to path whose query contains query as a substring; calls with no query never
	 * count.
	 */
	private static int calls(String path, String query) {
		int n = 0;
		for (StubServer.Call c : StubServer.get().calls(path)) {
			n += c.query != null && c.query.contains(query) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The pre-roll plays first with its countdown and its tracking addresses, then the
	 * feature with its own length; the centre key pauses it and the pause ad shows, and goes when
	 * play resumes.
	 */
	@Test
	public void preRollCountsDownThenTheFeaturePausesWithThePauseAd() throws Exception {
		AppDriver app = driver(0);
		YoukuTVPlayerActivity player = play(app, "v110101");
		// The pre-roll plays before the feature; driver() gives it a 15 s clip because its address
		// contains ad.example.
		assertTrue(player.isAdPlaying);
		// the decoder's part: the ad's playlist from the local proxy
		assertTrue(fetch(player.getMediaPlayerDelegate().videoInfo.cachePath).contains("#EXTINF"));
		assertEquals(View.VISIBLE, player.findViewById(R.id.layout_pre_ad_count_down).getVisibility());
		int seconds = Integer.parseInt(((TextView) player.findViewById(R.id.txv_seconds)).getText().toString().trim());
		// Some time has passed since the start, so the countdown is below 15 but not yet 0.
		assertTrue(seconds > 0 && seconds < 15);
		assertEquals(1, calls("/ad/track", "ev=impression"));

		// 20 s passes the 15 s ad, so the feature starts and the ad's end is tracked once.
		app.settle(20000);
		assertTrue(player.isAdPlayed);
		assertEquals(View.GONE, player.findViewById(R.id.layer_pre_ad).getVisibility());
		assertEquals(1, calls("/ad/track", "ev=end"));
		MediaPlayerDelegate delegate = player.getMediaPlayerDelegate();
		assertTrue(delegate.isPlaying());
		assertTrue(delegate.videoInfo.cachePath.startsWith("http://vod.example/hls/v110101/"));
		// the feature's own length, not the ad's
		assertEquals("01:45:00", ((TextView) player.findViewById(R.id.totle_time)).getText().toString());

		app.press("DPAD_CENTER");
		assertFalse(delegate.isPlaying());
		// The pause ad is the first child of the PluginPauseAD found in the player view; its
		// visibility follows pause and resume.
		View pauseAd = find(player.mYoukuPlayerView, PluginPauseAD.class).getChildAt(0);
		assertEquals(View.VISIBLE, pauseAd.getVisibility());
		// Each pause ad shown, and each one ended, is tracked exactly once.
		assertEquals(1, calls("/ad/track", "ev=pause_show"));

		app.press("DPAD_CENTER");
		assertTrue(delegate.isPlaying());
		assertEquals(View.GONE, pauseAd.getVisibility());
		assertEquals(1, calls("/ad/track", "ev=pause_end"));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Down opens the episode strip and the pick plays; at the end the next episode plays. A
	 * movie's strip holds its related videos, and the pick plays too and is logged.
	 */
	@Test
	public void episodesAndRelatedVideosPlayThePickAndTheEndPlaysTheNext() {
		// A one-minute feature, so a 70 s settle reaches its end.
		AppDriver app = driver(0, 60000);
		skipHeadAndTailOff();
		YoukuTVPlayerActivity player = play(app, "v100101");
		app.press("DPAD_DOWN");
		assertEquals(View.VISIBLE, player.findViewById(R.id.layout_related).getVisibility());
		// Lets the strip's content load before moving in it; right then moves to the next episode.
		app.settle();
		app.press("DPAD_RIGHT");
		app.press("DPAD_CENTER");
		List<StubServer.Call> calls = playCalls(app);
		assertEquals("v100102", calls.get(calls.size() - 1).param("id"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		// Past the 60 s clip, so the player ends it and fetches the following episode.
		app.settle(70000);
		calls = playCalls(app);
		assertEquals("v100103", calls.get(calls.size() - 1).param("id"));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		app.press("BACK", "DPAD_CENTER");
		// v110201 is a movie: a single /tv/relevancy request fills its strip.
		player = play(app, "v110201");
		app.press("DPAD_DOWN");
		assertEquals(View.VISIBLE, player.findViewById(R.id.layout_related).getVisibility());
		assertEquals(1, StubServer.get().calls("/tv/relevancy").size());
		app.press("DPAD_CENTER");
		calls = playCalls(app);
		assertFalse("v110201".equals(calls.get(calls.size() - 1).param("id")));
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
		// The pick is logged to /tvclick with the played id as dvid.
		assertEquals(calls.get(calls.size() - 1).param("id"), app.server.calls("/tvclick").get(0).param("dvid"));
	}

	/**
	 * Logged in, the progress goes to the local history, the cloud history and the play
	 * log during play, on pause (the player leaves the screen), on stop and at the end.
	 */
	@Test
	public void progressIsRecordedLocallyInTheCloudAndToThePlayLog() {
		// A two-minute episode, so 62 + 5 + 70 s of settling runs past its end.
		AppDriver app = driver(0, 120000);
		skipHeadAndTailOff();
		// Logging in makes the cloud history calls happen; clearing afterwards drops the login's
		// own calls.
		LoginManager.getInstance().login("test", "123456", null, null);
		app.settle();
		assertTrue(YoukuTVBaseApplication.isLogined);
		app.server.clearCalls();
		PlayHistoryService history = new PlayHistoryService(app.app);

		YoukuTVPlayerActivity player = play(app, "v100301");
		// Just over a minute of play gives one play-log push, a local point of at least 60 s and
		// one cloud record.
		app.settle(62000);
		// during play: once a minute of play
		List<StubServer.Call> pushes = app.server.calls("/playlog/push.json");
		assertEquals(1, pushes.size());
		assertEquals("v100301", pushes.get(0).param("v"));
		assertTrue(history.getHistoryByvideoid("v100301").getPoint() >= 60);
		assertEquals(1, app.server.calls("/tv/user/record/add").size());
		assertTrue(app.server.calls("/tv/user/record/add").get(0).body.contains("v100301"));

		// on pause: the user leaves for the launcher, then comes back and plays on
		app.settle(5000);
		// Position in whole seconds; the push's po is in ms and is divided by 1000 to compare.
		int position = player.getMediaPlayerDelegate().getCurrentPosition() / 1000;
		// Going to the background pauses the player, which pushes, saves the point and adds a
		// record.
		app.background();
		pushes = app.server.calls("/playlog/push.json");
		assertEquals(2, pushes.size());
		assertEquals(position, Integer.parseInt(pushes.get(1).param("po")) / 1000);
		assertEquals(position, history.getHistoryByvideoid("v100301").getPoint());
		assertEquals(2, app.server.calls("/tv/user/record/add").size());
		// Back in front, the player stays paused until the centre key is pressed.
		app.foreground();
		app.press("DPAD_CENTER");
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		// at the end: finished, the next episode plays
		app.settle(70000);
		PlayHistory finished = history.getHistoryByvideoid("v100301");
		// A finished video keeps a point equal to its duration.
		assertEquals(finished.getDuration(), finished.getPoint());
		List<StubServer.Call> calls = playCalls(app);
		assertEquals("v100302", calls.get(calls.size() - 1).param("id"));

		// on stop
		int added = app.server.calls("/tv/user/record/add").size();
		app.settle(5000);
		// Back and confirm stop the next episode; its last push and its saved point show the stop
		// was recorded.
		app.press("BACK", "DPAD_CENTER");
		assertNull(app.current());
		pushes = app.server.calls("/playlog/push.json");
		assertEquals("v100302", pushes.get(pushes.size() - 1).param("v"));
		assertEquals(added + 1, app.server.calls("/tv/user/record/add").size());
		assertTrue(history.getHistoryByvideoid("v100302").getPoint() > 0);
	}
}
