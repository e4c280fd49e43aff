/*
 * Part of the stand-in for the app's video server (see StubServer): a plain sign-in stand-in. The
 * accounts come from stubs/data/accounts.json; sessions (the login cookie), each user's history,
 * favourites and subscriptions, QR logins and play-log tokens live in memory while it runs.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Users {

    /** Name of the session cookie the login, QR poll and cookie refresh set. */
    static final String COOKIE = "tvk";
    /** How long a QR code may wait for its confirmation. */
    static final long QR_LIFETIME_MS = Long.getLong("stub.qrLifetimeMs", 120_000L);

    static final class Account {
        String name;
        String password;
        String uid;
        String nickname;
        boolean vip;
        String email;
        String mobile;
    }

    /** One user's cloud data; access is synchronized on the object. */
    static final class State {
        /** video code → record as the app sent it (code, parent, lt, done, type, ct). */
        final Map<String, JSONObject> history = new LinkedHashMap<String, JSONObject>();
        /** video code → time added. */
        final Map<String, Long> favourites = new LinkedHashMap<String, Long>();
        /** "id-type" → time subscribed. */
        final Map<String, Long> subs = new LinkedHashMap<String, Long>();
    }

    static final class Qr {
        final String code;
        final String sign;
        long created = System.currentTimeMillis();
        String approvedUid;
        boolean used;

        Qr(String code, String sign) {
            this.code = code;
            this.sign = sign;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, State> states = new ConcurrentHashMap<String, State>();
    private final Map<String, Qr> qrCodes = new ConcurrentHashMap<String, Qr>();
    private volatile String lastQr;
    private volatile boolean stopped;
    /** play-log token → identity ("user:5001", "guid:…"). */
    final Map<String, String> playlogTokens = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    Users(String dataDir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "accounts.json").toPath()), StandardCharsets.UTF_8);
        for (Object o : JSON.parseArray(text)) {
            JSONObject j = (JSONObject) o;
            Account a = new Account();
            a.name = j.getString("name");
            a.password = j.getString("password");
            a.uid = j.getString("uid");
            a.nickname = j.getString("nickname");
            a.vip = j.getBooleanValue("vip");
            a.email = j.getString("email");
            a.mobile = j.getString("mobile");
            accounts.put(a.name, a);
        }
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    /** A new session for the account; its token is the cookie value. */
    String openSession(Account a) {
        String token = newToken();
        sessions.put(token, a.uid);
        return token;
    }

    /** The account whose session token the Cookie header carries, or null. */
    Account fromCookie(String cookieHeader) {
        for (String part : cookieHeader.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(COOKIE)) {
                String uid = sessions.get(part.substring(eq + 1).trim());
                if (uid != null) {
                    return byUid(uid);
                }
            }
        }
        return null;
    }

    State state(Account a) {
        return states.computeIfAbsent(a.uid, k -> new State());
    }

    void forget(String accountName) {
        Account a = accounts.get(accountName);
        if (a != null) {
            states.remove(a.uid);
        }
    }

    void forgetAll() {
        states.clear();
    }

    /** How many users have the video among their favourites. */
    int favourers(String code) {
        int n = 0;
        for (State s : states.values()) {
            synchronized (s) {
                n += s.favourites.containsKey(code) ? 1 : 0;
            }
        }
        return n;
    }

    /** How many users subscribed to "id-type". */
    int subscribers(String key) {
        int n = 0;
        for (State s : states.values()) {
            synchronized (s) {
                n += s.subs.containsKey(key) ? 1 : 0;
            }
        }
        return n;
    }

    Qr newQr() {
        String code = newToken().substring(0, 10);
        Qr qr = new Qr(code, Integer.toHexString((code + "-sign").hashCode()));
        qrCodes.put(code, qr);
        lastQr = code;
        return qr;
    }

    String lastQrCode() {
        return lastQr;
    }

    Qr qr(String code) {
        return code == null ? null : qrCodes.get(code);
    }

    boolean expired(Qr qr) {
        return System.currentTimeMillis() - qr.created > QR_LIFETIME_MS;
    }

    /** The phone confirms a code (null: the newest) for the named account. */
    boolean approve(String code, String accountName) {
        Qr qr = qr(code == null ? lastQr : code);
        Account a = accounts.get(accountName);
        if (qr == null || a == null) {
            return false;
        }
        synchronized (qr) {
            if (qr.used || qr.approvedUid != null || expired(qr)) {
                return false;
            }
            qr.approvedUid = a.uid;
            qr.notifyAll();
        }
        return true;
    }

    /** The code's lifetime runs out now (as if it had waited QR_LIFETIME_MS); its poll answers at once. */
    boolean expire(String code) {
        Qr qr = qr(code);
        if (qr == null) {
            return false;
        }
        synchronized (qr) {
            qr.created = System.currentTimeMillis() - QR_LIFETIME_MS - 1;
            qr.notifyAll();
        }
        return true;
    }

    /** Holds the poll until the code is confirmed, expires or the server stops; returns the approved uid or null. */
    String awaitApproval(Qr qr) throws InterruptedException {
        synchronized (qr) {
            while (qr.approvedUid == null && !stopped) {
                long left = QR_LIFETIME_MS - (System.currentTimeMillis() - qr.created);
                if (left <= 0) {
                    return null;
                }
                qr.wait(left);
            }
            if (qr.approvedUid != null) {
                qr.used = true;
            }
            return qr.approvedUid;
        }
    }

    void shutdown() {
        stopped = true;
        for (Qr qr : qrCodes.values()) {
            synchronized (qr) {
                qr.notifyAll();
            }
        }
    }
}
