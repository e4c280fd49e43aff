/*
 * Launches the app against the stub server and checks the splash: the requests it sends, the
 * broadcasts and events it produces, and the activity it ends on. Request checks read the server's
 * recorded calls, so a test clears them first when only its own launch should count. An outage set
 * on the server is undone in finally, so the server is restored even when an assert fails.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltevel.tv.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** The splash (WelcomeActivity): its checks, the preload, and its failure dialogs. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    /**
     * The tag-list request path. An outage on this path alone is enough to bring up the failure
     * dialog, and with no network it is never requested.
     */
    private static final String TAGS = "/tv/first-tag/list/v1-3";

    /**
     * From the manifest's launcher activity the splash checks for an update with the app's version,
     * starts the multiscreen service, puts its shortcut on the desktop on the first run only, preloads
     * every channel's recommend and rows, and opens the home rows.
     */
    @Test
    public void launcherReachesHomeRows() {
        AppDriver app = new AppDriver();
        // Cleared before launch, so the call lists read below hold only this launch's requests, in
        // the order they were made.
        app.server.clearCalls();
        app.launch();
        assertEquals(MainActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("电视剧"));
        assertTrue(texts.toString(), texts.contains("猜你喜欢"));
        assertTrue(texts.toString(), texts.contains("长安月明"));
        assertTrue(app.server.calls("/tv/main/").size() > 0);
        // get(0) needs at least one update check to have been made; the ver parameter must carry
        // the same version the splash shows as "V 1.8.3".
        assertEquals("1.8.3", app.server.calls("/tv/initial").get(0).param("ver"));
        assertTrue(app.events().contains("service com.youku.player.MultisreenService"));
        // assertEquals on lists also checks order, so both preloads must request these channels
        // once each, in this same order.
        List<String> channels = Arrays.asList("97", "96", "100", "85", "84", "87");
        assertEquals(channels, ids(app, "/tv/channel/recommend"));
        assertEquals(channels, ids(app, "/tv/subchannel/list"));
        assertEquals(1, shortcuts(app));

        // A second launch in the same app must not broadcast the shortcut again: the count of
        // matching broadcasts stays 1.
        app.launch();
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(1, shortcuts(app));
    }

    /**
     * A failed load leaves the splash, its version showing, under the retry/exit dialog: exit closes
     * the app; retry loads again and opens home once.
     */
    @Test
    public void failedLoadOffersRetryAndExit() {
        AppDriver app = new AppDriver();
        app.server.outage(TAGS);
        try {
            app.launch();
            assertEquals(WelcomeActivity.class, app.current().getClass());
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("V 1.8.3", "服务器连接超时，请稍后重试", "重试", "退出")));
            // RIGHT moves focus from 重试 to 退出, and OK on it finishes the app, leaving no current
            // activity.
            app.press("DPAD_RIGHT", "DPAD_CENTER");
            assertNull(app.current());

            // Relaunched while the outage still holds, so the dialog shows again; restoring the
            // server only afterwards makes retry's load the one that succeeds.
            app.launch();
            app.server.restore();
            // Reads and discards the events so far, so the next read holds only what retry caused.
            app.events();
            app.press("DPAD_CENTER");
            assertEquals(MainActivity.class, app.current().getClass());
            String events = app.events();
            // Equal first and last index means "start MainActivity" occurs exactly once; both
            // would be -1 if it never occurred, but the assert above already rules that out.
            assertEquals(events, events.indexOf("start MainActivity"), events.lastIndexOf("start MainActivity"));
        } finally {
            app.server.restore();
        }
    }

    /** Without a network the splash asks the server nothing, and its one button closes the app. */
    @Test
    public void noNetworkClosesTheApp() {
        AppDriver app = new AppDriver();
        // Removing the active network before launch sends the splash down its offline branch.
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.server.clearCalls();
        app.launch();
        assertTrue(app.texts().toString(), app.texts().contains("网络未连接，请检查网络设置"));
        assertTrue(app.server.calls("/tv/initial").isEmpty());
        assertTrue(app.server.calls(TAGS).isEmpty());
        app.press("DPAD_CENTER");
        assertNull(app.current());
    }

    /**
     * Collects the id parameter of every recorded call to a path, in call order.
     */
    private static List<String> ids(AppDriver app, String path) {
        List<String> ids = new ArrayList<String>();
        for (StubServer.Call c : app.server.calls(path)) {
            ids.add(c.param("id"));
        }
        return ids;
    }

    /**
     * Counts only install-shortcut broadcasts that carry the app's shortcut name; all other
     * broadcasts are ignored.
     */
    private static int shortcuts(AppDriver app) {
        int n = 0;
        for (Intent i : shadowOf(app.app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
                    && "电视视频".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                n++;
            }
        }
        return n;
    }
}
