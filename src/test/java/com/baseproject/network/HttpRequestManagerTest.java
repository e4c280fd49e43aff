/*
 * Exercises HttpRequestManager against a local HTTP server whose answers each test queues in
 * advance and which records what every request carried. Each test builds a manager and calls
 * request with an HttpIntent and a callback, and waitFor runs the main looper until the callback
 * lands. The checks then read both the callback's results and the recorded requests. Together they
 * pin down JSON parsing into a class, the User-Agent, cookies sent and kept, error codes, retries,
 * ETag reuse and cancellation.
 */
package com.baseproject.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Profile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestManagerTest {

    /**
     * Target of the JSON parsing: the answer's status and name land in these public fields.
     */
    public static class Item {
        public String status;
        public String name;
    }

    /** what the server saw of each request: method, User-Agent, Cookie, If-None-Match, body */
    private final List<String[]> seen = new ArrayList<String[]>();
    /** status, extra header "Name: value" or null, body, for the next answers; the last repeats */
    private final List<Object[]> answers = new ArrayList<Object[]>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        // Sets the User-Agent the manager sends; the GET test expects exactly TestAgent/1.0.
        Profile.initProfile("Test", "TestAgent/1.0", RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is read in full before answering, so the POST test can compare it as
                // one UTF-8 string.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                Object[] answer;
                // The handler runs on the server's own threads, so the record and the answer queue
                // are changed under one lock.
                synchronized (seen) {
                    seen.add(new String[] { exchange.getRequestMethod(),
                            exchange.getRequestHeaders().getFirst("User-Agent"),
                            exchange.getRequestHeaders().getFirst("Cookie"),
                            exchange.getRequestHeaders().getFirst("If-None-Match"), body.toString("UTF-8") });
                    // Answers are taken in order until one is left, which then repeats: with 500,
                    // 503 and 200 queued, the third request and every later one get 200.
                    answer = answers.size() > 1 ? answers.remove(0) : answers.get(0);
                }
                if (answer[1] != null) {
                    // Splits at the first ": " only, so "Set-Cookie: ad=7; Path=/" gives the name
                    // Set-Cookie and the value "ad=7; Path=/".
                    String[] header = ((String) answer[1]).split(": ", 2);
                    exchange.getResponseHeaders().add(header[0], header[1]);
                }
                byte[] bytes = ((String) answer[2]).getBytes("UTF-8");
                int status = (Integer) answer[0];
                // A length of -1 tells HttpServer there is no body, as a 304 must have none.
                exchange.sendResponseHeaders(status, status == 304 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                if (status != 304) {
                    out.write(bytes);
                }
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tv/x?a=1";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Queued answers are served in the order added, following the repeating rule in the handler.
     */
    private void answer(int status, String header, String body) {
        answers.add(new Object[] { status, header, body });
    }

    /**
     * Polls up to 500 times, 10 ms apart, running the main looper each time so callbacks posted to
     * it are delivered.
     */
    private static void waitFor(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no callback", results.isEmpty());
    }

    /** Collects onSuccess managers and onFailed reasons, noting whether they came on the main thread. */
    private static class Collector<T> implements IHttpRequest.IHttpRequestCallBack<T> {
        final List<Object> results = new ArrayList<Object>();
        boolean onMainThread = true;

        @Override
        public void onSuccess(HttpRequestManager<T> httpRequestManager) {
            // The &= keeps false for good once any callback arrives off the main thread.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            results.add(httpRequestManager);
        }

        @Override
        public void onFailed(String failReason) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            results.add(failReason);
        }
    }

    @Test
    public void getParsesIntoTheCallbackClassOnTheMainThreadWithTheAppsAgentAndNoUnaskedCookie() throws Exception {
        answer(200, null, "{\"status\":\"success\",\"name\":\"电影\"}");
        HttpRequestManager<Item> manager = new HttpRequestManager<Item>();
        manager.setCookie("u=1;");
        final List<Object> results = new ArrayList<Object>();
        final boolean[] onMainThread = new boolean[1];
        manager.request(new HttpIntent(url), new IHttpRequest.IHttpRequestCallBack<Item>() {
            @Override
            public void onSuccess(HttpRequestManager<Item> httpRequestManager) {
                onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                results.add(httpRequestManager.getDataObject());
            }

            @Override
            public void onFailed(String failReason) {
                results.add(failReason);
            }
        });
        waitFor(results);

        assertTrue(onMainThread[0]);
        assertEquals("电影", ((Item) results.get(0)).name);
        assertEquals("{\"status\":\"success\",\"name\":\"电影\"}", manager.getDataString());
        assertEquals("GET", seen.get(0)[0]);
        assertEquals("TestAgent/1.0", seen.get(0)[1]);
        // The cookie set on the manager is not sent with this plain GET.
        assertNull(seen.get(0)[2]);
    }

    @Test
    public void postSendsTheBodyAndCookieAndKeepsTheAnswersCookie() throws Exception {
        answer(200, "Set-Cookie: ad=7; Path=/", "{\"status\":\"success\",\"name\":\"n\"}");
        HttpRequestManager<Item> manager = new HttpRequestManagerSupportPost<Item>();
        manager.setCookie("u=1;");
        HttpIntent intent = new HttpIntent(url, "POST", true, true);
        // This extra is what the server reads as the POST body, per the last check.
        intent.putExtra("post_param", "[{\"id\":456}]");
        Collector<Item> callBack = new Collector<Item>();
        manager.request(intent, callBack, Item.class);
        waitFor(callBack.results);

        assertSame(manager, callBack.results.get(0));
        assertEquals("n", manager.getDataObject().name);
        // Only the cookie pair from Set-Cookie is kept, with its trailing semicolon; the Path
        // attribute is dropped.
        assertEquals("ad=7;", manager.getUpdateCookie());
        assertEquals("POST", seen.get(0)[0]);
        assertEquals("u=1;", seen.get(0)[2]);
        assertEquals("[{\"id\":456}]", seen.get(0)[4]);
    }

    @Test
    public void anHttpErrorIsReportedWithItsStatusAndNotRetried() throws Exception {
        answer(404, null, "missing");
        Collector<Object> callBack = new Collector<Object>();
        HttpRequestManager<Object> manager = new HttpRequestManager<Object>();
        manager.setRetryTimes(2);
        manager.request(new HttpIntent(url), callBack);
        waitFor(callBack.results);

        JSONObject reason = JSON.parseObject((String) callBack.results.get(0));
        assertEquals("failed", reason.getString("status"));
        assertEquals(404, reason.getIntValue("code"));
        assertTrue(callBack.onMainThread);
        // Two retries were allowed, yet a 404 brought one request only: a client error is
        // reported, not retried.
        assertEquals(1, seen.size());
    }

    @Test
    public void anUnreachableServerIsReportedAsCode400() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        Collector<Object> callBack = new Collector<Object>();
        HttpRequestManager<Object> manager = new HttpRequestManager<Object>();
        manager.setRetryTimes(0);
        manager.request(new HttpIntent("http://127.0.0.1:" + closedPort + "/tv/x"), callBack);
        waitFor(callBack.results);

        // A request that never reaches a server is still reported as JSON, with code 400.
        assertEquals(400, JSON.parseObject((String) callBack.results.get(0)).getIntValue("code"));
    }

    @Test
    public void aServerErrorIsRetriedUpToTheRetryTimes() throws Exception {
        answer(500, null, "busy");
        answer(503, null, "busy");
        answer(200, null, "{\"status\":\"success\"}");
        Collector<Object> callBack = new Collector<Object>();
        HttpRequestManager<Object> manager = new HttpRequestManager<Object>();
        manager.setRetryTimes(2);
        manager.request(new HttpIntent(url), callBack);
        waitFor(callBack.results);

        assertSame(manager, callBack.results.get(0));
        // Two retries mean three requests at most: 500, 503 and then the 200 that succeeds.
        assertEquals(3, seen.size());
    }

    @Test
    public void aNotModifiedAnswerGivesTheBodyKeptWithItsEtag() throws Exception {
        answer(200, "ETag: \"v1\"", "{\"status\":\"success\",\"name\":\"kept\"}");
        answer(304, null, "");
        String etagUrl = url + "&etag=1";
        // Each round uses a new manager, so the body returned on the 304 is one kept beyond a
        // single manager instance.
        for (int i = 0; i < 2; i++) {
            Collector<Item> callBack = new Collector<Item>();
            HttpRequestManager<Item> manager = new HttpRequestManager<Item>();
            manager.request(new HttpIntent(etagUrl), callBack, Item.class);
            waitFor(callBack.results);
            assertEquals("kept", manager.getDataObject().name);
        }
        // The first request carries no If-None-Match; the second sends the ETag from the first
        // answer and gets 304 with no body.
        assertNull(seen.get(0)[3]);
        assertEquals("\"v1\"", seen.get(1)[3]);
    }

    @Test
    public void aCancelledRequestCallsNothingAndALaterOneRuns() throws Exception {
        answer(200, null, "{\"status\":\"success\"}");
        Collector<Object> cancelled = new Collector<Object>();
        Collector<Object> later = new Collector<Object>();
        HttpRequestManager<Object> manager = new HttpRequestManager<Object>();
        manager.request(new HttpIntent(url), cancelled);
        // Cancels right after the first request is started, before waitFor runs the looper.
        manager.cancel();
        manager.request(new HttpIntent(url), later);
        waitFor(later.results);
        // The pause and one more idle give any late callback for the cancelled request time to
        // arrive before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled.results.isEmpty());
    }
}
