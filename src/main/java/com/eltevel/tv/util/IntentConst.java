/*
 * String keys shared by code that stores and reads tag, filter, sort, record-id and
 * history-position values, so sender and receiver use one spelling.
 */
package com.eltevel.tv.util;

public interface IntentConst {
	public static final String KEY_TAGID = "tag_id";
    public static final String KEY_TAGTYPE = "tag_type";
    public static final String KEY_TAGNAME = "tag_name";
    public static final String KEY_FILTER_TAGS = "filter_tags";
    public static final String KEY_FILTER_SORT = "filter_sort";
    public static final String KEY_SQLID = "my_sqlid";
    public static final String KEY_HISTORY_POSITION_AT = "history_position";
}
