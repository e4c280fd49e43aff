package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.LoginDialogActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.youku.lib.YoukuTVBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** [C7] Accounts: name and password, QR code, logout and the merge offer, keeping the session alive. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /** Types text into the focused field with remote keys. */
    static void type(AppDriver app, String text) {
        for (char c : text.toCharArray()) {
            app.press(String.valueOf(Character.toUpperCase(c)));
        }
    }

    /**
     * From the user centre with its login button focused: OK opens the login dialog (QR first),
     * "账号登录" shows the form, and the name and password are typed and sent.
     */
    static void logIn(AppDriver app, String name, String password) {
        app.press("DPAD_CENTER");
        assertEquals(LoginDialogActivity.class, app.current().getClass());
        app.press("DPAD_CENTER");
        type(app, name);
        app.press("DPAD_DOWN");
        type(app, password);
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(UserCenterActivity.class, app.current().getClass());
    }

    /** Settles until the condition holds: for work on threads the app starts itself (the QR long poll). */
    static void settleUntil(AppDriver app, BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            app.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String error(AppDriver app) {
        android.widget.TextView error = app.current().findViewById(R.id.tv_login_error_info);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /**
     * The user centre's login button opens the dialog; empty fields are refused one by one, a wrong
     * password shows its message, the right one stores the session and hands it back to the user centre.
     */
    @Test
    public void accountLoginChecksFieldsAndReturnsTheSession() {
        AppDriver app = new AppDriver();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("请输入用户名", error(app));
        app.press("DPAD_UP", "DPAD_UP");
        type(app, "test");
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("请输入密码", error(app));
        app.press("DPAD_UP");
        type(app, "000000");
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals("用户名或密码错误", error(app));
        assertTrue(app.server.calls("/tv/user/login").get(0).query.contains("name=test"));

        app.press("DPAD_UP", "DEL", "DEL", "DEL", "DEL", "DEL", "DEL");
        type(app, "123456");
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(UserCenterActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("小明拍客"));
        assertTrue(YoukuTVBaseApplication.getPreferenceBoolean("isLogined"));
        assertEquals("5001", YoukuTVBaseApplication.getPreferenceString("uid"));
        assertTrue(YoukuTVBaseApplication.getPreferenceString("cookie").startsWith("tvk="));
    }

    /** A new QR code, other than the one before, that the app long-polls with. */
    private static String polledCode(AppDriver app, String before) {
        settleUntil(app, () -> {
            String code = app.server.lastQrCode();
            if (code == null || code.equals(before)) {
                return false;
            }
            for (StubServer.Call poll : app.server.calls("/tv/user/auth/long-polling")) {
                if (code.equals(poll.param("code"))) {
                    return true;
                }
            }
            return false;
        });
        return app.server.lastQrCode();
    }

    /**
     * The dialog opens on the QR code (loginMode 3) and long-polls with it; a code that times out
     * is replaced by a fresh one, polled in turn; once a phone approves it the user is logged in.
     */
    @Test
    public void qrLoginPollsUntilApprovedAndRenewsAnExpiredCode() {
        AppDriver app = new AppDriver();
        String before = app.server.lastQrCode();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");
        String first = polledCode(app, before);
        ImageView qr = app.current().findViewById(R.id.iv_qr_code);
        assertTrue(qr.isShown() && qr.getDrawable() != null);

        assertTrue(app.server.expireQr(first));
        String second = polledCode(app, first);
        assertEquals(LoginDialogActivity.class, app.current().getClass());

        assertTrue(app.server.approveQr(second, "vip"));
        settleUntil(app, () -> app.current() instanceof UserCenterActivity);
        assertTrue(app.texts().contains("会员小王"));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.vipUserMark).getVisibility());
    }

    /** loginMode 2 opens on the form and BACK turns to the QR code; mode 1 shows no QR code, polls none, and BACK closes. */
    @Test
    public void loginModeDecidesTheFirstViewAndBack() {
        AppDriver app = new AppDriver();
        app.open("tudoutvLogin://login?from=launcher&loginMode=2");
        View form = app.current().findViewById(R.id.rl_account_login_mode);
        View code = app.current().findViewById(R.id.rl_qr_login_mode);
        assertTrue(form.isShown() && !code.isShown());
        app.press("BACK");
        assertTrue(!form.isShown() && code.isShown());
        app.press("BACK");
        assertEquals(null, app.current());
        int polls = app.server.calls("/tv/user/auth/long-polling").size();

        app.open("tudoutvLogin://login?from=launcher&loginMode=1");
        assertEquals(View.GONE, app.current().findViewById(R.id.rl_qr_login_mode).getVisibility());
        app.press("BACK");
        assertEquals(null, app.current());
        assertEquals(polls, app.server.calls("/tv/user/auth/long-polling").size());
    }
}
