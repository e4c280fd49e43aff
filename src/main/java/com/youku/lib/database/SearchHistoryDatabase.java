/*
 * insert writes the keyword with the current time through replaceOrThrow, then trims the table,
 * both on one writable database that is closed at the end. An empty or null keyword returns before
 * anything is opened. Any failure is printed, and no error reaches the caller.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Keywords the user searched for, in the search_history table: one row per keyword, with the time
 * of its latest search; only the newest RECORD_LIMIT keywords are kept.
 */
public class SearchHistoryDatabase {

    /**
     * Upper bound on kept keywords, bound as the LIMIT of the trimming subquery.
     */
    private static final int RECORD_LIMIT = 30;
    DatabaseHelper openHelper;

    public SearchHistoryDatabase(Context context) {
        openHelper = new DatabaseHelper(context);
    }

    /**
     * 记录一次搜索；再次搜索同一个词时只更新它的时间
     */
    public void insert(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("keyword", keyword);
            // Milliseconds, so ordering by searchtime puts the latest search first.
            values.put("searchtime", System.currentTimeMillis());
            // keyword is UNIQUE, so replace drops the older row of the same keyword.
            db.replaceOrThrow("search_history", null, values);
            // 只保留最新的RECORD_LIMIT条
            String where = "id NOT IN (SELECT id FROM search_history ORDER BY searchtime DESC, id DESC LIMIT ?)";
            // Example: after a new keyword makes 31 rows, the subquery keeps the 30 newest and the
            // oldest row is deleted. Rows with the same millisecond are ordered by id, so the
            // later insert is kept.
            db.delete("search_history", where, new String[]{String.valueOf(RECORD_LIMIT)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void close() {
        try {
            openHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
