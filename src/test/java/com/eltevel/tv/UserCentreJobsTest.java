package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.widget.MergeDataDialog;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** [C6] Play history and the user centre, from the home screen or the launcher's deep links. */
@RunWith(AppTestRunner.class)
public class UserCentreJobsTest {

    /** Videos watched before the test starts, as the player records them (newest last). */
    static void watched(AppDriver app, int count) {
        PlayHistoryService service = new PlayHistoryService(app.app);
        for (int n = 1; n <= count; n++) {
            PlayHistory h = new PlayHistory(String.format("v9000%02d", n), "", "视频" + n, "", "");
            h.setPoint(n);
            h.setDuration(600);
            service.addToPlayHistory(h);
        }
    }

    static PlayHistory played(AppDriver app) {
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        return (PlayHistory) app.lastStarted(YoukuTVPlayerActivity.class).getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
    }

    /** Local history in pages of ten, newest first; OK resumes a video; Clear, confirmed, empties it. */
    @Test
    public void historyPagesResumeAndClear() {
        AppDriver app = new AppDriver();
        watched(app, 12);
        app.open("tudoutv://playHistory?from=launcher");
        assertEquals(HistoryActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("1/2") && texts.indexOf("视频12") < texts.indexOf("视频3"));

        app.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(app.texts().contains("2/2"));
        app.press("DPAD_CENTER");
        PlayHistory played = played(app);
        assertEquals("v900002", played.getVideoid());
        assertEquals(2, played.getPoint());

        app.current().finish();
        app.settle();
        app.press("DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("清除成功", String.valueOf(app.lastToast()));
        assertTrue(app.texts().contains("0/0"));
        assertTrue(new PlayHistoryService(app.app).getHistoryByvideoid("v900001") == null);
    }

    /**
     * Logged in, the home history row opens the account's history (the local records merged into
     * it at login, with the server's titles); Clear empties the account's history too.
     */
    @Test
    public void cloudHistoryFromHomeRowAndClear() {
        AppDriver app = new AppDriver();
        watched(app, 3);
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        AccountJobsTest.logIn(app, "test", "123456");
        assertTrue(app.topDialog() instanceof MergeDataDialog);
        app.press("DPAD_CENTER", "BACK", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(HistoryActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("爷爷学用智能手机") && texts.indexOf("爷爷学用智能手机") < texts.indexOf("猫咪弹钢琴"));
        assertTrue(!app.server.calls("/tv/user/record/list").isEmpty());

        app.press("DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals(1, app.server.calls("/tv/user/record/empty").size());
        assertTrue(app.texts().contains("0/0"));
    }
}
