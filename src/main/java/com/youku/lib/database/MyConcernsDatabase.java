/*
 * Every call opens the database through the one DatabaseHelper and closes it, with the last
 * cursor, in its finally block, so each call stands alone and the next call opens the database
 * again. Syncing runs insert(List), which first drops all cloud copies and then inserts each item
 * through the single insert, which checks exist and then either updates or inserts.
 * queryAll(account) filters in memory the full list read by queryAll(). Failures are printed and
 * turn into false, an empty list or no change, never into an exception.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youku.lib.data.Details;
import com.youku.lib.util.YoukuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store for subscriptions (shows and podcasters) in the my_concerns table, keyed per account
 * through the prepare1 column. A subscription is found by its showid; delete and changeState take
 * the albumid, which for a show is the same value, and also match the showid (a podcaster has no
 * albumid). Rows stored under an account are copies of the cloud list (is_native=1) until an upload
 * fails or the account mark is cleared. Every public method closes the shared cursor and helper.
 */
public class MyConcernsDatabase {

    /**
     * The same id is bound twice, once for albumid and once for showid, and no account is checked,
     * so the matching rows of every account are hit.
     */
    private static final String KEY_WHERE = "(albumid=? OR showid=?)";

    DatabaseHelper openHelper;
    /**
     * Holds the cursor of the latest query so close() can release it; each query overwrites it.
     */
    private Cursor cursor;

    public MyConcernsDatabase(Context context) {
        openHelper = new DatabaseHelper(context);
    }

    /**
     * prepare1 receives the account as given, null included, so a logged-out item stores NULL. For
     * example, an account of null or "" gives is_native 0, while "abc" gives is_native 1.
     */
    private ContentValues createContentValue(Details details) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("concern_id", details.id);
        contentValues.put("type", details.type);
        contentValues.put("showid", details.showid);
        contentValues.put("albumid", details.albumid);
        contentValues.put("title", details.title);
        contentValues.put("img", details.img);
        contentValues.put("small_pic", details.smallPic);
        contentValues.put("update_time", details.updateTime);
        contentValues.put("prepare1", details.accountLocally);
        // 登录帐号下的订阅会同步到云端
        contentValues.put("is_native", TextUtils.isEmpty(details.accountLocally) ? 0 : 1);
        return contentValues;
    }

    /**
     * 插入我的订阅；该帐号下已有同一showid时更新那一行
     */
    public void insert(Details item) {
        // A null item is ignored without opening the database.
        if (item != null) {
            try {
                ContentValues values = createContentValue(item);
                // exist() closes the helper, so the writable database below is opened again.
                if (exist(item.showid, item.accountLocally)) {
                    // Matches the account's own row and any row without an account. Because values
                    // also carry prepare1, updating an account-free row hands it to this account.
                    // With a null account the bound value is "", so rows with NULL or '' are hit.
                    String where = "showid=? and (prepare1 IS NULL OR prepare1 = ?)";
                    // String.valueOf on a null showid binds the text "null" rather than SQL NULL.
                    String[] whereArgs = {String.valueOf(item.showid), YoukuUtil.normalizeString(item.accountLocally)};
                    openHelper.getWritableDatabase().update("my_concerns", values, where, whereArgs);
                } else {
                    openHelper.getWritableDatabase().insert("my_concerns", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * 同步订阅数据使用：先删除云端的副本，再逐条插入
     */
    public void insert(List<Details> items) {
        // Removes is_native=1 rows of every account before inserting. Items carrying an account
        // come back with is_native=1, so the next sync can replace them again. A null list throws
        // in the loop, and null items are skipped by the single insert.
        deleteAllFromCloud();
        for (Details item : items) {
            insert(item);
        }
    }

    /**
     * 该帐号下是否订阅了此节目；没有帐号的行对所有帐号都算
     */
    public boolean exist(String showId, String account) {
        // Rows with NULL prepare1 count for every account, and a row whose prepare1 is '' counts
        // only when the account is null or "". Any error returns false.
        try {
            String sql = "SELECT * FROM my_concerns WHERE showid=? and (prepare1 IS NULL OR prepare1 = ?)";
            String[] bindArgs = {String.valueOf(showId), YoukuUtil.normalizeString(account)};
            cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
            // A row only has to exist; its is_native value does not matter.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return false;
    }

    /**
     * 删除订阅（所有帐号下的）
     */
    public boolean delete(String albumId) {
        // Returns true when at least one row was removed and false when none matched or the delete
        // failed.
        return deleteWhere(KEY_WHERE, String.valueOf(albumId), String.valueOf(albumId));
    }

    /**
     * 删除某个账号下的订阅
     */
    public boolean deleteByAccount(String account) {
        // A null account becomes "", which matches only rows whose prepare1 is ''; NULL never
        // equals a bound value in SQL, so NULL rows are not removed.
        return deleteWhere("prepare1=?", YoukuUtil.normalizeString(account));
    }

    /**
     * 删除从云端下载下来的订阅
     */
    public boolean deleteAllFromCloud() {
        // The text "1" is compared against an INTEGER column, whose numeric affinity makes it
        // match rows stored as 1.
        return deleteWhere("is_native=?", "1");
    }

    private boolean deleteWhere(String where, String... whereArgs) {
        try {
            int affectNum = openHelper.getWritableDatabase().delete("my_concerns", where, whereArgs);
            if (affectNum > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return false;
    }

    /**
     * 上传失败：这条订阅不在云端，改为本地数据，退出登录时不再删除
     */
    public void changeState(String albumId) {
        // After this, deleteAllFromCloud no longer removes the matched rows. As with delete, every
        // account's row with this id changes.
        try {
            ContentValues values = new ContentValues();
            values.put("is_native", 0);
            String[] whereArgs = {String.valueOf(albumId), String.valueOf(albumId)};
            openHelper.getWritableDatabase().update("my_concerns", values, KEY_WHERE, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 清除本地订阅上该账户的标识：它的订阅变为未登录时的本地订阅（与已有的同一节目只留一行）
     */
    public void clearUserSymbolOnVideos(String account) {
        // A null or empty account returns at once, so account-free rows are never relabelled here.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        try {
            String[] whereArgs = {account};
            // Deletes first: the account-free copies of shows this account also has. Running the
            // update first would empty the subquery. Example: account "a" holds show 7 and an
            // account-free row for 7 exists; that row is deleted, then a's row becomes the only
            // account-free row for 7.
            openHelper.getWritableDatabase().delete("my_concerns",
                    "(prepare1 IS NULL OR prepare1 = '') and showid IN (SELECT showid FROM my_concerns WHERE prepare1=?)",
                    whereArgs);
            ContentValues values = new ContentValues();
            values.put("prepare1", "");
            values.put("is_native", 0);
            // The mark is cleared to '' rather than NULL, and is_native drops to 0 so logging in
            // again and syncing does not delete these rows.
            openHelper.getWritableDatabase().update("my_concerns", values, "prepare1=?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 获取某个账号下的订阅列表；空帐号包括没有帐号的行
     */
    public List<Details> queryAll(String account) {
        List<Details> relList = new ArrayList<Details>();
        for (Details details : queryAll()) {
            // An empty or null account keeps rows whose prepare1 is NULL or ''; any other account
            // needs an exact match. Unlike exist, rows without an account are not added to a
            // logged-in account's list.
            if (TextUtils.isEmpty(account) ? TextUtils.isEmpty(details.accountLocally)
                    : account.equals(details.accountLocally)) {
                relList.add(details);
            }
        }
        return relList;
    }

    /**
     * 获取所有帐号的订阅列表，新的在前
     */
    public List<Details> queryAll() {
        List<Details> list = new ArrayList<Details>();
        try {
            // Newest by row id, so an updated subscription keeps the place it had when it was
            // first inserted.
            String sql = "SELECT * FROM my_concerns ORDER BY id DESC";
            cursor = openHelper.getReadableDatabase().rawQuery(sql, null);
            // A failed query still returns the list built so far, which is empty when the failure
            // comes before the first row.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Details item = new Details();
                    item.id = cursor.getInt(cursor.getColumnIndex("concern_id"));
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    item.showid = cursor.getString(cursor.getColumnIndex("showid"));
                    item.albumid = cursor.getString(cursor.getColumnIndex("albumid"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.img = cursor.getString(cursor.getColumnIndex("img"));
                    item.smallPic = cursor.getString(cursor.getColumnIndex("small_pic"));
                    item.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                    item.accountLocally = cursor.getString(cursor.getColumnIndex("prepare1"));
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return list;
    }

    /**
     * Also called by every public method, so calling it again later only closes objects that are
     * already closed.
     */
    public void close() {
        try {
            if (cursor != null) {
                cursor.close();
            }
            openHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
