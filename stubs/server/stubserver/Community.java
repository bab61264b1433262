// Translation-community handlers of the stand-in backend (see StubServer; trans/* paths), written for
// this project: daily tasks as each caller sees them, drafts, publishes, give-ups, likes and comments.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;

import static stubserver.Api.*;

final class Community {
    private final Api api;
    private final Store st;

    Community(Api api, Store st) {
        this.api = api;
        this.st = st;
    }

    JSONObject call(StubServer.Req r, String path, String tail, JSONObject u) {
        switch (path) {
            case "trans/today": {
                JSONObject today = null;
                for (JSONObject t : st.tasks.values()) if (today == null || t.getIntValue("taskId") > today.getIntValue("taskId")) today = t;
                return with(ok(), "task", task(today, u));
            }
            case "trans/pre_trans": {
                List<JSONObject> old = new ArrayList<>(st.tasks.values());
                old.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("taskId")).reversed());
                old.remove(0);
                JSONArray tasks = new JSONArray();
                for (JSONObject t : page(old, r.i("pageNo"), r.i("pageSize") > 0 ? r.i("pageSize") : 20)) tasks.add(task(t, u));
                return with(ok(), "tasks", tasks);
            }
            case "trans/save":
            case "trans/publish": {
                if (u == null) return needLogin();
                JSONObject t = st.tasks.get(r.i("taskId"));
                if (t == null) return res(201, "任务不存在");
                if (r.p("content").isEmpty()) return res(300, "请填写您的翻译！");
                JSONObject rec = myRecord(t.getIntValue("taskId"), u);
                if (rec != null && rec.getIntValue("finished") == 1) return res(203, "已发布的翻译不能修改");
                if (rec == null) rec = newRecord(t, u);
                boolean publish = path.equals("trans/publish");
                rec.put("content", r.p("content"));
                rec.put("finished", publish ? 1 : 0);
                if (publish) rec.put("finishTime", Store.time(st.now(), MINUTE));
                return res(200, publish ? "发布成功" : "保存成功");
            }
            case "trans/giveup": {
                if (u == null) return needLogin();
                JSONObject t = st.tasks.get(Integer.valueOf(tail));
                if (t == null) return res(201, "任务不存在");
                JSONObject rec = myRecord(t.getIntValue("taskId"), u);
                if (rec != null && rec.getIntValue("finished") == 1) return res(203, "已发布的翻译不能放弃");
                if (rec == null) rec = newRecord(t, u);
                rec.put("finished", 3);
                return res(200, "已放弃");
            }
            case "trans/all_trans":
            case "trans/other_trans": {
                List<JSONObject> recs = new ArrayList<>();
                JSONObject mine = myRecord(r.i("taskId"), u);
                for (JSONObject rec : st.translations)
                    if (rec.getIntValue("taskId") == r.i("taskId") && rec.getIntValue("finished") == 1 && rec != mine) recs.add(rec);
                recs.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("bravoNum")).reversed()
                        .thenComparing(x -> x.getString("finishTime"), Comparator.reverseOrder()));
                if (mine != null && path.equals("trans/all_trans")) recs.add(0, mine);
                return translations(page(recs, r.i("pageNo"), r.i("pageSize") > 0 ? r.i("pageSize") : 20));
            }
            case "trans/my_trans": {
                if (u == null) return with(needLogin(), "translations", new JSONArray());
                List<JSONObject> recs = new ArrayList<>();
                for (JSONObject rec : st.translations) if (rec.get("mid").equals(u.get("id"))) recs.add(0, rec);
                return translations(page(recs, r.i("pageNo"), r.i("pageSize") > 0 ? r.i("pageSize") : 20));
            }
            case "trans/delete": {
                if (u == null) return needLogin();
                JSONObject rec = record(tail);
                if (rec == null) return res(201, "翻译不存在");
                if (!rec.get("mid").equals(u.get("id"))) return res(203, "无权删除");
                st.translations.remove(rec);
                st.comments.removeIf(c -> c.getIntValue("transId") == rec.getIntValue("translationId"));
                return res(200, "删除成功");
            }
            case "trans/my_com":
                return u == null ? needLogin() : ok();
            case "trans/bravo": {
                JSONObject rec = record(tail);
                if (rec == null) return res(201, "翻译不存在");
                if (!st.likes.add("trans/" + tail + "/" + api.owner(r))) return res(202, "您已经赞过了");
                rec.put("bravoNum", rec.getIntValue("bravoNum") + 1);
                return res(200, "点赞成功");
            }
            case "trans/trans_comment/save": {
                if (u == null) return needLogin();
                JSONObject rec = record(r.p("transId"));
                if (rec == null) return res(201, "翻译不存在");
                if (r.p("content").isEmpty()) return res(300, "评论内容不能为空！");
                JSONObject c = new JSONObject();
                c.put("commentId", st.newId());
                c.put("transId", rec.getIntValue("translationId"));
                c.put("comMid", u.get("id"));
                c.put("comContent", r.p("content"));
                c.put("comCreateAt", Store.time(st.now(), MINUTE));
                st.comments.add(c);
                return with(ok(), "commentId", c.getIntValue("commentId"));
            }
            case "trans/trans_comment/delete": {
                if (u == null) return needLogin();
                JSONObject c = null;
                for (JSONObject x : st.comments) if (String.valueOf(x.get("commentId")).equals(tail)) c = x;
                if (c == null) return res(201, "评论不存在");
                JSONObject rec = record(c.getString("transId"));
                if (!c.get("comMid").equals(u.get("id")) && (rec == null || !rec.get("mid").equals(u.get("id"))))
                    return res(203, "无权删除");
                st.comments.remove(c);
                return res(200, "删除成功");
            }
            default:
                return null;
        }
    }

    private JSONObject myRecord(int taskId, JSONObject u) {
        if (u != null)
            for (JSONObject rec : st.translations)
                if (rec.getIntValue("taskId") == taskId && rec.get("mid").equals(u.get("id"))) return rec;
        return null;
    }

    private JSONObject record(String id) {
        for (JSONObject rec : st.translations) if (String.valueOf(rec.get("translationId")).equals(id)) return rec;
        return null;
    }

    private JSONObject newRecord(JSONObject t, JSONObject u) {
        JSONObject rec = new JSONObject();
        rec.put("translationId", st.newId());
        rec.put("taskId", t.getIntValue("taskId"));
        rec.put("mid", u.get("id"));
        rec.put("content", "");
        rec.put("finishTime", "");
        rec.put("createAt", Store.time(st.now(), MINUTE));
        rec.put("bravoNum", 0);
        st.translations.add(rec);
        return rec;
    }

    private String joinNum(int taskId) {
        int n = 0;
        for (JSONObject rec : st.translations) if (rec.getIntValue("taskId") == taskId && rec.getIntValue("finished") == 1) n++;
        return n + "人参与";
    }

    private JSONObject taskSubtitle(JSONObject t) {
        JSONObject l = st.lines.get(t.getLongValue("subId")), c = st.current(l, null), o = new JSONObject();
        o.put("videoName", st.videos.get(l.getInteger("vid")).getString("name"));
        for (String f : new String[] {"original", "translation", "subImg", "wh", "sub", "subVideo"}) o.put(f, c.getString(f));
        return o;
    }

    /** A task as the caller sees it: finished 2 not joined, 0 draft, 1 published, 3 given up. */
    private JSONObject task(JSONObject t, JSONObject u) {
        JSONObject rec = myRecord(t.getIntValue("taskId"), u), o = new JSONObject();
        o.put("taskId", t.getIntValue("taskId"));
        o.put("taskName", t.getString("taskName"));
        o.put("finished", rec == null ? 2 : rec.getIntValue("finished"));
        o.put("content", rec == null ? "" : rec.getString("content"));
        o.put("joinNum", joinNum(t.getIntValue("taskId")));
        o.put("publishTime", t.getString("publishTime"));
        o.put("subtitle", taskSubtitle(t));
        return o;
    }

    private JSONObject translations(List<JSONObject> recs) {
        JSONArray out = new JSONArray();
        for (JSONObject rec : recs) {
            JSONObject a = st.user(rec.get("mid")), t = st.tasks.get(rec.getInteger("taskId")), o = new JSONObject();
            for (String f : new String[] {"translationId", "taskId", "mid", "content", "finished", "finishTime", "createAt", "bravoNum"})
                o.put(f, rec.get(f));
            o.put("translater", a == null ? "" : a.getString("nickname"));
            o.put("icon", a == null ? "" : st.url(a.getString("pic")));
            o.put("taskName", t.getString("taskName"));
            o.put("joinNum", joinNum(t.getIntValue("taskId")));
            o.put("subtitle", taskSubtitle(t));
            JSONArray cs = new JSONArray();
            for (JSONObject c : st.comments) {
                if (c.getIntValue("transId") != rec.getIntValue("translationId")) continue;
                JSONObject co = (JSONObject) c.clone(), by = st.user(c.get("comMid"));
                co.remove("transId");
                co.put("commenter", by == null ? "" : by.getString("nickname"));
                cs.add(co);
            }
            o.put("comments", cs);
            out.add(o);
        }
        return with(ok(), "translations", out);
    }
}
