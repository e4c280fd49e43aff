/*
 * Runs one HTTP request at a time per instance: request cancels any earlier task, copies the
 * settings into a Task and runs it on a shared five-thread pool. The Task sends the request in a
 * retry loop, reads and parses the body, and posts to the main thread. There the result fields are
 * set just before onSuccess, so callers read getDataString, getDataObject and getUpdateCookie
 * inside the callback. The ETag cache is static and shared by all instances.
 */
package com.baseproject.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * GET or POST over HttpURLConnection on a worker thread; the callback runs on the main thread.
 * The User-Agent is the process's "http.agent" (Profile.initProfile sets it to the app's). A
 * request that gets no answer, or a 5xx answer, is sent again up to the retry times (1 unless
 * set). GET answers that carry an ETag are kept per URL, and a 304 answer gives the kept body
 * back, unless setUseEtagCache(false).
 */
public class HttpRequestManager<T> implements IHttpRequest<T> {

    private static final String TAG = "HttpRequestManager";

    /** onFailed's code when no answer came back (time-out, unreachable host, broken connection) */
    private static final int CODE_NO_ANSWER = 400;
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_RETRY_TIMES = 1;
    private static final int ETAG_CACHE_SIZE = 100;

    /**
     * Five daemon threads shared by all managers; requests beyond five wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /** url -> {etag, body} of the GET answers that carried an ETag, least recently used first */
    private static final Map<String, String[]> ETAG_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, String[]>(16, 0.75f, true) {
                // The true access-order flag makes every get count as use, and this drops the
                // least recently used entry once a put brings the map to 101 entries. The
                // synchronized wrapper lets tasks on all pool threads share it.
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String[]> eldest) {
                    return size() > ETAG_CACHE_SIZE;
                }
            });

    private String method;
    private String cookie;
    private int retryTimes = DEFAULT_RETRY_TIMES;
    private boolean useEtagCache = true;
    /**
     * Written by start on the caller's thread and read by cancel, possibly from another thread,
     * hence volatile.
     */
    private volatile Task task;

    /**
     * The last successful answer's results, set on the main thread by succeed; a failure leaves
     * them as they were.
     */
    private String dataString;
    private T dataObject;
    private String updateCookie;

    public HttpRequestManager() {
    }

    /**
     * What to add to a Tudou API URL that is sent outside this class: the method as the
     * "_method" parameter (the API reads it from the query), or "" when the URL already names it.
     */
    public static String addTudouParams(String url, String method) {
        if (url == null || url.contains("_method=")) {
            return "";
        }
        return (url.contains("?") ? "&" : "?") + "_method=" + method;
    }

    @Override
    public void request(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack) {
        // The data class comes from the callback's declared type argument.
        start(httpIntent, callBack, dataClassOf(callBack));
    }

    @Override
    public void request(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack, Class<T> dataClass) {
        start(httpIntent, callBack, dataClass);
    }

    @Override
    public void cancel() {
        Task current = task;
        if (current != null) {
            // The flag silences any callback still to come, and the disconnect breaks a connect or
            // read that is blocking.
            current.cancel();
        }
    }

    /** The answer's body, as text. */
    public String getDataString() {
        return dataString;
    }

    /**
     * The body parsed with fastjson into the class the caller named (the body itself for
     * String), or null when it does not parse or no class was named.
     */
    public T getDataObject() {
        return dataObject;
    }

    /**
     * The cookies the answer set, as "name=value;" pairs, when the HttpIntent asked to keep them;
     * else null.
     */
    public String getUpdateCookie() {
        return updateCookie;
    }

    /** Sent as the Cookie header when the HttpIntent asks for the cookie. */
    @Override
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /** Overrides the HttpIntent's method. */
    public void setMethod(String method) {
        this.method = method;
    }

    /** How many times a request that got no answer or a 5xx answer is sent again. */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    @Override
    public void setUseEtagCache(boolean useEtagCache) {
        this.useEtagCache = useEtagCache;
    }

    /**
     * The body a POST sends: none here; HttpRequestManagerSupportPost sends the "post_param"
     * extra.
     */
    protected byte[] getPostBody(HttpIntent httpIntent) {
        return new byte[0];
    }

    private void start(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack, Class<?> dataClass) {
        // Only the latest request per manager may call back.
        cancel();
        // setMethod wins over the intent; a missing method means GET, and upper-casing lets "post"
        // match the "POST" and "GET" checks in Task.
        String requestMethod = method != null ? method : httpIntent.getStringExtra("method");
        Task newTask = new Task(httpIntent, callBack, dataClass,
                requestMethod == null ? "GET" : requestMethod.toUpperCase());
        task = newTask;
        EXECUTOR.execute(newTask);
    }

    /** The type argument of an IHttpRequestCallBack<X> implementation, when it is a class. */
    private static Class<?> dataClassOf(Object callBack) {
        if (callBack == null) {
            return null;
        }
        // Only interfaces the callback's own class declares are inspected: an anonymous new
        // IHttpRequestCallBack<User>() {} gives User.class. A superclass's interface, a
        // parameterized argument such as List<User>, or Object gives null, and then no parsing
        // happens.
        for (Type type : callBack.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == IHttpRequestCallBack.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class && argument != Object.class) {
                    return (Class<?>) argument;
                }
            }
        }
        return null;
    }

    private static int intExtra(HttpIntent httpIntent, String name, int defaultValue) {
        try {
            // A missing extra gives null, and Integer.parseInt(null) throws NumberFormatException,
            // so missing and non-numeric values both take the default.
            return Integer.parseInt(httpIntent.getStringExtra(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String failReason(int code, String desc) {
        // The onFailed text: a fastjson object with status "failed", the code (such as 503) and
        // desc, which is the status message or the exception text.
        JSONObject reason = new JSONObject();
        reason.put("status", "failed");
        reason.put("code", code);
        reason.put("desc", desc);
        return reason.toJSONString();
    }

    /** One request, from its first attempt to its callback. */
    private class Task implements Runnable {
        private final HttpIntent httpIntent;
        private final IHttpRequestCallBack<T> callBack;
        private final Class<?> dataClass;
        private final String requestMethod;
        /**
         * Field initializers run while start builds the Task, so these copies freeze the cookie,
         * retry count and ETag choice; setters called later affect only later requests.
         */
        private final String requestCookie = cookie;
        private final int requestRetryTimes = retryTimes;
        private final boolean requestUseEtagCache = useEtagCache;
        private volatile boolean cancelled;
        /**
         * Held so cancel can disconnect the connection in use from another thread.
         */
        private volatile HttpURLConnection connection;

        Task(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack, Class<?> dataClass, String requestMethod) {
            this.httpIntent = httpIntent;
            this.callBack = callBack;
            this.dataClass = dataClass;
            this.requestMethod = requestMethod;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        @Override
        public void run() {
            String url = httpIntent.getStringExtra("uri");
            String reason = null;
            // Attempts run from 0 through requestRetryTimes, so the default 1 sends at most twice
            // and 0 sends once; a cancel stops further attempts.
            for (int attempt = 0; attempt <= requestRetryTimes && !cancelled; attempt++) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    connection = conn;
                    int code = exchange(conn, url);
                    // Success is any 2xx, or a 304 for which a body is cached; a 304 with no
                    // cached entry falls through and fails with code 304.
                    if (code >= 200 && code < 300 || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        String[] cached = code == HttpURLConnection.HTTP_NOT_MODIFIED ? ETAG_CACHE.get(url) : null;
                        if (code != HttpURLConnection.HTTP_NOT_MODIFIED || cached != null) {
                            String body = cached != null ? cached[1] : readBody(conn, conn.getInputStream());
                            String etag = conn.getHeaderField("ETag");
                            // Only fresh GET answers touch the cache: with an ETag the body is
                            // stored, and without one the stale entry is removed so that no
                            // If-None-Match is sent next time.
                            if (requestUseEtagCache && "GET".equals(requestMethod) && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                                if (etag != null) {
                                    ETAG_CACHE.put(url, new String[] { etag, body });
                                } else {
                                    ETAG_CACHE.remove(url);
                                }
                            }
                            succeed(body, parse(body), "true".equals(httpIntent.getStringExtra("is_get_cookie"))
                                    ? responseCookie(conn) : null);
                            return;
                        }
                    }
                    reason = failReason(code, conn.getResponseMessage());
                    Logger.d(TAG, "request " + url + " answered " + code);
                    // Answers below 500 are final; 5xx answers and exceptions go round again.
                    if (code < 500) {
                        break;
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "request " + url + " failed: " + e);
                    // This also covers a charset name the platform does not know, which makes
                    // readBody throw UnsupportedEncodingException, and the exception that a
                    // cancel's disconnect causes.
                    reason = failReason(CODE_NO_ANSWER, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        // Each attempt gets its own connection, closed here whatever the outcome.
                        conn.disconnect();
                    }
                }
            }
            // Reached after the last attempt, after a final non-5xx answer, or after a cancel;
            // fail ignores the cancel case.
            fail(reason);
        }

        private int exchange(HttpURLConnection conn, String url) throws IOException {
            // Every setter and header here must come before getOutputStream or getResponseCode,
            // which connect; changing them afterwards throws IllegalStateException.
            conn.setConnectTimeout(intExtra(httpIntent, "connect_timeout", DEFAULT_CONNECT_TIMEOUT));
            conn.setReadTimeout(intExtra(httpIntent, "read_timeout", DEFAULT_READ_TIMEOUT));
            conn.setRequestMethod(requestMethod);
            // Keeps any installed platform response cache out, so only the ETag map here answers
            // 304s.
            conn.setUseCaches(false);
            String agent = System.getProperty("http.agent");
            if (agent != null) {
                conn.setRequestProperty("User-Agent", agent);
            }
            if ("true".equals(httpIntent.getStringExtra("is_set_cookie")) && !TextUtils.isEmpty(requestCookie)) {
                conn.setRequestProperty("Cookie", requestCookie);
            }
            if (requestUseEtagCache && "GET".equals(requestMethod)) {
                String[] cached = ETAG_CACHE.get(url);
                if (cached != null) {
                    // Asks the server to answer 304 when the stored body is still current.
                    conn.setRequestProperty("If-None-Match", cached[0]);
                }
            }
            if ("POST".equals(requestMethod)) {
                byte[] body = getPostBody(httpIntent);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends the exact body length without buffering; the base class's empty body goes
                // out as Content-Length 0.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Blocks until the status line arrives or a time-out throws.
            return conn.getResponseCode();
        }

        private String readBody(HttpURLConnection conn, InputStream in) throws IOException {
            String charset = "UTF-8";
            String contentType = conn.getContentType();
            if (contentType != null && contentType.toLowerCase().contains("charset=")) {
                // "application/json; charset=ISO-8859-1; q=1" gives "ISO-8859-1"; without a
                // charset the body is read as UTF-8.
                charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString(charset);
            } finally {
                in.close();
            }
        }

        /** "name=value;" for each Set-Cookie of the answer, or null when it set none. */
        private String responseCookie(HttpURLConnection conn) {
            StringBuilder cookies = new StringBuilder();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line's entry has a null key, which equalsIgnoreCase rejects.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String setCookie : header.getValue()) {
                        // Keeps the part before the first ';': "sid=abc; Path=/; HttpOnly" gives
                        // "sid=abc", and two cookies give "sid=abc;uid=7;".
                        String pair = setCookie.split(";")[0].trim();
                        if (pair.length() > 0) {
                            cookies.append(pair).append(';');
                        }
                    }
                }
            }
            return cookies.length() == 0 ? null : cookies.toString();
        }

        private Object parse(String body) {
            // With no data class nothing is parsed, and dataObject stays null.
            if (dataClass == null) {
                return null;
            }
            if (dataClass == String.class) {
                return body;
            }
            try {
                return JSON.parseObject(body, dataClass);
            } catch (Exception e) {
                Logger.d(TAG, "answer is no " + dataClass.getSimpleName() + ": " + e);
                return null;
            }
        }

        private void succeed(final String body, final Object data, final String cookies) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // Checked on the main thread too, so a cancel that comes after the answer
                    // arrived still stops the callback and leaves the fields unchanged.
                    if (cancelled) {
                        return;
                    }
                    dataString = body;
                    dataObject = (T) data;
                    updateCookie = cookies;
                    callBack.onSuccess(HttpRequestManager.this);
                }
            });
        }

        private void fail(final String reason) {
            // A cancelled task posts nothing; the check on the main thread covers a cancel made
            // after this point.
            if (cancelled) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callBack.onFailed(reason);
                    }
                }
            });
        }
    }
}
