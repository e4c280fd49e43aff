package com.youku.player.activity;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.player.data.PlayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

@RunWith(AppTestRunner.class)
public class Explore {
	@Test
	public void run() {
		AppDriver app = new AppDriver();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
		PlayHistory h = new PlayHistory();
		h.setVideoid("v100101");
		h.setPoint(600);
		h.setTitle("x");
		new PlayHistoryService(app.app).addToPlayHistory(h);
		app.open(System.getProperty("u", "tudoutv://play?videoId=v100101"));
		step(app, "open");
		YoukuTVPlayerActivity p = (YoukuTVPlayerActivity) app.current();
		System.out.println("pos=" + p.getMediaPlayerDelegate().getCurrentPosition() + " playing=" + p.getMediaPlayerDelegate().isPlaying() + " progress=" + PlayData.getProgress());
		for (String k : System.getProperty("k", "").split(",")) {
			if (k.isEmpty()) continue;
			app.press(k);
			step(app, k);
			System.out.println("pos=" + p.getMediaPlayerDelegate().getCurrentPosition() + " playing=" + p.getMediaPlayerDelegate().isPlaying());
		}
		for (StubServer.Call c : app.server.calls()) {
			if (!c.path.startsWith("/img") && !c.path.startsWith("/hls")) System.out.println("CALL " + c);
		}
	}

	private static void step(AppDriver app, String what) {
		System.out.println("== " + what);
		System.out.print(app.events());
		System.out.println(app.screen());
	}
}
