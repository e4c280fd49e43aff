/*
 * Tests FilmLibraryActivity, a channel's library, through AppDriver and StubServer. startLibrary
 * runs the app's normal launch first and then clears the call log, so only the library's own
 * requests are counted. It then starts the activity with tag_id 96, tag_type 0 and tag_name 电影 as
 * extras. Tests move focus with remote keys and check which endpoints were called, with which
 * parameters, and which texts show. FILMS are the titles expected both on the best-picked entry
 * and in the unfiltered grid.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import stub.StubServer;
import stub.StubServer.Call;

@RunWith(AppTestRunner.class)
public class FilmLibraryActivityTest {

    /**
     * These five titles appear both in the best-picked lists and in the channel's unfiltered grid.
     */
    private static final List<String> FILMS = Arrays.asList("追风少年", "星际迷航记", "大漠孤烟", "最后的列车", "城市之光");

    /** The app ran its start, then the host opens the film library of the 电影 channel. */
    private static AppDriver startLibrary() {
        AppDriver app = new AppDriver();
        app.launch();
        // Clearing here keeps the home screen's requests out of the library's counts.
        app.server.clearCalls();
        // The extras are passed as ints (96 and 0), and the requests carry them as the strings
        // "96" and "0".
        app.start(new Intent().setClassName(app.app, FilmLibraryActivity.class.getName())
                .putExtra("tag_id", 96).putExtra("tag_type", 0).putExtra("tag_name", "电影"));
        assertEquals(FilmLibraryActivity.class, app.current().getClass());
        return app;
    }

    /**
     * The channel's sub-channels, opened on the best-picked entry with its lists; choosing 全部
     * loads the channel's grid, which asks for no second page as the first one is short.
     */
    @Test
    public void hostStartsLibraryOnBestPickedThenAnEntryLoadsItsGrid() {
        AppDriver app = startLibrary();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电影", "精选", "全部", "动作", "喜剧", "最新")));
        assertTrue(texts.toString(), texts.containsAll(FILMS));
        // A title from outside this channel must not show.
        assertFalse(texts.toString(), texts.contains("长安月明"));
        assertEquals("96", app.server.calls("/tv/subchannel/list-without-items").get(0).param("id"));
        assertEquals("96", app.server.calls("/tv/channel/selection").get(0).param("id"));
        // The grid is not asked for until an entry other than best-picked is chosen.
        assertTrue(app.server.calls("/tv/tag-resource/list").isEmpty());

        // LEFT moves to the entry column, then DOWN from 精选 moves to 全部.
        app.press("DPAD_LEFT", "DPAD_DOWN", "DPAD_CENTER"); // 全部
        List<Call> pages = app.server.calls("/tv/tag-resource/list");
        assertEquals(1, pages.size());
        // A single request for page 1 of size 40; the first page is shorter than 40, so no second
        // page is asked for.
        assertEquals(Arrays.asList("96", "0", "1", "40"),
                Arrays.asList(pages.get(0).param("id"), pages.get(0).param("type"), pages.get(0).param("pg"), pages.get(0).param("pz")));
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(FILMS));
        assertFalse(texts.toString(), texts.contains("最新"));
    }

    /** The sub-channels failed to load: the error dialog's retry asks again and shows them. */
    @Test
    public void errorDialogRetriesTheSubChannels() {
        // The endpoint fails until restore(); the finally block restores it even when an assert
        // fails, so later tests get a working server.
        StubServer.get().outage("/tv/subchannel/list-without-items");
        try {
            AppDriver app = startLibrary();
            assertTrue(app.texts().toString(), app.texts().contains("重试"));
            // Restored before pressing the retry, so that retry succeeds.
            StubServer.get().restore();
            app.press("DPAD_CENTER");
            assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("精选", "全部", "动作")));
        } finally {
            StubServer.get().restore();
        }
    }

    /** OK on a poster of the best-picked row, then on one of 全部's grid, opens that show's detail page. */
    @Test
    public void okOnAPosterOpensItsShow() {
        AppDriver app = startLibrary();
        // Focus starts on the first poster of the best-picked row, show 1103.
        app.press("DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        assertEquals("1103", app.lastStarted(DetailActivity.class).getStringExtra("showid"));

        // BACK returns to the library, LEFT DOWN CENTER opens 全部, and the last CENTER opens the
        // grid's first poster, show 1102.
        app.press("BACK", "DPAD_LEFT", "DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        assertEquals("1102", app.lastStarted(DetailActivity.class).getStringExtra("showid"));
    }

    /**
     * From the best-picked entry the panel (UP onto the filter button) filters the channel's grid,
     * down to a short last row; a filter with no match shows the no-data text, the next one with a
     * match its films; the reset loads the unfiltered grid again.
     */
    @Test
    public void filterFromBestPickedThenReset() {
        AppDriver app = startLibrary();
        // LEFT moves to the entry column and UP moves onto the filter button, which opens the
        // panel.
        app.press("DPAD_LEFT", "DPAD_UP");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("地区", "香港", "排序")));
        app.press("DPAD_RIGHT", "DPAD_CENTER"); // 大陆
        Call filtered = app.server.calls("/tv/tag-resource/list").get(0);
        assertEquals(Arrays.asList("96", "11,0,0", "hot"), Arrays.asList(filtered.param("id"), filtered.param("tags"), filtered.param("sort")));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大陆+最热", "追风少年", "大漠孤烟")));
        // Choosing a value closes the panel (地区 is gone), and a film that does not match is left
        // out.
        assertFalse(texts.toString(), texts.contains("城市之光") || texts.contains("地区"));

        app.press("DPAD_UP", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER"); // 年份: 2015
        texts = app.texts();
        // A filter with no match shows the no-data text instead of posters.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大陆+2015+最热", "暂无数据")));
        assertFalse(texts.toString(), texts.contains("追风少年"));
        app.press("DPAD_CENTER", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER"); // the left 筛选, 年份: 2014
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大陆+2014+最热", "追风少年")));
        assertFalse(texts.toString(), texts.contains("暂无数据") || texts.contains("大漠孤烟"));

        app.press("DPAD_UP", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN"); // 地区 … 排序, 重置
        // The regex keeps what sits inside the last pair of brackets of the description, e.g.
        // "x[重置]" gives "重置", and leaves a text without brackets unchanged.
        assertEquals("重置", app.describe(app.focused()).replaceAll(".*\\[(.*)\\]", "$1"));
        app.press("DPAD_CENTER");
        List<Call> calls = app.server.calls("/tv/tag-resource/list");
        // The reset request carries no tags parameter at all.
        assertEquals(null, calls.get(calls.size() - 1).param("tags"));
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(FILMS));
        assertFalse(texts.toString(), texts.contains("大陆+最热") || texts.contains("地区"));
    }
}
