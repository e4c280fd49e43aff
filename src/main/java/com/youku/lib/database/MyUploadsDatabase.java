/*
 * Holds only the reset of the local uploads list. clear deletes every my_uploads row, which carry
 * no account column, then closes the helper; errors are printed and otherwise ignored.
 */
package com.youku.lib.database;

import android.content.Context;

/**
 * Local copy of the user's uploads in the my_uploads table.
 */
public class MyUploadsDatabase {

    DatabaseHelper openHelper;

    public MyUploadsDatabase(Context context) {
        openHelper = new DatabaseHelper(context);
    }

    /**
     * 清空我的上传（退出登录时）
     */
    public void clear() {
        try {
            openHelper.getWritableDatabase().delete("my_uploads", null, null);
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
