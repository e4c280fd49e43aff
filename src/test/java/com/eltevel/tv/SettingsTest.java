/*
 * Opens the settings page from the home top bar and drives its radio groups with keys. It checks
 * three results: the stored preferences, the multiscreen service, and the choices the page shows
 * when it opens again. Each test runs between keepDefaults and restoreDefaults, because the page's
 * static choice array would otherwise carry one test's choices into the next. Delays are advanced
 * with app.settle, so toasts and focus locks are checked both before and after the wait.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltevel.tv.c.R;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.FeedbackActivity;
import com.eltevel.tv.ui.activity.HomeSettingActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.youku.lib.data.Settings.SettingOption;
import com.youku.player.MultisreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

/** The settings page from the home top bar, its multiscreen switch, and the feedback page. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** The page's current choices live in a static array, which outlives an app run under Robolectric. */
    private SettingOption[] defaults;

    @Before
    public void keepDefaults() {
        // clone copies only the array: the SettingOption elements are shared, so replacing
        // elements is undone but changes made inside an element are not.
        defaults = HomeSettingActivity.defaultSettingValue.clone();
    }

    @After
    public void restoreDefaults() {
        // Copies back into the same static array instead of assigning a new one, so any holder of
        // a reference to it sees the restored values.
        System.arraycopy(defaults, 0, HomeSettingActivity.defaultSettingValue, 0, defaults.length);
    }

    private static AppDriver openSettings() {
        // UP reaches the top bar, and two RIGHTs reach its settings button.
        AppDriver app = new AppDriver();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(HomeSettingActivity.class, app.current().getClass());
        return app;
    }

    private static String checked(AppDriver app, int group) {
        RadioGroup g = (RadioGroup) app.current().findViewById(group);
        // getCheckedRadioButtonId is -1 when nothing is checked, and findViewById(-1) returns
        // null, so an unchecked group fails here with a NullPointerException.
        return ((RadioButton) g.findViewById(g.getCheckedRadioButtonId())).getText().toString();
    }

    /** Each group's choice is stored as it is made, BACK closes the page, and the page shows them again. */
    @Test
    public void eachOptionChangesIsSavedAndShownAgain() {
        AppDriver app = openSettings();
        // Focus starts on the first group's checked choice, 超清; two RIGHTs then move two choices
        // along.
        app.press("DPAD_DOWN");
        assertEquals(app.describe(app.focused()), "超清", ((RadioButton) app.focused()).getText().toString());
        app.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");        // 标清
        app.press("DPAD_DOWN", "DPAD_CENTER");                       // 粤语
        app.press("DPAD_DOWN", "DPAD_CENTER");                       // 跳过片头片尾: 关闭
        app.press("DPAD_DOWN", "DPAD_CENTER");                       // 解码方式: 硬解
        app.press("DPAD_DOWN", "DPAD_CENTER");                       // 全屏
        app.press("DPAD_DOWN", "DPAD_CENTER");                       // 客厅的电视
        // Read right after the device-name choice: that choice's toast says the new name takes
        // effect after a restart.
        assertEquals("设备名称将在重启设备后更新", String.valueOf(app.lastToast()));
        // Two DOWNs pass over the multiscreen group without choosing, so its stored value stays
        // "on".
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");          // 上下键: 调节音量
        // Each value is read straight from preferences before any BACK, so these pass only if
        // every choice was saved the moment it was made.
        assertEquals("sd", Youku.getPreferenceString("setting_quality"));
        assertEquals("粤语", Youku.getPreferenceString("setting_language"));
        assertEquals("off", Youku.getPreferenceString("setting_skip_head_and_tail"));
        assertEquals("hardware", Youku.getPreferenceString("setting_player_type"));
        assertEquals("fullscreen", Youku.getPreferenceString("setting_aspect_ratio"));
        assertEquals("livingroom", Youku.getPreferenceString("setting_dlna_name"));
        assertEquals("on", Youku.getPreferenceString("setting_multi_screen"));
        assertEquals("control_volume", Youku.getPreferenceString("setting_dpad_key_up_down"));

        // BACK leaves focus on the settings button, so OK reopens the page, which must read the
        // stored choices back in.
        app.press("BACK");
        assertEquals(MainActivity.class, app.current().getClass());
        app.press("DPAD_CENTER");
        assertEquals(HomeSettingActivity.class, app.current().getClass());
        assertEquals("标清", checked(app, R.id.parent_quality));
        assertEquals("粤语", checked(app, R.id.parent_language));
        assertEquals("关闭", checked(app, R.id.parent_skip_head_tail));
        assertEquals("硬解", checked(app, R.id.parent_decode));
        assertEquals("全屏", checked(app, R.id.parent_aspect_ratio));
        assertEquals("客厅的电视", checked(app, R.id.parent_dlna_name));
        assertEquals("开启", checked(app, R.id.parent_multi_screen));
        assertEquals("调节音量", checked(app, R.id.parent_dpad_key_up_down));
    }

    /**
     * Multiscreen off stops MultisreenService and locks the switch until the service has had time
     * to stop; on starts it again; MENU saves what is shown and closes the page.
     */
    @Test
    public void multiscreenSwitchStopsAndStartsTheServiceAndMenuCloses() {
        AppDriver app = openSettings();
        assertNotNull(app.service(MultisreenService.class));
        // Seven DOWNs reach the multiscreen group, and RIGHT moves to its second button, 关闭.
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT");
        assertEquals("关闭", ((RadioButton) app.focused()).getText().toString());
        app.press("DPAD_CENTER");
        assertNull(app.service(MultisreenService.class));
        assertEquals("多屏互动正在关闭，请稍后……", String.valueOf(app.lastToast()));
        RadioGroup group = (RadioGroup) app.current().findViewById(R.id.parent_multi_screen);
        // Child 0 is the on button, and it stays unfocusable while the service is stopping.
        assertFalse(group.getChildAt(0).isFocusable());
        // Advancing 6000 ms lets the delayed unlock and the second toast run.
        app.settle(6000);
        assertEquals("多屏互动已成功关闭", String.valueOf(app.lastToast()));
        assertTrue(group.getChildAt(0).isFocusable());

        // Focus is set directly instead of by key, which works once the on button is focusable
        // again.
        group.getChildAt(0).requestFocus();
        app.press("DPAD_CENTER");
        assertNotNull(app.service(MultisreenService.class));
        assertEquals("on", Youku.getPreferenceString("setting_multi_screen"));

        // MENU closes the page without a quality choice made in this test, so "hd" is the value
        // the page was showing when it closed.
        app.press("MENU");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("hd", Youku.getPreferenceString("setting_quality"));
    }

    /**
     * 意见反馈 opens the feedback page: the address to write to and a QR code of the device's data;
     * back on the settings page, the multiscreen switch unlocks again after a change.
     */
    @Test
    public void feedbackShowsTheAddressAndAQrCodeOfTheDeviceData() throws Exception {
        AppDriver app = openSettings();
        // Nine DOWNs reach the last row, and LEFT moves to the feedback button beside it.
        for (int i = 0; i < 9; i++) {
            app.press("DPAD_DOWN");
        }
        app.press("DPAD_LEFT");
        // The greedy regex replaces everything up to the last "[" and the closing "]" with what
        // lies between them, leaving only the focused view's label.
        assertEquals("意见反馈", app.describe(app.focused()).replaceAll(".*\\[(.*)\\]", "$1"));
        app.press("DPAD_CENTER");
        assertEquals(FeedbackActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("用户反馈", "www.video-portal.example/service_xl")));

        ImageView image = (ImageView) app.current().findViewById(R.id.feedback_image);
        // The QR code is held in the image view's background drawable, not its src.
        Bitmap bmp = ((BitmapDrawable) image.getBackground()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // The bitmap's ARGB pixels are decoded with ZXing; the UTF-8 hint lets the Chinese labels
        // in the payload decode correctly.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        // The model and system lines come from Build, so they follow whatever the runner sets; the
        // resolution is fixed at 1280x720 in the expected text.
        assertEquals("版本:1.8.3\n型号:" + Build.MANUFACTURER + " " + Build.MODEL + "\n系统:Android " + Build.VERSION.RELEASE
                + "\n分辨率:1280x720", text);

        app.press("BACK");
        RadioGroup group = (RadioGroup) app.current().findViewById(R.id.parent_multi_screen);
        // Child 1 is the off button. Choosing it on a page reached by BACK must lock the on button
        // again, just as on a freshly opened page.
        group.getChildAt(1).requestFocus();
        app.press("DPAD_CENTER");
        assertFalse(group.getChildAt(0).isFocusable());
        app.settle(6000);
        assertTrue(group.getChildAt(0).isFocusable());
    }
}
