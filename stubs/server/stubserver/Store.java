// Data of the stand-in backend (see StubServer), written for this project: the seed catalogue
// (dictionary, sentences, videos with subtitle lines and word groups, feed, pages, tasks, books) read
// from seed.json, and everything the app posts, kept in memory while the server runs: users,
// sessions, word books per owner, translations, comments, likes, reports, collected videos, uploads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** A word book: tags by name and word rows by word + "\n" + tag; deleted ones stay as tombstones. */
    static final class Book {
        final Map<String, JSONObject> tags = new LinkedHashMap<>();
        final Map<String, JSONObject> words = new LinkedHashMap<>();
        int lastUpload;
    }

    static final String[] USER_FIELDS = {"phone", "password", "nickname", "email", "realName", "pic", "qqId",
            "qqNickname", "openId", "wxNickname"};

    final String base;
    final JSONObject seed;
    final Map<String, JSONObject> dict = new LinkedHashMap<>();
    final Map<Integer, JSONObject> videos = new LinkedHashMap<>();
    final Map<Long, JSONObject> lines = new LinkedHashMap<>();
    final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    final Map<Integer, JSONObject> tasks = new LinkedHashMap<>();
    final List<JSONObject> users = new ArrayList<>();
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<String, Book> books = new HashMap<>();
    final List<JSONObject> translations = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final Set<String> likes = new HashSet<>();
    final Map<Integer, LinkedHashSet<Integer>> collected = new HashMap<>();
    final Map<Integer, Integer> watched = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int clock;
    private boolean stamped;
    private int nextId = 1000;

    Store(String base) throws IOException {
        this.base = base;
        InputStream in = Store.class.getResourceAsStream("seed.json");
        byte[] bytes = in != null ? in.readAllBytes()
                : Files.readAllBytes(Paths.get("stubs/server/stubserver/seed.json"));
        seed = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        for (JSONObject w : list(seed, "words")) dict.put(w.getString("word").toLowerCase(), w);
        for (JSONObject v : list(seed, "videos")) {
            videos.put(v.getInteger("vid"), v);
            JSONArray ls = v.getJSONArray("lines");
            for (int i = 0; i < ls.size(); i++) {
                long subId = v.getIntValue("vid") * 1000L + i + 1;
                JSONObject l = new JSONObject();
                l.put("subId", subId);
                l.put("vid", v.getIntValue("vid"));
                l.put("index", i + 1);
                l.put("en", ls.getJSONArray(i).getString(0));
                l.put("cn", ls.getJSONArray(i).getString(1));
                l.put("st", 2000 + i * 4000);
                l.put("et", 5200 + i * 4000);
                lines.put(subId, l);
            }
            for (JSONObject g : list(v, "groups")) {
                g.put("vid", v.getIntValue("vid"));
                groups.put(g.getInteger("vwtid"), g);
            }
        }
        for (JSONObject t : list(seed, "tasks")) tasks.put(t.getInteger("taskId"), t);
        for (JSONObject u : list(seed, "users")) {
            for (String f : USER_FIELDS) u.putIfAbsent(f, "");
            u.put("password", hash(u.getString("password")));
            users.add(u);
        }
        for (JSONObject t : list(seed, "translations")) {
            JSONObject rec = (JSONObject) t.clone();
            rec.remove("comments");
            rec.put("translationId", ++nextId);
            rec.put("createAt", t.getString("finishTime"));
            translations.add(rec);
            for (JSONObject c : list(t, "comments")) {
                JSONObject com = (JSONObject) c.clone();
                com.put("commentId", ++nextId);
                com.put("transId", rec.getIntValue("translationId"));
                comments.add(com);
            }
        }
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---- helpers ----

    String url(String rel) {
        return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : base + rel;
    }

    int newId() {
        return ++nextId;
    }

    String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    /** Server time in seconds; never goes back. */
    int now() {
        clock = Math.max(clock, (int) (System.currentTimeMillis() / 1000));
        return clock;
    }

    /** Starts a request: its changes share one time stamp, later than every time handed out before. */
    void newRequest() {
        stamped = false;
    }

    /** The time stamp of the current request's changes. */
    int tick() {
        if (!stamped) clock = Math.max(clock + 1, (int) (System.currentTimeMillis() / 1000));
        stamped = true;
        return clock;
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new java.math.BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject user(Object id) {
        for (JSONObject u : users) if (u.get("id").equals(id)) return u;
        return null;
    }

    JSONObject userBy(String field, String value) {
        for (JSONObject u : users) if (!value.isEmpty() && value.equals(u.getString(field))) return u;
        return null;
    }

    JSONObject newUser() {
        JSONObject u = new JSONObject();
        u.put("id", newId());
        for (String f : USER_FIELDS) u.put(f, "");
        users.add(u);
        return u;
    }

    JSONObject newSession() {
        JSONObject s = new JSONObject();
        s.put("token", token());
        sessions.put(s.getString("token"), s);
        return s;
    }

    // ---- dictionary ----

    /** The entry for a word, its plural/past/-ing form, or null. */
    JSONObject findWord(String kw) {
        String k = kw.trim().toLowerCase().replaceAll("\\s+", " ");
        if (dict.containsKey(k)) return dict.get(k);
        String[][] rules = {{"ies", "y"}, {"ied", "y"}, {"es", ""}, {"s", ""}, {"ed", ""}, {"d", ""}, {"ing", ""},
                {"ing", "e"}};
        for (String[] r : rules)
            if (k.endsWith(r[0]) && dict.containsKey(k.substring(0, k.length() - r[0].length()) + r[1]))
                return dict.get(k.substring(0, k.length() - r[0].length()) + r[1]);
        return null;
    }

    /** The first meaning of an entry without its part of speech, e.g. "放弃". */
    static String firstMeaning(JSONObject e) {
        String p = e.getString("paraphrase").split("\n")[0].replaceAll("<[^>]*>", "");
        p = p.replaceFirst("^[a-z]+\\.\\s*", "");
        return p.split("[；;,，]")[0].trim();
    }

    static String plainParaphrase(JSONObject e) {
        return e.getString("paraphrase").replaceAll("<[^>]*>", "").replace("\n", " ");
    }

    /** Matches a word or phrase with a plural/past/-ing ending as a whole word. */
    static Pattern wordPattern(String word) {
        String body = Pattern.quote(word).replace(" ", "\\E\\s+\\Q");
        return Pattern.compile("(?i)\\b" + body + "(s|es|d|ed|ing)?\\b");
    }

    static String em(String text, Pattern p) {
        Matcher m = p.matcher(text);
        return m.find() ? text.substring(0, m.start()) + "<em>" + m.group() + "</em>" + text.substring(m.end()) : text;
    }

    List<JSONObject> videoLines(int vid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : lines.values()) if (l.getIntValue("vid") == vid) out.add(l);
        return out;
    }

    /** Size "WxH" of a generated image: the video frame size divided by div. */
    static String size(String wh, int div) {
        String[] s = wh.split("\\*");
        return Integer.parseInt(s[0]) / div + "x" + Integer.parseInt(s[1]) / div;
    }

    JSONObject current(JSONObject l, Pattern p) {
        JSONObject v = videos.get(l.getInteger("vid"));
        long id = l.getLongValue("subId");
        JSONObject c = new JSONObject();
        c.put("subId", id);
        c.put("original", p == null ? l.getString("en") : em(l.getString("en"), p));
        c.put("translation", l.getString("cn"));
        c.put("wh", v.getString("wh"));
        c.put("subImg", url("files/img/" + size(v.getString("wh"), 4) + "/sub-" + id + ".png"));
        c.put("subImgWifi", url("files/img/" + size(v.getString("wh"), 2) + "/sub-" + id + ".png"));
        c.put("subAudio", url("files/audio/sub-" + id + ".mp3"));
        c.put("subVideo", url("files/video/sub-" + id + ".mp4"));
        c.put("sub", url("files/cue/" + id + ".json"));
        c.put("trash", l.getIntValue("trash"));
        c.put("bravo", l.getIntValue("bravo"));
        return c;
    }

    /** A subtitle example: the line with the word in em, its video and the lines around it. */
    JSONObject subtitle(JSONObject l, Pattern p) {
        JSONObject s = new JSONObject();
        s.put("videoId", l.getLongValue("vid"));
        s.put("videoName", videos.get(l.getInteger("vid")).getString("name"));
        s.put("currentSubtitle", current(l, p));
        JSONObject prev = lines.get(l.getLongValue("subId") - 1), next = lines.get(l.getLongValue("subId") + 1);
        if (prev != null) s.put("prevSubtitle", pair(prev));
        if (next != null) s.put("nextSubtitle", pair(next));
        return s;
    }

    private static JSONObject pair(JSONObject l) {
        JSONObject o = new JSONObject();
        o.put("original", l.getString("en"));
        o.put("translation", l.getString("cn"));
        return o;
    }

    /**
     * Up to max lines using the word, lines of video vid first, at most one per video (the app's
     * word cache names a line's clip, picture and audio files after its video id).
     */
    List<JSONObject> examples(String word, int vid, int max) {
        Pattern p = wordPattern(word);
        List<JSONObject> first = new ArrayList<>(), rest = new ArrayList<>();
        for (JSONObject l : lines.values())
            if (p.matcher(l.getString("en")).find()) (l.getIntValue("vid") == vid ? first : rest).add(l);
        first.addAll(rest);
        List<JSONObject> out = new ArrayList<>();
        Set<Integer> videos = new HashSet<>();
        for (JSONObject l : first) if (out.size() < max && videos.add(l.getIntValue("vid"))) out.add(subtitle(l, p));
        return out;
    }

    /** The cues of a clip (the line with the ones before and after), times from the clip start. */
    JSONArray cues(long subId) {
        JSONArray out = new JSONArray();
        JSONObject l = lines.get(subId);
        if (l == null) return out;
        List<JSONObject> clip = new ArrayList<>();
        for (long id = subId - 1; id <= subId + 1; id++) if (lines.containsKey(id)) clip.add(lines.get(id));
        int start = clip.get(0).getIntValue("st") - 500;
        for (JSONObject c : clip) {
            JSONObject o = new JSONObject(true);
            o.put("st", c.getIntValue("st") - start);
            o.put("et", c.getIntValue("et") - start);
            o.put("en", c.getString("en"));
            o.put("cn", c.getString("cn"));
            out.add(o);
        }
        return out;
    }

    /** Length in ms of the clip of subId (what its audio and video last). */
    int clipMs(long subId) {
        JSONArray c = cues(subId);
        return c.isEmpty() ? 1000 : c.getJSONObject(c.size() - 1).getIntValue("et") + 500;
    }

    /** Words of a recommended book: its own list, or the dictionary words with its exam tag. */
    List<String> bookWords(JSONObject b) {
        List<String> out = new ArrayList<>();
        if (b.containsKey("words")) out.addAll(b.getJSONArray("words").toJavaList(String.class));
        else for (JSONObject w : dict.values())
            if (w.getJSONArray("tags").contains(b.getString("examTag"))) out.add(w.getString("word"));
        return out;
    }

    JSONObject recommended(String name) {
        for (JSONObject b : list(seed, "books")) if (b.getString("name").equals(name)) return b;
        for (String exam : new String[] {"CET4", "CET6", "NCEE", "IELTS", "GRE", "TOEFL"})
            if (exam.equals(name)) return new JSONObject(Map.of("name", name, "examTag", name));
        return null;
    }

    // ---- word books ----

    Book book(String owner) {
        return books.computeIfAbsent(owner, o -> new Book());
    }

    void putTag(Book b, String name, int type, int displayOrder, int deleted, int cleared) {
        JSONObject t = new JSONObject();
        t.put("name", name);
        t.put("type", type);
        t.put("displayOrder", displayOrder);
        t.put("deleted", deleted);
        t.put("cleared", cleared);
        t.put("stamp", tick());
        b.tags.put(name, t);
        if (deleted == 1 || cleared == 1)
            for (JSONObject w : b.words.values())
                if (w.getString("tag").equals(name) && w.getIntValue("deleted") == 0) {
                    w.put("deleted", 1);
                    w.put("stamp", tick());
                }
    }

    void putWord(Book b, JSONObject row) {
        JSONObject w = new JSONObject();
        w.put("word", row.getString("word"));
        w.put("tag", row.getString("tag"));
        for (String f : new String[] {"deleted", "learned", "learnTime", "step1", "step2", "step3"})
            w.put(f, row.getIntValue(f));
        w.put("stamp", tick());
        b.words.put(w.getString("word") + "\n" + w.getString("tag"), w);
    }

    /** Moves the live tags and words of one owner's book into another's (an anonymous book at login). */
    void mergeBook(String from, String to) {
        Book src = books.remove(from);
        if (src == null || from.equals(to)) return;
        Book dst = book(to);
        for (JSONObject t : src.tags.values())
            if (t.getIntValue("deleted") == 0)
                putTag(dst, t.getString("name"), t.getIntValue("type"), t.getIntValue("displayOrder"), 0, 0);
        for (JSONObject w : src.words.values()) if (w.getIntValue("deleted") == 0) putWord(dst, w);
    }
}
