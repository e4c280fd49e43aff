package com.eltevel.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** WelcomeActivity's URI scheme: tudoutv://<ssp>?… */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    /**
     * Each ssp of R.array.intent_ssp opens its screen with its parameters, or with no query; the play
     * link resumes a video from the local history, or starts one at 0 with the link's title; an ssp
     * outside the list gets the plain start, which opens home.
     */
    @Test
    public void eachListedSspOpensItsScreen() {
        AppDriver app = new AppDriver();
        PlayHistory watched = new PlayHistory();
        watched.setVideoid("v900001");
        watched.setTitle("猫咪弹钢琴");
        watched.setPoint(40);
        // The entry is saved before any link opens, so the play link for v900001 finds it.
        new PlayHistoryService(app.app).addToPlayHistory(watched);

        // Query parameters become intent extras, and the repeated filterTags parameter becomes the
        // int array {3, 4}.
        Intent list = app.open("tudoutv://detail?tagId=97&tagType=0&tagName=电视剧&filterTags=3&filterTags=4&filterSort=new").getIntent();
        assertEquals(VideoListActivity.class, app.current().getClass());
        assertEquals(97, list.getIntExtra("tag_id", -1));
        assertEquals(0, list.getIntExtra("tag_type", -1));
        assertEquals("电视剧", list.getStringExtra("tag_name"));
        assertArrayEquals(new int[] {3, 4}, list.getIntArrayExtra("filter_tags"));
        assertEquals("new", list.getStringExtra("filter_sort"));
        for (String tab : new String[] {"myConcerns", "myFavories", "myUploads"}) {
            // Each user-center tab's name arrives unchanged as the whichTag extra.
            assertEquals(tab, app.open("tudoutv://" + tab + "?from=launcher").getIntent().getStringExtra("whichTag"));
            assertEquals(UserCenterActivity.class, app.current().getClass());
        }
        assertEquals(HistoryActivity.class, app.open("tudoutv://playHistory?from=launcher").getClass());
        assertEquals(SearchActivity.class, app.open("tudoutv://search?from=launcher").getClass());
        // Without a query, the search link still opens search.
        assertEquals(SearchActivity.class, app.open("tudoutv://search").getClass());

        // The link's title differs from the saved one; the point, 40, comes from the saved
        // history, not from the link.
        PlayHistory resumed = played(app.open("tudoutv://play?videoId=v900001&title=猫"));
        assertEquals("v900001", resumed.getVideoid());
        assertEquals(40, resumed.getPoint());
        PlayHistory fresh = played(app.open("tudoutv://play?videoId=v900002&title=地铁里的街舞少年"));
        assertEquals("v900002", fresh.getVideoid());
        assertEquals("地铁里的街舞少年", fresh.getTitle());
        assertEquals(0, fresh.getPoint());

        // login is outside the listed ssps, so it gets the plain start, which ends on home.
        assertEquals(MainActivity.class, app.open("tudoutv://login?from=launcher").getClass());
    }

    private static PlayHistory played(android.app.Activity player) {
        assertEquals(YoukuTVPlayerActivity.class, player.getClass());
        // This reads the serialized PlayHistory stored under the player's KEY_PLAYHISTORY extra.
        return (PlayHistory) player.getIntent().getSerializableExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY);
    }
}
