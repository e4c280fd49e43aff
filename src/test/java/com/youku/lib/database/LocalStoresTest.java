/*
 * Exercises the local SQLite stores for favorites, concerns, uploads and search history through
 * their wrapper classes. Every store is built on the test's Robolectric context. The count helper
 * reads row counts directly through DatabaseHelper. Rows are tagged with accountLocally, and the
 * empty string stands for the signed-out owner.
 */
package com.youku.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoresTest {

    /**
     * Each test gets a fresh Robolectric application, so the tables start empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a favorite with only the video id, a title derived from it, and the owning account
     * set.
     */
    private static Favorite favorite(String videoid, String account) {
        Favorite f = new Favorite();
        f.videoid = videoid;
        f.title = "t" + videoid;
        f.accountLocally = account;
        return f;
    }

    /**
     * Builds a concern whose id, showid and albumid all come from the one number, so id 3 becomes
     * showid "3" and title show3.
     */
    private static Details concern(int id, String account) {
        Details d = new Details();
        d.id = id;
        d.type = 1;
        d.showid = String.valueOf(id);
        d.albumid = String.valueOf(id);
        d.title = "show" + id;
        d.accountLocally = account;
        return d;
    }

    @Test
    public void favoritesAreKeptPerAccount() {
        MyFavoritesDatabase db = new MyFavoritesDatabase(context);
        db.insert(favorite("v1", ""));
        db.insert(favorite("v1", "alice"));
        db.insert(favorite("v2", "alice"));
        // Inserting v2 twice for the same account leaves one row; the count of 2 below proves it.
        db.insert(favorite("v2", "alice"));

        assertEquals(1, db.queryAll("").size());
        List<Favorite> alice = db.queryAll("alice");
        assertEquals(2, alice.size());
        // The latest insert comes first.
        assertEquals("v2", alice.get(0).videoid);
        assertTrue(db.exist("v2", "alice"));
        assertFalse(db.exist("v2", ""));

        assertTrue(db.deleteByAccount("alice"));
        assertEquals(0, db.queryAll("alice").size());
        assertEquals(1, db.queryAll("").size());
        // delete takes no account and removes v1 from the anonymous list, which leaves the store
        // empty.
        assertTrue(db.delete("v1"));
        assertEquals(0, db.queryAll().size());
    }

    @Test
    public void concernsArePerAccountAndOnlyCloudCopiesGoAtLogout() {
        MyConcernsDatabase db = new MyConcernsDatabase(context);
        db.insert(concern(1, ""));
        db.insert(concern(2, "alice"));
        db.insert(concern(3, "alice"));
        // The duplicate concern 3 collapses into one row.
        db.insert(concern(3, "alice"));

        assertTrue(db.exist("1", ""));
        // exist matches on both show id and account, so show 2 belongs only to alice.
        assertFalse(db.exist("2", ""));
        List<Details> alice = db.queryAll("alice");
        assertEquals(2, alice.size());
        assertEquals(3, alice.get(0).id);
        assertEquals("show3", alice.get(0).title);

        // an upload that failed stays on this device
        db.changeState("3");
        // This removes alice's show 2, which was never marked. The marked show 3 and the anonymous
        // show 1 stay.
        db.deleteAllFromCloud();
        assertEquals(1, db.queryAll("").size());
        assertEquals(3, db.queryAll("alice").get(0).id);
        assertEquals(1, db.queryAll("alice").size());

        db.delete("3");
        assertEquals(0, db.queryAll("alice").size());
    }

    @Test
    public void clearingTheAccountMarkMakesConcernsAnonymousWithoutDuplicates() {
        MyConcernsDatabase db = new MyConcernsDatabase(context);
        db.insert(concern(1, ""));
        // The list insert writes both rows; show 1 already exists anonymously.
        db.insert(Arrays.asList(concern(1, "alice"), concern(2, "alice")));

        db.clearUserSymbolOnVideos("alice");
        assertEquals(0, db.queryAll("alice").size());
        // Re-tagging alice's show 1 as anonymous merges it with the existing anonymous row, so the
        // result is 2 rows, not 3.
        assertEquals(2, db.queryAll("").size());
        // no longer cloud copies
        db.deleteAllFromCloud();
        assertEquals(2, db.queryAll("").size());
        db.deleteByAccount("");
        assertEquals(0, db.queryAll().size());
    }

    @Test
    public void uploadsAreClearedAndSearchKeywordsKeptOnceNewestFirst() {
        // The row goes in through the raw database, outside MyUploadsDatabase, so clear is tested
        // against data it did not write.
        SQLiteDatabase raw = new DatabaseHelper(context).getWritableDatabase();
        ContentValues upload = new ContentValues();
        upload.put("videoid", "v1");
        raw.insert("my_uploads", null, upload);
        new MyUploadsDatabase(context).clear();
        assertEquals(0, count("SELECT * FROM my_uploads"));

        SearchHistoryDatabase search = new SearchHistoryDatabase(context);
        // 32 distinct keywords, then k0 again and an empty one; the assertions expect 30 rows, k0
        // stored once, and k1 dropped.
        for (int i = 0; i < 32; i++) {
            search.insert("k" + i);
        }
        search.insert("k0");
        search.insert("");
        assertEquals(30, count("SELECT * FROM search_history"));
        assertEquals(1, count("SELECT * FROM search_history WHERE keyword='k0'"));
        assertEquals(0, count("SELECT * FROM search_history WHERE keyword='k1'"));
    }

    private int count(String sql) {
        // Each query opens the helper anew, and the cursor is closed in finally even when getCount
        // throws.
        Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
