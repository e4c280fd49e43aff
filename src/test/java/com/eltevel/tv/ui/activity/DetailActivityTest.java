package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevel.broadcast.CooperationBroadcastReceiver;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.eltevel.tv.Youku;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/**
 * The show detail page (jobs of issue C3): info, Play and its resume point, the episode picker,
 * related shows, paid shows, the fallback show; favourites and subscriptions from its button and
 * from the player's settings.
 */
@RunWith(AppTestRunner.class)
public class DetailActivityTest {

    private final AppDriver app = new AppDriver();

    @After
    public void forgetCloudData() {
        app.server.forget("test");
    }

    private void press(String key, int times) {
        for (int i = 0; i < times; i++) {
            app.press(key);
        }
    }

    /** Signs in through the app's own login, as the login screen does. */
    private void login() {
        app.server.forget("test");
        LoginManager.getInstance().login("test", "123456", null, null);
        app.settle();
        assertTrue(Youku.isLogined);
    }

    private PlayHistory playerStart() {
        assertSame(YoukuTVPlayerActivity.class, app.current().getClass());
        return (PlayHistory) app.current().getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
    }

    private String button(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private List<String> params(String path, String name) {
        List<String> out = new ArrayList<String>();
        for (StubServer.Call c : app.server.calls(path)) {
            out.add(c.param(name));
        }
        return out;
    }

    /** Home → first recommendation → detail of 歌声嘹亮; Play resumes the episode of the local history. */
    @Test
    public void homeTileShowsTheShowAndPlayResumesLocalHistory() {
        PlayHistory watched = new PlayHistory();
        watched.setVideoid("v130202");
        watched.setShowid("1302");
        watched.setTitle("歌声嘹亮");
        watched.setPoint(95);
        new PlayHistoryService(app.app).addToPlayHistory(watched);
        app.launch();
        app.press("DPAD_DOWN", "DPAD_CENTER");

        assertSame(DetailActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        for (String s : new String[]{"歌声嘹亮", "上映：2015", "播出：江南卫视", "主持：周琳", "素人歌手的音乐选秀。", "欢乐周末"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        app.press("DPAD_CENTER");
        PlayHistory ph = playerStart();
        assertEquals("v130202", ph.getVideoid());
        assertEquals(95, ph.getPoint());
        assertEquals("1302", ph.getShowid());
    }
}
