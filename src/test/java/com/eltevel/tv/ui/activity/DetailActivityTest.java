/*
 * Drives the whole app through AppDriver and StubServer to check the show detail page end to end.
 * Keys are pressed as on a remote, and results are read from the current activity, its texts, the
 * server's recorded calls and the local favourite and subscription stores. clearCalls empties the
 * call log before each test, so counts cover that test only. Helpers open a show through the
 * partner broadcast, sign in, wait for requests sent asynchronously, and read the PlayHistory
 * handed to the player. Tests that call login() run signed in; the others run signed out.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltevel.broadcast.CooperationBroadcastReceiver;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.eltevel.tv.Youku;
import com.eltevel.vo.SelectVideo;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.ui.PlayerSettingDialog;

import org.junit.Before;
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
 * The show detail page: info, Play and its resume point, the episode picker,
 * related shows, paid shows, the fallback show; favourites and subscriptions from its button and
 * from the player's settings.
 */
@RunWith(AppTestRunner.class)
public class DetailActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own AppDriver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void clearCalls() {
        app.server.clearCalls();
    }

    /** Opens a show's page as a partner's launcher does, with the app's detail broadcast. */
    private void openShow(String showid, String cats) {
        // showid and cats are pasted into the JSON unescaped, so they must hold no quotes.
        app.broadcast(new Intent(CooperationBroadcastReceiver.ACTION_YOUKU)
                .putExtra("cmdInfo", "{\"showid\":\"" + showid + "\",\"cats\":\"" + cats + "\"}"));
        // The broadcast has to have opened DetailActivity by the time broadcast() returns.
        assertSame(DetailActivity.class, app.current().getClass());
    }

    private void press(String key, int times) {
        for (int i = 0; i < times; i++) {
            app.press(key);
        }
    }

    /** Signs in through the app's own login, as the login screen does. */
    private void login() {
        LoginManager.getInstance().login("test", "123456", null, null);
        // Sign-in finishes asynchronously: up to 40 settle rounds until the static login flag
        // turns true, then the assertion fails if it never did.
        for (int i = 0; i < 40 && !Youku.isLogined; i++) {
            app.settle();
        }
        assertTrue(Youku.isLogined);
    }

    /** The requests to the path once n of them reached the server (the app sends some without waiting for them). */
    private List<StubServer.Call> calls(String path, int n) {
        // Waits for at least n requests but returns what arrived after 40 rounds even if that is
        // fewer, so a caller's get(0) then throws.
        for (int i = 0; i < 40 && app.server.calls(path).size() < n; i++) {
            app.settle();
        }
        return app.server.calls(path);
    }

    private PlayHistory playerStart() {
        assertSame(YoukuTVPlayerActivity.class, app.current().getClass());
        // The resume point reaches the player as the serialized PlayHistory extra.
        return (PlayHistory) app.current().getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
    }

    private String button(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private List<String> params(String path, String name) {
        List<String> out = new ArrayList<String>();
        for (StubServer.Call c : app.server.calls(path)) {
            // One entry per call, in order, and null where a call lacks the parameter.
            out.add(c.param(name));
        }
        return out;
    }

    /** Home → first recommendation → detail of 歌声嘹亮; Play resumes the episode of the local history. */
    @Test
    public void homeTileShowsTheShowAndPlayResumesLocalHistory() {
        // A local record at point 42 for episode v130202, which Play must resume.
        PlayHistory watched = new PlayHistory();
        watched.setVideoid("v130202");
        watched.setShowid("1302");
        watched.setTitle("歌声嘹亮");
        watched.setPoint(42);
        new PlayHistoryService(app.app).addToPlayHistory(watched);
        app.launch();
        // DOWN moves to the first recommendation and CENTER opens it.
        app.press("DPAD_DOWN", "DPAD_CENTER");

        assertSame(DetailActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        for (String s : new String[]{"歌声嘹亮", "上映：2015", "播出：江南卫视", "主持：周琳", "素人歌手的音乐选秀。", "欢乐周末"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        app.press("DPAD_CENTER");
        PlayHistory ph = playerStart();
        assertEquals("v130202", ph.getVideoid());
        assertEquals(42, ph.getPoint());
        assertEquals("1302", ph.getShowid());
    }

    /** A record of the signed-in user made on another device: only the server knows it. */
    private static void serverHistory(String code, int seconds) throws Exception {
        // Posts with the app's cookie so the record belongs to the signed-in session; it must run
        // after login() has set that cookie.
        HttpURLConnection c = (HttpURLConnection) new URL("http://tvapi.example/tv/user/record/add").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", Youku.COOKIE);
        try (OutputStream out = c.getOutputStream()) {
            // A one-record JSON array: the video code and its point in seconds (lt).
            out.write(("[{\"code\":\"" + code + "\",\"lt\":" + seconds + "}]").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Signed in, the first Play starts the server's play_log episode at its point. */
    @Test
    public void signedInPlayResumesTheServersPlayLog() throws Exception {
        // skipping the opening (90 s) would start later than the point (and past the decoder's one-minute clip)
        Youku.putPreferenceString(Settings.SKIP_HEAD_AND_TAIL, Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF.getValue());
        login();
        serverHistory("v130203", 35);
        app.launch();
        // The first CENTER opens the detail page and the second presses Play.
        app.press("DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        PlayHistory ph = playerStart();
        assertEquals("v130203", ph.getVideoid());
        // The point is the server's 35, since no local record exists.
        assertEquals(35, ph.getPoint());
    }

    /**
     * 江南烟雨 is unfinished (8 of 30 episodes): the newest tab comes first, episodes without a copy
     * are grey and only toast, and a picked episode plays from its start.
     */
    @Test
    public void episodePickerPutsTheNewestTabFirstForAnUnfinishedShow() {
        openShow("1002", "电视剧");
        assertEquals("江南烟雨", button(com.eltevel.tv.c.R.id.title));
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        ViewGroup tabs = (ViewGroup) app.topDialog().findViewById(com.eltevel.tv.c.R.id.title_layout);
        assertEquals(2, tabs.getChildCount());
        assertEquals("21-30", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("1-20", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Although 21-30 is listed first, the tab selected at the start is 1-20, which holds the
        // existing episodes.
        assertTrue(tabs.getChildAt(1).isSelected());

        // LEFT moves to the 21-30 tab and DOWN moves into its first cell, 21.
        app.press("DPAD_LEFT", "DPAD_DOWN");
        TextView cell = (TextView) app.focused();
        assertEquals("21", cell.getText().toString());
        assertEquals(Color.GRAY, cell.getCurrentTextColor());
        app.press("DPAD_CENTER");
        // OK on a grey episode only shows the f104 toast and the page stays open.
        assertEquals(app.app.getString(com.eltevel.tv.c.R.string.player_error_f104), String.valueOf(app.lastToast()));
        assertSame(DetailActivity.class, app.current().getClass());

        // Back up to the tabs, over to 1-20, down into its cells and right to the second one, 02.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals("02", ((TextView) app.focused()).getText().toString());
        app.press("DPAD_CENTER");
        PlayHistory ph = playerStart();
        assertEquals("v100202", ph.getVideoid());
        // A picked episode starts at 0, unlike Play, which resumes.
        assertEquals(0, ph.getPoint());
    }

    /** OK on a related show reloads the same page with that show, whose Play then starts it. */
    @Test
    public void relatedShowReloadsThePage() {
        app.launch();
        app.press("DPAD_DOWN", "DPAD_CENTER");
        DetailActivity page = (DetailActivity) app.current();
        app.press("DPAD_DOWN");
        // The focused related poster carries its SelectVideo as the view tag.
        SelectVideo related = (SelectVideo) app.focused().getTag();
        app.press("DPAD_CENTER");
        // The same activity instance is reused instead of a new page being started.
        assertSame(page, app.current());
        // Two detail requests in order: the first show, then the related one.
        assertEquals("[1302, " + related.showid + "]", params("/tv/play/detail/desc", "albumid").toString());
        assertEquals(related.title, button(com.eltevel.tv.c.R.id.title));
        // UP returns to Play on the reloaded page.
        app.press("DPAD_UP", "DPAD_CENTER");
        assertEquals(related.showid, playerStart().getShowid());
    }

    /** Play on a paid show asks for payment and never opens the player. */
    @Test
    public void paidShowShowsThePaymentDialogInsteadOfPlaying() {
        openShow("1004", "电视剧");
        assertEquals("海上明珠", button(com.eltevel.tv.c.R.id.title));
        app.press("DPAD_CENTER");
        assertSame(DetailActivity.class, app.current().getClass());
        assertTrue(app.texts().contains(app.app.getString(com.eltevel.tv.c.R.string.dialog_msg_user_pay)));
        // Equal counts under the two prefixes show that no request went to a /tv/play path other
        // than those under /tv/play/.
        assertEquals(app.server.calls("/tv/play/").size(), app.server.calls("/tv/play").size());
    }

    /** A partner's request without a show id opens the page on the code's fallback show. */
    @Test
    public void missingShowIdTakesTheFallbackShow() {
        // cmdInfo has no showid key at all.
        app.broadcast(new Intent(CooperationBroadcastReceiver.ACTION_YOUKU).putExtra("cmdInfo", "{\"cats\":\"电视剧\"}"));
        assertSame(DetailActivity.class, app.current().getClass());
        // The only detail request asks for the fallback album id.
        assertEquals(params("/tv/play/detail/desc", "albumid").toString(), "[5d626d3ab42a11e0a046]");
        // The network-exception message shows on the page.
        assertTrue(app.texts().contains(app.app.getString(com.eltevel.tv.c.R.string.dialog_msg_network_exception)));
    }

    /** Signed in, the button of a single-video show adds it to the favourites and removes it, here and on the server. */
    @Test
    public void favouriteButtonAddsAndRemovesASingleVideoShow() {
        login();
        openShow("1103", "电影");
        int fav = com.eltevel.tv.c.R.id.btnFavorite;
        assertEquals("收藏", button(fav));
        // RIGHT moves from Play to the favourite button.
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("已收藏", button(fav));
        // The add request goes out asynchronously, so calls() waits for it; the local store is
        // updated as well.
        assertEquals("v110301", calls("/tv/user/favor/add", 1).get(0).param("item_codes"));
        assertTrue(new UserFavoriteService(app.app).exist("v110301"));

        app.press("DPAD_CENTER");
        assertEquals("收藏", button(fav));
        assertEquals("v110301", calls("/tv/user/favor/del", 1).get(0).param("item_codes"));
        assertFalse(new UserFavoriteService(app.app).exist("v110301"));
    }

    /** Signed out, the favourite is kept on this device only and the page shows it when opened again. */
    @Test
    public void signedOutFavouriteStaysLocal() {
        openShow("1103", "电影");
        // Favourites the show, leaves the page with BACK, then opens the show again.
        app.press("DPAD_RIGHT", "DPAD_CENTER", "BACK");
        openShow("1103", "电影");
        assertEquals("已收藏", button(com.eltevel.tv.c.R.id.btnFavorite));
        // Signed out, no request under /tv/user/favor is ever made.
        assertEquals(0, app.server.calls("/tv/user/favor").size());
    }

    /** Signed in, the same button on a series subscribes and unsubscribes, here and on the server. */
    @Test
    public void subscribeButtonSubscribesAndUnsubscribesASeries() {
        login();
        app.launch();
        app.press("DPAD_DOWN", "DPAD_CENTER");
        int fav = com.eltevel.tv.c.R.id.btnFavorite;
        assertEquals("订阅", button(fav));
        // On this page the button is two RIGHT presses from Play, one more than on the
        // single-video page.
        app.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("取消订阅", button(fav));
        // Subscribing sends a JSON body with the show id and type; unsubscribing sends only the
        // subid parameter.
        assertEquals("[{\"id\":1302,\"type\":1}]", calls("/tv/user/sub/add", 1).get(0).body);
        assertTrue(new UserConcernService(app.app).exist("1302"));

        app.press("DPAD_CENTER");
        assertEquals("订阅", button(fav));
        assertEquals("1302", calls("/tv/user/sub/del", 1).get(0).param("subid"));
        assertFalse(new UserConcernService(app.app).exist("1302"));
    }

    /** The collect box of the player's settings (MENU) adds and removes the playing video, through CommUtil. */
    @Test
    public void playerSettingsCollectBoxAddsAndRemovesTheFavourite() {
        login();
        openShow("1103", "电影");
        app.press("DPAD_CENTER");
        playerStart();
        app.press("MENU");
        assertSame(PlayerSettingDialog.class, app.topDialog().getClass());
        // Up to five DOWN presses until the collect CheckBox has focus, so the test does not fix
        // the order of the settings rows.
        for (int i = 0; i < 5 && !(app.focused() instanceof CheckBox); i++) {
            app.press("DPAD_DOWN");
        }
        CheckBox box = (CheckBox) app.focused();
        assertEquals("收藏", box.getText().toString());
        app.press("DPAD_CENTER");
        assertEquals("已收藏", box.getText().toString());
        assertEquals("v110301", calls("/tv/user/favor/add", 1).get(0).param("item_codes"));
        assertTrue(new UserFavoriteService(app.app).exist("v110301"));

        app.press("DPAD_CENTER");
        assertEquals("收藏", box.getText().toString());
        assertEquals("v110301", calls("/tv/user/favor/del", 1).get(0).param("item_codes"));
        assertFalse(new UserFavoriteService(app.app).exist("v110301"));
    }
}
