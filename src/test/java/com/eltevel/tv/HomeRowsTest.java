package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.vo.HorizonalDataChannel;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.service.PlayHistoryService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** HomeFragment: the header tiles, the play-history row and guess-you-like. */
@RunWith(AppTestRunner.class)
public class HomeRowsTest {

    /**
     * The history row shows the local history with each video's progress, and guess-you-like is asked
     * with those videos; OK on a header tile opens its show's detail page, OK on a history tile plays
     * its video from where it stopped.
     */
    @Test
    public void tilesOpenDetailOrPlay() {
        AppDriver app = new AppDriver();
        watched(app, 5);
        app.server.clearCalls();
        app.launch();
        assertEquals("v900005,v900004,v900003,v900002,v900001", app.server.calls("/tv/personal/recommend").get(0).param("item_codes"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("播放记录"));
        assertTrue(texts.toString(), texts.contains("看过5"));
        assertTrue(texts.toString(), texts.contains("观看至 00:50"));

        app.press("DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        assertEquals(Youku.mRecommend.videos.get(0).show_id, app.current().getIntent().getStringExtra("showid"));
        app.press("BACK", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        PlayHistory played = (PlayHistory) app.current().getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
        assertEquals("v900005", played.getVideoid());
        assertEquals(50, played.getPoint());
    }

    /**
     * Guess-you-like's first tile asks for the next recommendations; the history row's first tile
     * opens the history, and its "more" tile (four videos or more) opens it at the last of them.
     */
    @Test
    public void guessRefreshAndHistoryTiles() {
        AppDriver app = new AppDriver();
        // a new process: no account left by an earlier test in this JVM (the "more" tile counts its history)
        Youku.isLogined = false;
        Youku.COOKIE = null;
        Youku.userName = null;
        watched(app, 5);
        app.launch();
        app.press("DPAD_LEFT", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN");
        List<String> guessed = names(app);
        assertEquals(13, guessed.size());
        int asked = app.server.calls("/tv/personal/recommend").size();
        app.press("DPAD_CENTER");
        assertEquals(asked + 1, app.server.calls("/tv/personal/recommend").size());
        assertEquals(13, names(app).size());
        assertNotEquals(guessed, names(app));

        app.press("DPAD_UP", "DPAD_CENTER");
        assertEquals(HistoryActivity.class, app.current().getClass());
        assertFalse(app.current().getIntent().hasExtra("history_position"));
        app.press("BACK", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(HistoryActivity.class, app.current().getClass());
        assertEquals(4, app.current().getIntent().getIntExtra("history_position", -1));
    }

    /** Back on home, the history row follows the local history: gone once it is emptied, back once a video is watched. */
    @Test
    public void historyRowFollowsLocalHistoryOnReturn() {
        AppDriver app = new AppDriver();
        watched(app, 1);
        app.launch();
        assertTrue(app.texts().contains("播放记录"));
        app.press("DPAD_LEFT", "DPAD_UP", "DPAD_CENTER");
        new PlayHistoryDatabase(app.app).clear();
        app.press("BACK");
        assertFalse(app.texts().toString(), app.texts().contains("播放记录"));
        app.press("DPAD_CENTER");
        watched(app, 2);
        app.press("BACK");
        assertTrue(app.texts().toString(), app.texts().contains("播放记录"));
        assertTrue(app.texts().toString(), app.texts().contains("看过2"));
    }

    /**
     * Logged in, the user pages away from home before the cloud history answers: the new page shows,
     * and the answer's records, with the server's titles, are still kept for the account.
     */
    @Test
    public void lateCloudHistoryIsKeptAfterPagingAway() {
        AppDriver app = new AppDriver();
        watched(app, 3);
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        AccountJobsTest.logIn(app, "test", "123456");
        app.press("DPAD_CENTER");
        app.pressBeforeAnswers("/tv/user/record/list", "BACK", "DPAD_LEFT", "DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(app.texts().toString(), app.texts().contains("热播电影"));
        AccountJobsTest.settleUntil(app, () -> {
            for (PlayHistory h : new PlayHistoryDatabase(app.app).queryAll(Youku.userName)) {
                if ("爷爷学用智能手机".equals(h.getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Videos v900001 … v900n watched in that order, video i up to 10·i seconds, titled 看过i. */
    private static void watched(AppDriver app, int n) {
        for (int i = 1; i <= n; i++) {
            PlayHistory ph = new PlayHistory();
            ph.setVideoid("v90000" + i);
            ph.setTitle("看过" + i);
            ph.setPoint(10 * i);
            new PlayHistoryService(app.app).addToPlayHistory(ph);
        }
    }

    /** The names of the focused row's tiles. */
    private static List<String> names(AppDriver app) {
        Adapter row = ((AdapterView<?>) app.focused()).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < row.getCount(); i++) {
            names.add(((HorizonalDataChannel.Item) row.getItem(i)).itemName);
        }
        return names;
    }
}
