/*
 * Drives the home screen with remote keys and checks three things: which tag has focus, the
 * pager's current page, and which activity is in front. Both tests start from a fresh launch, so
 * every key sequence depends on where focus lands on launch. Leaving the app is proven by
 * current() becoming null.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.HomeSettingActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** MainActivity: the tag indicator and its pages, the top bar, BACK. */
@RunWith(AppTestRunner.class)
public class HomeScreenTest {

    /**
     * Compared with String.valueOf of lastToast(), so a missing toast fails as the text "null"
     * instead of throwing.
     */
    private static final String EXIT_TOAST = "再次点击返回将退出土豆";

    /**
     * Moving along the tag indicator turns the pages; OK on a tag enters its page and BACK returns to
     * the tag; the top bar's search, user centre and settings buttons open their screens; BACK twice
     * leaves the app.
     */
    @Test
    public void indicatorPagesTopBarAndBack() {
        AppDriver app = new AppDriver();
        app.launch();
        // Looked up once and read again after the top-bar screens close, so the later
        // getCurrentItem checks read this same pager instance.
        ViewPager pager = (ViewPager) app.current().findViewById(R.id.vp_homepager);
        // LEFT then DOWN reaches the second tag, and page index 1 shows that the pager follows
        // focus on the tags without OK.
        app.press("DPAD_LEFT", "DPAD_DOWN");
        assertEquals("电视剧", focusedTag(app));
        assertEquals(1, pager.getCurrentItem());
        app.press("DPAD_CENTER");
        assertTrue(app.describe(app.focused()), pager.hasFocus());
        assertTrue(app.describe(app.focused()), app.describe(app.focused()).contains("山村医生"));
        app.press("BACK");
        assertEquals("电视剧", focusedTag(app));

        // Two UPs leave the tags for the top bar's first button, and by the time search opens the
        // pager is back on page 0.
        app.press("DPAD_UP", "DPAD_UP", "DPAD_CENTER");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(SearchActivity.class, app.current().getClass());
        // Each BACK returns to the top bar with focus on the button just used, so one RIGHT
        // reaches the next button.
        app.press("BACK", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(UserCenterActivity.class, app.current().getClass());
        app.press("BACK", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(HomeSettingActivity.class, app.current().getClass());

        // The first BACK closes settings and the second only shows the exit toast. The third BACK
        // in the test closes MainActivity.
        app.press("BACK", "BACK");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(EXIT_TOAST, String.valueOf(app.lastToast()));
        app.press("BACK");
        assertNull(app.current());
    }

    /** Any other key between the two BACKs asks again instead of leaving. */
    @Test
    public void otherKeyBetweenBacksAsksAgain() {
        AppDriver app = new AppDriver();
        app.launch();
        // Each BACK is followed by a different key, which cancels the pending exit, so after the
        // last BACK the app is still showing and only asks.
        app.press("DPAD_LEFT", "BACK", "DPAD_DOWN", "BACK");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(EXIT_TOAST, String.valueOf(app.lastToast()));
        app.press("BACK");
        assertNull(app.current());
    }

    /**
     * Reads the label of the focused item's tvItemName; a NullPointerException or
     * ClassCastException here means focus is not on a tag item.
     */
    private static String focusedTag(AppDriver app) {
        return String.valueOf(((TextView) app.focused().findViewById(R.id.tvItemName)).getText());
    }
}
