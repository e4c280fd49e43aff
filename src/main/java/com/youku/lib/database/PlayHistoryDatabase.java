/*
 * Keeps play history in the SQLite table play_history, with the account in prepare2 and the paid
 * flag in prepare1. insert normalizes the record through YoukuUtil and builds its column values
 * (title choice, stage fill-in, localized episode label). It then replaces any row for the same
 * show and account, and trims that account to its 30 most recent rows. Queries order rows by
 * playtime and then id, both descending, and copy them back through writerContentValue. Each
 * database method except the private delete closes the shared cursor and the helper in a finally
 * block, and prints exceptions instead of throwing them.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baseproject.utils.Logger;
import com.youku.lib.R;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.util.YoukuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史查询，插入，删除等
 *
 */
public class PlayHistoryDatabase {
    String TAG = "PlayHistoryDatabase";
    DatabaseHelper openHelper;
    /**
     * Holds the latest query's cursor for close(); each query replaces it.
     */
    private Cursor cursor;
    /**
     * Static, so each new instance overwrites it with the lib_video_category array from its own
     * context.
     */
    private static String[] arrayVideoCats;
    private static final int RECORD_LIMIT = 30;

    /**
     * Used by createContentValue to read the localized strings that build videoinfo and identify
     * categories.
     */
    private Context mContext;


    public PlayHistoryDatabase(Context context) {
        openHelper = new DatabaseHelper(context);
        mContext = context;
        arrayVideoCats = context.getResources().getStringArray(R.array.lib_video_category);
    }

    /**
     * Also changes the passed object: it may fill stage or show_videostage, and it always sets
     * videoinfo. The caller's PlayHistory therefore differs after insert.
     */
    private ContentValues createContentValue(PlayHistory playHistory) {
        ContentValues contentValues = new ContentValues();
        // A non-empty account prefers showname as the title when one is set; otherwise title is
        // stored.
        if (!TextUtils.isEmpty(playHistory.accountLocally)) {//用户登录
            if (!TextUtils.isEmpty(playHistory.getShowname())) {
                contentValues.put("title", playHistory.getShowname());//用户登陆，showname不为空的情况使用showname
            } else {
                contentValues.put("title", playHistory.getTitle());
            }
        } else {
            contentValues.put("title", playHistory.getTitle());
        }
        contentValues.put("videoid", playHistory.getVideoid());
        contentValues.put("showid", playHistory.getShowid());
        contentValues.put("img", playHistory.getImg());
        contentValues.put("playtime", playHistory.getPlaytime());
        contentValues.put("recordtype", playHistory.getType());
        contentValues.put("total_played", playHistory.getTotal_pv());
        //stage与show_videostage互相补全
        if (playHistory.getShow_videostage() > 0) {
            if (playHistory.getStage() <= 0) {
                playHistory.setStage(playHistory.getShow_videostage());
            }
        } else {
            if (playHistory.getStage() > 0) {
                playHistory.setShow_videostage(playHistory.getStage());
            }
        }
        /*
         * 根据分类拼接videoinfo，综艺和娱乐使用lib_stage，电影为空，其余使用lib_set
         */
        playHistory.setVideoinfo("");
        // All three conditions must hold, or videoinfo stays "". Example: show_videostage 12 with
        // cats equal to the variety or entertainment string gives lib_the + "12" + lib_stage,
        // movie gives "", and any other category gives lib_the + "12" + lib_set. cats is compared
        // with localized resource text, so it must match those strings exactly.
        if (playHistory.getShow_videostage() > 0 && !TextUtils.isEmpty(playHistory.getShowid()) && !TextUtils.isEmpty(playHistory.getCats())) {
            playHistory.setVideoinfo(mContext.getString(R.string.lib_the) + playHistory.getShow_videostage() + mContext.getString(R.string.lib_set));
            if (playHistory.getCats().equals(mContext.getString(R.string.lib_menu_variety)) || playHistory.getCats().equals(mContext.getString(R.string.lib_entertainment))) {
                playHistory.setVideoinfo(mContext.getString(R.string.lib_the) + playHistory.getShow_videostage() + mContext.getString(R.string.lib_stage));
            } else if (playHistory.getCats().equals(mContext.getString(R.string.lib_menu_movie))) {//电影不拼接
                playHistory.setVideoinfo("");
            }
        }

        contentValues.put("videoinfo", playHistory.getVideoinfo());
        contentValues.put("point", playHistory.getPoint());
        // The stage column receives show_videostage after the fill-in; writerContentValue later
        // reads it back into both stage fields.
        contentValues.put("stage", playHistory.getShow_videostage());
        contentValues.put("duration", playHistory.getDuration());
        contentValues.put("videoseq", playHistory.getShow_videoseq());
        contentValues.put("cats", playHistory.getCats());
        // Reversed from the favorites table: here prepare1 holds the paid flag and prepare2 holds
        // the account.
        contentValues.put("prepare1", playHistory.getPaid());
        contentValues.put("episode_total", playHistory.getEpisode_total());
        contentValues.put("prepare2", playHistory.accountLocally);
        return contentValues;
    }

    /**
     * 插入历史纪录
     *
     * @param item
     */
    public void insert(PlayHistory item) {
        if (item != null) {
            // The returned object replaces the argument for the rest of this method.
            item = YoukuUtil.normalizePlayHistory(item);
            try {
                // Rows written here store a NULL playtime, so among them the id tiebreak in every
                // ordering decides recency.
                item.setPlaytime(null);
                ContentValues values = createContentValue(item);
                // Records are merged per show: a new episode of the same show and account replaces
                // the existing row with a newly added one, so it ranks as the most recent. An empty
                // showid always inserts, because existByShowId returns false for it.
                if (existByShowId(item.getShowid(), item.accountLocally)) {
                    // Binds "" for a null showid or account, the same substitution existByShowId
                    // uses, so the check and the delete agree on which rows match.
                    String sqlupdateStr = "showid = ?  and prepare2 = ?";
                    String[] bindArgs = {item.getShowid() != null ? item.getShowid() : "", item.accountLocally != null ? item.accountLocally : ""};
                    openHelper.getWritableDatabase().delete("play_history",
                            sqlupdateStr, bindArgs);
                    // Deleting and then inserting gives the row a new, higher id, so it sorts
                    // first wherever id descending breaks ties.
                    openHelper.getWritableDatabase().insert("play_history", null, values);
                    Logger.d(TAG, "updaterecord:" + item);
                } else {
                    openHelper.getWritableDatabase().insert("play_history", null, values);
                    Logger.d(TAG, "addrecord:" + item);
                }

                values.clear();
                // A null or empty account is trimmed as ""; prepare2=? never matches a NULL
                // column.
                deleteExcessItem(openHelper.getWritableDatabase(), RECORD_LIMIT, (TextUtils.isEmpty(item.accountLocally) ? "" : item.accountLocally));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    private void delete(PlayHistory item) {
        String showId = item.getShowid();
        if (TextUtils.isEmpty(showId)) {
            showId = null;
        }
        SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
        // Removes one video of one account. showid is compared with IS, which unlike = is true
        // when both sides are NULL. There is no try or close() here, so errors reach the caller.
        String whereClause = "videoid = ? AND showid IS ? AND prepare2 = ?";
        String[] whereArgs = new String[]{
                item.getVideoid(),
                showId,
                item.accountLocally,
        };
        int rowsAffected = writableDatabase.delete("play_history", whereClause, whereArgs);
        Log.d(TAG, "affected row: " + rowsAffected);
    }

    /**
     * 删除某个账号下的播放记录
     *
     * @return
     */
    public boolean deleteByAccount(String account) {
        try {
            String sql = "prepare2=?";
            // Goes through YoukuUtil.normalizeString before binding, as in queryByVideoid and
            // queryByShowId.
            String[] bindArgs = {YoukuUtil.normalizeString(account)};
            int affectNum = openHelper.getReadableDatabase().delete("play_history",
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
     * 删除历史记录
     */
    public void deleteHistoryByShowid(String showId) {
        try {
            // Removes the show for every account and reports nothing back.
            String sql = "showid=?";
            String[] bindArgs = {showId};
            openHelper.getWritableDatabase().delete("play_history",
                    sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void insert(PlayHistory[] items) {
        // Each element is inserted, trimmed and closed separately.
        for (PlayHistory item : items) {
            insert(item);
        }

    }

    /**
     * 根据videoid查询
     *
     * @param videoid
     * @return
     */
    public PlayHistory queryByVideoid(String videoid, String account) {
        PlayHistory playHistory = null;
        try {
            // Only the first row is read, which is the one with the latest playtime, or the
            // highest id among equal playtimes.
            String sql = "SELECT * FROM play_history WHERE videoid=? and prepare2 = ?  order by  playtime desc ,id desc";
            String[] bindArgs = {YoukuUtil.normalizeString(videoid), YoukuUtil.normalizeString(account)};
            cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                playHistory = new PlayHistory();
                writerContentValue(cursor, playHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        // null when no row matches or the query throws.
        return playHistory;
    }

    /**
     * 根据PlayHistory的videoid查询
     *
     * @param videoId
     * @return
     */
    public boolean existByVideoId(String videoId, String account) {
        try {
            String sql = "SELECT * FROM play_history WHERE videoid=? and prepare2 = ?";
            // Nulls are replaced with "" here, not passed through normalizeString.
            String[] bindArgs = {videoId != null ? videoId : "", account != null ? account : ""};
            cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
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

    public boolean existByShowId(String showId, String account) {
        boolean exist = false;
        // A null or empty showid returns false without querying, which makes insert always add a
        // new row for such items.
        if (!TextUtils.isEmpty(showId)) {
            try {
                String sql = "SELECT * FROM play_history WHERE showid=? and prepare2=?";
                String[] bindArgs = {showId != null ? showId : "", account != null ? account : ""};
                cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return exist;
    }

    /**
     * 根据showid查询内容
     *
     * @param showId
     * @return
     */
    public PlayHistory queryByShowId(String showId, String account) {
        PlayHistory playHistory = null;
        try {
            String sql = "SELECT * FROM play_history WHERE showid=? and prepare2 = ?  order by  playtime desc ,id desc";
            String[] bindArgs = {YoukuUtil.normalizeString(showId), YoukuUtil.normalizeString(account)};
            cursor = openHelper.getReadableDatabase().rawQuery(sql, bindArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                playHistory = new PlayHistory();
                writerContentValue(cursor, playHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return playHistory;
    }

    /**
     * 清空播放历史
     */
    public boolean clear() {
        try {
            // A null where clause deletes every row for every account; the result is true only if
            // rows existed.
            int affectNum = openHelper.getReadableDatabase().delete("play_history",
                    null, null);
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

    private static void deleteExcessItem(SQLiteDatabase db, int maxNum, String account) {
        // 只保留该账号下最近播放的maxNum条记录
        String where = "(select count(id) from play_history where prepare2=?)> " + maxNum + "   and id in (select id from play_history where prepare2=?"
                + "  order by  playtime asc ,id asc limit    (select count(id) from play_history where prepare2=?) -" + maxNum + "   )";
        String[] whereArgs = {account, account, account};

        try {
            db.delete("play_history", where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某个账号下的播放历史列表
     *
     * @return
     */
    public List<PlayHistory> queryAll(String account) {
        List<PlayHistory> allList = queryAll();
        List<PlayHistory> relList = new ArrayList();
        for (PlayHistory history : allList) {
            // Same filter rule as the favorites list: an exact account match, or both null or
            // empty. account must not be null.
            if (account.equals(history.accountLocally) || (TextUtils.isEmpty(account) && TextUtils.isEmpty(history.accountLocally))) {
                relList.add(history);
            }
        }
        return relList;
    }

    /**
     * 获取播放历史列表
     *
     * @return
     */
    private List<PlayHistory> queryAll() {
        List<PlayHistory> playHistories = new ArrayList<PlayHistory>();
        try {
            String sql = "SELECT * FROM play_history order by  playtime desc ,id desc";
            // The rows of all accounts are read; queryAll(String) does the account filtering.
            cursor = openHelper.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PlayHistory playHistory = new PlayHistory();
                    writerContentValue(cursor, playHistory);
                    playHistories.add(playHistory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return playHistories;
    }

    /**
     * 将游标当前行的数据填入PlayHistory
     */
    private void writerContentValue(Cursor c, PlayHistory ph) {
        // Reverses the column mapping of createContentValue.
        ph.setCats(c.getString(c.getColumnIndex("cats")));
        ph.setDuration(c.getInt(c.getColumnIndex("duration")));
        ph.setImg(c.getString(c.getColumnIndex("img")));
        ph.setPlaytime(c.getString(c.getColumnIndex("playtime")));
        ph.setPoint(c.getInt(c.getColumnIndex("point")));
        ph.setShow_videoseq(c.getInt(c.getColumnIndex("videoseq")));
        // "stage" fills both show_videostage and stage, so after a read the two are equal.
        ph.setShow_videostage(c.getInt(c.getColumnIndex("stage")));
        ph.setShowid(c.getString(c.getColumnIndex("showid")));
        ph.setStage(c.getInt(c.getColumnIndex("stage")));
        ph.setTitle(c.getString(c.getColumnIndex("title")));
        ph.setVideoid(c.getString(c.getColumnIndex("videoid")));
        ph.setVideoinfo(c.getString(c.getColumnIndex("videoinfo")));
        ph.setEpisode_total(c.getInt(c.getColumnIndex("episode_total")));
        ph.setTotal_pv(c.getString(c.getColumnIndex("total_played")));
        // prepare1 holds the paid flag here, not an account.
        ph.setPaid(c.getInt(c.getColumnIndex("prepare1")));
        ph.setType(c.getInt(c.getColumnIndex("recordtype")));
        ph.accountLocally = c.getString(c.getColumnIndex("prepare2"));
    }

    /**
     * 删除从云端下载下来的收藏历史
     */
    public boolean deleteAllFromCloud() {
        try {
            String sql = "is_native=?";
            // Deletes the rows whose is_native is "1". The result is true only when some row was
            // removed.
            String[] bindArgs = {"1"};
            int affectNum = openHelper.getReadableDatabase().delete("play_history",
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
     * Closes the latest cursor and then the helper; the next call reopens the database.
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
