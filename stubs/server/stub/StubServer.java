/*
 * Stands in for the app's video server and every host it calls (API, play log, statistics, config
 * download, images, HLS, ads): one com.sun.net.httpserver server on 127.0.0.1:80 that routes on the
 * path alone and answers from the data files in stubs/data. The host names resolve to it through
 * stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point: {@link #start()} and {@link #stop()} (idempotent, one server per JVM) for tests and
 * the start runner, {@link #main} to run it alone. Every request is kept in a log ({@link #calls}).
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;

    private static StubServer instance;

    private final HttpServer server;
    private final ExecutorService executor;
    final Catalogue catalogue;
    final Users users;
    final Api api;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Set<String> outages = ConcurrentHashMap.newKeySet();

    /** One request as received: method, host, path (decoded), query parameters, cookie and body. */
    public static final class Call {
        public final long time = System.currentTimeMillis();
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final String cookie;
        public final String body;

        Call(String method, String host, String path, String query, Map<String, String> params, String cookie, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.params = params;
            this.cookie = cookie;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " body=" + body);
        }
    }

    private StubServer(String dataDir) throws IOException {
        catalogue = new Catalogue(dataDir);
        users = new Users(dataDir);
        api = new Api(catalogue, users, dataDir);
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 64);
        // long polls hold a thread each, so the pool grows as needed
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server once per JVM; later calls return the running one. Data from stubs/data, or -Dstub.data. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer(System.getProperty("stub.data", "stubs/data"));
                s.server.start();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot listen on " + HOST + ":" + PORT, e);
            }
        }
        return instance;
    }

    /** Stops the server if it runs; per-user state is dropped with it. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.users.shutdown();
            instance.server.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StubServer get() {
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on http://" + HOST + ":" + PORT + " (data " + System.getProperty("stub.data", "stubs/data") + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        Thread.currentThread().join();
    }

    /** Every request received since start (or the last {@link #clearCalls}), oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The requests whose path starts with the given prefix, oldest first. */
    public List<Call> calls(String pathPrefix) {
        List<Call> out = new ArrayList<Call>();
        for (Call c : calls()) {
            if (c.path.startsWith(pathPrefix)) {
                out.add(c);
            }
        }
        return out;
    }

    public void clearCalls() {
        calls.clear();
    }

    private final Object gate = new Object();
    private int holds;
    private String heldPrefix = "";

    /**
     * Keeps every answer back until the matching {@link #release} (at most 5 s): the driver holds
     * them while an activity starts, as on a device, where the first frame comes before any answer.
     */
    public void hold() {
        hold("");
    }

    /** Keeps back only the answers to paths that start with the prefix (a slow call), until the release (at most 60 s). */
    public void hold(String pathPrefix) {
        synchronized (gate) {
            holds++;
            heldPrefix = pathPrefix;
        }
    }

    public void release() {
        synchronized (gate) {
            if (--holds == 0) {
                heldPrefix = "";
            }
            gate.notifyAll();
        }
    }

    private void awaitRelease(String path) {
        synchronized (gate) {
            long end = System.currentTimeMillis() + (heldPrefix.isEmpty() ? 5000 : 60000);
            while (holds > 0 && path.startsWith(heldPrefix) && System.currentTimeMillis() < end) {
                try {
                    gate.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Drops the named account's cloud data (history, favourites, subscriptions), as a new user has none. */
    public void forget(String accountName) {
        users.forget(accountName);
    }

    /** Drops every account's cloud data, as at the server's start. */
    public void forgetAll() {
        users.forgetAll();
    }

    /** The code of the newest QR login the app asked for (E22), or null. */
    public String lastQrCode() {
        return users.lastQrCode();
    }

    /**
     * Plays the phone's part of a QR login: the account named confirms the code (null: the newest
     * one), and the app's long poll then answers with that account's session. False if the code or
     * the account is unknown, or the code was used or expired.
     */
    public boolean approveQr(String code, String accountName) {
        return users.approve(code, accountName);
    }

    /**
     * Tests: offers a release newer than the catalogue's, with its APK, until {@link #restore}:
     * kind "force" makes it a forced update, "auto" an automatic one, anything else optional.
     */
    public void offerRelease(String version, String kind) {
        api.offered.add(Api.obj("version", version, "date", "", "desc", "新版本 " + version, "apk", "tv-" + version + ".apk",
                "force", "force".equals(kind), "auto", "auto".equals(kind)));
    }

    /** Tests: serves the per-device config with this field set to the value, until {@link #restore}. */
    public void setConfig(String field, Object value) {
        api.configFields.put(field, value);
    }

    /**
     * Tests: answers 503 to every request whose path (and query, "/tv/channel/recommend?id=96") starts
     * with the prefix (a server outage), until {@link #restore}.
     */
    public void outage(String pathPrefix) {
        outages.add(pathPrefix);
    }

    /** Drops what tests set: offered releases, config fields and outages. */
    public void restore() {
        api.offered.clear();
        api.configFields.clear();
        outages.clear();
    }

    private boolean down(String path) {
        for (String prefix : outages) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays another device's part: the named account subscribes to a show (type 1) or a podcaster
     * (type 2), as the app's subscribe call would. False if the account is unknown.
     */
    public boolean subscribe(String accountName, int id, int type) {
        Users.Account a = users.accounts.get(accountName);
        if (a == null) {
            return false;
        }
        Users.State st = users.state(a);
        synchronized (st) {
            st.subs.remove(id + "-" + type);
            st.subs.put(id + "-" + type, System.currentTimeMillis());
        }
        return true;
    }

    /** Lets the code's lifetime run out now, as if the app had waited too long; false if unknown. */
    public boolean expireQr(String code) {
        return users.expire(code);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req req;
        try {
            req = new Req(ex);
        } catch (IOException e) {
            ex.close();
            throw e;
        }
        calls.add(new Call(req.method, req.host, req.path, req.query, req.params, req.cookie, req.body));
        awaitRelease(req.path);
        Api.Reply reply;
        try {
            reply = down(req.path + (req.query == null ? "" : "?" + req.query)) ? Api.Reply.json(503, Api.failed(503, "outage")) : api.answer(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.Reply.json(500, Api.failed(500, "stub error: " + e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(req.method);
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    /** A request, read once: parameters URL-decoded (a repeated name keeps its last value). */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String query;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final String cookie;
        final String body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h;
            path = decode(ex.getRequestURI().getRawPath());
            query = ex.getRequestURI().getRawQuery();
            parseInto(query, params);
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            cookie = cookies == null ? "" : String.join(";", cookies);
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // the app's post_param is the body; a form-encoded one is unwrapped
            body = raw.startsWith("post_param=") ? decode(raw.substring("post_param=".length())) : raw;
        }

        String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        private static void parseInto(String query, Map<String, String> out) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                out.remove(name);
                out.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
