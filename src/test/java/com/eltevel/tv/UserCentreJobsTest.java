package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.ConcernsDetailsActivity;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.widget.MergeDataDialog;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** Play history and the user centre, from the home screen or the launcher's deep links. */
@RunWith(AppTestRunner.class)
public class UserCentreJobsTest {

    /** Videos watched before the test starts, as the player records them (newest last). */
    static void watched(AppDriver app, int count) {
        // Ids come from "%02d", so n=3 gives "v900003" titled "视频3". Each record's point equals
        // its number and its duration is 600. Records are added from 1 up to count, so the last
        // added is the newest.
        PlayHistoryService service = new PlayHistoryService(app.app);
        for (int n = 1; n <= count; n++) {
            PlayHistory h = new PlayHistory(String.format("v9000%02d", n), "", "视频" + n, "", "");
            h.setPoint(n);
            h.setDuration(600);
            service.addToPlayHistory(h);
        }
    }

    static PlayHistory played(AppDriver app) {
        assertEquals(YoukuTVPlayerActivity.class, app.current().getClass());
        // Checks first that the player is on top, then returns the PlayHistory it was started with
        // from the KEY_PLAYHISTORY extra.
        return (PlayHistory) app.lastStarted(YoukuTVPlayerActivity.class).getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
    }

    /** Local history in pages of ten, newest first; OK resumes a video; Clear, confirmed, empties it. */
    @Test
    public void historyPagesResumeAndClear() {
        AppDriver app = new AppDriver();
        // Twelve records in pages of ten give "1/2". Newest first, so "视频12" comes before "视频3".
        watched(app, 12);
        app.open("tudoutv://playHistory?from=launcher");
        assertEquals(HistoryActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("1/2") && texts.indexOf("视频12") < texts.indexOf("视频3"));

        // Five moves right reach page "2/2". Newest first, page one holds v900012 down to v900003,
        // so the first item here is v900002 and it resumes at point 2.
        app.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(app.texts().contains("2/2"));
        app.press("DPAD_CENTER");
        PlayHistory played = played(app);
        assertEquals("v900002", played.getVideoid());
        assertEquals(2, played.getPoint());

        // Finishing the player returns to the history. UP, OK and a confirming OK clear it: the
        // page reads "0/0" and the local store no longer has v900001.
        app.current().finish();
        app.settle();
        app.press("DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("清除成功", String.valueOf(app.lastToast()));
        assertTrue(app.texts().contains("0/0"));
        assertTrue(new PlayHistoryService(app.app).getHistoryByvideoid("v900001") == null);
    }

    /** A show played again at another episode comes first in the history, in one entry. */
    @Test
    public void replayedShowComesFirst() {
        AppDriver app = new AppDriver();
        PlayHistoryService service = new PlayHistoryService(app.app);
        // The first and third records share show id "1001". The later episode must be listed once,
        // ahead of show 1002, with no line left for the first episode.
        service.addToPlayHistory(new PlayHistory("v100101", "1001", "长安月明 第1集", "", ""));
        service.addToPlayHistory(new PlayHistory("v100201", "1002", "江南烟雨 第1集", "", ""));
        service.addToPlayHistory(new PlayHistory("v100102", "1001", "长安月明 第2集", "", ""));
        app.open("tudoutv://playHistory?from=launcher");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("长安月明 第2集") && texts.indexOf("长安月明 第2集") < texts.indexOf("江南烟雨 第1集"));
        assertTrue(texts.toString(), !texts.contains("长安月明 第1集"));
    }

    /**
     * Logged in, the home history row opens the account's history (the local records merged into
     * it at login, with the server's titles); Clear empties the account's history too.
     */
    @Test
    public void cloudHistoryFromHomeRowAndClear() {
        AppDriver app = new AppDriver();
        // Local records exist before login, which is why login brings up MergeDataDialog. The
        // titles checked later are the server's, not the "视频n" titles stored here.
        watched(app, 3);
        app.launch();
        // The same keys reach UserCenterActivity in the account test below.
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        AccountJobsTest.logIn(app, "test", "123456");
        assertTrue(app.topDialog() instanceof MergeDataDialog);
        // OK answers the merge dialog; BACK, two DOWNs and OK then open the history row on the
        // home screen.
        app.press("DPAD_CENTER", "BACK", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals(HistoryActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("爷爷学用智能手机") && texts.indexOf("爷爷学用智能手机") < texts.indexOf("猫咪弹钢琴"));
        // A record list request shows the history came from the account rather than only from
        // local storage.
        assertTrue(!app.server.calls("/tv/user/record/list").isEmpty());

        app.press("DPAD_UP", "DPAD_CENTER", "DPAD_CENTER");
        // Clearing while logged in sends exactly one account empty request as well as emptying the
        // page.
        assertEquals(1, app.server.calls("/tv/user/record/empty").size());
        assertTrue(app.texts().contains("0/0"));
    }

    /** Logged out: the login tip and the three tabs; logged in: name, avatar, VIP mark; OK on the avatar logs out. */
    @Test
    public void userCentreShowsTheAccountAndLogsOut() {
        AppDriver app = new AppDriver();
        app.launch();
        app.press("DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        UserCenterActivity centre = (UserCenterActivity) app.current();
        assertTrue(app.texts().containsAll(Arrays.asList("按确认键登录", "我的订阅", "我的收藏", "我的上传")));
        // The login area is a ViewGroup whose first child is the avatar ImageView, looked up after
        // login.
        ViewGroup login = centre.findViewById(R.id.ibLogin);
        View vipMark = centre.findViewById(R.id.vipUserMark);
        assertEquals(View.GONE, vipMark.getVisibility());

        // The "vip" account brings the name "会员小王" and a visible VIP mark.
        AccountJobsTest.logIn(app, "vip", "654321");
        assertTrue(app.texts().contains("会员小王"));
        assertEquals(View.VISIBLE, vipMark.getVisibility());
        ImageView avatar = (ImageView) login.getChildAt(0);
        assertTrue(avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() != null);

        // After logout the avatar is INVISIBLE, not GONE, while the VIP mark is GONE again.
        app.press("DPAD_CENTER", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(app.texts().containsAll(Arrays.asList("按确认键登录", "登录")));
        assertTrue(!app.texts().contains("会员小王"));
        assertEquals(View.GONE, vipMark.getVisibility());
        assertEquals(View.INVISIBLE, avatar.getVisibility());
    }

    /** The launcher's myFavories link: the local favourites; OK plays one from where it was left. */
    @Test
    public void favouritesTabPlaysWithResume() {
        AppDriver app = new AppDriver();
        watched(app, 3);
        // The favourite shares v900002 with the history seeded above, so playing it resumes at
        // that record's point, 2.
        Favorite favourite = new Favorite();
        favourite.videoid = "v900002";
        favourite.title = "地铁里的街舞少年";
        favourite.total_pv = "1000";
        new UserFavoriteService(app.app).addToMyFavorite(favourite);
        app.open("tudoutv://myFavories?from=launcher");
        assertTrue(app.texts().contains("地铁里的街舞少年"));
        app.press("DPAD_CENTER");
        PlayHistory played = played(app);
        assertEquals("v900002", played.getVideoid());
        assertEquals(2, played.getPoint());
    }

    /** The launcher's myUploads link: nothing until logged in, then the account's videos; OK plays one. */
    @Test
    public void uploadsTabListsAndPlays() {
        AppDriver app = new AppDriver();
        app.open("tudoutv://myUploads?from=launcher");
        assertTrue(app.texts().contains("暂无内容"));
        // Logged out, the uploads list is never requested, only the empty text is shown.
        assertTrue(app.server.calls("/tv/user/item/list").isEmpty());
        // After login the account's four uploads appear, and OK on the focused first one plays
        // v900003.
        AccountJobsTest.logIn(app, "test", "123456");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("爷爷学用智能手机", "街边小吃大搜罗", "地铁里的街舞少年", "猫咪弹钢琴")));
        app.press("DPAD_CENTER");
        assertEquals("v900003", played(app).getVideoid());
    }

    /** Subscriptions made while logged out, as the detail page and the podcaster page keep them. */
    static void subscribed(AppDriver app, int showId, String showTitle, int podcasterId, String podcasterName) {
        // Builds two Details: i=0 is the show with type 1, i=1 the podcaster with type 2. Id,
        // showid and albumid carry the same number, so (1002, 5003) gives show "1002" and
        // podcaster "5003". These types match those passed to server.subscribe below.
        List<Details> list = new ArrayList<Details>();
        for (int i = 0; i < 2; i++) {
            Details d = new Details();
            d.id = i == 0 ? showId : podcasterId;
            d.type = i + 1;
            d.showid = d.albumid = String.valueOf(d.id);
            d.title = i == 0 ? showTitle : podcasterName;
            list.add(d);
        }
        new UserConcernService(app.app).addToMyConcerns(list);
    }

    /**
     * The launcher's myConcerns link: each subscription with its latest videos; OK on a podcaster
     * opens the podcaster's page, on a show its detail page, on a video the player.
     */
    @Test
    public void subscriptionsOpenPodcasterShowOrVideo() {
        AppDriver app = new AppDriver();
        // the decoder's one-minute clip would end in the episode's skipped opening (90 s)
        Youku.putPreferenceString(Settings.SKIP_HEAD_AND_TAIL, Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF.getValue());
        // The page lists each subscription followed by its latest videos, so the show's episode 8
        // appears beside its title.
        subscribed(app, 1002, "江南烟雨", 5003, "游戏达人阿杰");
        app.open("tudoutv://myConcerns?from=launcher");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游戏达人阿杰", "经典街机回顾", "江南烟雨", "江南烟雨 第8集")));

        // The podcaster row comes first. OK opens its page with userId 5003 as an int extra, while
        // the show's detail page gets showid as a string.
        app.press("DPAD_CENTER");
        assertEquals(ConcernsDetailsActivity.class, app.current().getClass());
        assertEquals(5003, app.lastStarted(ConcernsDetailsActivity.class).getIntExtra("userId", 0));
        app.press("BACK", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("1002", app.lastStarted(DetailActivity.class).getStringExtra("showid"));
        app.current().finish();
        app.settle();
        // RIGHT moves from the show onto its newest video, episode 8 (v100208), which OK plays.
        app.press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("v100208", played(app).getVideoid());
    }

    /**
     * Logged in, the subscriptions come from the account (here made on another device); a
     * podcaster's page shows the header and videos, its button unsubscribes and subscribes again,
     * OK plays a video.
     */
    @Test
    public void podcasterPageSubscribesAndPlays() {
        AppDriver app = new AppDriver();
        // The subscription exists only on the server account (podcaster 5001, type 2). After login
        // it is listed and focused.
        app.server.subscribe("vip", 5001, 2);
        app.open("tudoutv://myConcerns?from=launcher");
        AccountJobsTest.logIn(app, "vip", "654321");
        assertTrue(app.describe(app.focused()).contains("小明拍客"));
        app.press("DPAD_CENTER");
        assertEquals(ConcernsDetailsActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明拍客", "视频数量：4", "简介：记录生活中的搞笑瞬间", "爷爷学用智能手机", "猫咪弹钢琴")));
        // The podcaster's videos are requested starting from page "1".
        assertEquals("1", app.server.calls("/tv/podcast/item/list").get(0).param("pg"));

        // UP reaches the page's subscribe button. Its first OK sends del with subid 5001 and
        // sub_type 2 and drops the local record for this id and account name. A second OK sends
        // add and restores the record.
        app.press("DPAD_UP", "DPAD_CENTER");
        StubServer.Call del = app.server.calls("/tv/user/sub/del").get(0);
        assertEquals("5001", del.param("subid"));
        assertEquals("2", del.param("sub_type"));
        MyConcernsDatabase concerns = new MyConcernsDatabase(app.app);
        assertTrue(!concerns.exist("5001", "会员小王"));
        app.press("DPAD_CENTER");
        assertTrue(app.server.calls("/tv/user/sub/add").get(0).param("sub_data").contains("5001"));
        assertTrue(concerns.exist("5001", "会员小王"));

        // DOWN from the button onto the first video; OK plays v900012.
        app.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals("v900012", played(app).getVideoid());
    }

    /**
     * With 12 subscriptions, moving down loads the second page; the first page's podcaster is
     * still subscribed locally, so its page's button unsubscribes it.
     */
    @Test
    public void laterPageKeepsTheEarlierSubscriptions() {
        AppDriver app = new AppDriver();
        // One podcaster plus eleven shows makes twelve subscriptions, enough for a second page.
        // Eight DOWNs make the second list request carry pg "2".
        app.server.subscribe("vip", 5003, 2);
        for (int show : new int[] {1001, 1002, 1003, 1004, 1005, 1101, 1102, 1103, 1104, 1105, 1201}) {
            app.server.subscribe("vip", show, 1);
        }
        app.open("tudoutv://myConcerns?from=launcher");
        AccountJobsTest.logIn(app, "vip", "654321");
        assertTrue(app.describe(app.focused()).contains("游戏达人阿杰"));
        String[] rows = new String[8];
        Arrays.fill(rows, "DPAD_DOWN");
        app.press(rows);
        assertEquals("2", app.server.calls("/tv/user/sub/list-on-update").get(1).param("pg"));
        // Back up on the first page's podcaster, its button sends del for 5003 and no add. The
        // local record survived loading page two, so the page knew it was subscribed.
        Arrays.fill(rows, "DPAD_UP");
        app.press(rows);
        assertTrue(app.describe(app.focused()).contains("游戏达人阿杰"));
        app.press("DPAD_CENTER");
        assertEquals(ConcernsDetailsActivity.class, app.current().getClass());
        app.press("DPAD_UP", "DPAD_CENTER");
        assertEquals("5003", app.server.calls("/tv/user/sub/del").get(0).param("subid"));
        assertTrue(app.server.calls("/tv/user/sub/add").isEmpty());
    }
}
