package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevel.tv.ui.activity.LoginDialogActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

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
}
