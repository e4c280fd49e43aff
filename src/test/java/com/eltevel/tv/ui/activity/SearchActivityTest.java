/*
 * Tests the search screen through AppDriver: typing on the on-screen key grid, the system input
 * method, suggestions, hot words, result pages and filters, and the search history kept in the
 * app's database. key() focuses a key by its tag and presses OK, so the tests don't depend on
 * moving across the grid. Other helpers read the edit box, the titles of visible video cells, the
 * last call under a path, exact-path call counts and the history table. The call log is cleared
 * before each test, so counts cover that test only.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevel.tv.AppDriver;
import com.eltevel.tv.AppTestRunner;
import com.eltevel.tv.c.R;
import com.youku.lib.data.PlayHistory;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void forgetCalls() {
        app.server.clearCalls();
    }

    /** The job: from the home top bar, type pinyin initials on the key grid, search, open the show. */
    @Test
    public void homeTopBarSearchOpensShow() {
        app.launch();
        // CENTER on the home screen's first focus opens search from the top bar.
        app.press("DPAD_CENTER");
        assertEquals(SearchActivity.class, app.current().getClass());
        // onto A whether focus starts on A or on 中文 above it; C, back to A
        app.press("DPAD_UP", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_LEFT", "DPAD_LEFT", "DPAD_CENTER");
        assertEquals("CA", edit().getText().toString());
        assertTrue(app.texts().toString(), app.texts().contains("长安月明"));
        // UP leaves the grid and four RIGHT presses reach the search key.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals("搜索", ((TextView) app.focused()).getText().toString());
        app.press("DPAD_CENTER");
        StubServer.Call call = last("/tv/soku/search/");
        // The typed text becomes the last path segment, and the page size is 32.
        assertEquals("/tv/soku/search/CA", call.path);
        assertEquals("32", call.param("pz"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("长安月明") && texts.contains("1部节目") && texts.contains("共6个视频"));
        app.press("DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        assertEquals("1001", app.current().getIntent().getStringExtra("showid"));
    }

    /** The search deep link opens on the hot words; OK on one searches it, keeps it in the history, OK on a video plays it. */
    @Test
    public void deepLinkHotWordSearchPlaysVideo() {
        app.open("tudoutv://search?from=launcher");
        assertEquals(SearchActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        int heading = texts.indexOf("大家都在搜");
        // The first three hot words come right after their heading.
        assertEquals(Arrays.asList("歌声嘹亮", "熊猫小侠", "欢乐周末"), texts.subList(heading + 1, heading + 4));
        // DOWN moves into the hot word list and six RIGHT presses select its seventh word.
        app.press("DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        String word = (String) ((ListView) app.focused()).getSelectedItem();
        assertEquals("星际迷航记", word);
        app.press("DPAD_CENTER");
        assertEquals("/tv/soku/search/" + word, last("/tv/soku/search/").path);
        // The history holds just this word.
        assertEquals(Arrays.asList(word), history());
        app.press("DPAD_DOWN");
        // DOWN moves onto the first video cell, whose title is the word.
        assertEquals(Arrays.asList(word), titles(app.focused()));
        app.press("DPAD_CENTER");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        PlayHistory played = (PlayHistory) app.current().getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
        assertEquals("v110201", played.getVideoid());
        // The player is started with the category "搜索结果".
        assertEquals("搜索结果", app.current().getIntent().getStringExtra("cat"));
    }

    /**
     * Letters and digits append, a space only after some text, delete drops the last character and
     * clear empties the box; suggestions follow the text, and an answer for an older text is dropped.
     */
    @Test
    public void keyGridTypesAndSuggests() {
        app.open("tudoutv://search?from=launcher");
        // A space on an empty box adds nothing.
        key("空格");
        assertEquals("", edit().getText().toString());
        key("C");
        assertEquals("C", edit().getText().toString());
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("大家都在搜", "长安月明", "城市之光")));
        key("1");
        // For "C1" the suggestion heading reads that there are no recommendations.
        assertEquals("没有相关推荐", text(R.id.all_people_search));
        key("空格");
        // With text present, the space is appended.
        assertEquals("C1 ", edit().getText().toString());
        key("删除");
        assertEquals("C1", edit().getText().toString());
        key("清空");
        assertEquals("", edit().getText().toString());
        assertEquals("大家都在搜", text(R.id.all_people_search));
        assertTrue(app.current().findViewById(R.id.listview_hot).isShown());

        // C's suggestions come back after the box was cleared
        app.current().findViewById(R.id.input_keys).findViewWithTag("C").performClick();
        app.current().findViewById(R.id.input_keys).findViewWithTag("清空").performClick();
        app.settle();
        assertEquals(2, count("/tv/searchdrop/C"));
        assertTrue(app.current().findViewById(R.id.listview_hot).isShown());
        assertFalse(app.current().findViewById(R.id.listview_search).isShown());
    }

    /**
     * 中文 opens the system input method; DOWN from the box closes it on the search key, so OK
     * searches what was typed there; results come 32 videos a page, the next asked for near the end.
     */
    @Test
    public void chineseKeyInputMethodAndPagesOf32() {
        app.open("tudoutv://search?from=launcher");
        key("中文");
        InputMethodManager imm = (InputMethodManager) app.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(edit(), app.focused());
        // Commits the text as the input method would.
        edit().onCreateInputConnection(new EditorInfo()).commitText("第", 1);
        // DOWN from the box hides the input method and moves focus to the search key.
        app.press("DPAD_DOWN");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("搜索", ((TextView) app.focused()).getText().toString());
        app.press("DPAD_CENTER");
        assertEquals("1", last("/tv/soku/search/第").param("pg"));
        // While only one page is loaded, the header reads as the first 32 videos.
        assertTrue(app.texts().contains("前32个视频"));
        assertEquals(32, videos().size());
        assertFalse(app.current().findViewById(R.id.layout_search_result).isShown());
        // Five DOWN presses stay short of the point that asks for more, so there is still one
        // search call; the sixth asks for pg 2, giving 32 + 18 = 50 videos.
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        assertEquals(1, app.server.calls("/tv/soku/search/").size());
        app.press("DPAD_DOWN");
        assertEquals("2", last("/tv/soku/search/第").param("pg"));
        assertTrue(app.texts().contains("共50个视频"));
        assertEquals(50, videos().size());
        assertEquals(2, app.server.calls("/tv/soku/search/").size());
    }

    /**
     * LEFT from the results reaches the filter column; sort and time filters ask again and replace
     * the videos, a time filter keeps the sort, 全部 at the top drops both.
     */
    @Test
    public void sortAndTimeFilters() {
        app.open("tudoutv://search?from=launcher");
        key("J");
        key("搜索");
        // "J" gives 17 videos in the default order.
        assertEquals(17, videos().size());
        assertEquals("江南烟雨 第1集", videos().get(0));
        // LEFT from the results reaches the filter column.
        app.press("DPAD_LEFT");
        moveTo("DPAD_DOWN", "最多播放");
        app.press("DPAD_CENTER");
        assertEquals("playtimes", last("/tv/soku/search/J").param("ob"));
        assertEquals("机器猫的夏天 第1集", videos().get(0));
        moveTo("DPAD_UP", "10分钟以下");
        app.press("DPAD_CENTER");
        StubServer.Call call = last("/tv/soku/search/J");
        assertEquals("playtimes", call.param("ob"));
        // The time filter adds filters and keeps the earlier ob sort.
        assertEquals("timescope:1", call.param("filters"));
        assertEquals(Arrays.asList("家常红烧肉做法", "吉他弹唱小城故事"), videos());
        // Three UP presses reach 全部 at the top of the column.
        app.press("DPAD_UP", "DPAD_UP", "DPAD_UP");
        assertEquals(R.id.search_filter_all, app.focused().getId());
        app.press("DPAD_CENTER");
        call = last("/tv/soku/search/J");
        assertEquals(null, call.param("ob"));
        assertEquals(null, call.param("filters"));
        assertEquals(17, videos().size());
    }

    /**
     * An empty box is not searched: it asks for input. A word without results says so; BACK goes
     * back to the keys and the same word can be searched again, kept once in the history.
     */
    @Test
    public void emptyInputAndNoResult() {
        app.open("tudoutv://search?from=launcher");
        // An empty box makes no request and shows the prompt instead.
        key("搜索");
        assertTrue(app.texts().contains("请输入搜索内容"));
        assertEquals(0, app.server.calls("/tv/soku/search/").size());
        key("9");
        key("搜索");
        assertEquals(1, count("/tv/soku/search/9"));
        assertTrue(app.texts().contains("没有相关结果"));
        // BACK leaves the results but stays in SearchActivity, showing the key grid again.
        app.press("BACK");
        assertEquals(SearchActivity.class, app.current().getClass());
        assertTrue(app.current().findViewById(R.id.input_keys).isShown());
        key("搜索");
        assertEquals(2, count("/tv/soku/search/9"));
        assertTrue(app.texts().contains("没有相关结果"));
        // Searching the same word twice leaves a single history row.
        assertEquals(Arrays.asList("9"), history());
    }

    /** OK on the key with this label, as a user would after moving onto it. */
    private void key(String label) {
        // Focus first, so OK acts on this key the way a remote press would.
        app.current().findViewById(R.id.input_keys).findViewWithTag(label).requestFocus();
        app.press("DPAD_CENTER");
    }

    /** Presses the arrow key until the focused item reads label. */
    private void moveTo(String arrow, String label) {
        // At most 10 presses; the assertion then fails if the label was never reached.
        for (int i = 0; i < 10 && !(app.focused() instanceof TextView && label.equals(((TextView) app.focused()).getText().toString())); i++) {
            app.press(arrow);
        }
        assertEquals(label, ((TextView) app.focused()).getText().toString());
    }

    private EditText edit() {
        return (EditText) app.current().findViewById(R.id.auto_Text_search);
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    /** The titles of the video cells shown, row by row. */
    private List<String> videos() {
        List<String> out = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) app.current().findViewById(R.id.layout_search_ugc);
        // When the results area is hidden, the loop never runs and the list is empty.
        for (int r = 0; rows.isShown() && r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                out.addAll(titles(row.getChildAt(c)));
            }
        }
        return out;
    }

    private static List<String> titles(View cell) {
        List<String> out = new ArrayList<String>();
        // Hidden cells, such as unused slots in a short last row, add nothing, so the list holds
        // zero or one title.
        if (cell.getVisibility() == View.VISIBLE) {
            out.add(((TextView) cell.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private StubServer.Call last(String pathPrefix) {
        List<StubServer.Call> calls = app.server.calls(pathPrefix);
        // Fails with a message naming the prefix when no call was made.
        assertFalse("no call " + pathPrefix, calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    private int count(String path) {
        int n = 0;
        for (StubServer.Call call : app.server.calls(path)) {
            // calls() can also return longer paths that start with this one, e.g.
            // "/tv/searchdrop/CA" for "/tv/searchdrop/C"; equals counts only the exact path.
            n += path.equals(call.path) ? 1 : 0;
        }
        return n;
    }

    /** The keywords in SearchHistoryDatabase's table, newest first. */
    private List<String> history() {
        List<String> out = new ArrayList<String>();
        // Opens the app's youkutv.db file directly and read-only, apart from the app's own
        // connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.app.getDatabasePath("youkutv.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Sorted by searchtime descending, so the newest is first.
        Cursor c = db.rawQuery("SELECT keyword FROM search_history ORDER BY searchtime DESC", null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        // Cursor and database are closed before returning; the list holds plain strings.
        c.close();
        db.close();
        return out;
    }
}
