/*
 * Part of the stand-in for the app's video server (see StubServer): the catalogue read from
 * stubs/data/catalogue.json — channels, tags, shows with their episodes, podcasters' videos, ads,
 * releases — and the queries the answers are computed with.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads catalogue.json from the given data directory into linked maps of channels, tags, item
 * tags, podcasters, shows and videos, which keep the file's order. Channels are read before shows
 * because each show looks up its channel and appends itself to that channel's list, and podcasters
 * are read before user videos because each video is appended to its owner's list, which is then
 * sorted newest first. Show episodes and user videos both go through video(), so they share one
 * map keyed by code "v" plus the number; an episode's number is the show id times 100 plus its
 * 1-based position. The remaining methods answer queries on those maps: lookup by code or id, tag
 * and year filters, descending sort orders, 1-based paging, and keyword search by pinyin prefix or
 * case-insensitive title substring.
 */
final class Catalogue {

    static final class Channel {
        int id;
        String name;
        int cid;
        final List<Show> shows = new ArrayList<Show>();
    }

    static final class Tag {
        int id;
        String cat;
        String name;
    }

    static final class Show {
        int id;
        String title;
        String py;
        String desc;
        Channel channel;
        List<Integer> tags;
        int year;
        double score;
        long vv;
        long fav;
        int total;
        int completed;
        /** 1: a paid show (the detail page asks for payment instead of playing). */
        int paid;
        JSONObject credits;
        boolean direct;
        final List<Video> eps = new ArrayList<Video>();

        Video first() {
            return eps.get(0);
        }

        Video last() {
            return eps.get(eps.size() - 1);
        }

        /** Stripe text: "6集全", "更新至5集", "2014-10-25期", or the score for a movie. */
        String stripe() {
            switch (channel.cid) {
                case 22:
                    return String.format(Locale.ROOT, "%.1f分", score);
                case 31:
                    return "更新至" + last().date + "期";
                default:
                    return completed == 1 ? eps.size() + "集全" : "更新至" + eps.size() + "集";
            }
        }

        /** The last episode's date, as the show's update time. */
        String updated() {
            String d = "";
            for (Video v : eps) {
                d = v.date.compareTo(d) > 0 ? v.date : d;
            }
            return d;
        }
    }

    static final class Video {
        int num;
        String code;
        String title;
        String shortTitle;
        String py;
        int seconds;
        String date;
        long vv;
        int comments;
        Show show;
        int seq;
        int tag;
        int owner;
        String pwd;
        String ad;
        /** Audio tracks: lang (its title) and code, or null for one track. */
        JSONArray langs;
        boolean direct;

        String showId() {
            return show == null ? "" : String.valueOf(show.id);
        }
    }

    static final class Podcaster {
        int uid;
        String nickname;
        String desc;
        int subed;
        String reg;
        final List<Video> videos = new ArrayList<Video>();
    }

    final JSONObject data;
    final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
    final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
    final Map<Integer, String> itemTags = new LinkedHashMap<Integer, String>();
    final Map<Integer, Show> shows = new LinkedHashMap<Integer, Show>();
    final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    final List<Video> ugc = new ArrayList<Video>();
    final Map<Integer, Podcaster> podcasters = new LinkedHashMap<Integer, Podcaster>();

    Catalogue(String dataDir) throws IOException {
        data = readJson(new File(dataDir, "catalogue.json"));
        for (JSONObject o : objects(data.getJSONArray("channels"))) {
            Channel c = new Channel();
            c.id = o.getIntValue("id");
            c.name = o.getString("name");
            c.cid = o.getIntValue("cid");
            channels.put(c.id, c);
        }
        for (JSONObject o : objects(data.getJSONArray("tags"))) {
            Tag t = new Tag();
            t.id = o.getIntValue("id");
            t.cat = o.getString("cat");
            t.name = o.getString("name");
            tags.put(t.id, t);
        }
        for (JSONObject o : objects(data.getJSONArray("itemTags"))) {
            itemTags.put(o.getIntValue("id"), o.getString("name"));
        }
        for (JSONObject o : objects(data.getJSONArray("podcasters"))) {
            Podcaster p = new Podcaster();
            p.uid = o.getIntValue("uid");
            p.nickname = o.getString("nickname");
            p.desc = o.getString("desc");
            p.subed = o.getIntValue("subed");
            p.reg = o.getString("reg");
            podcasters.put(p.uid, p);
        }
        for (JSONObject o : objects(data.getJSONArray("shows"))) {
            Show s = new Show();
            s.id = o.getIntValue("id");
            s.title = o.getString("title");
            s.py = o.getString("py");
            s.desc = o.getString("desc");
            s.channel = channels.get(o.getIntValue("channel"));
            s.tags = o.getJSONArray("tags").toJavaList(Integer.class);
            s.year = o.getIntValue("year");
            s.score = o.getDoubleValue("score");
            s.vv = o.getLongValue("vv");
            s.fav = o.getLongValue("fav");
            s.completed = o.getIntValue("completed");
            s.paid = o.getIntValue("paid");
            s.credits = o.getJSONObject("credits");
            s.direct = !"proxy".equals(o.getString("kind"));
            int seq = 0;
            for (JSONObject e : objects(o.getJSONArray("eps"))) {
                Video v = video(e, s.id * 100 + ++seq);
                v.show = s;
                v.seq = seq;
                v.py = s.py;
                v.direct = s.direct && !"proxy".equals(e.getString("kind"));
                String part = s.channel.cid == 22 ? "" : e.containsKey("t") ? e.getString("t") : "第" + seq + "集";
                v.shortTitle = part.isEmpty() ? s.title : part;
                v.title = part.isEmpty() ? s.title : s.title + " " + part;
                s.eps.add(v);
            }
            s.total = o.containsKey("total") ? o.getIntValue("total") : s.eps.size();
            s.channel.shows.add(s);
            shows.put(s.id, s);
        }
        for (JSONObject o : objects(data.getJSONArray("videos"))) {
            Video v = video(o, o.getIntValue("n"));
            v.title = v.shortTitle = o.getString("title");
            v.py = o.getString("py");
            v.tag = o.getIntValue("tag");
            v.owner = o.getIntValue("owner");
            v.comments = o.getIntValue("comments");
            v.direct = !"proxy".equals(o.getString("kind"));
            ugc.add(v);
            podcasters.get(v.owner).videos.add(v);
        }
        for (Podcaster p : podcasters.values()) {
            p.videos.sort(NEWEST);
        }
    }

    private Video video(JSONObject o, int num) {
        Video v = new Video();
        v.num = num;
        v.code = "v" + num;
        v.seconds = o.getIntValue("s");
        v.date = o.getString("d");
        v.vv = o.getLongValue("vv");
        v.pwd = o.getString("pwd");
        v.ad = o.getString("ad");
        v.langs = o.getJSONArray("langs");
        videos.put(v.code, v);
        return v;
    }

    static JSONObject readJson(File f) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    Video video(String code) {
        return code == null ? null : videos.get(code.trim());
    }

    Show show(String id) {
        try {
            return shows.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Tag names of a show in one category (地区, 类型). */
    List<String> tagNames(Show s, String cat) {
        List<String> out = new ArrayList<String>();
        for (int id : s.tags) {
            Tag t = tags.get(id);
            if (t != null && t.cat.equals(cat)) {
                out.add(t.name);
            }
        }
        return out;
    }

    /** The filter ids a show carries: its tags and its year. */
    boolean hasTag(Show s, int id) {
        return s.tags.contains(id) || s.year == id;
    }

    static final Comparator<Show> HOT = (a, b) -> Long.compare(b.vv, a.vv);
    static final Comparator<Show> NEW = (a, b) -> b.updated().compareTo(a.updated());
    static final Comparator<Show> SCORE = (a, b) -> Double.compare(b.score, a.score);
    static final Comparator<Video> MOST_PLAYED = (a, b) -> Long.compare(b.vv, a.vv);
    static final Comparator<Video> NEWEST = (a, b) -> b.date.compareTo(a.date);

    static Comparator<Show> showOrder(String sort) {
        return "new".equals(sort) ? NEW : "score".equals(sort) ? SCORE : HOT;
    }

    static <T> List<T> sorted(Collection<T> in, Comparator<? super T> order) {
        List<T> out = new ArrayList<T>(in);
        out.sort(order);
        return out;
    }

    /** Page pg (1-based) of pz items; empty past the end. */
    static <T> List<T> page(List<T> in, int pg, int pz) {
        if (pg < 1 || pz < 1) {
            return new ArrayList<T>();
        }
        long from = (long) (pg - 1) * pz;
        if (from >= in.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(in.subList((int) from, (int) Math.min(in.size(), from + pz)));
    }

    /** Matches pinyin initials from the start ("cay" finds 长安月明) or any part of the title. */
    static boolean matches(String py, String title, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return !k.isEmpty() && (py.startsWith(k) || title.toLowerCase(Locale.ROOT).contains(k));
    }

    List<Show> searchShows(String keyword) {
        List<Show> out = new ArrayList<Show>();
        for (Show s : shows.values()) {
            if (matches(s.py, s.title, keyword)) {
                out.add(s);
            }
        }
        return out;
    }

    List<Video> searchVideos(String keyword) {
        List<Video> out = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (matches(v.py, v.title, keyword)) {
                out.add(v);
            }
        }
        return out;
    }

    /** Epoch milliseconds of a yyyy-MM-dd date (0 if it does not parse). */
    static long millis(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            return f.parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }
}
