/*
 * Part of the stand-in for the app's video server (see StubServer): every call the app makes,
 * routed on the path, each answer computed from the request, the catalogue and the per-user state.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.youku.player.data.VideoUrl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.Catalogue.Channel;
import stub.Catalogue.Podcaster;
import stub.Catalogue.Show;
import stub.Catalogue.Tag;
import stub.Catalogue.Video;
import stub.StubServer.Req;
import stub.Users.Account;
import stub.Users.State;

final class Api {

    /** An HTTP answer: status, content type, body and extra headers (Set-Cookie). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object o) {
            return json(200, o);
        }

        Reply cookie(String token) {
            headers.put("Set-Cookie", Users.COOKIE + "=" + token + "; Path=/");
            return this;
        }
    }

    private static final int ALL = 0;
    private final Catalogue catalogue;
    private final Users users;
    private final File dataDir;
    /** "change" presses of guess-you-like per user or device. */
    private final Map<String, Integer> guessRounds = new ConcurrentHashMap<String, Integer>();
    /** Releases a test offered beyond the catalogue's, oldest first. */
    final List<JSONObject> offered = new CopyOnWriteArrayList<JSONObject>();
    /** Config fields a test set over app_config_ver2.json. */
    final Map<String, Object> configFields = new ConcurrentHashMap<String, Object>();

    Api(Catalogue catalogue, Users users, String dataDir) {
        this.catalogue = catalogue;
        this.users = users;
        this.dataDir = new File(dataDir);
    }

    Reply answer(Req r) {
        String p = r.path;
        switch (p) {
            case "/tv/initial":
            case "/tv/update/info":
                return Reply.json(update(r));
            case "/tv/first-tag/list/v1-3":
                return Reply.json(firstTags());
            case "/tv/main/v1-3":
                return Reply.json(home());
            case "/tv/personal/recommend":
                return Reply.json(guess(r));
            case "/tv/channel/recommend":
                return Reply.json(channelRecommend(r));
            case "/tv/subchannel/list":
                return Reply.json(channelBody(r));
            case "/tv/tag-filter/list":
                return Reply.json(filters(r));
            case "/tv/tag-resource/list":
                return Reply.json(tagResource(r));
            case "/tv/subchannel/list-without-items":
                return Reply.json(filmLibrary(r));
            case "/tv/channel/selection":
                return Reply.json(selection(r));
            case "/tv/play/detail/desc":
                return Reply.json(detail(r));
            case "/tv/album/videos":
                return Reply.json(episodes(r));
            case "/tv/relevancy/v1-1":
                return Reply.json(related(r));
            case "/tv/play":
                return Reply.json(play(r));
            case "/tv/pause-ad":
                return Reply.json(pauseAd(r));
            case "/tv/hotword":
                return Reply.json(hotWords());
            case "/tv/user/login":
                return login(r);
            case "/tv/user/auth-cookie/update":
                return refreshCookie(r);
            case "/tv/user/auth/code":
                return Reply.json(qrCode());
            case "/tv/user/auth/long-polling":
                return poll(r);
            case "/tv/user/auth/approve":
                return Reply.json(approve(r));
            case "/tv/user/record/list":
                return Reply.json(history(r));
            case "/tv/user/record/add":
                return Reply.json(addHistory(r));
            case "/tv/user/record/empty":
                return Reply.json(clearHistory(r));
            case "/tv/user/favor/list/v1-2":
                return Reply.json(favourites(r));
            case "/tv/user/favor/add":
                return Reply.json(changeFavourites(r, true));
            case "/tv/user/favor/del":
                return Reply.json(changeFavourites(r, false));
            case "/tv/user/item/list":
                return Reply.json(uploads(r));
            case "/tv/user/sub/list-on-update":
                return Reply.json(subscriptions(r));
            case "/tv/user/sub/update/list":
                return Reply.json(subscriptionVideos(r));
            case "/tv/user/sub/add":
                return Reply.json(subscribe(r));
            case "/tv/user/sub/del":
                return Reply.json(unsubscribe(r));
            case "/tv/podcast/info":
                return Reply.json(podcaster(r));
            case "/tv/podcast/item/list":
                return Reply.json(podcasterVideos(r));
            case "/token/get.json":
                return Reply.json(playlogToken(r));
            case "/playlog/push.json":
                return Reply.json(playlogPush(r));
            case "/openapi-wireless/statis/vv":
            case "/tv/tv_play_log":
            case "/tv/tv_play_opti_collect":
            case "/tvclick":
            case "/ad/track":
            case "/ad/click":
                return Reply.json(ok());
            case "/android/tv/app_config_ver2.json":
                return config();
            default:
                break;
        }
        if (p.startsWith("/tv/searchdrop/")) {
            return Reply.json(suggest(p.substring("/tv/searchdrop/".length())));
        }
        if (p.startsWith("/tv/soku/search/")) {
            return Reply.json(search(r, p.substring("/tv/soku/search/".length())));
        }
        Reply media = media(r);
        return media != null ? media : Reply.json(404, failed(404, "no such path: " + p));
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject ok() {
        return obj("status", "success", "code", 0);
    }

    static JSONObject failed(int code, String msg) {
        return obj("status", "failed", "code", code, "msg", msg);
    }

    private static JSONObject notLoggedIn() {
        return failed(-1, "请先登录");
    }

    private static String str(Object o) {
        return String.valueOf(o);
    }

    private static String grouped(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    /** 95 → "01:35", 6300 → "1:45:00". */
    static String duration(int seconds) {
        return seconds >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "今天", "3天前", or the date itself after 30 days. */
    private static String ago(String date) {
        long days = (System.currentTimeMillis() - Catalogue.millis(date)) / 86_400_000L;
        return days < 1 ? "今天" : days <= 30 ? days + "天前" : date;
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<Integer>();
        for (String s : csv.split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return out;
    }

    private Account user(Req r) {
        return users.fromCookie(r.cookie);
    }

    private String ownerName(Video v) {
        Podcaster p = catalogue.podcasters.get(v.owner);
        return p == null ? "" : p.nickname;
    }

    /** "1.8.3" against "1.10.0": numeric part by part; letters ("Beta") are dropped. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private Reply file(String name) {
        try {
            return new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(new File(dataDir, name).toPath()));
        } catch (IOException e) {
            return Reply.json(404, failed(404, name + ": " + e));
        }
    }

    // ---------------------------------------------------------------- splash and home

    /**
     * E1/E2: an update when the app's ver is older than the newest release; forced past a release
     * marked force, else automatic when the newest is marked auto, else optional.
     */
    private JSONObject update(Req r) {
        JSONObject o = ok();
        String ver = r.param("ver", "");
        List<JSONObject> releases = releases();
        JSONObject newest = releases.get(releases.size() - 1);
        if (!ver.isEmpty() && compareVersions(ver, newest.getString("version")) < 0) {
            boolean forced = false;
            for (JSONObject rel : releases) {
                forced |= rel.getBooleanValue("force") && compareVersions(ver, rel.getString("version")) < 0;
            }
            o.put("update", obj("type", forced ? 3 : newest.getBooleanValue("auto") ? 1 : 2, "version", newest.getString("version"),
                    "desc", newest.getString("desc"), "market", "", "download", Media.DL + newest.getString("apk")));
        }
        return o;
    }

    /** The catalogue's releases, then those a test offered (StubServer.offerRelease), oldest first. */
    private List<JSONObject> releases() {
        List<JSONObject> all = Catalogue.objects(catalogue.data.getJSONArray("releases"));
        all.addAll(offered);
        return all;
    }

    /** The per-device config file with the fields a test set (StubServer.setConfig) laid over it. */
    private Reply config() {
        Reply file = file("app_config_ver2.json");
        if (file.status != 200 || configFields.isEmpty()) {
            return file;
        }
        JSONObject o = JSON.parseObject(new String(file.body, StandardCharsets.UTF_8), Feature.OrderedField);
        o.putAll(configFields);
        return Reply.json(o);
    }

    /** E3: home tab, one tab per channel, "more"; the UGC categories. */
    private JSONObject firstTags() {
        JSONArray album = new JSONArray();
        album.add(obj("id", 1, "name", "首页", "image", Media.image('t', 1), "selected_image", Media.image('t', 1).replace(".png", "_s.png")));
        for (Channel c : catalogue.channels.values()) {
            album.add(obj("id", c.id, "name", c.name, "image", Media.image('t', c.id), "selected_image",
                    Media.image('t', c.id).replace(".png", "_s.png")));
        }
        album.add(obj("id", 9999, "name", "更多", "image", Media.image('t', 9999), "selected_image",
                Media.image('t', 9999).replace(".png", "_s.png")));
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, String> t : catalogue.itemTags.entrySet()) {
            items.add(obj("id", t.getKey(), "type", 1, "name", t.getValue(), "image", Media.image('h', t.getKey())));
        }
        return obj("status", "success", "album_tags", album, "item_tags", items);
    }

    private JSONObject showTile(Show s, int position) {
        return obj("show_id", str(s.id), "video_id", "", "url", "", "title", s.title,
                "current_update", s.channel.cid == 22 ? "" : s.stripe(),
                "large_horizontal_image", Media.image('h', s.id), "middle_horizontal_image", Media.image('h', s.id),
                "middle_vertical_image", Media.image('v', s.id), "large_vertical_image", Media.image('v', s.id),
                "special_image", "", "special_image_width", "", "special_image_height", "",
                "desc", s.desc, "module_name", s.channel.name, "order_position", str(position));
    }

    /** E4: the most played shows, then the most played podcaster video (played straight). */
    private JSONObject home() {
        JSONArray videos = new JSONArray();
        for (Show s : Catalogue.page(Catalogue.sorted(catalogue.shows.values(), Catalogue.HOT), 1, 11)) {
            videos.add(showTile(s, videos.size()));
        }
        Video v = Catalogue.sorted(catalogue.ugc, Catalogue.MOST_PLAYED).get(0);
        videos.add(obj("show_id", "", "video_id", v.code, "url", "", "title", v.title, "current_update", "",
                "large_horizontal_image", Media.image('h', v.num), "middle_horizontal_image", Media.image('h', v.num),
                "middle_vertical_image", Media.image('v', v.num), "large_vertical_image", Media.image('v', v.num),
                "special_image", "", "special_image_width", "", "special_image_height", "",
                "desc", "", "module_name", catalogue.itemTags.get(v.tag), "order_position", str(videos.size())));
        return obj("status", "success", "videos", videos);
    }

    /**
     * E5: videos near the ones watched (the cloud history when signed in, else item_codes): same
     * channel or category first, then the most played; each call (the "change" tile) moves on by
     * one page of 12.
     */
    private JSONObject guess(Req r) {
        Account a = user(r);
        Set<String> seeds = new LinkedHashSet<String>();
        if (a != null) {
            State st = users.state(a);
            synchronized (st) {
                seeds.addAll(st.history.keySet());
            }
        } else {
            for (String c : r.param("item_codes", "").split(",")) {
                if (catalogue.video(c) != null) {
                    seeds.add(c.trim());
                }
            }
        }
        Set<String> near = new HashSet<String>();
        Set<Integer> seedShows = new HashSet<Integer>();
        for (String c : seeds) {
            Video v = catalogue.video(c);
            if (v != null) {
                near.add(v.show != null ? "c" + v.show.channel.id : "t" + v.tag);
                if (v.show != null) {
                    seedShows.add(v.show.id);
                }
            }
        }
        List<Video> pool = new ArrayList<Video>();
        for (Show s : catalogue.shows.values()) {
            if (!seedShows.contains(s.id)) {
                pool.add(s.first());
            }
        }
        for (Video v : catalogue.ugc) {
            if (!seeds.contains(v.code)) {
                pool.add(v);
            }
        }
        pool.sort(Comparator.comparing((Video v) -> !near.contains(v.show != null ? "c" + v.show.channel.id : "t" + v.tag))
                .thenComparing(Catalogue.MOST_PLAYED));
        String who = a != null ? a.uid : r.param("guid", "");
        int round = guessRounds.merge(who, 1, Integer::sum) - 1;
        JSONArray results = new JSONArray();
        int size = Math.min(12, pool.size());
        for (int i = 0; i < size; i++) {
            Video v = pool.get((round * 12 + i) % pool.size());
            results.add(obj("code", v.code, "itemId", str(v.num), "title", v.title, "picUrl", Media.image('h', v.num),
                    "totalTime", str(v.seconds), "playAmount", str(v.vv), "channelId", v.show != null ? str(v.show.channel.id) : "",
                    "ownerId", v.owner == 0 ? "" : str(v.owner), "ownerName", ownerName(v), "ownerCode", "", "pay", false, "dma", ""));
        }
        return obj("status", "success", "results", results);
    }

    // ---------------------------------------------------------------- channels and library

    private Channel channel(Req r) {
        return catalogue.channels.get(r.intParam("id", -1));
    }

    /** E6: the channel's five best rated shows. */
    private JSONObject channelRecommend(Req r) {
        Channel c = channel(r);
        JSONArray results = new JSONArray();
        if (c != null) {
            for (Show s : Catalogue.page(Catalogue.sorted(c.shows, Catalogue.SCORE), 1, 5)) {
                results.add(showTile(s, results.size()));
            }
        }
        return obj("status", "success", "results", results);
    }

    private JSONObject row(Channel c, int k, String name, String layout, int type, List<Integer> tags, String sort, JSONArray data, int count) {
        JSONArray tagIds = new JSONArray();
        for (int t : tags) {
            tagIds.add(str(t));
        }
        JSONObject info = obj("name", name, "layout_type", layout, "type", type, "image", Media.image('h', c.id + k),
                "first_tagid", str(c.id), "tag_type", "0", "first_tag_name", c.name, "tags", tagIds, "sort", sort,
                "count", str(count), "mysql_id", c.id * 10 + k, "stripe_bottom", "");
        return obj("info", info, "data", data);
    }

    private static JSONArray albumCells(List<Show> shows, int max) {
        JSONArray data = new JSONArray();
        for (Show s : Catalogue.page(shows, 1, max)) {
            data.add(obj("tid", str(s.id), "showname", s.title, "show_thumburl", Media.image('v', s.id), "stripe_bottom", s.stripe()));
        }
        return data;
    }

    /**
     * E7: rows of a channel — most played (with the filter tiles), newest, one per genre of the
     * channel (up to two, filtered by that tag), and a row of its most played episodes.
     */
    private JSONObject channelBody(Req r) {
        Channel c = channel(r);
        JSONArray results = new JSONArray();
        if (c != null) {
            List<Integer> none = Collections.emptyList();
            results.add(row(c, 1, "热播" + c.name, "album", 2, none, "hot", albumCells(Catalogue.sorted(c.shows, Catalogue.HOT), 12), c.shows.size()));
            results.add(row(c, 2, "最新上线", "album", 1, none, "new", albumCells(Catalogue.sorted(c.shows, Catalogue.NEW), 12), c.shows.size()));
            int k = 3;
            for (Tag t : channelTags(c, "类型")) {
                if (k > 4) {
                    break;
                }
                List<Show> tagged = new ArrayList<Show>();
                for (Show s : Catalogue.sorted(c.shows, Catalogue.HOT)) {
                    if (s.tags.contains(t.id)) {
                        tagged.add(s);
                    }
                }
                results.add(row(c, k++, t.name, "album", 2, Collections.singletonList(t.id), "hot", albumCells(tagged, 12), tagged.size()));
            }
            List<Video> eps = new ArrayList<Video>();
            for (Show s : c.shows) {
                eps.addAll(s.eps);
            }
            eps.sort(Catalogue.MOST_PLAYED);
            JSONArray data = new JSONArray();
            for (Video v : Catalogue.page(eps, 1, 8)) {
                data.add(obj("tid", v.code, "showname", v.title, "show_thumburl", Media.image('h', v.num), "stripe_bottom", duration(v.seconds)));
            }
            results.add(row(c, k, "精彩片段", "item", 1, Collections.<Integer>emptyList(), "hot", data, eps.size()));
        }
        return obj("status", "success", "results", results);
    }

    /** The tags of one category that the channel's shows carry, in the catalogue's order. */
    private List<Tag> channelTags(Channel c, String cat) {
        List<Tag> out = new ArrayList<Tag>();
        for (Tag t : catalogue.tags.values()) {
            for (Show s : c.shows) {
                if (t.cat.equals(cat) && s.tags.contains(t.id)) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    /** E8: for a channel (type 0), one filter row per tag category its shows use, then the years; sort orders. */
    private JSONObject filters(Req r) {
        Channel c = r.intParam("type", 0) == 0 ? channel(r) : null;
        JSONArray rows = new JSONArray();
        if (c != null) {
            Set<String> cats = new LinkedHashSet<String>();
            for (Tag t : catalogue.tags.values()) {
                cats.add(t.cat);
            }
            for (String cat : cats) {
                JSONArray items = new JSONArray();
                items.add(obj("id", str(ALL), "name", "全部"));
                for (Tag t : channelTags(c, cat)) {
                    items.add(obj("id", str(t.id), "name", t.name));
                }
                if (items.size() > 1) {
                    rows.add(obj("categoryTagName", cat, "secondTags", items));
                }
            }
            Set<Integer> years = new TreeSet<Integer>(Collections.reverseOrder());
            for (Show s : c.shows) {
                years.add(s.year);
            }
            JSONArray items = new JSONArray();
            items.add(obj("id", str(ALL), "name", "全部"));
            for (int y : years) {
                items.add(obj("id", str(y), "name", str(y)));
            }
            rows.add(obj("categoryTagName", catalogue.data.getString("yearCategory"), "secondTags", items));
        }
        return obj("status", "success", "results", obj("sort", catalogue.data.getJSONArray("sorts"), "filters", rows));
    }

    /**
     * E9: type 0 — the channel's shows carrying every chosen tag ("全部" is 0), in the sort order;
     * type 1 — the podcaster videos of a category, most played or newest ("new"); pg/pz paged.
     */
    private JSONObject tagResource(Req r) {
        int pg = r.intParam("pg", 1);
        int pz = r.intParam("pz", 30);
        String sort = r.param("sort", "hot");
        JSONArray results = new JSONArray();
        int total;
        if (r.intParam("type", 0) == 1) {
            int tag = r.intParam("id", -1);
            List<Video> list = new ArrayList<Video>();
            for (Video v : catalogue.ugc) {
                if (v.tag == tag) {
                    list.add(v);
                }
            }
            list.sort("new".equals(sort) ? Catalogue.NEWEST : Catalogue.MOST_PLAYED);
            total = list.size();
            for (Video v : Catalogue.page(list, pg, pz)) {
                results.add(obj("tid", v.code, "lid", v.showId(), "showname", v.title, "show_thumburl", Media.image('h', v.num),
                        "pv", grouped(v.vv), "stripe_bottom", "", "stripe_bottom_right", duration(v.seconds)));
            }
        } else {
            Channel c = channel(r);
            List<Integer> chosen = ints(r.param("tags", ""));
            List<Show> list = new ArrayList<Show>();
            for (Show s : c == null ? Collections.<Show>emptyList() : c.shows) {
                boolean all = true;
                for (int t : chosen) {
                    all &= t == ALL || catalogue.hasTag(s, t);
                }
                if (all) {
                    list.add(s);
                }
            }
            list.sort(Catalogue.showOrder(sort));
            total = list.size();
            for (Show s : Catalogue.page(list, pg, pz)) {
                results.add(obj("tid", str(s.id), "lid", "", "showname", s.title, "show_thumburl", Media.image('v', s.id),
                        "pv", grouped(s.vv), "stripe_bottom", s.stripe(), "stripe_bottom_right", ""));
            }
        }
        return obj("status", "success", "pg", pg, "pz", pz, "totalcount", total, "results", results);
    }

    /** E10: the film library's entries for a channel: the selection (type 3), all, one per genre. */
    private JSONObject filmLibrary(Req r) {
        Channel c = channel(r);
        if (c == null) {
            return failed(-1, "频道不存在");
        }
        JSONArray data = new JSONArray();
        data.add(obj("type", 3, "mysql_id", c.id * 10, "name", "精选", "first_tagid", str(c.id), "tag_type", "0", "tags", new JSONArray(), "sort", "hot"));
        data.add(obj("type", 1, "mysql_id", c.id * 10 + 1, "name", "全部", "first_tagid", str(c.id), "tag_type", "0", "tags", new JSONArray(), "sort", "hot"));
        for (Tag t : channelTags(c, "类型")) {
            JSONArray tags = new JSONArray();
            tags.add(str(t.id));
            data.add(obj("type", 1, "mysql_id", c.id * 10 + data.size(), "name", t.name, "first_tagid", str(c.id), "tag_type", "0", "tags", tags, "sort", "hot"));
        }
        return obj("status", "success", "data", data);
    }

    /** E11: best rated and newest shows of the channel (of all channels for an id that is none). */
    private JSONObject selection(Req r) {
        Channel c = channel(r);
        List<Show> shows = new ArrayList<Show>(c != null ? c.shows : catalogue.shows.values());
        JSONArray results = new JSONArray();
        String[][] lists = {{"精选", "score"}, {"最新", "new"}};
        for (String[] l : lists) {
            JSONArray items = new JSONArray();
            for (Show s : Catalogue.page(Catalogue.sorted(shows, Catalogue.showOrder(l[1])), 1, 12)) {
                items.add(obj("tid", str(s.id), "showname", s.title, "show_thumburl", Media.image('v', s.id),
                        "stripe_bottom", s.stripe(), "pv", grouped(s.vv), "stripe_bottom_right", ""));
            }
            results.add(obj("title", l[0], "items", items));
        }
        return obj("status", "success", "results", results);
    }

    // ---------------------------------------------------------------- detail, episodes, related

    /** The user's newest history record of the show, or null. */
    private JSONObject lastPlayed(Account a, Show s) {
        if (a == null) {
            return null;
        }
        JSONObject best = null;
        State st = users.state(a);
        synchronized (st) {
            for (JSONObject rec : st.history.values()) {
                Video v = catalogue.video(rec.getString("code"));
                if (v != null && v.show == s && (best == null || rec.getLongValue("ct") > best.getLongValue("ct"))) {
                    best = rec;
                }
            }
        }
        return best;
    }

    private boolean favoured(Account a, String code) {
        if (a == null) {
            return false;
        }
        State st = users.state(a);
        synchronized (st) {
            return st.favourites.containsKey(code);
        }
    }

    private boolean subscribed(Account a, String key) {
        if (a == null) {
            return false;
        }
        State st = users.state(a);
        synchronized (st) {
            return st.subs.containsKey(key);
        }
    }

    /** E12: a show's detail, with the signed-in user's subscription, favourite and last played episode. */
    private JSONObject detail(Req r) {
        Show s = catalogue.show(r.param("albumid", ""));
        if (s == null) {
            return failed(-1, "节目不存在");
        }
        Account a = user(r);
        JSONObject d = obj("id", s.id, "albumid", str(s.id), "album_code", "a" + s.id, "showid", str(s.id), "itemCode", s.first().code,
                "title", s.title, "img", Media.image('v', s.id), "smallPic", Media.image('v', s.id), "item_img_hd", Media.image('h', s.id),
                "cid", s.channel.cid, "cats", s.channel.name, "episode_total", str(s.total), "completed", s.completed,
                "stripe_bottom", s.stripe(), "duration", s.channel.cid == 22 ? s.first().seconds : 0, "showdate", str(s.year),
                "desc", s.desc, "total_vv", str(s.vv), "total_fav", str(s.fav + users.favourers(s.first().code)),
                "area", catalogue.tagNames(s, "地区"), "genre", catalogue.tagNames(s, "类型"));
        for (String k : new String[]{"director", "performer", "original", "voice", "station", "host", "production", "teacher"}) {
            JSONArray names = s.credits.getJSONArray(k);
            d.put(k, names == null ? new JSONArray() : names);
        }
        d.put("paid", s.paid);
        d.put("sub_type", 1);
        d.put("is_subed", subscribed(a, s.id + "-1") ? 1 : 0);
        d.put("is_favor", favoured(a, s.first().code) ? 1 : 0);
        d.put("updateTime", Catalogue.millis(s.updated()) / 1000);
        JSONObject last = lastPlayed(a, s);
        if (last != null) {
            d.put("play_log", obj("last_videoid", last.getString("code"), "last_point", last.getIntValue("lt")));
        }
        return obj("status", "success", "detail", d);
    }

    /** E13: every episode of a show, in order (desc=1: last first). */
    private JSONObject episodes(Req r) {
        Show s = catalogue.show(r.param("albumid", ""));
        if (s == null) {
            return failed(-1, "节目不存在");
        }
        List<Video> eps = new ArrayList<Video>(s.eps);
        if (r.intParam("desc", 0) == 1) {
            Collections.reverse(eps);
        }
        JSONArray items = new JSONArray();
        for (Video v : eps) {
            items.add(obj("itemCode", v.code, "code", v.code, "title", v.shortTitle, "show_videostage", str(v.seq), "show_videoseq", v.seq,
                    "img", Media.image('h', v.num), "img_hd", Media.image('h', v.num), "video_date", v.date, "pubdate", v.date,
                    "duration", v.seconds, "total_pv", str(v.vv), "cats", s.channel.name, "showid", str(s.id)));
        }
        return obj("status", "success", "title", s.title, "episode_total", s.total, "completed", s.completed, "pg", 1, "pz", items.size(),
                "showcats", s.channel.name, "show_update", s.completed == 0, "items", items);
    }

    /**
     * E14: shows related to a show (album_code) or to a video's show (itemid): same channel and
     * shared tags first; podcaster videos get videos of their category. With neither known, the
     * title and the channel (cid) are used.
     */
    private JSONObject related(Req r) {
        int pz = r.intParam("pz", 7);
        String album = r.param("album_code", "");
        Show base = album.startsWith("a") ? catalogue.show(album.substring(1)) : null;
        Video video = catalogue.video("v" + r.param("itemid", ""));
        if (base == null && video != null) {
            base = video.show;
        }
        JSONArray results = new JSONArray();
        if (base == null && video != null) {
            List<Video> list = new ArrayList<Video>(catalogue.ugc);
            list.remove(video);
            list.sort(Comparator.comparing((Video v) -> v.tag != video.tag).thenComparing(Catalogue.MOST_PLAYED));
            for (Video v : Catalogue.page(list, 1, pz)) {
                results.add(obj("lid", "", "itemCode", v.code, "code", v.code, "id", v.code, "title", v.title, "picUrl", Media.image('h', v.num)));
            }
            return obj("status", "success", "results", results);
        }
        List<Show> list;
        if (base != null) {
            final Show b = base;
            list = new ArrayList<Show>(catalogue.shows.values());
            list.remove(b);
            list.sort(Comparator.comparingInt((Show s) -> -(s.channel == b.channel ? 10 : 0) - shared(s, b)).thenComparing(Catalogue.HOT));
        } else {
            list = catalogue.searchShows(r.param("title", ""));
            for (Show s : Catalogue.sorted(catalogue.shows.values(), Catalogue.HOT)) {
                if (str(s.channel.cid).equals(r.param("cid", "")) && !list.contains(s)) {
                    list.add(s);
                }
            }
        }
        for (Show s : Catalogue.page(list, 1, pz)) {
            results.add(obj("lid", str(s.id), "itemCode", s.first().code, "code", s.first().code, "id", s.first().code,
                    "pk_odshow", str(s.id), "title", s.title,
                    "picUrl", Media.image('h', s.id), "showname", s.title, "show_thumburl", Media.image('v', s.id)));
        }
        return obj("status", "success", "results", results);
    }

    private static int shared(Show a, Show b) {
        int n = 0;
        for (int t : a.tags) {
            n += b.tags.contains(t) ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- playback

    /**
     * E15: play info. A video with a password needs it as pwd (none: -105, wrong: -107). Videos
     * played straight get the f4v lists and type "tudou"; the others the m3u8 lists (with 1080P),
     * sid_data and the other type, which the app plays through its local proxy. A video
     * with an ad gets adv_result and the ad playlist on its segment; one with several audio tracks
     * gets audiolang, the requested language playing.
     */
    private JSONObject play(Req r) {
        Video v = catalogue.video(r.param("id", ""));
        if (v == null) {
            return failed(-100, "视频不存在");
        }
        if (v.pwd != null) {
            String pwd = r.param("pwd", r.param("password", ""));
            if (pwd.isEmpty()) {
                return obj("status", "failed", "code", -105, "msg", "该视频需要密码", "videoid", v.code);
            }
            if (!pwd.equals(v.pwd)) {
                return obj("status", "failed", "code", -107, "msg", "密码错误", "videoid", v.code);
            }
        }
        Account a = user(r);
        Show s = v.show;
        JSONObject o = obj("status", "success", "code", 0, "type", v.direct ? VideoUrl.TYPE_TUDOU : VideoUrl.TYPE_YOUKU,
                "videoid", v.code, "itemCode", v.code, "itemid", v.num, "albumid", v.showId(),
                "cid", s != null ? str(s.channel.cid) : "", "cats", s != null ? s.channel.name : catalogue.itemTags.get(v.tag),
                "title", v.title, "showname", s != null ? s.title : "", "show_videoseq", v.seq,
                "has_episode", s != null && s.eps.size() > 1 ? 1 : 0, "totalseconds", v.seconds,
                "item_img_hd", Media.image('h', v.num), "total_vv", str(v.vv), "is_favor", favoured(a, v.code) ? 1 : 0,
                "lang", r.param("language", "default"), "stripe_bottom", s != null ? s.stripe() : "");
        if (a != null) {
            State st = users.state(a);
            synchronized (st) {
                JSONObject rec = st.history.get(v.code);
                if (rec != null && rec.getIntValue("lt") > 0) {
                    o.put("show_history", obj("point", rec.getIntValue("lt")));
                }
            }
        }
        if (s != null && s.channel.cid != 22 && v.seconds > 600) {
            JSONArray points = new JSONArray();
            points.add(obj("type", "head", "start", 90, "title", "片头", "desc", ""));
            points.add(obj("type", "tail", "start", v.seconds - 120, "title", "片尾", "desc", ""));
            o.put("points", points);
        }
        String[] lists = v.direct ? new String[]{"m3u8_f4v_2", "m3u8_f4v_3", "m3u8_f4v_5"}
                : new String[]{"m3u8_flv", "m3u8_mp4", "m3u8_hd2", "m3u8_hd3"};
        int levels = v.direct ? 3 : 4;
        JSONObject results = new JSONObject(true);
        for (int q = 0; q < levels; q++) {
            JSONObject seg = obj("id", 0, "seconds", v.seconds, "url", Media.playlist(v.code, Media.QUALITIES[q], null),
                    "size", (long) v.seconds * 50_000L * (q + 1), "watermark", false);
            if (v.ad != null) {
                seg.put("adv", Media.adPlaylist(v.ad));
                seg.put("adv_url", Media.playlist(v.code, Media.QUALITIES[q], v.ad));
            }
            JSONArray one = new JSONArray();
            one.add(seg);
            results.put(lists[q], one);
        }
        o.put("results", results);
        if (s != null && v.seq < s.eps.size()) {
            Video next = s.eps.get(v.seq);
            o.put("next_video", obj("itemCode", next.code, "title", next.title, "show_videoseq", next.seq));
        }
        if (!v.direct) {
            String sid = Integer.toHexString((v.code + r.param("did", "")).hashCode());
            o.put("sid_data", obj("sid", sid, "token", Integer.toHexString(sid.hashCode()), "oip", "2130706433"));
        }
        if (v.ad != null) {
            o.put("adv_result", ad(v));
        }
        if (v.langs != null) {
            JSONArray audio = new JSONArray();
            for (JSONObject l : Catalogue.objects(v.langs)) {
                audio.add(obj("lang", l.getString("lang"), "langcode", l.getString("code"), "videoid", v.code,
                        "isplay", l.getString("code").equals(r.param("language", ""))));
            }
            o.put("audiolang", audio);
        }
        return o;
    }

    /** The pre-roll: one clip, with start, middle and end tracking URLs on the stub. */
    private JSONObject ad(Video v) {
        int seconds = adSeconds(v.ad);
        String track = Media.AD + "track?ad=" + v.ad + "&vid=" + v.code + "&ev=";
        JSONArray su = new JSONArray();
        su.add(obj("SDK", 0, "T", 0, "U", track + "start"));
        su.add(obj("SDK", 0, "T", seconds / 2, "U", track + "middle"));
        su.add(obj("SDK", 0, "T", seconds, "U", track + "end"));
        JSONArray sus = new JSONArray();
        sus.add(obj("SDK", 0, "T", 0, "U", track + "impression"));
        JSONArray sue = new JSONArray();
        sue.add(obj("SDK", 0, "T", seconds, "U", track + "complete"));
        JSONArray val = new JSONArray();
        val.add(obj("AT", 1, "VQT", "m3u8", "RST", "video", "AL", seconds, "SDKID", 0, "VID", v.ad, "BRS", "",
                "RS", Media.adPlaylist(v.ad), "CU", Media.AD + "click?ad=" + v.ad, "SU", su, "SUS", sus, "SUE", sue));
        return obj("SKIP", 0, "P", 7, "VAL", val);
    }

    /**
     * The picture shown while a video is paused: the advertiser of the video's pre-roll, with
     * show and end tracking URLs; no ad (empty VAL) for a video without one.
     */
    private JSONObject pauseAd(Req r) {
        Video v = catalogue.video(r.param("id", ""));
        JSONArray val = new JSONArray();
        if (v != null && v.ad != null) {
            String track = Media.AD + "track?ad=" + v.ad + "&vid=" + v.code + "&ev=";
            JSONArray sus = new JSONArray();
            sus.add(obj("SDK", 0, "T", 0, "U", track + "pause_show"));
            JSONArray sue = new JSONArray();
            sue.add(obj("SDK", 0, "T", 0, "U", track + "pause_end"));
            val.add(obj("AT", 2, "RST", "img", "VID", v.ad, "RS", Media.image('h', v.num), "CU", Media.AD + "click?ad=" + v.ad,
                    "SUS", sus, "SUE", sue));
        }
        return obj("P", 10, "VAL", val);
    }

    /** E16 and E44: playlists, segments, the ad clip, images, QR images, the APK. */
    private Reply media(Req r) {
        String p = r.path;
        String[] part = p.split("/");
        if (p.startsWith("/img/") && part.length == 3) {
            byte[] png = Media.png(part[2]);
            return png == null ? null : new Reply(200, "image/png", png);
        }
        if (p.startsWith("/qr/") && p.endsWith(".png") && part.length == 3) {
            String code = part[2].substring(0, part[2].length() - 4);
            return users.qr(code) == null ? null
                    : new Reply(200, "image/png", Media.qr(Media.API + "/user/auth/approve?code=" + code));
        }
        if (p.startsWith("/hls/") && part.length >= 4) {
            Video v = catalogue.video(part[2]);
            String quality = part[3].replace(".m3u8", "");
            if (v == null || !Arrays.asList(Media.QUALITIES).contains(quality)) {
                return null;
            }
            if (part.length == 4 && part[3].endsWith(".m3u8")) {
                String adId = r.params.get("ad");
                int adSeconds = adId != null && adId.equals(v.ad) ? adSeconds(adId) : 0;
                return playlist(Media.m3u8(Media.VOD + v.code + "/" + quality + "/", v.seconds, Media.AD + adId + "/", adSeconds));
            }
            return segment(part.length == 5 ? part[4] : "", v.seconds, v.code + " " + quality);
        }
        if (p.startsWith("/ad/") && part.length >= 3) {
            String id = part[2].replace(".m3u8", "");
            int seconds = adSeconds(id);
            if (seconds == 0) {
                return null;
            }
            if (part.length == 3 && part[2].endsWith(".m3u8")) {
                return playlist(Media.m3u8(Media.AD + id + "/", seconds, null, 0));
            }
            return segment(part.length == 4 ? part[3] : "", seconds, "ad " + id);
        }
        if (p.startsWith("/android/tv/") && p.endsWith(".apk")) {
            for (JSONObject rel : releases()) {
                if (p.equals("/android/tv/" + rel.getString("apk"))) {
                    return new Reply(200, "application/vnd.android.package-archive", Media.apk(rel.getString("version")));
                }
            }
        }
        return null;
    }

    private int adSeconds(String id) {
        for (JSONObject ad : Catalogue.objects(catalogue.data.getJSONArray("ads"))) {
            if (ad.getString("id").equals(id)) {
                return ad.getIntValue("seconds");
            }
        }
        return 0;
    }

    private static Reply playlist(String text) {
        return new Reply(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Segment n ("3.ts") of a stream of the given length; null past its end. */
    private static Reply segment(String name, int seconds, String label) {
        if (!name.matches("\\d+\\.ts")) {
            return null;
        }
        int n = Integer.parseInt(name.substring(0, name.length() - 3));
        return n * Media.SEGMENT_SECONDS >= seconds ? null : new Reply(200, "video/mp2t", Media.ts(label + " " + n));
    }

    // ---------------------------------------------------------------- search

    /** E17: the titles of the most played shows. */
    private JSONObject hotWords() {
        JSONArray words = new JSONArray();
        for (Show s : Catalogue.page(Catalogue.sorted(catalogue.shows.values(), Catalogue.HOT), 1, 10)) {
            words.add(obj("title", s.title));
        }
        return obj("status", "success", "keyword", words);
    }

    /** E18: up to ten titles of shows, then videos, matching the pinyin initials or the title. */
    private JSONObject suggest(String keyword) {
        Set<String> names = new LinkedHashSet<String>();
        for (Show s : catalogue.searchShows(keyword)) {
            names.add(s.title);
        }
        for (Video v : catalogue.searchVideos(keyword)) {
            names.add(v.title);
        }
        JSONArray drop = new JSONArray();
        for (String n : names) {
            if (drop.size() < 10) {
                drop.add(obj("name", n));
            }
        }
        return obj("status", "success", "keyword", keyword, "dropWordResult", obj("dropWords", drop));
    }

    /**
     * E19: shows and videos matching the pinyin initials or the title; the videos filtered by
     * filters=timescope:v, ordered by ob (playtimes, createtime; else catalogue order) and paged.
     */
    private JSONObject search(Req r, String keyword) {
        int pg = r.intParam("pg", 1);
        int pz = r.intParam("pz", 32);
        String ob = r.param("ob", "");
        String scope = r.param("filters", "").startsWith("timescope:") ? r.param("filters", "").substring("timescope:".length()) : "";
        int min = 0;
        int max = 0;
        for (JSONObject t : Catalogue.objects(catalogue.data.getJSONArray("timescopes"))) {
            if (t.getString("value").equals(scope)) {
                min = t.getIntValue("min");
                max = t.getIntValue("max");
            }
        }
        List<Video> videos = new ArrayList<Video>();
        for (Video v : catalogue.searchVideos(keyword)) {
            if (v.seconds >= min && (max == 0 || v.seconds < max)) {
                videos.add(v);
            }
        }
        if ("playtimes".equals(ob)) {
            videos.sort(Catalogue.MOST_PLAYED);
        } else if ("createtime".equals(ob)) {
            videos.sort(Catalogue.NEWEST);
        }
        JSONArray albums = new JSONArray();
        for (Show s : catalogue.searchShows(keyword)) {
            albums.add(obj("albumid", str(s.id), "title", s.title, "picurl", Media.image('v', s.id), "cid", str(s.channel.cid)));
        }
        JSONArray items = new JSONArray();
        for (Video v : Catalogue.page(videos, pg, pz)) {
            items.add(obj("itemCode", v.code, "title", v.title, "picurl", Media.image('h', v.num), "playtimes", str(v.vv), "totaltime", str(v.seconds)));
        }
        JSONArray filter = new JSONArray();
        JSONArray scopes = new JSONArray();
        for (JSONObject t : Catalogue.objects(catalogue.data.getJSONArray("timescopes"))) {
            scopes.add(obj("title", t.getString("title"), "value", t.getString("value")));
        }
        filter.add(obj("cat", "timescope", "title", "时长", "items", scopes));
        return obj("status", "success", "keyword", keyword, "wirelessSearchResult", obj("total", videos.size(), "pg", pg, "pz", pz,
                "albums", albums, "items", items, "filter", filter, "sort", catalogue.data.getJSONArray("searchSorts")));
    }

    // ---------------------------------------------------------------- account

    private JSONObject signedIn(Account a, String token) {
        return obj("status", "success", "code", 0, "msg", "success", "data", obj("uid", a.uid, "uidCode", "U" + a.uid,
                "nickname", a.nickname, "logo_pic", Media.image('a', Integer.parseInt(a.uid)), "is_vip", a.vip, "yktk", token,
                "email", a.email, "mobile", a.mobile));
    }

    /** Name and password against the accounts: unknown name code 2, wrong password code 1. */
    private JSONObject checkAccount(Req r) {
        Account a = users.accounts.get(r.param("name", ""));
        if (a == null) {
            return failed(404, "用户不存在");
        }
        if (!a.password.equals(r.param("password", ""))) {
            return failed(1, "密码错误");
        }
        return null;
    }

    /** E20: sign-in; the session is the cookie. */
    private Reply login(Req r) {
        JSONObject error = checkAccount(r);
        if (error != null) {
            return Reply.json(error);
        }
        Account a = users.accounts.get(r.param("name", ""));
        String token = users.openSession(a);
        return Reply.json(signedIn(a, token)).cookie(token);
    }

    /** E21: a new session cookie for a valid one. */
    private Reply refreshCookie(Req r) {
        Account a = user(r);
        if (a == null) {
            return Reply.json(failed(-1, "cookie无效"));
        }
        String token = users.openSession(a);
        return Reply.json(signedIn(a, token)).cookie(token);
    }

    /** E22: a new QR login code with its sign and image. */
    private JSONObject qrCode() {
        Users.Qr qr = users.newQr();
        return obj("status", "success", "msg", "success", "data", obj("code", qr.code, "sign", qr.sign, "url", Media.QR + qr.code + ".png"));
    }

    /** E23: held until the phone confirms the code (then signed in) or it expires (code 101). */
    private Reply poll(Req r) {
        Users.Qr qr = users.qr(r.param("code", ""));
        if (qr == null || !qr.sign.equals(r.param("sign", ""))) {
            return Reply.json(failed(100, "二维码无效"));
        }
        if (qr.used) {
            return Reply.json(failed(102, "二维码已使用"));
        }
        String uid;
        try {
            uid = users.awaitApproval(qr);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            uid = null;
        }
        if (uid == null) {
            return Reply.json(failed(101, "二维码已过期"));
        }
        Account a = users.byUid(uid);
        String token = users.openSession(a);
        return Reply.json(signedIn(a, token)).cookie(token);
    }

    /** The phone's part over HTTP: name and password, and the code (else the newest). */
    private JSONObject approve(Req r) {
        JSONObject error = checkAccount(r);
        if (error != null) {
            return error;
        }
        return users.approve(r.params.get("code"), r.param("name", "")) ? ok() : failed(101, "二维码无效或已过期");
    }

    // ---------------------------------------------------------------- history

    /** E24: the user's records, newest first, with the catalogue's title, picture and length. */
    private JSONObject history(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        List<JSONObject> records;
        State st = users.state(a);
        synchronized (st) {
            records = new ArrayList<JSONObject>(st.history.values());
        }
        // of records with the same time, the one that arrived last counts as the newer
        Collections.reverse(records);
        records.sort((x, y) -> Long.compare(y.getLongValue("ct"), x.getLongValue("ct")));
        JSONArray rows = new JSONArray();
        for (JSONObject rec : Catalogue.page(records, r.intParam("pg", 1), r.intParam("pz", 30))) {
            Video v = catalogue.video(rec.getString("code"));
            int type = rec.getIntValue("type");
            String parent = rec.getString("parent") == null ? "" : rec.getString("parent");
            rows.add(obj("itemCode", v.code, "iid", str(v.num), "ititle", v.title, "picUrl", Media.image('h', v.num), "totalTime", v.seconds,
                    "lvt", rec.getIntValue("lt"), "ct", rec.getLongValue("ct"), "viewrecordType", type,
                    "aid", type == 2 || type == 3 ? parent : "", "lid", type == 1 ? parent : "", "done", rec.getIntValue("done"),
                    "playTimes", str(v.vv), "device", 0));
        }
        return obj("status", "success", "total", records.size(), "records", rows);
    }

    private static JSONArray bodyArray(Req r) {
        try {
            return JSON.parseArray(r.body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** E25: records (one or a batch) kept one per video; an older record does not replace a newer one. */
    private JSONObject addHistory(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        JSONArray body = bodyArray(r);
        if (body == null) {
            return failed(-2, "参数错误");
        }
        State st = users.state(a);
        for (JSONObject o : Catalogue.objects(body)) {
            String code = o.getString("code");
            if (catalogue.video(code) == null) {
                continue;
            }
            long ct = o.getLongValue("ct") > 0 ? o.getLongValue("ct") : System.currentTimeMillis();
            JSONObject rec = obj("code", code, "parent", o.getString("parent"), "lt", o.getIntValue("lt"), "done", o.getIntValue("done"),
                    "type", o.getIntValue("type"), "ct", ct);
            synchronized (st) {
                JSONObject old = st.history.get(code);
                if (old == null || old.getLongValue("ct") <= ct) {
                    st.history.remove(code);
                    st.history.put(code, rec);
                }
            }
        }
        return ok();
    }

    /** E26. */
    private JSONObject clearHistory(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        State st = users.state(a);
        synchronized (st) {
            st.history.clear();
        }
        return ok();
    }

    // ---------------------------------------------------------------- favourites, uploads

    /** E27: newest first, paged. */
    private JSONObject favourites(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        List<String> codes;
        State st = users.state(a);
        synchronized (st) {
            codes = new ArrayList<String>(st.favourites.keySet());
        }
        Collections.reverse(codes);
        JSONArray rows = new JSONArray();
        for (String code : Catalogue.page(codes, r.intParam("pg", 1), r.intParam("pz", 100))) {
            Video v = catalogue.video(code);
            rows.add(obj("code", v.code, "title", v.title, "bigPic", Media.image('h', v.num), "length", str(v.seconds), "playTimes", str(v.vv)));
        }
        return obj("status", "success", "data", obj("count", codes.size(), "showSort", false, "result", rows));
    }

    /** E28/E29: item_codes (comma separated) added or removed; adding unknown videos only fails. */
    private JSONObject changeFavourites(Req r, boolean add) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        int known = 0;
        State st = users.state(a);
        synchronized (st) {
            for (String code : r.param("item_codes", "").split(",")) {
                Video v = catalogue.video(code);
                if (v != null) {
                    known++;
                    st.favourites.remove(v.code);
                    if (add) {
                        st.favourites.put(v.code, System.currentTimeMillis());
                    }
                }
            }
        }
        return add && known == 0 ? failed(-3, "视频不存在") : ok();
    }

    /** E30: the videos the user published as a podcaster, newest first. */
    private JSONObject uploads(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        Podcaster p = catalogue.podcasters.get(Integer.parseInt(a.uid));
        List<Video> list = p == null ? Collections.<Video>emptyList() : p.videos;
        JSONArray rows = new JSONArray();
        for (Video v : Catalogue.page(list, r.intParam("pg", 1), r.intParam("pz", 100))) {
            rows.add(obj("icode", v.code, "itemId", str(v.num), "title", v.title, "picUrl", Media.image('h', v.num), "playTimes", str(v.vv),
                    "pubDate", v.date, "commentNum", str(v.comments), "totalTime", str(v.seconds)));
        }
        return obj("status", "success", "data", obj("totalItemCount", list.size(), "list", rows));
    }

    // ---------------------------------------------------------------- subscriptions, podcasters

    /** Row of a subscription "id-type": a show (1) or a podcaster (2); null if unknown. */
    private JSONObject subscriptionRow(String key) {
        String[] k = key.split("-");
        int id = Integer.parseInt(k[0]);
        if ("1".equals(k[1]) && catalogue.shows.containsKey(id)) {
            Show s = catalogue.shows.get(id);
            return obj("id", id, "type", 1, "sub_type", 1, "title", s.title, "smallPic", Media.image('v', id), "img", Media.image('h', id),
                    "showid", str(id), "albumid", str(id), "stripe_bottom", s.stripe(), "updateTime", Catalogue.millis(s.updated()) / 1000);
        }
        Podcaster p = catalogue.podcasters.get(id);
        if ("2".equals(k[1]) && p != null) {
            return obj("id", id, "type", 2, "sub_type", 2, "title", p.nickname, "smallPic", Media.image('a', id), "img", Media.image('a', id),
                    "showid", str(id), "albumid", str(id), "stripe_bottom", p.videos.size() + "个视频",
                    "updateTime", Catalogue.millis(p.videos.get(0).date) / 1000);
        }
        return null;
    }

    /** E31: the user's subscriptions, latest update first, paged (both reply shapes). */
    private JSONObject subscriptions(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        State st = users.state(a);
        synchronized (st) {
            for (String key : st.subs.keySet()) {
                JSONObject row = subscriptionRow(key);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        rows.sort((x, y) -> Long.compare(y.getLongValue("updateTime"), x.getLongValue("updateTime")));
        int pg = r.intParam("pg", 1);
        List<JSONObject> page = Catalogue.page(rows, pg, r.intParam("pz", 10));
        return obj("status", "success", "total", str(rows.size()), "results", page,
                "data", obj("page", pg, "total_count", rows.size(), "total", rows.size(), "subs", page));
    }

    /** E32: for each row of the body ({id, type, pg, pz}), its latest videos under the key "id-type". */
    private JSONObject subscriptionVideos(Req r) {
        JSONArray body = bodyArray(r);
        if (body == null) {
            return failed(-2, "参数错误");
        }
        JSONObject results = new JSONObject(true);
        for (JSONObject o : Catalogue.objects(body)) {
            int id;
            int type;
            try {
                id = Integer.parseInt(o.getString("id").trim());
                type = Integer.parseInt(o.getString("type").trim());
            } catch (RuntimeException e) {
                continue;
            }
            int pg = o.containsKey("pg") ? o.getIntValue("pg") : 1;
            int pz = o.containsKey("pz") ? o.getIntValue("pz") : 4;
            List<Video> list = new ArrayList<Video>();
            if (type == 1 && catalogue.shows.containsKey(id)) {
                list.addAll(catalogue.shows.get(id).eps);
                Collections.reverse(list);
            } else if (type == 2 && catalogue.podcasters.containsKey(id)) {
                list.addAll(catalogue.podcasters.get(id).videos);
            }
            JSONArray data = new JSONArray();
            for (Video v : Catalogue.page(list, pg, pz)) {
                data.add(obj("code", v.code, "itemID", v.num, "title", v.title, "picurl", Media.image('h', v.num), "total_pv", str(v.vv),
                        "playNum", v.vv, "totalTime", v.seconds, "formatTotalTime", duration(v.seconds), "pubDate", Catalogue.millis(v.date),
                        "formatPubDate", ago(v.date), "episode", v.seq, "aid", v.show == null ? 0 : v.show.id, "playLink", ""));
            }
            results.put(id + "-" + type, obj("status", list.isEmpty() ? "failed" : "success", "result",
                    obj("pageNumber", pg, "pageSize", pz, "totalNumberOfElements", list.size(), "data", data)));
        }
        return obj("status", "success", "results", results);
    }

    /** E33: [{id, type}] as the body, or as sub_data in the query; fails if any is unknown. */
    private JSONObject subscribe(Req r) {
        Account a = user(r);
        if (a == null) {
            return notLoggedIn();
        }
        JSONArray rows;
        try {
            rows = JSON.parseArray(r.body.trim().isEmpty() ? r.param("sub_data", "") : r.body);
        } catch (RuntimeException e) {
            rows = null;
        }
        if (rows == null || rows.isEmpty()) {
            return failed(-2, "参数错误");
        }
        boolean allKnown = true;
        State st = users.state(a);
        for (JSONObject o : Catalogue.objects(rows)) {
            String key = str(o.get("id")).trim() + "-" + str(o.get("type")).trim();
            boolean known = key.matches("\\d+-\\d+") && subscriptionRow(key) != null;
            allKnown &= known;
            if (known) {
                synchronized (st) {
                    st.subs.remove(key);
                    st.subs.put(key, System.currentTimeMillis());
                }
            }
        }
        return allKnown ? ok() : failed(-3, "订阅对象不存在");
    }

    /** E34: subid and sub_type; done (result true) whether or not it was subscribed. */
    private JSONObject unsubscribe(Req r) {
        Account a = user(r);
        if (a == null) {
            JSONObject o = notLoggedIn();
            o.put("result", false);
            return o;
        }
        State st = users.state(a);
        synchronized (st) {
            st.subs.remove(r.param("subid", "").trim() + "-" + r.param("sub_type", "1").trim());
        }
        JSONObject o = ok();
        o.put("result", true);
        return o;
    }

    /** E35: a podcaster, with subscribers counted from the data and the users subscribed now. */
    private JSONObject podcaster(Req r) {
        Podcaster p = catalogue.podcasters.get(r.intParam("uid", -1));
        if (p == null) {
            return failed(-1, "用户不存在");
        }
        long plays = 0;
        for (Video v : p.videos) {
            plays += v.vv;
        }
        return obj("status", "success", "data", obj("uid", str(p.uid), "uidCode", "U" + p.uid, "username", p.nickname, "nickname", p.nickname,
                "userpic", Media.image('a', p.uid), "userpic_220_220", Media.image('a', p.uid), "desc", p.desc,
                "subedNum", str(p.subed + users.subscribers(p.uid + "-2")), "subNum", "0", "totalPlayTimes", str(plays),
                "itemNum", str(p.videos.size()), "updatetime", p.videos.isEmpty() ? p.reg : p.videos.get(0).date,
                "regDate", p.reg, "sub_type", "2"));
    }

    /** E36: a podcaster's videos, newest first, paged; totalTime in milliseconds. */
    private JSONObject podcasterVideos(Req r) {
        Podcaster p = catalogue.podcasters.get(r.intParam("uid", -1));
        if (p == null) {
            return failed(-1, "用户不存在");
        }
        JSONArray rows = new JSONArray();
        for (Video v : Catalogue.page(p.videos, r.intParam("pg", 1), r.intParam("pz", 60))) {
            rows.add(obj("icode", v.code, "itemId", str(v.num), "title", v.title, "picUrl", Media.image('h', v.num),
                    "bigPicUrl", Media.image('h', v.num), "playTimes", str(v.vv), "totalTime", str(v.seconds * 1000L),
                    "pubDate", v.date, "commentNum", str(v.comments)));
        }
        return obj("status", "success", "data", obj("totalItemCount", str(p.videos.size()), "list", rows));
    }

    // ---------------------------------------------------------------- play log

    /** E37: one token per identity (user uid or device guid). */
    private JSONObject playlogToken(Req r) {
        String identity = r.param("identity_type", "") + ":" + r.param("identity_num", "");
        if (r.param("identity_num", "").isEmpty()) {
            return failed(-1, "identity_num为空");
        }
        String token = "pl" + Integer.toHexString(identity.hashCode());
        users.playlogTokens.put(token, identity);
        return obj("status", "success", "data", obj("token", token));
    }

    /** E38: a position push (kept in the call log), answered for a known token. */
    private JSONObject playlogPush(Req r) {
        if (!users.playlogTokens.containsKey(r.param("token", ""))) {
            return failed(-1, "token无效");
        }
        return ok();
    }
}
