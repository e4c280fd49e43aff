/*
 * Stores favorite videos in the SQLite table my_favorites through DatabaseHelper, keyed by video
 * id and by the account held in column prepare1. insert updates a matching row or adds a new one,
 * then trims that account to its 30 highest ids; queryAll reads every row newest first, and its
 * account overload filters them in memory. Each public method that reaches the database calls
 * close() in a finally block, which closes the shared cursor field and the helper, so the next
 * call reopens the database. Exceptions are printed and become false, an empty list or no effect
 * instead of being thrown.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youku.lib.data.Favorite;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesDatabase {

    /**
     * Upper bound on rows kept per account value, enforced by deleteExcessItem after each insert.
     */
    private static final int RECORD_LIMIT = 30;
    DatabaseHelper openHelper;
    /**
     * Holds the cursor of the latest query so close() can release it; each query overwrites it,
     * and close() only closes the one stored last.
     */
    private Cursor cursor;


    public MyFavoritesDatabase(Context context) {
        openHelper = new DatabaseHelper(context);
    }

    /**
     * Field names differ from column names (img_hd to img, total_pv to total_fav, accountLocally
     * to prepare1); queryAll reverses this same mapping, so the two must change together.
     */
    private ContentValues createContentValue(Favorite favorite) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("videoid", favorite.videoid);
        contentValues.put("title", favorite.title);
        contentValues.put("img", favorite.img_hd);
        contentValues.put("cats", favorite.cats);
        contentValues.put("total_fav", favorite.total_pv);
        contentValues.put("duration", favorite.duration);
        contentValues.put("prepare1", favorite.accountLocally);
        return contentValues;
    }

    /**
     * 插入我的收藏
     *
     * @param item
     */
    public void insert(Favorite item) {
        if (item != null) {
            try {
                ContentValues values = createContentValue(item);
                // exist() closes the helper in its finally block, and getWritableDatabase below
                // reopens it. With account "a", a row with the same videoid and a NULL prepare1
                // also matches, so the update rewrites that ownerless row and sets prepare1 to
                // "a".
                if (exist(item.videoid, item.accountLocally)) {
                    String sqlupdateStr = " videoid=? and " + accountMatch(item.accountLocally);
                    String[] bindArgs = matchArgs(item.videoid, item.accountLocally);
                    openHelper.getWritableDatabase().update("my_favorites", values,
                            sqlupdateStr, bindArgs);
                } else {
                    // replaceOrThrow raises on failure instead of returning -1, so a failed write
                    // lands in the catch below and skips the trim.
                    openHelper.getWritableDatabase().replaceOrThrow("my_favorites",
                            null, values);
                }
                values.clear();
                // A null or empty account is passed as "", and prepare1=? never matches a NULL
                // column, so rows stored with a null account are neither counted nor trimmed.
                deleteExcessItem(openHelper.getWritableDatabase(), RECORD_LIMIT, (TextUtils.isEmpty(item.accountLocally) ? "" : item.accountLocally));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

    }

    /**
     * 同步收藏数据使用
     *
     * @param items
     */
    public void insert(List<Favorite> items) {
        // Removes the rows marked as cloud copies, then adds each item; every insert opens and
        // closes the database on its own. items must not be null.
        deleteAllFromCloud();
        for (Favorite item : items) {
            insert(item);
        }

    }

    /**
     * 删除从云端下载下来的收藏历史
     */
    public boolean deleteAllFromCloud() {
        try {
            String sql = "is_native=?";
            String[] bindArgs = {"1"};
            int affectNum = openHelper.getReadableDatabase().delete("my_favorites",
                    sql, bindArgs);
            // True only when at least one row was removed; no match and a thrown error both give
            // false.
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
     * The rows of an account together with the ownerless ones; a null account matches only the
     * ownerless rows, as SQLite cannot bind a null.
     */
    private static String accountMatch(String account) {
        // Example: account "a" yields "(prepare1 IS NULL OR prepare1 = ?)" with "a" bound to the
        // second placeholder; a null account yields a clause with no placeholder.
        return account == null ? "prepare1 IS NULL" : "(prepare1 IS NULL OR prepare1 = ?)";
    }

    private static String[] matchArgs(String videoId, String account) {
        // Returns one argument per placeholder of the matching accountMatch clause: two for a
        // non-null account, one for null. A null videoId goes through String.valueOf(Object) and
        // binds the text "null".
        return account == null ? new String[]{String.valueOf(videoId)} : new String[]{String.valueOf(videoId), account};
    }

    /**
     * 判断是否存在此收藏
     *
     * @return
     */
    public boolean exist(String videoId, String account) {
        try {
            // Same match rule as the update in insert(). A null account is not bound, so only
            // rows with a null prepare1 can match.
            String sql = "SELECT * FROM my_favorites WHERE videoid=? and " + accountMatch(account);
            String[] bindArgs = matchArgs(videoId, account);
            cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
            // Any matching row gives true; the finally block still runs close() after this return.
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
     * 是否为当前账号下创建的数据，目前固定返回1
     *
     * @param videoid
     * @return 1
     */
    public int isNavite(String videoid) {
        return 1;
    }


    /**
     * 删除某个账号下的收藏记录
     *
     * @return
     */
    public boolean deleteByAccount(String account) {
        try {
            // Exact match only, so ownerless rows with a NULL prepare1 stay. A null account binds
            // the text "null".
            String sql = "prepare1=?";
            String[] bindArgs = {String.valueOf(account)};
            int affectNum = openHelper.getReadableDatabase().delete("my_favorites",
                    sql, bindArgs);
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
     * 删除收藏
     *
     * @return
     */
    public boolean delete(String videoId) {
        try {
            // Removes the video for every account, not only the current one.
            String sql = "videoid=?";
            String[] bindArgs = {String.valueOf(videoId)};
            int affectNum = openHelper.getReadableDatabase().delete("my_favorites",
                    sql, bindArgs);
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
     * 获取某个账号下的收藏列表(先在数据库获取再进行一次过滤)
     *
     * @return
     */
    public List<Favorite> queryAll(String account) {
        List<Favorite> allList = queryAll();
        List<Favorite> relList = new ArrayList();
        for (Favorite favorite : allList) {
            // A row is kept when its account equals account exactly, or when both are null or
            // empty. Unlike accountMatch, ownerless rows are left out for a non-empty account.
            // account must not be null, because equals is called on it first.
            if (account.equals(favorite.accountLocally) || (TextUtils.isEmpty(account) && TextUtils.isEmpty(favorite.accountLocally))) {
                relList.add(favorite);
            }
        }
        return relList;
    }

    /**
     * 获取收藏列表
     *
     * @return
     */
    public List<Favorite> queryAll() {
        List<Favorite> favorites = new ArrayList<Favorite>();
        try {
            // The highest id comes first, which is the same id order that deleteExcessItem uses to
            // pick the rows it keeps.
            String sql = "SELECT * FROM my_favorites ORDER BY id DESC";
            cursor = openHelper.getReadableDatabase().rawQuery(sql, null);
            // An empty table or an error yields an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Favorite item = new Favorite();
                    item.videoid = cursor.getString(cursor.getColumnIndex("videoid"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.total_pv = cursor.getString(cursor.getColumnIndex("total_fav"));
                    item.cats = cursor.getString(cursor.getColumnIndex("cats"));
                    item.duration = cursor.getString(cursor.getColumnIndex("duration"));
                    item.img_hd = cursor.getString(cursor.getColumnIndex("img"));
                    item.accountLocally = cursor.getString(cursor.getColumnIndex("prepare1"));
                    favorites.add(item);


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return favorites;
    }

    /**
     * Example: account "a" has 33 rows and maxNum is 30. The count 33 exceeds 30, so the subquery
     * takes ids in ascending order with limit 33-30=3 and deletes the three lowest. With 30 rows
     * or fewer, the first condition is false and nothing is deleted.
     */
    private static void deleteExcessItem(SQLiteDatabase db, int maxNum, String account) {
        // 只保留该账号下最新的maxNum条记录
        String where = "(select count(id) from my_favorites where prepare1=?)> " + maxNum + "   and id in (select id from my_favorites where prepare1=? order by id asc limit    (select count(id) from my_favorites where prepare1=?) -" + maxNum + "   )";
        // Binds the same account to each of the three placeholders in the clause.
        String[] whereArgs = {account, account, account};
        try {
            // Runs inside insert's try block, before insert's finally calls close(); a failure
            // here is only printed.
            db.delete("my_favorites", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the latest cursor and then the helper; later calls reopen the helper through
     * getReadableDatabase or getWritableDatabase.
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
