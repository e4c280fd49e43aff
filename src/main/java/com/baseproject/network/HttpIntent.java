/*
 * Holds a request's settings as named extras, strings or ints, which HttpRequestManager reads back
 * as text.
 */
package com.baseproject.network;

import java.util.HashMap;
import java.util.Map;

/**
 * What one request asks for, kept as extras the way an android.content.Intent keeps them:
 * "uri" (the address), "method" (GET or POST), "is_set_cookie" (send the cookie given to the
 * manager with setCookie), "is_get_cookie" (keep the cookie the answer sets, for getUpdateCookie),
 * and the ones callers add: "connect_timeout" and "read_timeout" in milliseconds, "post_param"
 * (the body a HttpRequestManagerSupportPost sends).
 */
public class HttpIntent {

    /**
     * Putting a name again replaces its value.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public HttpIntent(String url) {
        // A GET that neither sends nor keeps cookies.
        this(url, "GET", false, false);
    }

    public HttpIntent(String url, boolean isSetCookie) {
        this(url, "GET", isSetCookie, false);
    }

    public HttpIntent(String url, String method) {
        this(url, method, false, false);
    }

    public HttpIntent(String url, String method, boolean isSetCookie) {
        this(url, method, isSetCookie, false);
    }

    public HttpIntent(String url, String method, boolean isSetCookie, boolean isGetCookie) {
        putExtra("uri", url);
        putExtra("method", method);
        // Booleans are stored as "true" or "false", which the manager checks with "true".equals.
        putExtra("is_set_cookie", String.valueOf(isSetCookie));
        putExtra("is_get_cookie", String.valueOf(isGetCookie));
    }

    public void putExtra(String name, String value) {
        extras.put(name, value);
    }

    public void putExtra(String name, int value) {
        // Kept as an Integer; getStringExtra returns its digits, which the manager parses for the
        // time-outs.
        extras.put(name, value);
    }

    /**
     * The extra as text (an int extra as its digits), or null when it was never put.
     */
    public String getStringExtra(String name) {
        Object value = extras.get(name);
        // Any value is turned into text; a name never put gives null, which the manager's integer
        // reading treats as its default.
        return value == null ? null : String.valueOf(value);
    }
}
