package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** What a launcher and a partner app get from the app by broadcast. */
@RunWith(AppTestRunner.class)
public class BroadcastReceiversTest {

    private static final String UPDATE_USER_DATA = "com.eltevel.broadcast.Update_User_Data";

    @Before
    public void forgetCalls() {
        StubServer.get().clearCalls();
    }

    private static List<Intent> sent(AppDriver app, String action) {
        List<Intent> out = new ArrayList<Intent>();
        for (Intent i : shadowOf(app.app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    /** The service's answer comes after a request on a worker thread: settle until it was sent. */
    private static Intent answerToLauncher(AppDriver app) {
        app.broadcast(new Intent("com.eltevel.broadcast.Get_User_Data"));
        for (int i = 0; i < 20 && sent(app, UPDATE_USER_DATA).isEmpty(); i++) {
            app.settle();
        }
        assertEquals(1, sent(app, UPDATE_USER_DATA).size());
        return sent(app, UPDATE_USER_DATA).get(0);
    }

    /**
     * A launcher's request refreshes the session's cookie and gets the account's icon and name back;
     * an app without the launcher's permission hears nothing of them.
     */
    @Test
    public void launcherGetsTheAccountsIconAndName() {
        AppDriver app = new AppDriver();
        final List<Intent> overheard = new ArrayList<Intent>();
        app.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                overheard.add(intent);
            }
        }, new IntentFilter(UPDATE_USER_DATA));
        final boolean[] loggedIn = new boolean[1];
        LoginManager.getInstance().login("test", "123456", null, new ILogin.ICallBack() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onFailed(LoginException e) {
                throw new AssertionError(e);
            }
        });
        for (int i = 0; i < 20 && !loggedIn[0]; i++) {
            app.settle();
        }
        String cookie = Youku.COOKIE;

        Intent answer = answerToLauncher(app);
        assertEquals("小明拍客", answer.getStringExtra("userName"));
        assertTrue(answer.getStringExtra("iconUrl"), answer.getStringExtra("iconUrl").startsWith("http://img.example/img/a"));
        List<StubServer.Call> refresh = app.server.calls("/tv/user/auth-cookie/update");
        assertEquals(1, refresh.size());
        assertTrue(refresh.get(0).cookie, refresh.get(0).cookie.startsWith(cookie.split(";")[0]));
        assertNull(app.service(com.eltevel.service.ToLauncherService.class));
        assertTrue(overheard.isEmpty());
    }

    /** Logged out, the launcher gets an empty icon and name, and nothing is asked of the server. */
    @Test
    public void loggedOutLauncherGetsAnEmptyAccount() {
        AppDriver app = new AppDriver();
        Intent answer = answerToLauncher(app);
        assertEquals("", answer.getStringExtra("userName"));
        assertEquals("", answer.getStringExtra("iconUrl"));
        assertTrue(app.server.calls("/tv/user/").isEmpty());
    }

    /**
     * A partner's showvideodetail opens the show's detail page; on a partner's build every play
     * record then goes to the partner's action, with the record to come back with.
     */
    @Test
    public void partnerOpensTheDetailPageAndGetsEachPlayRecord() {
        AppDriver app = new AppDriver();
        // the build the partner ships has its pid
        TVAdapter.Wireless_pid = app.app.getString(R.string.pid_tcl);
        app.broadcast(new Intent("com.eltevel.tv").putExtra("cmdstring", "showvideodetail")
                .putExtra("cmdInfo", "{\"showid\":\"1001\",\"videoid\":\"v100101\",\"cats\":\"电视剧\",\"title\":\"长安月明 第1集\"}"));
        assertEquals(DetailActivity.class, app.current().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("长安月明"));

        app.press("DPAD_CENTER");
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        app.press("BACK", "DPAD_CENTER");
        assertEquals(DetailActivity.class, app.current().getClass());
        List<Intent> records = sent(app, app.app.getString(R.string.action_tcl));
        assertEquals(1, records.size());
        Intent record = records.get(0);
        assertEquals("长安月明 第1集", record.getStringExtra("videoName"));
        assertEquals("电视剧", record.getStringExtra("videoType"));
        assertEquals("com.eltevel.tv", record.getStringExtra("srcApp"));
        assertEquals("showvideodetail", record.getStringExtra("cmdstring"));
        PlayHistory back = JSON.parseObject(record.getStringExtra("cmdInfo"), PlayHistory.class);
        assertEquals("1001", back.getShowid());
        assertEquals("v100101", back.getVideoid());
    }

    /** An unknown command and a record without a category are refused with a toast. */
    @Test
    public void partnerCommandsTheAppCannotServeAreRefused() {
        AppDriver app = new AppDriver();
        app.broadcast(new Intent("com.eltevel.tv").putExtra("cmdstring", "playvideo").putExtra("cmdInfo", "{\"showid\":\"1001\",\"cats\":\"电视剧\"}"));
        assertEquals("error uri", String.valueOf(app.lastToast()));
        app.broadcast(new Intent("com.eltevel.tv").putExtra("cmdstring", "showvideodetail").putExtra("cmdInfo", "{\"showid\":\"1001\"}"));
        assertEquals("类别错误", String.valueOf(app.lastToast()));
        assertNull(app.current());
    }
}
