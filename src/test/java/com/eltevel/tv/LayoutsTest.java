/*
 * Inflates layouts under plain Robolectric, with a bare Application instead of the app's own
 * runner, and compares them with what the screens' code relies on. Every layout is found by
 * reflection over R.layout, so a new layout is covered with no change here. REQUIRED and the cell
 * counts, however, must be updated by hand whenever the code looks up new views or indexes more
 * cells. Every inflation goes through inflate, which gives each layout its own activity and a
 * FrameLayout parent.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltevel.tv.c.R;

/**
 * Inflates every layout of the app, and checks that the busiest screens hold the views their code
 * looks up and dereferences, and that the grids hold as many cells as the code indexes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** layout, then the views its code finds and uses without a null check */
    private static final int[][] REQUIRED = {
        { R.layout.activity_home_viewpager, R.id.top_bar, R.id.search, R.id.history, R.id.setting, R.id.textview_search,
            R.id.line_history, R.id.setting_parent, R.id.vp_homepager, R.id.vpi_indicator },
        { R.layout.detailpagemovie, R.id.fullscreen, R.id.loading, R.id.detailLayout, R.id.detail_area, R.id.infoContent,
            R.id.left_title, R.id.left_second_title, R.id.left_logo, R.id.btnPlay, R.id.btnShowDrama, R.id.btnFavorite,
            R.id.centerimage, R.id.title, R.id.textView_detail_movie_vv, R.id.frame1, R.id.ivImage, R.id.title1 },
        { R.layout.search_fragment_new, R.id.loading, R.id.result_pager, R.id.auto_Text_search, R.id.search_filter,
            R.id.search_filter_all, R.id.filter_time_container, R.id.filter_sort_container, R.id.search_result_scroll,
            R.id.layout_search_hotkeywords, R.id.layout_search_result, R.id.layout_search_ugc, R.id.searh_input_keys,
            R.id.listview_search, R.id.listview_hot, R.id.tv_search_empty, R.id.page_title_text },
        { R.layout.user_center, R.id.loading, R.id.ibLogin, R.id.tv_login_tips, R.id.tvUserName, R.id.vipUserMark, R.id.rgTab,
            R.id.btnMyConcerns, R.id.btnMyFavorite, R.id.btnMyUploads, R.id.concerns_fragment, R.id.favorites_pager,
            R.id.uploads_pager },
        // (FilterFragment finds its R.id.filter in its own view; inflated from <fragment>, that root takes the tag's id)
        { R.layout.activity_filmlibrary, R.id.left_panel, R.id.right_panel, R.id.filterButton, R.id.txt_filter_no_data,
            R.id.left_btn_filter, R.id.content_container, R.id.sub_channel, R.id.sub_channel_content, R.id.filter_top_layout,
            R.id.filter_top_fragment, R.id.top_panel_container, R.id.filter_reset },
        { R.layout.home_setting_activity, R.id.home_setting_full_screen, R.id.settings_feedback, R.id.settings_update,
            R.id.layout_dpad_key_up_down, R.id.parent_quality, R.id.parent_language, R.id.parent_skip_head_tail,
            R.id.parent_decode, R.id.parent_aspect_ratio, R.id.parent_dlna_name, R.id.parent_multi_screen },
        { R.layout.activity_login_dialog, R.id.rl_login_dialog_activity, R.id.iv_dialog_bg, R.id.rl_account_login_mode,
            R.id.et_user_name, R.id.et_pwd, R.id.btn_login, R.id.tv_login_error_info, R.id.rl_qr_login_mode, R.id.iv_qr_code,
            R.id.btn_account_login },
    };

    /**
     * Returns the FrameLayout parent, not the layout's root, so callers find the layout's top view
     * as child 0, or a merge layout's views as direct children.
     */
    private static ViewGroup inflate(int layout) {
        // a fresh activity each time: two layouts hold a <fragment> with the same id
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        FrameLayout parent = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(layout, parent, true); // a <merge> root needs its parent
        return parent;
    }

    /**
     * Turns an id back into its entry name for assertion messages; for example, R.id.search gives
     * "search".
     */
    private static String name(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // getFields lists R.layout's public constants, and getInt(null) reads each as a static
        // field. A layout that inflates to nothing fails under its own field name.
        for (Field field : R.layout.class.getFields()) {
            assertTrue(field.getName(), inflate(field.getInt(null)).getChildCount() > 0);
        }
    }

    @Test
    public void busyScreensHoldTheViewsTheirCodeUses() {
        // row[0] is the layout and the remaining entries are ids; all of a row's lookups run
        // against one inflation of that layout.
        for (int[] row : REQUIRED) {
            ViewGroup parent = inflate(row[0]);
            for (int i = 1; i < row.length; i++) {
                // findViewById searches the whole tree under the parent, so an id nested anywhere
                // in the layout passes.
                assertNotNull(name(row[0]) + " lacks " + name(row[i]), parent.findViewById(row[i]));
            }
        }
    }

    @Test
    public void gridsHoldTheCellsTheCodeIndexes() {
        // InputKeys fills the keys in order from button_text: 5 function keys on row 0, "A" opens row 1
        ViewGroup keys = (ViewGroup) inflate(R.layout.input_keys).findViewById(R.id.table_layout);
        int keyCount = 0;
        // Sums cells row by row. This assumes every child of table_layout is a ViewGroup row; a
        // plain view there would throw ClassCastException.
        for (int row = 0; row < keys.getChildCount(); row++) {
            keyCount += ((ViewGroup) keys.getChildAt(row)).getChildCount();
        }
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // button_text (R.array) comes with the values resources; looked up by name so this compiles without them
        String[] labels = res.getStringArray(res.getIdentifier("button_text", "array", "com.eltevel.tv.c"));
        // More keys than labels is allowed; fewer would leave labels with no key to fill.
        assertTrue(keyCount >= labels.length);
        // Row 0 must hold exactly the 5 function keys, so that the first letter label lands on row
        // 1.
        assertEquals(5, ((ViewGroup) keys.getChildAt(0)).getChildCount());
        // episode pages of 20 (TV) and 10 (variety) cells, favourites 2 rows of 5, history pages of at least 9
        assertEquals(20, cells(R.layout.drama_tv_layout));
        assertEquals(10, cells(R.layout.drama_variety_layout));
        // The 10 cells spread over the 2 rows checked next give 5 per row on average; the split of
        // cells per row is not checked.
        assertEquals(10, cells(R.layout.myfavorites_item));
        assertEquals(2, root(R.layout.myfavorites_item).getChildCount());
        assertTrue(root(R.layout.history_with_pager_item).getChildCount() >= 9);
        // Counts only the root's direct children, unlike cells, which counts the children of each
        // row.
        assertEquals(4, root(R.layout.tablerow_ugc).getChildCount());
    }

    private static ViewGroup root(int layout) {
        // Child 0 of the wrapping FrameLayout is the layout's own root; for a merge layout it
        // would only be the first merged view.
        return (ViewGroup) inflate(layout).getChildAt(0);
    }

    /** cells of a layout made of rows */
    private static int cells(int layout) {
        // Assumes every child of the root is a row ViewGroup; a plain view among them throws
        // ClassCastException.
        ViewGroup rows = root(layout);
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        }
        return count;
    }
}
