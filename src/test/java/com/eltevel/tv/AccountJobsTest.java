/*
 * Drives the TV app through its account screens with remote-control key presses via AppDriver,
 * which answers the app's requests from a StubServer that records each call. Helpers type text key
 * by key, log in from the user centre, settle until a condition holds and read the login error
 * line. The tests then check the screens shown, the calls the server got, and what the app stored
 * in its preferences and local databases. Covered are the login form's checks, QR login with code
 * renewal, the loginMode deep-link option, merging and keeping data across login and logout, and
 * session cookie renewal.
 */
package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.LoginDialogActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.widget.MergeDataDialog;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.service.UserFavoriteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Accounts: name and password, QR code, logout and the merge offer, keeping the session alive. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /** Types text into the focused field with remote keys. */
    static void type(AppDriver app, String text) {
        for (char c : text.toCharArray()) {
            // Key names are upper case, so each character is pressed as the key of the same name,
            // e.g. '0' as "0" and 't' as "T".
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
        // The first DOWN leaves the password field for the submit button, which OK presses; the
        // user centre must be back on top afterwards.
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(UserCenterActivity.class, app.current().getClass());
    }

    /** Settles until the condition holds: for work on threads of the app's own (the QR long poll, an IntentService). */
    static void settleUntil(AppDriver app, BooleanSupplier condition) {
        // At most 40 settles; the final assert fails the test if the condition never held.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            app.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String error(AppDriver app) {
        TextView error = app.current().findViewById(R.id.tv_login_error_info);
        // Reads as empty while the error line is hidden, so stale text is never taken for a
        // message.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /**
     * The user centre's login button opens the dialog; empty fields are refused one by one, a wrong
     * password and an unknown name show their messages, the right ones store the session and hand it
     * back to the user centre.
     */
    @Test
    public void accountLoginChecksFieldsAndReturnsTheSession() {
        AppDriver app = new AppDriver();
        app.launch();
        // UP, RIGHT and OK open the user centre, a second OK opens the login dialog on its QR
        // code, and a third opens the account form.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        // With both fields empty, DOWN twice reaches the submit button; the name is checked first.
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("请输入用户名", error(app));
        app.press("DPAD_UP", "DPAD_UP");
        type(app, "test");
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        // The name is filled now, so the empty password is reported next.
        assertEquals("请输入密码", error(app));
        app.press("DPAD_UP");
        type(app, "000000");
        app.press("DPAD_DOWN", "DPAD_CENTER");
        // The stub refuses 000000 for test, and the request still went out with the typed name.
        assertEquals("用户名或密码错误", error(app));
        assertTrue(app.server.calls("/tv/user/login").get(0).query.contains("name=test"));
        // in a filled field an arrow key first moves the cursor to the start or the end
        app.press("DPAD_UP", "DPAD_UP", "DPAD_UP");
        type(app, "x");
        app.press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("用户不存在", error(app));
        assertTrue(app.server.calls("/tv/user/login").get(1).query.contains("name=testx"));

        // UP three times returns to the name field, where DEL drops the x; DOWN twice reaches the
        // password field, whose six characters the six DELs clear.
        app.press("DPAD_UP", "DPAD_UP", "DPAD_UP", "DEL", "DPAD_DOWN", "DPAD_DOWN", "DEL", "DEL", "DEL", "DEL", "DEL", "DEL");
        type(app, "123456");
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(UserCenterActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("小明拍客"));
        // A good login stores the flag, the account's uid and a session cookie in preferences.
        assertTrue(YoukuTVBaseApplication.getPreferenceBoolean("isLogined"));
        assertEquals("5001", YoukuTVBaseApplication.getPreferenceString("uid"));
        assertTrue(YoukuTVBaseApplication.getPreferenceString("cookie").startsWith("tvk="));
    }

    /** A new QR code, other than the one before, that the app long-polls with. */
    private static String polledCode(AppDriver app, String before) {
        // A code counts only once it differs from before and some long-poll call already carried
        // it as its code parameter.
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
        // Taken before launch, so any code the stub already holds is not taken for the dialog's
        // own.
        String before = app.server.lastQrCode();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");
        String first = polledCode(app, before);
        ImageView qr = app.current().findViewById(R.id.iv_qr_code);
        assertTrue(qr.isShown() && qr.getDrawable() != null);

        // Once the stub expires the code, the app must fetch and poll a different one while the
        // dialog stays open.
        assertTrue(app.server.expireQr(first));
        String second = polledCode(app, first);
        assertEquals(LoginDialogActivity.class, app.current().getClass());

        // Approving as a VIP account logs in the member name and shows the VIP mark in the user
        // centre.
        assertTrue(app.server.approveQr(second, "vip"));
        settleUntil(app, () -> app.current() instanceof UserCenterActivity);
        assertTrue(app.texts().contains("会员小王"));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.vipUserMark).getVisibility());
    }

    /**
     * loginMode 2 opens on the form and BACK turns to the QR code; mode 1 shows no QR code, polls
     * none, and BACK closes.
     */
    @Test
    public void loginModeDecidesTheFirstViewAndBack() {
        AppDriver app = new AppDriver();
        // The deep link opens the login dialog directly, here on the account form.
        app.open("tudoutvLogin://login?from=launcher&loginMode=2");
        View form = app.current().findViewById(R.id.rl_account_login_mode);
        View code = app.current().findViewById(R.id.rl_qr_login_mode);
        assertTrue(form.isShown() && !code.isShown());
        app.press("BACK");
        assertTrue(!form.isShown() && code.isShown());
        app.press("BACK");
        // No activity left after BACK: the dialog closed without opening another screen.
        assertEquals(null, app.current());
        // Long-poll count before mode 1, to prove mode 1 adds none.
        int polls = app.server.calls("/tv/user/auth/long-polling").size();

        app.open("tudoutvLogin://login?from=launcher&loginMode=1");
        assertEquals(View.GONE, app.current().findViewById(R.id.rl_qr_login_mode).getVisibility());
        app.press("BACK");
        assertEquals(null, app.current());
        assertEquals(polls, app.server.calls("/tv/user/auth/long-polling").size());
    }

    /**
     * With history, a favourite and a subscription kept on the device, logging in offers to merge
     * them into the account ("合并" sends them, "不合并" sends nothing); logging out offers to keep
     * the account's data on the device ("保存" keeps it as local data, "不保存" drops it).
     */
    @Test
    public void loginOffersToMergeLocalDataAndLogoutToKeepTheAccounts() {
        AppDriver app = new AppDriver();
        // Local data before login: one watched entry, the favourite v900004, and subscriptions to
        // 1003 and 5002, the second under 会员小王.
        UserCentreJobsTest.watched(app, 1);
        Favorite favourite = new Favorite();
        favourite.videoid = "v900004";
        favourite.title = "吉他弹唱小城故事";
        new UserFavoriteService(app.app).addToMyFavorite(favourite);
        UserCentreJobsTest.subscribed(app, 1003, "北京青年路", 5002, "会员小王");
        app.launch();
        // Ends with the user centre's login button focused, as logIn expects.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER", "DPAD_LEFT");

        logIn(app, "test", "123456");
        assertTrue(app.topDialog() instanceof MergeDataDialog);
        // OK on the first button, 合并, sends history, favourite and subscriptions to the account's
        // add calls.
        app.press("DPAD_CENTER");
        assertTrue(app.server.calls("/tv/user/record/add").get(0).body.contains("v900001"));
        assertEquals("v900004", app.server.calls("/tv/user/favor/add").get(0).param("item_codes"));
        String subscriptions = app.server.calls("/tv/user/sub/add").get(0).body;
        assertTrue(subscriptions, subscriptions.contains("1003") && subscriptions.contains("5002"));

        // Logs out and answers the keep offer with RIGHT, 不保存: nothing of 小明拍客 stays, one history
        // row remains under the empty owner, and no subscription remains.
        app.press("DPAD_LEFT", "DPAD_CENTER", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(app.texts().contains("按确认键登录"));
        PlayHistoryDatabase history = new PlayHistoryDatabase(app.app);
        MyConcernsDatabase concerns = new MyConcernsDatabase(app.app);
        assertTrue(history.queryAll("小明拍客").isEmpty() && concerns.queryAll("小明拍客").isEmpty());
        assertEquals(1, history.queryAll("").size());
        assertTrue(concerns.queryAll("").isEmpty());

        logIn(app, "test", "123456");
        assertTrue(app.topDialog() instanceof MergeDataDialog);
        // Calls made before the answer, so only those made after 不合并 are checked.
        int sent = app.server.calls().size();
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        List<StubServer.Call> calls = app.server.calls();
        for (StubServer.Call call : calls.subList(sent, calls.size())) {
            // 不合并 may still lead to other requests, but to no /add endpoint.
            assertTrue(call.toString(), !call.path.endsWith("/add"));
        }
        // This logout takes the first button, 保存, so the account's subscriptions stay on the
        // device as local data.
        app.press("DPAD_LEFT", "DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        assertTrue(app.texts().contains("按确认键登录"));
        List<Integer> kept = new ArrayList<Integer>();
        for (Details d : concerns.queryAll("")) {
            kept.add(d.id);
        }
        // Sorted so the check does not depend on the order the database returns.
        Collections.sort(kept);
        assertEquals(Arrays.asList(1003, 5002), kept);
    }

    /**
     * The home screen renews the session cookie when it comes back more than two hours after the
     * last login or renewal, not sooner; the launcher asking for the account renews it at once.
     */
    @Test
    public void sessionCookieRenewedAfterTwoHoursOrWhenTheLauncherAsks() {
        AppDriver app = new AppDriver();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        logIn(app, "test", "123456");
        String cookie = YoukuTVBaseApplication.COOKIE;
        app.press("BACK");
        // Right after login the home screen renews nothing.
        assertTrue(app.server.calls("/tv/user/auth-cookie/update").isEmpty());

        // two hours and a minute later
        YoukuTVBaseApplication.putPreferenceLong("refresh_cookie_time", System.currentTimeMillis() - (2 * 3600 + 60) * 1000L);
        // Opening the user centre and coming back to the home screen makes the app check the
        // stored time.
        app.press("DPAD_CENTER", "BACK");
        List<StubServer.Call> renewals = app.server.calls("/tv/user/auth-cookie/update");
        assertEquals(1, renewals.size());
        // The renewal is sent with the old cookie; the new one replaces it both in memory and in
        // preferences.
        assertEquals(cookie, renewals.get(0).cookie);
        assertNotEquals(cookie, YoukuTVBaseApplication.COOKIE);
        assertEquals(YoukuTVBaseApplication.COOKIE, YoukuTVBaseApplication.getPreferenceString("cookie"));
        app.press("DPAD_CENTER", "BACK");
        // The renewal reset the stored time, so the next return does not renew again.
        assertEquals(1, app.server.calls("/tv/user/auth-cookie/update").size());

        // The launcher's request renews at once, though only minutes have passed, and the app
        // answers with an Update_User_Data broadcast naming the user.
        app.broadcast(new Intent("com.eltevel.broadcast.Get_User_Data"));
        settleUntil(app, () -> app.server.calls("/tv/user/auth-cookie/update").size() == 2);
        settleUntil(app, () -> lastBroadcast(app, "com.eltevel.broadcast.Update_User_Data") != null);
        assertEquals("小明拍客", lastBroadcast(app, "com.eltevel.broadcast.Update_User_Data").getStringExtra("userName"));
    }

    /**
     * Newest matching broadcast, as Robolectric keeps every one sent; null when none matched.
     */
    private static Intent lastBroadcast(AppDriver app, String action) {
        Intent last = null;
        for (Intent i : Shadows.shadowOf(app.app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }
}
