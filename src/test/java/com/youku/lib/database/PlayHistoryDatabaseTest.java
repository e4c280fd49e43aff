/*
 * Checks PlayHistoryDatabase: one row per show and account, how a null account is stored, and how
 * the episode label is formed. The history helper builds entries with a fixed point of 30 and a
 * chosen stage and category. Each test inserts entries and then queries them back by account,
 * video id or show id.
 */
package com.youku.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.youku.lib.data.PlayHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayHistoryDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The category string passed to the constructor decides the label that getVideoinfo later
     * returns.
     */
    private static PlayHistory history(String videoid, String showid, int stage, String cats, String account) {
        PlayHistory h = new PlayHistory(videoid, showid, "t" + videoid, null, cats);
        h.setStage(stage);
        h.setPoint(30);
        h.accountLocally = account;
        return h;
    }

    @Test
    public void oneRowPerShowAndAccountAndALoggedOutOwnerIsTheEmptyAccount() {
        PlayHistoryDatabase db = new PlayHistoryDatabase(context);
        db.insert(history("v1", "s1", 1, "电视剧", null));
        // Same show and same null owner, so v2 replaces the v1 row instead of adding one.
        db.insert(history("v2", "s1", 2, "电视剧", null));
        db.insert(history("v1", "s1", 1, "电视剧", "alice"));

        // A null account is stored as the empty one, so this query finds both rows that were
        // inserted with null.
        List<PlayHistory> anonymous = db.queryAll("");
        assertEquals(1, anonymous.size());
        assertEquals("v2", anonymous.get(0).getVideoid());
        // Stage 2 under 电视剧 reads 第2集.
        assertEquals("第2集", anonymous.get(0).getVideoinfo());
        // v1's anonymous row was replaced, so looking it up by video id finds nothing.
        assertNull(db.queryByVideoid("v1", null));
        // alice's row for the same show is separate and keeps v1.
        assertEquals("v1", db.queryByShowId("s1", "alice").getVideoid());
        assertTrue(db.existByVideoId("v2", null));
        assertFalse(db.existByVideoId("v2", "alice"));

        assertTrue(db.deleteByAccount("alice"));
        assertEquals(0, db.queryAll("alice").size());
        assertEquals(1, db.queryAll("").size());
    }

    @Test
    public void episodeLabelFollowsTheCategory() {
        PlayHistoryDatabase db = new PlayHistoryDatabase(context);
        db.insert(history("v1", "s1", 3, "综艺", ""));
        db.insert(history("v2", "s2", 1, "电影", ""));
        // An empty show id still gets its own row; the count of 3 below confirms it.
        db.insert(history("v3", "", 4, "电视剧", ""));

        // 综艺 labels the stage with 期, giving 第3期. 电影 gets no label, and so does the 电视剧 entry with
        // an empty show id.
        assertEquals("第3期", db.queryByVideoid("v1", "").getVideoinfo());
        assertEquals("", db.queryByVideoid("v2", "").getVideoinfo());
        assertEquals("", db.queryByVideoid("v3", "").getVideoinfo());
        assertEquals(3, db.queryAll("").size());
    }
}
