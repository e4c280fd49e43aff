/*
 * Drives the tag video grid through AppDriver and checks it against the stub server. Each test
 * starts a fresh AppDriver, clears the recorded calls, opens the detail deep link and then presses
 * keys. After each step it checks the visible texts, the current activity, or the parameters of
 * the calls recorded for /tv/tag-resource/list. The filter panel counts as open exactly when the
 * group label 地区 is among the visible texts.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.eltevel.tv.widget.MenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import stub.StubServer.Call;

@RunWith(AppTestRunner.class)
public class VideoListActivityTest {

    /**
     * Base deep link; the third test appends filter presets to it as further query parameters.
     */
    private static final String LINK = "tudoutv://detail?tagId=97&tagType=0&tagName=电视剧";

    /**
     * Returns the most recent list request, so after a filter choice it is the reload that choice
     * caused; it throws if no list call was recorded.
     */
    private static Call lastList(AppDriver app) {
        List<Call> calls = app.server.calls("/tv/tag-resource/list");
        return calls.get(calls.size() - 1);
    }

    /**
     * The detail deep link opens the tag's grid with the panel closed; UP onto the filter button opens
     * the panel, OK on an item reloads the grid with the choice; OK on a poster opens its show.
     */
    @Test
    public void deepLinkGridFilterThenPosterOpensDetail() {
        AppDriver app = new AppDriver();
        // Clearing first makes index 0 of the recorded calls the load that this open caused, and
        // not one left over from an earlier test.
        app.server.clearCalls();
        app.open(LINK);
        assertEquals(VideoListActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("电视剧", "长安月明", "江南烟雨", "北京青年路", "山村医生", "海上明珠")));
        assertFalse(texts.toString(), texts.contains("地区"));
        Call first = app.server.calls("/tv/tag-resource/list").get(0);
        // The first load asks for id 97 and type 0, copied from the link's tagId and tagType, with
        // pg "1" and pz "60".
        assertEquals(Arrays.asList("97", "0", "1", "60"),
                Arrays.asList(first.param("id"), first.param("type"), first.param("pg"), first.param("pz")));

        // With the panel closed, focus rests on the grid, so UP reaches the filter button above it
        // and opens the panel.
        app.press("DPAD_UP");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("地区", "类型", "年份", "排序", "香港")));
        app.press("DPAD_RIGHT", "DPAD_CENTER"); // 大陆
        Call filtered = lastList(app);
        // tags holds one comma-separated slot per filter group, with 0 for a group left unchosen;
        // choosing 大陆 fills only the first slot. The sort defaults to hot.
        assertEquals("11,0,0", filtered.param("tags"));
        assertEquals("hot", filtered.param("sort"));
        texts = app.texts();
        // The title joins the chosen labels with "+", giving 大陆+最热 for the region plus the default
        // sort.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大陆+最热", "长安月明", "江南烟雨", "北京青年路", "山村医生")));
        // The filtered reload drops 海上明珠, and the choice closes the panel.
        assertFalse(texts.toString(), texts.contains("海上明珠") || texts.contains("地区"));

        // With the panel closed, RIGHT then OK lands on a poster whose show id the test expects to
        // be 1002.
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        assertEquals("1002", app.current().getIntent().getStringExtra("showid"));
    }

    /** The tiny menu's filter item opens the panel; MENU and BACK close it, and BACK only then leaves. */
    @Test
    public void tinyMenuOpensPanelMenuAndBackCloseIt() {
        AppDriver app = new AppDriver();
        app.server.clearCalls();
        app.open(LINK);
        app.press("MENU");
        assertTrue(app.topDialog() instanceof MenuDialog);
        // The greedy regex keeps only the text inside the final [...] of the focused view's
        // description, which here is the menu item's label.
        assertEquals("筛选", app.describe(app.focused()).replaceAll(".*\\[(.*)\\]", "$1"));
        app.press("DPAD_CENTER");
        assertTrue(app.texts().toString(), app.texts().contains("地区"));

        // MENU works as a toggle out of the open panel rather than stacking the menu over it.
        app.press("MENU"); // closes the panel, and the tiny menu comes up
        assertFalse(app.texts().toString(), app.texts().contains("地区"));
        // A second MENU dismisses the tiny menu and must not reopen the panel.
        app.press("MENU");
        assertFalse(app.texts().toString(), app.texts().contains("地区"));

        app.press("DPAD_UP");
        assertTrue(app.texts().toString(), app.texts().contains("地区"));
        app.press("BACK");
        assertEquals(VideoListActivity.class, app.current().getClass());
        assertFalse(app.texts().toString(), app.texts().contains("地区"));
        // The first BACK only closed the panel; the second finishes the activity, so nothing is
        // current.
        app.press("BACK");
        assertEquals(null, app.current());
    }

    /** Tags (repeated) and sort from the deep link select the panel's items and filter the first load. */
    @Test
    public void deepLinkPresetsFilterTheFirstLoad() {
        AppDriver app = new AppDriver();
        app.server.clearCalls();
        // filterTags may repeat; each value fills the next slot of tags, which the assertion on
        // the first request checks.
        app.open(LINK + "&filterTags=11&filterTags=21&filterSort=new");
        assertEquals(VideoListActivity.class, app.current().getClass());
        Call first = app.server.calls("/tv/tag-resource/list").get(0);
        assertEquals("11,21,0", first.param("tags"));
        assertEquals("new", first.param("sort"));
        List<String> texts = app.texts();
        // The presets show in the title, 大陆+古装+最新, and the panel stays closed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大陆+古装+最新", "长安月明")));
        assertFalse(texts.toString(), texts.contains("江南烟雨") || texts.contains("地区"));
    }
}
