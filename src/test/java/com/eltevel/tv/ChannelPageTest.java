/*
 * Tests the home screen's channel page: navigation from its header and rows, the empty view shown
 * when a channel's data requests fail, and the no-network view. Each test launches the app through
 * AppDriver, moves focus with key presses, and checks the on-screen texts, the opened activity and
 * its intent extras. assertVideoList holds the extras that every route to the TV channel's list
 * must carry. Outages set on the shared server are restored even when an assertion fails.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/** SimpleChannelFragment_ym: a channel's page on the home screen. */
@RunWith(AppTestRunner.class)
public class ChannelPageTest {

    /**
     * These are the film channel's two data requests, its recommend and its subchannel list, both
     * for id 96; failing both leaves that channel with no data.
     */
    private static final String[] FILM_DATA = {"/tv/channel/recommend?id=96", "/tv/subchannel/list?id=96"};

    /**
     * The TV channel's page shows its recommend header and its rows; OK on a header tile opens the
     * show's detail page, OK on a row's first tile or on its "all" tile opens the channel's video list.
     */
    @Test
    public void headerAndRowsOpenDetailOrVideoList() {
        AppDriver app = new AppDriver();
        app.launch();
        // This key route leads from home to the TV channel's page, and the texts checked next
        // depend on it.
        app.press("DPAD_LEFT", "DPAD_DOWN", "DPAD_RIGHT");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("更新至6集  山村医生", "热播电视剧")));
        app.press("DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        // The header's first tile must open the show of the first recommended video in the app's
        // loaded data for channel 97.
        assertEquals(Youku.mChanneldataMap.get(97).getChannelRecommend().videos.get(0).show_id,
                app.current().getIntent().getStringExtra("showid"));

        app.press("BACK", "DPAD_DOWN", "DPAD_CENTER");
        assertVideoList(app);
        // the list's own keys are not this page's: leave it as it is closed
        app.current().finish();
        app.settle();
        // Six RIGHT presses from the row's first tile reach its last tile, the filter-more tile
        // the assertion checks.
        app.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).endsWith("[筛选更多]"));
        app.press("DPAD_CENTER");
        assertVideoList(app);
    }

    /**
     * A channel whose data did not load (the film channel, preloaded after the TV channel) shows the
     * empty view, not the channel before it; its retry asks again and shows the rows.
     */
    @Test
    public void emptyViewRetries() {
        AppDriver app = new AppDriver();
        for (String path : FILM_DATA) {
            // Each path answers with a failure until restore is called.
            app.server.outage(path);
        }
        try {
            app.launch();
            // This longer route passes the TV channel and lands on the film channel's page.
            app.press("DPAD_LEFT", "DPAD_DOWN", "BACK", "DPAD_DOWN", "DPAD_RIGHT");
            List<String> texts = app.texts();
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("暂时没有数据", "重试", "取消")));
            // The data comes back before the retry is pressed, so the requests the retry makes
            // succeed.
            app.server.restore();
            app.press("DPAD_CENTER");
            texts = app.texts();
            assertFalse(texts.toString(), texts.contains("暂时没有数据"));
            assertTrue(texts.toString(), texts.contains("热播电影"));
        } finally {
            // The server outlives the test, and an outage left in place would break later tests.
            app.server.restore();
        }
    }

    /** A channel page made while the network is down shows the no-network view, which its button dismisses. */
    @Test
    public void noNetworkViewIsDismissed() {
        AppDriver app = new AppDriver();
        app.launch();
        // Robolectric's connectivity shadow now reports no active network. This is set after
        // launch, so home loads normally and only the channel page made afterwards sees the
        // outage.
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.press("DPAD_LEFT", "DPAD_DOWN", "BACK", "DPAD_DOWN", "DPAD_RIGHT");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("网络未连接，请检查网络设置", "我知道了")));
        app.press("DPAD_CENTER");
        assertFalse(app.texts().toString(), app.texts().contains("网络未连接，请检查网络设置"));
    }

    private static void assertVideoList(AppDriver app) {
        assertEquals(VideoListActivity.class, app.current().getClass());
        Intent list = app.current().getIntent();
        assertEquals(97, list.getIntExtra("tag_id", -1));
        assertEquals(0, list.getIntExtra("tag_type", -1));
        assertEquals("电视剧", list.getStringExtra("tag_name"));
        // No filter tags and the "hot" sort are what this page passes, unlike a deep link, which
        // supplies its own.
        assertArrayEquals(new int[0], list.getIntArrayExtra("filter_tags"));
        assertEquals("hot", list.getStringExtra("filter_sort"));
    }
}
