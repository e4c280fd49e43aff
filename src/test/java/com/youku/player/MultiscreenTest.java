/*
 * Runs the whole app through AppDriver, with a Phone on the loopback as the controlling device, to
 * check the multiscreen service end to end. It covers discovery and restarts as the network
 * changes, DLNA and AirPlay pushes reaching the player activity, control from the phone, a
 * takeover between the two, and start at boot. network fakes what ConnectivityManager reports and
 * sends its broadcast. Nothing answers before that broadcast, so each test sends it to bring the
 * servers up. app.settle lets the app handle whatever the phone's requests queued before any state
 * is checked. stop closes the phone and stops the service after each test, so ports and
 * announcements do not reach the next test.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Settings;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.plugin.MediaPlayerDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

/**
 * The multiscreen service as the app starts it, with the phone on the TV's LAN (the loopback).
 */
@RunWith(AppTestRunner.class)
public class MultiscreenTest {

	private AppDriver app;
	private Phone phone;

	@After
	public void stop() throws Exception {
		// Either may be null if a test failed before creating it.
		if (phone != null) {
			phone.close();
		}
		if (app != null) {
			app.app.stopService(new Intent(app.app, MultisreenService.class));
			app.settle();
		}
	}

	/** The network the TV is on, as the system reports it: connected (of a type) or not, then the broadcast. */
	private void network(int type, String typeName) {
		NetworkInfo info = null;
		if (typeName != null) {
			// A connected NetworkInfo of the given type. mTypeName is set by reflection because
			// this shadow factory takes no type name, and getTypeName reads that field.
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		// A null info means there is no active network.
		shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Launched, the app runs the service; while a network is up it serves DLNA and AirPlay, announced
	 * under the name chosen in the settings; another network restarts them, none stops them.
	 */
	@Test
	public void servesWhileANetworkIsUpUnderTheSettingsName() throws Exception {
		app = new AppDriver();
		// The name setting is stored before launch, so the service announces under it from its
		// first start.
		YoukuTVBaseApplication.putPreferenceString("setting_dlna_name", Settings.SettingOption.DLNA_NAME_BEDROOM.getValue());
		app.launch();
		assertNotNull(app.service(MultisreenService.class));
		phone = new Phone();
		// No network broadcast has been sent yet, so nothing answers the search.
		assertNull(phone.search());

		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		String location = phone.search();
		// The friendly name is the text of the chosen setting.
		assertTrue(phone.http("GET /description.xml HTTP/1.1", "").contains("<friendlyName>卧室的电视</friendlyName>"));
		Map<String, Integer> bonjour = Phone.bonjour(2, 15000);
		// Both announced names carry the setting's text: one has a prefix and @, the other is the
		// bare name.
		assertEquals("[020000000000@卧室的电视, 卧室的电视]", bonjour.keySet().toString());

		// the same network again: nothing restarts
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		// The device's location URL stays the same.
		assertEquals(location, phone.search());
		// another network: both restart (the stopped AirPlay server holds its port a while, the new one takes another)
		phone.listen();
		// phone.listen runs before the switch, so the restart's byebye and alive are caught, in
		// that order.
		network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET");
		assertEquals("ssdp:byebye", phone.notification());
		assertEquals("ssdp:alive", phone.notification());
		// Comparing the port under the bare name shows the AirPlay server restarted.
		assertNotEquals(bonjour.get("卧室的电视"), Phone.bonjour(2, 15000).get("卧室的电视"));

		// Losing the network stops both: DLNA sends byebye, and no announcement appears within
		// 5000 ms.
		network(0, null);
		assertEquals("ssdp:byebye", phone.notification());
		assertTrue(Phone.bonjour(1, 5000).isEmpty());
	}

	/** The TV launched on a network. */
	private void tvOnTheNetwork() {
		// No name setting is stored here, so the services announce under the name the AirPlay
		// tests look up.
		app = new AppDriver();
		app.launch();
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		phone = new Phone();
	}

	private YoukuTVPlayerActivity player() {
		// The message shows what is on screen when it is not the player activity.
		assertTrue(String.valueOf(app.current()), app.current() instanceof YoukuTVPlayerActivity);
		return (YoukuTVPlayerActivity) app.current();
	}

	/**
	 * A video pushed by DLNA plays on the TV from the position the phone sought; the phone pauses,
	 * seeks, sets the volume, mutes and unmutes it and stops it, and sees the player's state.
	 */
	@Test
	public void dlnaPushPlaysAndFollowsThePhone() throws Exception {
		tvOnTheNetwork();
		assertNotNull(phone.search());
		String uri = "http://vod.example/phone/clip.mp4";
		// The arguments leave out InstanceID. The seek is sent before Play so the player starts at
		// 20 s.
		phone.soap("AVTransport", "SetAVTransportURI", "<CurrentURI>" + uri + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
		phone.soap("AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:00:20</Target>");
		phone.soap("AVTransport", "Play", "<Speed>1</Speed>");
		app.settle();
		MediaPlayerDelegate delegate = player().getMediaPlayerDelegate();
		// The pushed URL plays as given, from at least 20000 ms.
		assertEquals(uri, delegate.videoInfo.cachePath);
		assertTrue(delegate.isPlaying());
		assertTrue(delegate.getCurrentPosition() >= 20000);
		assertTrue(phone.soap("AVTransport", "GetTransportInfo", "").contains("<CurrentTransportState>PLAYING<"));
		// The phone sees a duration of one minute.
		assertTrue(phone.soap("AVTransport", "GetPositionInfo", "").contains("<TrackDuration>0:01:00<"));

		phone.soap("AVTransport", "Pause", "");
		app.settle();
		assertFalse(delegate.isPlaying());
		assertTrue(phone.soap("AVTransport", "GetTransportInfo", "").contains("<CurrentTransportState>PAUSED_PLAYBACK<"));
		phone.soap("AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:00:45</Target>");
		// One second of settling lets the seek finish before the position is read.
		app.settle(1000);
		assertTrue(delegate.getCurrentPosition() >= 45000);
		phone.soap("RenderingControl", "SetVolume", "<Channel>Master</Channel><DesiredVolume>60</DesiredVolume>");
		AudioManager audioManager = (AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 60 maps to the music stream's maximum times 60 / 100 in integer division, and it
		// reads back as 60.
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(phone.soap("RenderingControl", "GetVolume", "<Channel>Master</Channel>").contains("<CurrentVolume>60<"));
		phone.soap("RenderingControl", "SetMute", "<Channel>Master</Channel><DesiredMute>1</DesiredMute>");
		// Mute drops the stream to 0, and unmute restores the volume that was set before.
		assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.soap("RenderingControl", "SetMute", "<Channel>Master</Channel><DesiredMute>0</DesiredMute>");
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.soap("AVTransport", "Stop", "");
		app.settle();
		// Stop closes the player activity, and the renderer reports STOPPED.
		assertFalse(app.current() instanceof YoukuTVPlayerActivity);
		assertTrue(phone.soap("AVTransport", "GetTransportInfo", "").contains("<CurrentTransportState>STOPPED<"));
	}

	/** A youkutv:// push plays that video at that quality from the server's play info. */
	@Test
	public void dlnaPushOfAVideoIdPlaysItAtTheQuality() throws Exception {
		tvOnTheNetwork();
		assertNotNull(phone.search());
		// The custom-scheme URI names a video id and a quality, with & escaped for XML.
		phone.soap("AVTransport", "SetAVTransportURI", "<CurrentURI>youkutv://dmr/play?vid=v110201&amp;q=hd2</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
		phone.soap("AVTransport", "Play", "<Speed>1</Speed>");
		// the player's first plays ask for their play info after 2 s
		app.settle(3000);
		// The player asks the test server's /tv/play for that id, then plays an HLS address built
		// for that id and quality.
		assertEquals("v110201", app.server.calls("/tv/play").get(0).param("id"));
		MediaPlayerDelegate delegate = player().getMediaPlayerDelegate();
		assertTrue(delegate.videoInfo.cachePath, delegate.videoInfo.cachePath.startsWith("http://vod.example/hls/v110201/hd2.m3u8"));
		assertTrue(delegate.isPlaying());
	}

	/**
	 * A video pushed by AirPlay plays on the TV from the share of it the phone gave; the phone hears
	 * it play on its event connection, pauses, seeks and stops it.
	 */
	@Test
	public void airplayPushPlaysAndFollowsThePhone() throws Exception {
		tvOnTheNetwork();
		// The AirPlay port is looked up under the name it is announced with.
		int port = Phone.bonjour(2, 15000).get("大屏电视");
		Socket events = new Socket(InetAddress.getLoopbackAddress(), port);
		// The 10 s timeout makes the event loops below fail instead of hang if the wanted state
		// never arrives.
		events.setSoTimeout(10000);
		// The upgrade turns this connection around, and it then carries the TV's event requests.
		assertTrue(Phone.exchange(events.getInputStream(), events.getOutputStream(),
				"POST /reverse HTTP/1.1\r\nUpgrade: PTTH/1.0\r\nConnection: Upgrade\r\nX-Apple-Session-ID: s-1", new byte[0])
				.startsWith("HTTP/1.1 101"));
		Socket control = new Socket(InetAddress.getLoopbackAddress(), port);
		String uri = "http://vod.example/phone/clip.m3u8";
		// The play body here is text with one key: value per line. Start-Position 0.5 of the
		// one-minute video is at least 30000 ms.
		String play = "Content-Location: " + uri + "\nStart-Position: 0.5\n";
		assertTrue(Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /play HTTP/1.1", play.getBytes("UTF-8"))
				.startsWith("HTTP/1.1 200"));
		app.settle();
		MediaPlayerDelegate delegate = player().getMediaPlayerDelegate();
		assertEquals(uri, delegate.videoInfo.cachePath);
		assertTrue(delegate.getCurrentPosition() >= 30000);
		String event;
		// Any number of events may come first, so reading continues until one shows playing.
		do {
			event = Phone.event(events);
		} while (!event.contains("<string>playing</string>"));

		// Control uses a second connection: rate 0 pauses, scrub moves to 50 s, and stop closes
		// the player.
		Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /rate?value=0.000000 HTTP/1.1", new byte[0]);
		app.settle();
		assertFalse(delegate.isPlaying());
		Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /scrub?position=50.000000 HTTP/1.1", new byte[0]);
		app.settle(1000);
		assertTrue(delegate.getCurrentPosition() >= 50000);
		Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /stop HTTP/1.1", new byte[0]);
		app.settle();
		assertFalse(app.current() instanceof YoukuTVPlayerActivity);
		control.close();
		events.close();
	}

	/**
	 * An AirPlay push while a DLNA push plays: the player plays it, the DLNA renderer tells its phone
	 * the video stopped, and the AirPlay phone controls the player; the TV's user stops it, and the
	 * AirPlay phone hears so.
	 */
	@Test
	public void airplayTakesOverFromDlna() throws Exception {
		tvOnTheNetwork();
		assertNotNull(phone.search());
		phone.soap("AVTransport", "SetAVTransportURI", "<CurrentURI>http://vod.example/phone/a.mp4</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
		phone.soap("AVTransport", "Play", "<Speed>1</Speed>");
		app.settle();
		YoukuTVPlayerActivity player = player();

		int port = Phone.bonjour(2, 15000).get("大屏电视");
		Socket events = new Socket(InetAddress.getLoopbackAddress(), port);
		events.setSoTimeout(10000);
		Phone.exchange(events.getInputStream(), events.getOutputStream(), "POST /reverse HTTP/1.1\r\nUpgrade: PTTH/1.0\r\nX-Apple-Session-ID: s-2", new byte[0]);
		Socket control = new Socket(InetAddress.getLoopbackAddress(), port);
		Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /play HTTP/1.1",
				"Content-Location: http://vod.example/phone/b.mp4\n".getBytes("UTF-8"));
		app.settle();
		// The AirPlay video replaces the DLNA one in the same activity instance.
		assertEquals(player, player());
		MediaPlayerDelegate delegate = player.getMediaPlayerDelegate();
		assertEquals("http://vod.example/phone/b.mp4", delegate.videoInfo.cachePath);
		// The DLNA phone is told its video stopped.
		assertTrue(phone.soap("AVTransport", "GetTransportInfo", "").contains("<CurrentTransportState>STOPPED<"));
		Phone.exchange(control.getInputStream(), control.getOutputStream(), "POST /rate?value=0.000000 HTTP/1.1", new byte[0]);
		app.settle();
		assertFalse(delegate.isPlaying());

		// the exit dialog, confirmed
		app.press("BACK", "DPAD_CENTER");
		// The user leaving the player is heard on the AirPlay event connection as stopped.
		assertFalse(app.current() instanceof YoukuTVPlayerActivity);
		String event;
		do {
			event = Phone.event(events);
		} while (!event.contains("<string>stopped</string>"));
		control.close();
		events.close();
	}

	/** At boot the service starts if the multiscreen setting is on, not if it is off. */
	@Test
	public void bootStartsTheServiceWhenTheSettingIsOn() {
		app = new AppDriver();
		// With the setting off, a boot broadcast starts nothing; with it switched on, the same
		// broadcast starts the service.
		YoukuTVBaseApplication.putPreferenceString("setting_multi_screen", Settings.SettingOption.MULTI_SCREEN_OFF.getValue());
		app.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.service(MultisreenService.class));
		YoukuTVBaseApplication.putPreferenceString("setting_multi_screen", Settings.SettingOption.MULTI_SCREEN_ON.getValue());
		app.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(app.service(MultisreenService.class));
	}
}
