/*
 * Opens one category's all-videos grid through travel and checks the grid against the list
 * requests the stub server recorded. travel clears the server's calls after launch, so the LIST
 * calls read by pages, last and the parameter asserts belong only to this page. The outage in
 * failedLaterPageIsRetried is undone in finally, so the server is restored even when an assert
 * fails.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.AllUGCActivity;
import com.youku.lib.data.PlayHistory;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** MoreOfHomePageFragment and AllUGCActivity: the video categories and all videos of one. */
@RunWith(AppTestRunner.class)
public class MorePageTest {

    /**
     * Path of the video-list request. Its id, type, sort, pg and pz parameters are read back to
     * check the category, order, page number and page size.
     */
    private static final String LIST = "/tv/tag-resource/list";

    /**
     * The "more" page lists the categories; OK on one opens all its videos, most played first, 40 a
     * page: scrolling near the end loads the next page, and an empty page ends the paging; OK on a
     * video plays it.
     */
    @Test
    public void categoryPagesOnScrollAndPlays() {
        AppDriver app = travel();
        assertTrue(app.texts().contains("全部旅行视频"));
        GridView grid = (GridView) app.current().findViewById(R.id.video_container);
        // The first page alone fills the grid with 40 videos, matching pz=40.
        assertEquals(40, grid.getCount());
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).contains("旅行日记·拉萨"));
        StubServer.Call first = app.server.calls(LIST).get(0);
        assertEquals(Arrays.asList("9", "1", "hot", "1", "40"),
                Arrays.asList(first.param("id"), first.param("type"), first.param("sort"), first.param("pg"), first.param("pz")));

        // Ten DOWN presses move focus close enough to the end of the 40 loaded videos to trigger
        // the next page's load.
        for (int row = 0; row < 10; row++) {
            app.press("DPAD_DOWN");
        }
        // 41 = 40 from page 1 plus 1 from page 2. Page 3 was requested too, came back empty, added
        // nothing, and ended the paging.
        assertEquals(41, grid.getCount());
        assertEquals(Arrays.asList("1", "2", "3"), pages(app));
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).contains("旅行日记·延吉"));
        app.press("DPAD_CENTER");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        // The player receives the video as a PlayHistory extra, and its video id shows which grid
        // item was played.
        PlayHistory played = (PlayHistory) app.current().getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
        assertEquals("v900053", played.getVideoid());
    }

    /** A later page that failed is asked for again by the error dialog's retry; the loaded videos stay once. */
    @Test
    public void failedLaterPageIsRetried() {
        AppDriver app = travel();
        GridView grid = (GridView) app.current().findViewById(R.id.video_container);
        // From here every LIST request fails, so the next-page load during the scroll brings up
        // the error dialog.
        app.server.outage(LIST);
        try {
            for (int row = 0; row < 10; row++) {
                app.press("DPAD_DOWN");
            }
            assertTrue(app.texts().toString(), app.texts().contains("重试"));
            app.server.restore();
            app.press("DPAD_CENTER");
            // Still 41: the retried page adds its one video once, and page 1's videos are not
            // added again.
            assertEquals(41, grid.getCount());
        } finally {
            app.server.restore();
        }
    }

    /** "Newest" reloads the category from page 1 newest first; another category comes most played first again. */
    @Test
    public void sortingAndCategories() {
        AppDriver app = travel();
        // This key path reaches the newest-first option; last then reads the request that the
        // choice sent.
        app.press("DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        StubServer.Call newest = last(app);
        assertEquals(Arrays.asList("9", "new", "1"), Arrays.asList(newest.param("id"), newest.param("sort"), newest.param("pg")));
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).contains("旅行日记·延吉"));

        // Back in the category list, UP from 旅行 selects 音乐, whose request uses sort=hot again.
        app.press("DPAD_LEFT", "DPAD_UP", "DPAD_CENTER");
        StubServer.Call music = last(app);
        assertEquals(Arrays.asList("6", "hot", "1"), Arrays.asList(music.param("id"), music.param("sort"), music.param("pg")));
        assertTrue(app.texts().contains("全部音乐视频"));
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).contains("小提琴版卡农"));
    }

    /** From the launcher to the "more" page's fifth category, 旅行, opened. */
    private static AppDriver travel() {
        AppDriver app = new AppDriver();
        app.launch();
        // Cleared after launch, so the splash's preload never appears among the LIST calls that
        // the tests read.
        app.server.clearCalls();
        // Key path from the launch focus to the home tag whose page holds the categories; RIGHT
        // then moves into that page.
        app.press("DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("搞笑", "音乐", "游戏", "美食", "旅行")));
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(AllUGCActivity.class, app.current().getClass());
        return app;
    }

    /**
     * Page numbers of all LIST requests since travel, in request order.
     */
    private static List<String> pages(AppDriver app) {
        List<String> pages = new ArrayList<String>();
        for (StubServer.Call c : app.server.calls(LIST)) {
            pages.add(c.param("pg"));
        }
        return pages;
    }

    private static StubServer.Call last(AppDriver app) {
        // Returns the most recent LIST request; get throws IndexOutOfBoundsException if there was
        // none.
        List<StubServer.Call> calls = app.server.calls(LIST);
        return calls.get(calls.size() - 1);
    }
}
