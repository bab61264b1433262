// Endpoint handlers of the stand-in backend (see StubServer), written for this project: one answer per
// path of net/HttpUrl (trans/* in Community), computed from the request, the session cookie and the
// Store. Errors travel in "code"/"desc" with HTTP 200, as the app expects (200 ok, 201/202 as each
// screen reads them, 401 not logged in, 504 unknown session on the calls that re-run init).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handlers are looked up by the request path: one switch in call picks the answer, and small
 * builders (res, blankWord, videoCard, homeItem) shape the JSON. Each handler reads or changes the
 * shared Store through st and leaves any cookie to send back in r.setCookie.
 */
final class Api {
    /** The app's key source (Constants.srtbyte: 32 zero bytes); its first 16 chars are the AES key of ocpk. */
    static final String SK = new String(new byte[32], StandardCharsets.UTF_8);
    /**
     * Date pattern used by wordTrace to format the book's last upload time to the minute.
     */
    static final String MINUTE = "yyyy-MM-dd HH:mm";

    private final StubServer server;
    private final Store st;
    private final Community community;

    Api(StubServer server, Store st) {
        this.server = server;
        this.st = st;
        this.community = new Community(this, st);
    }

    /**
     * Every answer starts from this pair; the HTTP status stays 200, and the app reads success or
     * failure from code.
     */
    static JSONObject res(int code, String desc) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("desc", desc);
        return o;
    }

    static JSONObject ok() {
        return res(200, "成功");
    }

    /**
     * Returns the same object it was given, so calls can be chained, as in with(with(ok(), "a",
     * x), "b", y).
     */
    static JSONObject with(JSONObject o, String key, Object value) {
        o.put(key, value);
        return o;
    }

    /**
     * A pageNo below 1 is treated as 1, and the result is a copy. Example: 45 items, size 20,
     * pageNo 3 gives from = 40 and items 40 to 44; pageNo 4 gives from = 60, past the end, so the
     * list is empty.
     */
    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = (Math.max(1, pageNo) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- ocpk: encrypted with the app's own util.AESHelper, as HttpUtil.projectoxford decrypts it ----

    /** Hex of AESHelper.encrypt(first 16 chars of SK, key), or "" when AESHelper can't be used here. */
    static String ocpk(String key) {
        // Loads the app's own class by name through this class's loader, so the text matches what
        // the app decrypts only when that class is on the classpath.
        try {
            Method enc = Class.forName("com.dranoro.rrdict.util.AESHelper", true, Api.class.getClassLoader())
                    .getMethod("encrypt", String.class, byte[].class);
            Object out = enc.invoke(null, SK.substring(0, 16), key.getBytes(StandardCharsets.UTF_8));
            // If encrypt returns something other than bytes, its string form is used as is.
            if (!(out instanceof byte[])) return String.valueOf(out);
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so 16 bytes give 32 characters.
            for (byte b : (byte[]) out) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return "";
        }
    }

    // ---- sessions ----

    JSONObject session(StubServer.Req r) {
        // Sessions are keyed by the cookie value, so a request with no cookie or an unknown one
        // gets null.
        return st.sessions.get(r.cookie);
    }

    /** A session cookie was sent but is unknown here (e.g. issued before a restart): "ck invalid". */
    boolean ckInvalid(StubServer.Req r) {
        // A request with no cookie at all is not invalid here, so a first launch passes; only a
        // cookie the Store doesn't know gives true.
        return !r.cookie.isEmpty() && session(r) == null;
    }

    JSONObject me(StubServer.Req r) {
        JSONObject s = session(r);
        // Null both with no session and with a session that has no "user", such as one that only
        // holds a "pending" id.
        return s == null || s.get("user") == null ? null : st.user(s.get("user"));
    }

    /** Whose word book a request uses: the logged-in user, else the session, else the device. */
    String owner(StubServer.Req r) {
        JSONObject u = me(r), s = session(r);
        // Example: logged-in user 7 gives "u7"; a session with token T and no user gives "sT"; no
        // session gives "d" plus the did parameter.
        return u != null ? "u" + u.get("id") : s != null ? "s" + s.getString("token") : "d" + r.p("did");
    }

    static JSONObject needLogin() {
        return res(401, "您还没有登录，请先登录！");
    }

    /** Logs the request's session in as u (a new session if it has none); an anonymous book moves to u. */
    private void logIn(StubServer.Req r, JSONObject u) {
        JSONObject s = session(r);
        // A request without a known session still gets one, so the cookie set below always names a
        // stored session.
        if (s == null) s = st.newSession();
        // The anonymous book "s<token>" is merged only when the session had no user yet; switching
        // from one account to another merges nothing.
        if (s.get("user") == null) st.mergeBook("s" + s.getString("token"), "u" + u.get("id"));
        s.put("user", u.get("id"));
        // Clears any account waiting for a phone binding, since the session is now fully logged
        // in.
        s.remove("pending");
        // The session token goes back as the cookie, so later requests find this session.
        r.setCookie = s.getString("token");
    }

    private boolean checkPassword(JSONObject u, String password) {
        // Only hashes are stored, so the given password is hashed with the same Store.hash before
        // comparing.
        return u.getString("password").equals(Store.hash(password));
    }

    // ---- dispatch ----

    JSONObject call(StubServer.Req r) {
        // A trailing numeric segment is dropped before matching. Example: "video/detail/12"
        // becomes "video/detail".
        String path = r.path.replaceFirst("/\\d+$", "");
        // tail is the last segment of the unchanged path: "12" in the example, "init" for "init";
        // it is only passed on to Community.
        String tail = r.path.substring(r.path.lastIndexOf('/') + 1);
        // The user is read once, before any handler runs, so a handler that logs the request in
        // still sees the earlier u.
        JSONObject u = me(r);
        st.newRequest();
        if (path.startsWith("trans/")) return community.call(r, path, tail, u);
        switch (path) {
            case "init": {
                JSONObject s = session(r);
                // init reuses a known session and starts a new one otherwise, then gives it a
                // fresh 16-character ck.
                if (s == null) s = st.newSession();
                s.put("ck", st.token().substring(0, 16));
                r.setCookie = s.getString("token");
                JSONObject o = ok();
                o.put("ck", s.getString("ck"));
                o.put("showTv", 1);
                // With no update configured the url is "", and forceUpdate is 1 only when the
                // server setting is exactly "forced".
                o.put("url", server.update.isEmpty() ? "" : st.url("files/app/update.apk"));
                o.put("forceUpdate", "forced".equals(server.update) ? 1 : 0);
                o.put("ocpk", server.ocpk);
                o.put("ocpUrl", st.url("ocr"));
                return o;
            }
            case "user_register": {
                String phone = r.p("phoneNo"), pw = r.p("password");
                // Registration checks come in order: 300 for an empty phone or password, 301 for a
                // phone already in use, then the account is created and logged in.
                if (phone.isEmpty() || pw.isEmpty()) return res(300, "手机号和密码不能为空");
                if (st.userBy("phone", phone) != null) return res(301, "该手机号已注册");
                JSONObject n = st.newUser();
                n.put("phone", phone);
                n.put("password", Store.hash(pw));
                // The nickname is a fixed prefix plus the last four characters of the phone, or
                // the whole phone when shorter; "5550123" gives the suffix "0123".
                n.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                logIn(r, n);
                return res(200, "注册成功");
            }
            case "member/bind_phone": {
                JSONObject s = session(r);
                // A pending account, left by wx_qq_login for an account without a phone, takes
                // precedence over the logged-in user.
                Object id = s == null ? null : s.containsKey("pending") ? s.get("pending") : s.get("user");
                if (id == null) return needLogin();
                String phone = r.p("phoneNo"), pw = r.p("password");
                if (phone.isEmpty() || pw.isEmpty()) return res(300, "手机号和密码不能为空");
                JSONObject other = st.userBy("phone", phone);
                // The phone may already belong to the same account; only another account holding
                // it gives 301.
                if (other != null && !other.get("id").equals(id)) return res(301, "该手机号已被其他账号绑定");
                JSONObject b = st.user(id);
                b.put("phone", phone);
                b.put("password", Store.hash(pw));
                // Binding also logs the session in as that account, which ends the pending state.
                logIn(r, b);
                return res(200, "绑定成功");
            }
            case "login": {
                JSONObject l = st.userBy("phone", r.p("phoneNo"));
                // 204 means the phone has no account and 203 a wrong password; only after both
                // checks does the session log in.
                if (l == null) return res(204, "该手机号尚未注册");
                if (!checkPassword(l, r.p("password"))) return res(203, "密码错误");
                logIn(r, l);
                return res(200, "登录成功");
            }
            case "wx_qq_login": {
                // The presence of qqId picks the QQ fields; otherwise the openId and wxNickname
                // fields are used.
                boolean qq = r.params.containsKey("qqId");
                String idField = qq ? "qqId" : "openId", sid = r.p(idField);
                if (sid.isEmpty()) return res(300, "授权信息不完整");
                JSONObject l = st.userBy(idField, sid);
                // An id seen for the first time creates an account from the nickname and photo
                // sent with it.
                if (l == null) {
                    l = st.newUser();
                    l.put(idField, sid);
                    l.put(qq ? "qqNickname" : "wxNickname", r.p("nickname"));
                    l.put("nickname", r.p("nickname"));
                    l.put("pic", r.p("photoUrl"));
                }
                // An account with an empty phone is not logged in: the session keeps its id as
                // "pending" and code 201 asks the app to bind a phone through member/bind_phone.
                if (l.getString("phone").isEmpty()) {
                    JSONObject s = session(r);
                    if (s == null) s = st.newSession();
                    s.put("pending", l.get("id"));
                    r.setCookie = s.getString("token");
                    return res(201, "请绑定手机号");
                }
                logIn(r, l);
                return res(200, "登录成功");
            }
            case "member/get_info": {
                if (u == null) return res(401, "未登录");
                // Sends the request's own cookie back as the response cookie.
                r.setCookie = r.cookie;
                JSONObject o = ok();
                o.put("phone", u.getString("phone"));
                o.put("nickname", u.getString("nickname"));
                o.put("pic", st.url(u.getString("pic")));
                o.put("realName", u.getString("realName"));
                o.put("email", u.getString("email"));
                return o;
            }
            case "member/logout": {
                JSONObject s = session(r);
                // The session and its token survive logout; only the user and any pending id are
                // removed, and the answer is 200 even without a session.
                if (s != null) {
                    s.remove("user");
                    s.remove("pending");
                }
                return res(200, "已退出登录");
            }
            case "member/modify_info": {
                if (u == null) return needLogin();
                if (r.p("nickname").isEmpty()) return res(300, "昵称不能为空");
                u.put("nickname", r.p("nickname"));
                // email and realName are overwritten with whatever was sent, empty values
                // included; only the nickname must be non-empty.
                u.put("email", r.p("email"));
                u.put("realName", r.p("realName"));
                return res(200, "修改成功");
            }
            case "member/upload_pic": {
                if (u == null) return needLogin();
                if (r.files.isEmpty()) return res(300, "请选择图片");
                // The part named "pic" is preferred; otherwise the first uploaded part is used.
                String part = r.files.containsKey("pic") ? "pic" : r.files.keySet().iterator().next();
                String name = String.valueOf(r.fileNames.get(part));
                // The extension comes from the sent file name, from its last dot. Example: user 7
                // sending "me.png" gives "avatar/7-<newId>.png"; a name without a dot gives
                // ".jpg".
                String file = "avatar/" + u.get("id") + "-" + st.newId()
                        + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                st.uploads.put(file, r.files.get(part));
                u.put("pic", "files/" + file);
                return with(res(200, "上传成功"), "pic", st.url(u.getString("pic")));
            }
            case "member/modify_pwd": {
                if (u == null) return needLogin();
                // The old password is checked before the new one, so a wrong old password gives
                // 203 even when newPwd is empty.
                if (!checkPassword(u, r.p("oldPwd"))) return res(203, "原密码错误");
                if (r.p("newPwd").isEmpty()) return res(300, "新密码不能为空");
                u.put("password", Store.hash(r.p("newPwd")));
                return res(200, "密码修改成功");
            }
            case "member/change_mobile": {
                if (u == null) return needLogin();
                if (!checkPassword(u, r.p("password"))) return res(203, "密码错误");
                String phone = r.p("phoneNo");
                if (phone.isEmpty()) return res(300, "手机号不能为空");
                JSONObject other = st.userBy("phone", phone);
                // Only an account other than u holding the phone blocks the change; setting the
                // same phone again succeeds.
                if (other != null && other != u) return res(301, "该手机号已被其他账号绑定");
                u.put("phone", phone);
                return res(200, "手机号修改成功");
            }
            case "forgot_pwd": {
                // Needs only a registered phone and a non-empty new password; the session is then
                // logged in as that account.
                JSONObject l = st.userBy("phone", r.p("phoneNo"));
                if (l == null) return res(204, "该手机号尚未注册");
                if (r.p("newPwd").isEmpty()) return res(300, "新密码不能为空");
                l.put("password", Store.hash(r.p("newPwd")));
                logIn(r, l);
                return res(200, "密码重置成功");
            }
            case "member/is_bind_phone_qq_wx": {
                if (u == null) return needLogin();
                JSONObject o = ok();
                for (String f : new String[] {"phone", "qqNickname", "wxNickname"}) o.put(f, u.getString(f));
                return o;
            }
            case "member/wx_qq_bind": {
                if (u == null) return needLogin();
                // An account without a phone can't add a QQ or openId binding and gets 201.
                if (u.getString("phone").isEmpty()) return res(201, "请先绑定手机号");
                boolean qq = r.params.containsKey("qqId");
                String idField = qq ? "qqId" : "openId", sid = r.p(idField);
                if (sid.isEmpty()) return res(300, "授权信息不完整");
                JSONObject other = st.userBy(idField, sid);
                // 202 when the QQ or openId is already on another account; binding the same one to
                // u again succeeds.
                if (other != null && other != u) return res(202, "该账号已绑定其他用户");
                u.put(idField, sid);
                u.put(qq ? "qqNickname" : "wxNickname", r.p("nickname"));
                return with(ok(), "nickname", r.p("nickname"));
            }
            case "member/unbind_wx_qq": {
                if (u == null) return needLogin();
                // unBindType 1 clears the QQ fields; any other value clears openId and wxNickname.
                boolean qq = r.i("unBindType") == 1;
                u.put(qq ? "qqId" : "openId", "");
                u.put(qq ? "qqNickname" : "wxNickname", "");
                return res(200, "解除绑定成功");
            }
            case "index": {
                // A cookie the Store doesn't know gives 504, which the app answers by running init
                // again.
                if (ckInvalid(r)) return res(504, "ck无效");
                List<JSONObject> items = new ArrayList<>(), roll = new ArrayList<>();
                JSONObject home = st.seed.getJSONObject("home");
                for (JSONObject it : Store.list(home, "items")) items.add(homeItem(it));
                for (JSONObject it : Store.list(home, "roll")) roll.add(homeItem(it));
                JSONObject o = ok();
                o.put("rollResources", roll);
                // Page size: the server setting when positive, else the request's pageSize when
                // positive, else 20.
                int size = server.homePageSize > 0 ? server.homePageSize : r.i("pageSize") > 0 ? r.i("pageSize") : 20;
                o.put("resources", page(items, r.i("pageNo"), size));
                return o;
            }
            case "seek_word":
                return ckInvalid(r) ? res(504, "ck无效") : seekWord(r.p("keyword"), r.i("vid"));
            case "subcontext": {
                JSONObject l = line(r.p("subId"));
                if (l == null) return res(201, "字幕不存在");
                JSONArray subs = new JSONArray();
                for (JSONObject x : st.videoLines(l.getIntValue("vid"))) {
                    // Lines of the same video within 5 indexes of the chosen line are kept, so up
                    // to 11 lines around it.
                    if (Math.abs(x.getIntValue("index") - l.getIntValue("index")) > 5) continue;
                    JSONObject c = st.current(x, null), o = new JSONObject();
                    o.put("subId", x.getLongValue("subId"));
                    o.put("subIndex", String.valueOf(x.getIntValue("index")));
                    for (String f : new String[] {"subImg", "subImgWifi", "subAudio", "original", "translation"})
                        o.put(f, c.getString(f));
                    subs.add(o);
                }
                JSONObject o = ok();
                // wh is taken from the line's video record.
                o.put("wh", st.videos.get(l.getInteger("vid")).getString("wh"));
                o.put("currentSubIndex", String.valueOf(l.getIntValue("index")));
                o.put("subtitles", subs);
                return o;
            }
            case "subvote/trash": {
                JSONObject l = line(r.p("subId"));
                if (l == null) return res(201, "字幕不存在");
                JSONObject rep = new JSONObject();
                rep.put("subId", l.getLongValue("subId"));
                rep.put("type", r.p("type"));
                rep.put("detail", r.p("detail"));
                rep.put("owner", owner(r));
                rep.put("time", st.now());
                st.reports.add(rep);
                // Every report is stored and counted; repeated reports from one owner are not
                // merged.
                l.put("trash", l.getIntValue("trash") + 1);
                return res(200, "感谢您的反馈");
            }
            case "subvote/bravo": {
                JSONObject l = line(r.p("subId"));
                if (l == null) return res(201, "字幕不存在");
                // The likes set holds "sub/<subId>/<owner>", so a second like by the same owner
                // gives 202; as owner depends on login state, the same device counts again after
                // logging in.
                if (!st.likes.add("sub/" + l.getLongValue("subId") + "/" + owner(r))) return res(202, "您已经赞过了");
                l.put("bravo", l.getIntValue("bravo") + 1);
                return res(200, "点赞成功");
            }
            case "get_exist_words": {
                JSONArray result = new JSONArray();
                Set<String> seen = new HashSet<>();
                for (String w : r.p("words").split(",")) {
                    JSONObject e = w.trim().isEmpty() ? null : st.findWord(w);
                    // Blank entries and unknown words are skipped, and duplicates are removed by
                    // the entry's own word, so two spellings that findWord maps to one entry give
                    // one row.
                    if (e == null || !seen.add(e.getString("word"))) continue;
                    JSONObject o = new JSONObject();
                    o.put("word", e.getString("word"));
                    o.put("paraph", Store.plainParaphrase(e));
                    result.add(o);
                }
                return with(ok(), "result", result);
            }
            case "discovery": {
                JSONArray list = new JSONArray();
                for (JSONObject d : Store.list(st.seed, "discovery")) {
                    JSONObject o = new JSONObject();
                    o.put("title", d.getString("title"));
                    o.put("url", st.url("page/" + d.getString("page")));
                    o.put("logo", st.url("files/img/48x48/logo-" + d.getString("page") + ".png"));
                    list.add(o);
                }
                return with(ok(), "list", list);
            }
            case "video/detail": {
                JSONObject v = st.videos.get(r.i("vid"));
                // The error answer still carries an empty tags array.
                if (v == null) return with(res(201, "视频不存在"), "tags", new JSONArray());
                JSONObject o = ok();
                o.putAll(videoCard(v));
                o.put("summary", v.getString("summary"));
                JSONArray tags = new JSONArray();
                for (JSONObject g : Store.list(v, "groups")) {
                    JSONObject t = new JSONObject();
                    t.put("desc", g.getString("desc"));
                    t.put("vwtid", g.getIntValue("vwtid"));
                    t.put("count", g.getJSONArray("words").size());
                    tags.add(t);
                }
                o.put("tags", tags);
                return o;
            }
            case "video/upload_video": {
                if (!st.videos.containsKey(r.i("vid"))) return res(201, "视频不存在");
                // Counts a view of the video; the first view stores 1.
                st.watched.merge(r.i("vid"), 1, Integer::sum);
                return ok();
            }
            case "video/words": {
                JSONObject g = st.groups.get(r.i("vwtid"));
                if (g == null) return with(res(201, "词组不存在"), "words", new JSONArray());
                JSONArray words = new JSONArray();
                for (String w : g.getJSONArray("words").toJavaList(String.class)) {
                    JSONObject o = new JSONObject();
                    o.put("word", w);
                    // Paraphrases are filled only when needParaph is 1; any other value gives "".
                    o.put("paraph", r.i("needParaph") == 1 ? Store.plainParaphrase(st.findWord(w)) : "");
                    words.add(o);
                }
                return with(ok(), "words", words);
            }
            case "video/search":
            case "video/search_name": {
                // The name is quoted, so it matches as plain text, ignoring case; an empty name
                // matches every video.
                Pattern p = Pattern.compile(Pattern.quote(r.p("name")), Pattern.CASE_INSENSITIVE);
                JSONArray found = new JSONArray(), names = new JSONArray();
                for (JSONObject v : st.videos.values()) {
                    Matcher m = p.matcher(v.getString("name"));
                    if (!m.find()) continue;
                    found.add(videoCard(v));
                    // The first match is wrapped in <em> with its original case. Example: "ice" in
                    // "Ice Age" gives "<em>Ice</em> Age"; quoteReplacement keeps any $ or \ in the
                    // match literal.
                    names.add(m.replaceFirst("<em>" + Matcher.quoteReplacement(m.group()) + "</em>"));
                }
                // search_name answers only the highlighted names; search answers the video cards
                // and an empty rollResources.
                if (path.equals("video/search_name")) return with(ok(), "names", names);
                return with(with(ok(), "resources", found), "rollResources", new JSONArray());
            }
            case "member/collect_video": {
                if (u == null) return needLogin();
                if (!st.videos.containsKey(r.i("vid"))) return res(201, "视频不存在");
                // The LinkedHashSet keeps collection order and ignores a video collected again,
                // which keeps its first place.
                st.collected.computeIfAbsent(u.getInteger("id"), k -> new LinkedHashSet<>()).add(r.i("vid"));
                return res(200, "收藏成功");
            }
            case "member/my_videos": {
                if (u == null) return with(needLogin(), "videos", new JSONArray());
                List<JSONObject> videos = new ArrayList<>();
                for (int vid : st.collected.getOrDefault(u.getInteger("id"), new LinkedHashSet<>()))
                    videos.add(0, videoCard(st.videos.get(vid)));
                return with(ok(), "videos", videos);
            }
            case "member/remove_videos": {
                if (u == null) return needLogin();
                Set<Integer> mine = st.collected.getOrDefault(u.getInteger("id"), new LinkedHashSet<>());
                // Only all-digit ids are parsed; others are skipped. With no collection, the
                // default set is a throwaway, so nothing changes.
                for (String id : r.p("vids").split(",")) if (id.trim().matches("\\d+")) mine.remove(Integer.valueOf(id.trim()));
                return res(200, "删除成功");
            }
            case "wbook/sync_down_tag": {
                Store.Book b = st.book(owner(r));
                JSONArray tags = new JSONArray();
                for (JSONObject t : b.tags.values()) {
                    // Only tags changed after the client's syncTime are sent.
                    if (t.getIntValue("stamp") <= r.i("syncTime")) continue;
                    // A clone is sent, so removing stamp and adding num and sync doesn't touch the
                    // stored tag.
                    JSONObject o = (JSONObject) t.clone();
                    o.remove("stamp");
                    o.put("num", liveWords(b, t.getString("name")));
                    o.put("sync", 1);
                    tags.add(o);
                }
                // The returned syncTime is the Store's current time, which the client sends back
                // on its next sync.
                JSONObject o = with(ok(), "syncTime", st.now());
                o.put("deleteAll", 0);
                return with(o, "tags", tags);
            }
            case "wbook/sync_down": {
                Store.Book b = st.book(owner(r));
                List<JSONObject> changed = new ArrayList<>();
                for (JSONObject w : b.words.values()) if (w.getIntValue("stamp") > r.i("syncTime")) changed.add(w);
                // Sorting by stamp and then by word gives a fixed order, so pages stay consistent
                // between requests.
                changed.sort(Comparator.comparingInt((JSONObject w) -> w.getIntValue("stamp")).thenComparing(w -> w.getString("word")));
                JSONArray words = new JSONArray();
                // Pages of 200: 450 changed rows give 200, 200 and 50 on pages 1 to 3; size below
                // is the total, 450.
                for (JSONObject w : page(changed, r.i("pageNo"), 200)) {
                    JSONObject o = (JSONObject) w.clone();
                    o.remove("stamp");
                    JSONObject e = st.findWord(w.getString("word"));
                    o.put("paraphrase", e == null ? "" : Store.plainParaphrase(e));
                    words.add(o);
                }
                JSONObject o = with(ok(), "syncTime", st.now());
                o.put("size", changed.size());
                o.put("deleteAll", 0);
                return with(o, "words", words);
            }
            case "wbook/sync_up_tag": {
                Store.Book b = st.book(owner(r));
                // The body must be a JSON array of rows; anything else stores nothing and still
                // answers 200.
                for (JSONObject t : bodyRows(r))
                    st.putTag(b, t.getString("name"), t.getIntValue("type"), t.getIntValue("displayOrder"),
                            t.getIntValue("deleted"), t.getIntValue("cleared"));
                return with(ok(), "syncTime", st.now());
            }
            case "wbook/sync_up": {
                Store.Book b = st.book(owner(r));
                for (JSONObject w : bodyRows(r)) st.putWord(b, w);
                // Set on every upload, even an empty one; wordTrace shows it as "update".
                b.lastUpload = st.now();
                return with(ok(), "syncTime", st.now());
            }
            case "wbook/word_book_tag": {
                JSONArray tags = new JSONArray();
                for (JSONObject bk : Store.list(st.seed, "books")) {
                    JSONObject t = new JSONObject();
                    t.put("name", bk.getString("name"));
                    t.put("num", st.bookWords(bk).size());
                    tags.add(t);
                }
                return with(ok(), "tags", tags);
            }
            case "wbook/import":
                return importBook(r);
            case "wbook/word_trace":
                return ckInvalid(r) ? res(504, "ck无效") : wordTrace(r, u);
            // null marks a path that none of the cases above matches.
            default:
                return null;
        }
    }

    // ---- look-up ----

    private JSONObject seekWord(String kw, int vid) {
        // Steps in order: empty input gives 300; a non-Chinese word in the dictionary gives its
        // entry; then a known sentence; then a reverse lookup for Chinese or a word-by-word gloss
        // for English.
        if (kw.isEmpty()) return res(300, "请输入要查询的内容");
        // Any character in the CJK range marks the input as Chinese, which skips the dictionary
        // lookup.
        boolean chinese = kw.matches("(?s).*[\\u4e00-\\u9fa5].*");
        JSONObject e = chinese ? null : st.findWord(kw);
        if (e != null) return wordBean(e, vid);
        String norm = normalize(kw);
        List<JSONObject> known = new ArrayList<>(Store.list(st.seed, "sentences"));
        for (JSONObject l : st.lines.values()) known.add(l);
        // Seeded sentences and all subtitle lines are compared after normalize, against either
        // their English or their Chinese text.
        for (JSONObject s : known)
            if (normalize(s.getString("en")).equals(norm) || normalize(s.getString("cn")).equals(norm))
                return sentence(kw, chinese ? s.getString("en") : s.getString("cn"), chinese ? s.getString("en") : kw);
        // For Chinese, every entry whose paraphrase, with tags removed, contains the input is
        // listed as a link to the word plus its plain paraphrase, one per line.
        if (chinese) {
            StringBuilder sb = new StringBuilder();
            for (JSONObject w : st.dict.values())
                if (w.getString("paraphrase").replaceAll("<[^>]*>", "").contains(kw.trim()))
                    sb.append(sb.length() == 0 ? "" : "\n").append("<a href=\"").append(w.getString("word")).append("\">")
                            .append(w.getString("word")).append("</a> ").append(Store.plainParaphrase(w));
            if (sb.length() == 0) return res(201, "Sorry,我尽力了！");
            JSONObject o = blankWord(kw.trim());
            o.put("chinese", true);
            o.put("paraphrase", sb.toString());
            return o;
        }
        List<String> tokens = tokens(kw);
        // Fewer than two word tokens gives 201, so one unknown English word is not glossed.
        if (tokens.stream().filter(t -> t.matches("[A-Za-z0-9'-]+")).count() < 2) return res(201, "Sorry,我尽力了！");
        StringBuilder gloss = new StringBuilder();
        for (String t : tokens) {
            JSONObject w = st.findWord(t);
            // A space goes before each letter or digit token after the first, so "hello, world"
            // glosses as meaning(hello) + "," + " " + meaning(world).
            if (gloss.length() > 0 && t.matches("[A-Za-z0-9].*")) gloss.append(' ');
            gloss.append(w != null ? Store.firstMeaning(w) : t);
        }
        return sentence(kw, gloss.toString(), kw);
    }

    private static String normalize(String s) {
        // Lowercases and turns each run of non-letter, non-digit characters into one space.
        // Example: "Hello,  World!" gives "hello world".
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        // A token is a run of letters, digits, apostrophes and hyphens, or one other non-space
        // character. Example: "don't stop!" gives "don't", "stop", "!"; each Chinese character is
        // its own token.
        Matcher m = Pattern.compile("[A-Za-z0-9'-]+|[^\\sA-Za-z0-9'-]").matcher(s);
        while (m.find()) out.add(m.group());
        return out;
    }

    /** Code 202: a sentence, its translation and its words as tiles. */
    private JSONObject sentence(String kw, String translation, String english) {
        JSONObject o = blankWord(kw.trim());
        // Overwrites the 200 that blankWord set, so the app shows the sentence screen.
        o.put("code", 202);
        o.put("desc", "句子翻译");
        o.put("paraphrase", translation);
        o.put("bigBangWords", tokens(english));
        return o;
    }

    private JSONObject blankWord(String word) {
        // Every field the word screen reads is present, as "" or an empty array, so callers only
        // fill in what they have.
        JSONObject o = ok();
        o.put("chinese", false);
        o.put("word", word);
        for (String f : new String[] {"englishPhonogram", "americaPhonogram", "englishAudio", "americaAudio", "paraphrase",
                "variantDesc", "detail", "sign", "link", "signLink", "tts", "voiceName", "tipVoiceName", "ttsSpeed"})
            o.put(f, "");
        o.put("tags", new JSONArray());
        o.put("subtitles", new JSONArray());
        o.put("bigBangWords", new JSONArray());
        return o;
    }

    private JSONObject wordBean(JSONObject e, int vid) {
        // Spaces become underscores in audio file names: "ice cream" gives
        // "word-ice_cream-uk.mp3".
        String w = e.getString("word"), file = w.replace(' ', '_');
        JSONObject o = blankWord(w);
        o.put("englishPhonogram", e.getString("uk"));
        o.put("americaPhonogram", e.getString("us"));
        o.put("englishAudio", st.url("files/audio/word-" + file + "-uk.mp3"));
        o.put("americaAudio", st.url("files/audio/word-" + file + "-us.mp3"));
        o.put("paraphrase", e.getString("paraphrase"));
        // A missing variantDesc is sent as "" rather than null.
        o.put("variantDesc", e.getString("variantDesc") == null ? "" : e.getString("variantDesc"));
        o.put("tags", e.getJSONArray("tags"));
        o.put("subtitles", st.examples(w, vid, 6));
        // sign and link are filled only for entries that have a sign; others keep "".
        if (e.containsKey("sign")) {
            o.put("sign", e.getString("sign"));
            o.put("link", st.url(e.getString("link")));
        }
        o.put("tts", w);
        // The seeded speech object is merged last, so any of its keys replace fields of the same
        // name set above.
        o.putAll(st.seed.getJSONObject("speech"));
        return o;
    }

    private JSONObject line(String subId) {
        // Only an all-digit subId is looked up; anything else gives null, which the callers answer
        // with 201.
        return subId.matches("\\d+") ? st.lines.get(Long.valueOf(subId)) : null;
    }

    // ---- home and videos ----

    private JSONObject homeItem(JSONObject it) {
        // Type 7 items are videos and use the video card; every other type is a page taken from
        // the seed.
        if (it.getIntValue("type") == 7) return videoCard(st.videos.get(it.getInteger("vid")));
        JSONObject page = st.seed.getJSONObject("pages").getJSONObject(it.getString("page"));
        String wh = it.getString("wh");
        JSONObject o = new JSONObject();
        // The id comes from the page name's hash, kept within 0 to 99999. Example: hash -123456789
        // gives remainder -56789 and id 56789.
        o.put("id", Math.abs(it.getString("page").hashCode() % 100000));
        o.put("type", it.getIntValue("type"));
        o.put("url", st.url("page/" + it.getString("page")));
        o.put("title", page.getString("title"));
        o.put("name", page.getString("title"));
        o.put("wh", wh);
        o.put("picUrl", st.url("files/img/" + Store.size(wh, 2) + "/" + it.getString("page") + ".png"));
        String author = it.getString("author") == null ? "" : it.getString("author");
        o.put("weiXinUserName", author);
        o.put("logoUrl", st.url("files/img/48x48/logo-" + Math.abs(author.hashCode()) + ".png"));
        return o;
    }

    private JSONObject videoCard(JSONObject v) {
        JSONObject o = new JSONObject();
        o.put("id", v.getIntValue("vid"));
        o.put("vid", v.getIntValue("vid"));
        o.put("type", 7);
        o.put("name", v.getString("name"));
        o.put("picUrl", st.url("files/img/270x380/video-" + v.getIntValue("vid") + ".png"));
        // Matches the 270x380 folder of the picture URL above.
        o.put("wh", "270*380");
        o.put("genre", v.getString("genre"));
        o.put("nation", v.getString("nation"));
        List<String> labels = v.getJSONArray("labels").toJavaList(String.class);
        // tag1 to tag3 come from the first three labels; missing ones are "", so two labels give
        // tag3 "".
        for (int i = 0; i < 3; i++) o.put("tag" + (i + 1), i < labels.size() ? labels.get(i) : "");
        return o;
    }

    // ---- word books ----

    private static int liveWords(Store.Book b, String tag) {
        int n = 0;
        // Counts rows under the tag that are not marked deleted; deleted rows stay in the book so
        // the sync can report them.
        for (JSONObject w : b.words.values()) if (w.getString("tag").equals(tag) && w.getIntValue("deleted") == 0) n++;
        return n;
    }

    private static List<JSONObject> bodyRows(StubServer.Req r) {
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        List<JSONObject> out = new ArrayList<>();
        // Each array element is cast to a JSONObject, so the rows must be objects.
        if (body.startsWith("[")) for (Object o : JSON.parseArray(body)) out.add((JSONObject) o);
        return out;
    }

    /**
     * A recommended book, page by page; on page 1 the book becomes a type-2 tag of the caller's word
     * book with its words, a word kept under another tag moving over with its progress (as the app does).
     */
    private JSONObject importBook(StubServer.Req r) {
        JSONObject bk = st.recommended(r.p("tag"));
        if (bk == null) return res(201, "词库不存在");
        String name = bk.getString("name");
        List<String> words = st.bookWords(bk);
        // The book is written only for pageNo 1 or less, a missing pageNo included; later pages
        // only list words.
        if (r.i("pageNo") <= 1) {
            Store.Book b = st.book(owner(r));
            // The tag is created as type 2, not deleted or cleared, with the current time as its
            // display order.
            st.putTag(b, name, 2, st.now(), 0, 0);
            for (String w : words) {
                // Rows are keyed by word, a newline and tag; a word already live under this tag is
                // left as is.
                JSONObject row = b.words.get(w + "\n" + name);
                if (row != null && row.getIntValue("deleted") == 0) continue;
                row = new JSONObject();
                // A live row of the same word under another tag gives its fields to the new row
                // and is marked deleted with a fresh stamp, so the sync reports the move. If the
                // word is live under two tags, both are deleted and the later copy's fields win.
                for (JSONObject old : new ArrayList<>(b.words.values()))
                    if (old.getString("word").equals(w) && old.getIntValue("deleted") == 0) {
                        row.putAll(old);
                        old.put("deleted", 1);
                        old.put("stamp", st.tick());
                    }
                row.put("word", w);
                row.put("tag", name);
                row.put("deleted", 0);
                st.putWord(b, row);
            }
        }
        JSONArray out = new JSONArray();
        // Pages of 100 words; size below is the book's full word count.
        for (String w : page(words, r.i("pageNo"), 100)) {
            JSONObject o = new JSONObject();
            o.put("word", w);
            o.put("tag", name);
            JSONObject e = st.findWord(w);
            o.put("paraphrase", e == null ? "" : Store.plainParaphrase(e));
            o.put("deleted", 0);
            out.add(o);
        }
        JSONObject o = with(ok(), "syncTime", st.now());
        o.put("size", words.size());
        o.put("deleteAll", 0);
        return with(o, "words", out);
    }

    /** Words learned (distinct, latest learnTime) per day of the last 7 days, month of 6, year of 5. */
    private JSONObject wordTrace(StubServer.Req r, JSONObject u) {
        Store.Book b = st.book(owner(r));
        Map<String, Integer> learned = new HashMap<>();
        // Each word counts once, at its latest learnTime among live learned rows, so a word under
        // two tags is not counted twice.
        for (JSONObject w : b.words.values())
            if (w.getIntValue("deleted") == 0 && w.getIntValue("learned") == 1)
                learned.merge(w.getString("word"), w.getIntValue("learnTime"), Math::max);
        // type is clamped to 0 to 2: 0 is days (7), 1 is months (6), 2 is years (5).
        int type = Math.max(0, Math.min(2, r.i("type")));
        String key = new String[] {"yyyy-MM-dd", "yyyy-MM", "yyyy"}[type];
        String label = new String[] {"MM-dd", "yyyy-MM", "yyyy"}[type];
        int field = new int[] {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR}[type];
        int n = new int[] {7, 6, 5}[type];
        JSONArray traces = new JSONArray();
        // k runs down to 0, so buckets come oldest first. Example for type 0: six days ago through
        // today, labelled MM-dd.
        for (int k = n - 1; k >= 0; k--) {
            Calendar c = Calendar.getInstance();
            c.add(field, -k);
            long sec = c.getTimeInMillis() / 1000;
            int y = 0;
            // A word falls in a bucket when its learnTime formats to the same day, month or year
            // key as the bucket.
            for (int t : learned.values()) if (Store.time(t, key).equals(Store.time(sec, key))) y++;
            JSONObject tr = new JSONObject();
            tr.put("x", Store.time(sec, label));
            tr.put("y", y);
            traces.add(tr);
        }
        // num is the total of distinct learned words, including those learned outside the window
        // shown.
        JSONObject o = with(ok(), "num", learned.size());
        // A book never uploaded to gives "".
        o.put("update", b.lastUpload == 0 ? "" : Store.time(b.lastUpload, MINUTE));
        o.put("pic", u == null ? "" : st.url(u.getString("pic")));
        return with(o, "traces", traces);
    }
}
