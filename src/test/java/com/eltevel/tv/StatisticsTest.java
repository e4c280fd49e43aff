/*
 * Drives the whole app through AppDriver against the shared StubServer and checks what usage
 * tracking leaves behind. It reads lines logged under the MobclickAgent and AnalyticsAgent tags
 * back through Robolectric's ShadowLog, and the requests the server recorded on the view-count and
 * play-log paths. It also checks the file named by StatisticsDataManager_TV.DATANAME, and the
 * crash log together with the intent that offers it. Every test starts with the server's call
 * record cleared. Every test ends with the server restored and the static config reset, so no test
 * sees another's calls, outages or config.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltevel.statistics.StatisticsDataManager_TV;
import com.eltevel.tv.main.MainActivity;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** Usage statistics, the offline replay of view counts, and the crash report. */
@RunWith(AppTestRunner.class)
public class StatisticsTest {

    /**
     * Path that receives view counts; calls(VV) lists every request made to it, including those
     * that failed during an outage, as the kept-file test relies on.
     */
    private static final String VV = "/openapi-wireless/statis/vv";

    @Before
    public void forgetCalls() {
        // Forgets calls from earlier tests so each test's calls(...) lists only its own requests.
        StubServer.get().clearCalls();
    }

    @After
    public void restore() {
        // Ends per-test server changes, such as the outage set in the kept-file test, before the
        // next test builds its app.
        StubServer.get().restore();
        // the fetched config is a static that would outlive this app run under Robolectric
        YoukuTVBaseApplication.pdc = null;
    }

    /**
     * True if any line under the tag contains the text as a substring. For example, "MainActivity"
     * matches "page start: MainActivity", so a negative check with a short text rules out every
     * line that mentions it.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Plays a short clip (one without credits to skip) from a deep link and leaves the player with BACK and 确定. */
    private static void playAndLeave(AppDriver app) {
        app.open("tudoutv://play?videoId=v900001&title=猫咪弹钢琴");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        app.press("BACK", "DPAD_CENTER");
    }

    /**
     * Rebuilds each recorded call as an http URL from host, path and query. This is the form the
     * kept-file test compares line for line with the app's file of unsent view counts.
     */
    private static List<String> urls(List<StubServer.Call> calls) {
        List<String> out = new ArrayList<String>();
        for (StubServer.Call c : calls) {
            out.add("http://" + c.host + c.path + "?" + c.query);
        }
        return out;
    }

    /**
     * Pages start and end and a click is counted with both analytics agents; a play sends its view
     * count and its play log to the statistics server.
     */
    @Test
    public void usageReachesTheAgentsAndTheStatisticsServer() {
        AppDriver app = new AppDriver();
        app.launch();
        // These keys from the home screen end on the home settings page, as the expected
        // HomeSettingActivity page start and click event below show.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        // Each expected line doubles as the assertion message, so a failure names the line that
        // was not logged.
        for (String page : new String[] {"page start: WelcomeActivity", "page end: WelcomeActivity", "page start: MainActivity",
                "page end: MainActivity", "page start: HomeSettingActivity", "event CLICK_OPT label=首页设置"}) {
            assertTrue(page, logged("MobclickAgent", page));
        }
        for (String page : new String[] {"WelcomeActivity/activity", "MainActivity/activity", "HomeSettingActivity/activity",
                "session end", "event CLICK_OPT page=activity label=首页设置"}) {
            assertTrue(page, logged("AnalyticsAgent", page));
        }

        playAndLeave(app);
        assertTrue(logged("AnalyticsAgent", "play start vid=v900001"));
        // Only the first view-count request is inspected. It must be the begin record for this
        // video, and the '&' on both sides stops a longer id from matching.
        List<String> vv = urls(app.server.calls(VV));
        assertFalse(vv.isEmpty());
        assertTrue(vv.get(0), vv.get(0).contains("&type=begin&vid=v900001&"));
        // Exactly one play log per play; the video id is looked for in the request body, not in
        // the query.
        List<StubServer.Call> playLog = app.server.calls("/tv/tv_play_log");
        assertEquals(1, playLog.size());
        assertTrue(playLog.get(0).body, playLog.get(0).body.contains("&vid=v900001&"));
    }

    /**
     * yk_stat off in the device's config silences Youku's agent (Umeng's still counts), and a
     * hardware decoder sends no play log; the view counts go out all the same.
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void switchedOffStatisticsStayQuiet() {
        // Set before the app exists, so its first config fetch already has yk_stat off. With
        // LazyLoad.ON the application is only created when first used, after this line.
        StubServer.get().setConfig("yk_stat", false);
        AppDriver app = new AppDriver();
        app.launch();
        assertEquals(MainActivity.class, app.current().getClass());
        // Stores hardware as the player type before the play; the last assertion expects no play
        // log because of it.
        Youku.putPreferenceString("setting_player_type", "hardware");
        playAndLeave(app);

        assertTrue(logged("MobclickAgent", "page start: YoukuTVPlayerActivity"));
        // The bare class name rules out every AnalyticsAgent line about the home screen, while the
        // Mobclick check above shows Umeng's agent still logs.
        assertFalse(logged("AnalyticsAgent", "MainActivity"));
        assertFalse(logged("AnalyticsAgent", "play start"));
        assertFalse(app.server.calls(VV).isEmpty());
        assertTrue(app.server.calls("/tv/tv_play_log").isEmpty());
    }

    /**
     * View counts that can't be sent are kept in the vv_url file and sent again when the app is
     * next opened, and the file is then gone.
     */
    @Test
    public void unsentViewCountsAreKeptAndSentLater() throws Exception {
        AppDriver app = new AppDriver();
        // Every view-count request now fails but is still recorded, so the calls list holds
        // exactly what the app could not send.
        app.server.outage(VV);
        playAndLeave(app);
        List<String> failed = urls(app.server.calls(VV));
        assertFalse(failed.isEmpty());
        // getFileStreamPath resolves the name in the app's private files directory. The file must
        // hold the failed URLs, one per line, in the order they were sent.
        File kept = app.app.getFileStreamPath(StatisticsDataManager_TV.DATANAME);
        assertEquals(failed, Files.readAllLines(kept.toPath(), StandardCharsets.UTF_8));

        // The outage ends and the record is emptied, so after the next launch calls(VV) holds only
        // the replayed view counts.
        app.server.restore();
        app.server.clearCalls();
        app.launch();
        // The replay sends the same URLs in the same order, and the file is deleted once they have
        // gone.
        assertEquals(failed, urls(app.server.calls(VV)));
        assertFalse(kept.exists());
    }

    /**
     * An uncaught exception is written to the crash log, which is offered to a viewer, and handed
     * on to the handler that was there before the app started (the platform's).
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void crashIsLoggedAndHandedOn() throws Exception {
        // The recording handler is installed before the lazily created app starts, so it is the
        // previous handler the app finds and must pass the crash to. The finally block puts the
        // original back for later tests.
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            AppDriver app = new AppDriver();
            app.launch();
            final IllegalStateException crash = new IllegalStateException("boom");
            // Thrown on its own thread so it reaches the default uncaught handler instead of
            // failing the test; join waits until the handler chain has run.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            worker.start();
            worker.join();
            app.settle();

            assertEquals(1, handedOn.size());
            // assertSame proves the handler received the very object thrown, not a wrapped one.
            assertSame(crash, handedOn.get(0));
            // The crash log lives in the app's files directory under "00_" + package name +
            // "_crash.log.txt".
            File log = app.app.getFileStreamPath("00_" + app.app.getPackageName() + "_crash.log.txt");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("crash at: "));
            assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
            Intent view = app.outside.get(app.outside.size() - 1);
            assertNotNull(view.getData());
            assertEquals("text/*", view.getType());
            assertEquals(log.getPath(), view.getData().getPath());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
