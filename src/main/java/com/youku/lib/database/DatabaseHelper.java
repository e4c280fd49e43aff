/*
 * Creates the five local tables the first time the database file is opened and rebuilds them when
 * the version changes. onUpgrade drops every table and calls onCreate again, so any version change
 * loses all local history, favorites, subscriptions, uploads and searches. The *Database classes
 * each hold their own helper on this same file and close it after every call.
 */
package com.youku.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地库：播放历史、我的收藏、我的订阅、我的上传和搜索历史各一张表。
 * 各表的 prepare1/prepare2 列存帐号（见各 *Database 类），is_native=1 的行是云端数据在本地的副本。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "youkutv.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes all five tables instead
     * of migrating them.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file does not exist yet. IF NOT EXISTS lets onUpgrade reuse it on a
     * database whose tables are already dropped. In SQLite two NULLs never collide under UNIQUE,
     * so my_favorites can hold two rows for one videoid while prepare1 is NULL. The UNIQUE keyword
     * column lets SearchHistoryDatabase replace a keyword's row instead of adding another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 播放历史：prepare1 是否付费，prepare2 帐号
        db.execSQL("CREATE TABLE IF NOT EXISTS play_history ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "videoid TEXT, showid TEXT, title TEXT, img TEXT, playtime TEXT, "
                + "recordtype INTEGER, total_played TEXT, videoinfo TEXT, point INTEGER, "
                + "stage INTEGER, duration INTEGER, videoseq INTEGER, cats TEXT, "
                + "episode_total INTEGER, prepare1 INTEGER, prepare2 TEXT, "
                + "is_native INTEGER DEFAULT 0)");
        // 我的收藏：prepare1 帐号；同一帐号下一个视频只有一行
        db.execSQL("CREATE TABLE IF NOT EXISTS my_favorites ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "videoid TEXT, title TEXT, img TEXT, cats TEXT, total_fav TEXT, duration TEXT, "
                + "prepare1 TEXT, is_native INTEGER DEFAULT 0, "
                + "UNIQUE (videoid, prepare1))");
        // 我的订阅：prepare1 帐号；concern_id/type 是订阅的 id 和类型（1节目，2播客）
        db.execSQL("CREATE TABLE IF NOT EXISTS my_concerns ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "concern_id INTEGER, type INTEGER, showid TEXT, albumid TEXT, title TEXT, "
                + "img TEXT, small_pic TEXT, update_time INTEGER, "
                + "prepare1 TEXT, is_native INTEGER DEFAULT 0)");
        // 我的上传
        db.execSQL("CREATE TABLE IF NOT EXISTS my_uploads ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "videoid TEXT, title TEXT, img TEXT, cats TEXT, pubdate TEXT, total_pv TEXT, "
                + "total_comment TEXT)");
        // 搜索历史：每个关键词一行，searchtime 为最后一次搜索的时间
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "keyword TEXT UNIQUE, searchtime INTEGER)");
    }

    /**
     * oldVersion and newVersion are not looked at: every upgrade, from any version, ends with the
     * same empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS play_history");
        db.execSQL("DROP TABLE IF EXISTS my_favorites");
        db.execSQL("DROP TABLE IF EXISTS my_concerns");
        db.execSQL("DROP TABLE IF EXISTS my_uploads");
        db.execSQL("DROP TABLE IF EXISTS search_history");
        onCreate(db);
    }
}
