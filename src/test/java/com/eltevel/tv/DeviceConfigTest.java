/*
 * Tests how the device config the stub serves at app start changes the player type, the analytics
 * agents' logging and the play time-out. LazyApplication delays the application's creation until
 * the test first needs it, so each test sets the device model and the served config before it
 * creates the AppDriver. openStalledVideo then plays a video that never finishes loading, and the
 * test reads preferences and Robolectric's captured log. The After hook restores the shared
 * server.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

/**
 * The per-device config the app fetches at its start (app_config_ver2.json) decides proxy use,
 * the statistics switches and the play time-out. The application starts inside each test, after
 * the server's config is set, as on a device that starts the app.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceConfigTest {

    @After
    public void restore() {
        // The server serves every test in the JVM, so config values and outages set here must be
        // undone.
        StubServer.get().restore();
    }

    /** Opens a video whose data never loads, as on a stalled network; at most 10 s pass. */
    private static AppDriver openStalledVideo(AppDriver app) {
        // Every data source reports a 60000 ms duration and a preparation delay of -1, which
        // Robolectric's media player shadow treats as preparation that never completes, so the
        // load stalls.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, -1);
            }
        });
        // the config the application fetches at its start arrives before the link opens the
        // splash, which writes the settings' defaults from it
        app.settle();
        // The play link passes through the splash and ends on the player.
        app.open("tudoutv://play?videoId=v100101&title=长安月明");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        return app;
    }

    private static boolean logged(String tag, String text) {
        // This returns true when any message logged under the tag contains the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A model the config lists as no-proxy decodes by hardware; umeng_stat off keeps pages from the
     * Umeng agent while Youku's agent still counts them; play_time_out 5 gives up on a stalled load
     * after 5 s.
     */
    @Test
    public void servedConfigIsAppliedForTheDevice() {
        // The model is set before the AppDriver creates the application, so the config lookup sees
        // it.
        ShadowBuild.setModel("MiBOX1S");
        StubServer.get().setConfig("umeng_stat", false);
        StubServer.get().setConfig("play_time_out", 5);
        openStalledVideo(new AppDriver());

        // The no-proxy model gets hardware decoding, written as the player-type setting.
        assertEquals("hardware", Youku.getPreferenceString("setting_player_type"));
        assertTrue(logged("AnalyticsAgent", "session start") && logged("AnalyticsAgent", "YoukuTVPlayerActivity/activity"));
        assertFalse(logged("MobclickAgent", "YoukuTVPlayerActivity"));
        // opening lets at most 10 s pass
        assertTrue(logged("AnalyticsAgent", "type=ontimeout"));
    }

    /** When the config can't be fetched the defaults hold: the proxy, both agents and a 60 s time-out. */
    @Test
    public void withoutTheConfigTheDefaultsHold() {
        ShadowBuild.setModel("MiBOX1S");
        StubServer.get().outage("/android/tv/app_config_ver2.json");
        AppDriver app = openStalledVideo(new AppDriver());

        assertEquals("compatible", Youku.getPreferenceString("setting_player_type"));
        assertTrue(logged("MobclickAgent", "page start: YoukuTVPlayerActivity"));
        // Ten more seconds is still short of the 60 s default, so no time-out may appear in the
        // log.
        app.settle(10000);
        assertFalse(logged("AnalyticsAgent", "type=ontimeout"));
    }
}
