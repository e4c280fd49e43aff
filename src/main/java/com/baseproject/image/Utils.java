/*
 * Small helpers: a list emptiness check that treats null as empty, and the URL-to-file-name
 * mapping used as disk cache keys.
 */
package com.baseproject.image;

import com.baseproject.utils.Util;

import java.util.List;

public class Utils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A file name for the URL: its MD5 in hex, the same for the same URL, safe in any folder. */
    public static String urlToFileName(String url) {
        return Util.getMD5Str(url);
    }
}
