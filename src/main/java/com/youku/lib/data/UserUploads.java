/*
 * Wraps a status and a private data holder, exposing its item list and total count through
 * null-safe getters.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class UserUploads {
    public String status;
    public DataHolder data;

    private static class DataHolder {
        public int totalItemCount;
        public ArrayList<UserUploadProxy> list;
    }

    public ArrayList<UserUploadProxy> getResults() {
        return (null == data ? null : data.list);
    }

    /**
     * Returns 0 when data is absent, so a missing holder looks the same as a zero count.
     */
    public int getCount() {
        return (null == data ? 0 : data.totalItemCount);
    }

}
