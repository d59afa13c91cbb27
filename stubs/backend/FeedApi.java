// Stand-in for the app's backend server (which cannot be had): articles, the feed, comments, message boards,
// albums and recommendations, all computed from the in-memory state.
package backend;

import backend.BackendServer.Call;
import backend.Store.Article;
import backend.Store.Board;
import backend.Store.Comment;
import backend.Store.Fail;
import backend.Store.Photo;
import backend.Store.Recommend;
import backend.Store.Sub;
import backend.Store.User;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class FeedApi {
    static final int PAGE = 20;
    static final int ALBUM_MAX = 30;

    private FeedApi() {
    }

    static void register(BackendServer b) {
        b.route("article/upimg", true, FeedApi::upImg);
        b.route("article/create", true, FeedApi::create);
        b.route("article/delete", true, FeedApi::delete);
        b.route("article/like", true, FeedApi::like);
        b.route("article/othernew", true, FeedApi::userArticles);
        b.route("article/otherold", true, FeedApi::userArticles);
        b.route("dynamic/havenew", true, FeedApi::feedHaveNew);
        b.route("dynamic/new", true, FeedApi::feedNew);
        b.route("dynamic/old", true, FeedApi::feedOld);
        b.route("dynamic/artdetail", true, FeedApi::detail);
        b.route("dynamic/comment", true, FeedApi::comment);
        b.route("dynamic/delcomment", true, FeedApi::delComment);
        b.route("dynamic/morecomment", true, FeedApi::moreComments);
        b.route("dynamic/pushlist", true, FeedApi::unreadComments);
        b.route("message/view", true, FeedApi::boardView);
        b.route("message/add", true, FeedApi::boardAdd);
        b.route("message/del", true, FeedApi::boardDel);
        b.route("album/upimg", true, FeedApi::albumUp);
        b.route("album/list", true, FeedApi::albumList);
        b.route("album/del", true, FeedApi::albumDel);
        b.route("recommend/list", true, FeedApi::recommendList);
        b.route("recommend/detail", true, FeedApi::recommendDetail);
        b.route("recommend/apply", true, FeedApi::recommendApply);
    }

    // ---- articles ----

    private static Object upImg(Call c) {
        long id = c.s.saveImage(c.str("img"), "图片");
        c.s.images.get(id).owner = c.user.uid;
        return Json.obj("index", c.str("index", ""), "img_id", String.valueOf(id));
    }

    private static Object create(Call c) {
        Store s = c.s;
        String extend = c.str("extend", "").trim();
        for (Article a : s.articles.values()) {
            if (!extend.isEmpty() && a.uid.equals(c.user.uid) && extend.equals(a.extend)) {
                return Json.obj("aid", String.valueOf(a.aid), "extend", a.extend);
            }
        }
        List<Long> imgs = new ArrayList<>();
        for (String part : c.str("imgs", "").split(",")) {
            if (part.isBlank()) {
                continue;
            }
            Store.Image im = s.images.get(Store.parseId(part));
            if (im == null || !c.user.uid.equals(im.owner)) {
                throw new Fail("图片不存在，请重新上传");
            }
            imgs.add(im.id);
        }
        String content = c.str("content", "");
        if (content.isBlank() && imgs.isEmpty()) {
            throw new Fail("动态内容不能为空");
        }
        Article a = new Article();
        a.aid = s.nextId();
        a.time = s.now();
        a.uid = c.user.uid;
        a.content = content;
        a.extend = extend;
        a.imgs = imgs;
        s.articles.put(a.aid, a);
        c.user.lastActive = a.time;
        c.info = "发布成功";
        return Json.obj("aid", String.valueOf(a.aid), "extend", a.extend);
    }

    private static Object delete(Call c) {
        Article a = c.s.article(c.str("aid"));
        if (!a.uid.equals(c.user.uid)) {
            throw new Fail("只能删除自己的动态");
        }
        c.s.deleteArticle(a);
        c.info = "已删除";
        return Json.obj("aid", String.valueOf(a.aid));
    }

    private static Object like(Call c) {
        Article a = c.s.article(c.str("aid"));
        if (!a.likes.add(c.user.uid)) {
            throw new Fail("已经赞过了");
        }
        return Json.obj("aid", String.valueOf(a.aid), "like_count", a.likes.size());
    }

    /** article/othernew and article/otherold: one user's articles older than lastId ("0": the newest page). */
    private static Object userArticles(Call c) {
        User u = c.s.needUser(c.need("uid", "用户"));
        long last = Store.parseId(c.str("lastId"));
        List<Article> list = select(c.s, a -> a.uid.equals(u.uid) && (last <= 0 || a.aid < last));
        return Json.obj("arts", arts(c, list.subList(0, Math.min(PAGE, list.size()))));
    }

    /** Existing articles matching the filter, newest first. */
    private static List<Article> select(Store s, Predicate<Article> p) {
        List<Article> list = new ArrayList<>();
        for (Article a : s.articles.values()) {
            if (p.test(a)) {
                list.add(a);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** The feed: my own articles, those of the users I follow and my partner's. */
    private static List<Article> feed(Store s, User me, Predicate<Article> p) {
        return select(s, a -> (a.uid.equals(me.uid) || a.uid.equals(me.lover) || s.follows(me.uid, a.uid)) && p.test(a));
    }

    private static List<Object> arts(Call c, List<Article> list) {
        List<Object> out = Json.list();
        for (Article a : list) {
            out.add(c.s.art(a, c.user));
        }
        return out;
    }

    private static Object feedHaveNew(Call c) {
        User me = c.user;
        boolean any = !feed(c.s, me, a -> a.aid > me.feedMark && !a.uid.equals(me.uid)).isEmpty();
        return Json.obj("have_new", any ? 1 : 0);
    }

    private static Object feedNew(Call c) {
        Store s = c.s;
        User me = c.user;
        long max = Store.parseId(c.str("maxId")), min = Store.parseId(c.str("minId"));
        List<Article> all = feed(s, me, a -> true);
        List<Article> arts = max < 0 ? all.subList(0, Math.min(PAGE, all.size())) : feed(s, me, a -> a.aid > max);
        Map<String, Object> likes = new LinkedHashMap<>(), counts = new LinkedHashMap<>(), heads = new LinkedHashMap<>();
        if (max >= 0) {
            for (Article a : all) {
                if (a.aid <= max && a.aid >= (min < 0 ? max : min)) {
                    String aid = String.valueOf(a.aid);
                    likes.put(aid, a.likes.size());
                    counts.put(aid, s.commentCount(a.aid));
                    User au = s.user(a.uid);
                    if (au != null) {
                        heads.put(aid, s.head(au));
                    }
                }
            }
        }
        if (!all.isEmpty()) {
            me.feedMark = Math.max(me.feedMark, all.get(0).aid);
        }
        return Json.obj("arts", arts(c, arts), "other_like", likes, "other_comment", counts, "other_img", heads);
    }

    private static Object feedOld(Call c) {
        long last = Store.parseId(c.str("lastId"));
        List<Article> list = feed(c.s, c.user, a -> last <= 0 || a.aid < last);
        return Json.obj("arts", arts(c, list.subList(0, Math.min(PAGE, list.size()))));
    }

    // ---- comments ----

    /** An article with its first comments, oldest first; dynamic/morecomment continues after the last cid. */
    private static Object detail(Call c) {
        Article a = c.s.article(c.str("aid"));
        Map<String, Object> m = c.s.art(a, c.user);
        m.put("comments", comments(c.s, a.aid, 0));
        return m;
    }

    private static List<Object> comments(Store s, long aid, long after) {
        List<Object> out = Json.list();
        for (Comment cm : s.comments.values()) {
            if (cm.aid == aid && cm.cid > after && out.size() < PAGE) {
                out.add(s.comment(cm));
            }
        }
        return out;
    }

    private static Object comment(Call c) {
        Store s = c.s;
        Article a = s.article(c.str("aid"));
        String content = c.need("content", "评论内容");
        String targetId = c.str("targetId", "").trim();
        User target = targetId.isEmpty() || targetId.equals(c.user.uid) ? null : s.needUser(targetId);
        Comment cm = new Comment();
        cm.cid = s.nextId();
        cm.aid = a.aid;
        cm.time = s.now();
        cm.src = c.user.uid;
        cm.target = target == null ? null : target.uid;
        cm.content = content;
        for (String to : new String[] {a.uid, cm.target}) {
            if (to != null && !to.equals(c.user.uid) && cm.unread.add(to)) {
                s.push(to, 20, c.user.uid, String.valueOf(a.aid), null, null);
            }
        }
        s.comments.put(cm.cid, cm);
        c.info = "评论成功";
        return s.comment(cm);
    }

    private static Object delComment(Call c) {
        Comment cm = c.s.comments.get(Store.parseId(c.str("cid")));
        if (cm == null) {
            throw new Fail("评论不存在或已删除");
        }
        Article a = c.s.articles.get(cm.aid);
        if (!cm.src.equals(c.user.uid) && (a == null || !a.uid.equals(c.user.uid))) {
            throw new Fail("只能删除自己的评论");
        }
        c.s.comments.remove(cm.cid);
        return Json.obj("cid", String.valueOf(cm.cid));
    }

    private static Object moreComments(Call c) {
        Article a = c.s.article(c.str("aid"));
        return comments(c.s, a.aid, Math.max(0, Store.parseId(c.str("lastId"))));
    }

    /** Comments on my articles and replies to me not fetched before, newest first; fetching marks them read. */
    private static Object unreadComments(Call c) {
        List<Object> out = Json.list();
        for (Comment cm : c.s.comments.values()) {
            if (cm.unread.remove(c.user.uid)) {
                out.add(0, c.s.comment(cm));
            }
        }
        return out;
    }

    // ---- message boards ----

    static int boardCount(Store s, String uid) {
        return (int) s.threads.values().stream().filter(t -> t.host.equals(uid)).count();
    }

    /** Messages and replies others left on the user's board since the user last opened it. */
    static int unreadBoard(Store s, User u) {
        int n = 0;
        for (Board t : s.threads.values()) {
            if (t.host.equals(u.uid)) {
                n += !t.author.equals(u.uid) && t.cid > u.boardSeen ? 1 : 0;
                for (Sub sub : t.subs) {
                    n += !sub.src.equals(u.uid) && sub.id > u.boardSeen ? 1 : 0;
                }
            }
        }
        return n;
    }

    private static Object boardView(Call c) {
        Store s = c.s;
        User host = s.needUser(c.need("userId", "用户"));
        long last = Store.parseId(c.str("lastId"));
        List<Board> list = new ArrayList<>();
        for (Board t : s.threads.values()) {
            if (t.host.equals(host.uid) && (last <= 0 || t.cid < last)) {
                list.add(0, t);
            }
        }
        if (host == c.user) {
            host.boardSeen = s.lastId();
        }
        List<Object> out = Json.list();
        for (Board t : list.subList(0, Math.min(PAGE, list.size()))) {
            User au = s.user(t.author);
            List<Object> subs = Json.list();
            for (Sub sub : t.subs) {
                User su = s.user(sub.src), tu = s.user(sub.target);
                subs.add(Json.obj("sub_id", String.valueOf(sub.id), "content", sub.content, "time", sub.time,
                        "source_id", sub.src, "source_name", su == null ? "" : su.name,
                        "target_id", sub.target, "target_name", tu == null ? "" : tu.name));
            }
            out.add(Json.obj("cid", String.valueOf(t.cid), "content", t.content, "time", t.time, "author_id", t.author,
                    "author_name", au == null ? "" : au.name, "author_img", s.head(au), "subs", subs));
        }
        return out;
    }

    private static Object boardAdd(Call c) {
        Store s = c.s;
        String content = c.need("content", "留言内容");
        User target = s.needUser(c.need("targetId", "留言对象"));
        String me = c.user.uid;
        if ("1".equals(c.str("type"))) {
            Board t = s.threads.get(Store.parseId(c.str("cid")));
            if (t == null) {
                throw new Fail("留言不存在或已删除");
            }
            Sub sub = new Sub();
            sub.id = s.nextId();
            sub.time = s.now();
            sub.src = me;
            sub.target = target.uid;
            sub.content = content;
            t.subs.add(sub);
            if (!target.uid.equals(me)) {
                s.push(target.uid, 22, me, null, null, null);
            }
            if (!t.host.equals(me) && !t.host.equals(target.uid)) {
                s.push(t.host, 21, me, null, null, null);
            }
            c.info = "回复成功";
            return Json.obj("cid", String.valueOf(t.cid), "subid", String.valueOf(sub.id));
        }
        Board t = new Board();
        t.cid = s.nextId();
        t.time = s.now();
        t.host = target.uid;
        t.author = me;
        t.content = content;
        s.threads.put(t.cid, t);
        if (!t.host.equals(me)) {
            s.push(t.host, 21, me, null, null, null);
        }
        c.info = "留言成功";
        return Json.obj("cid", String.valueOf(t.cid));
    }

    private static Object boardDel(Call c) {
        Board t = c.s.threads.get(Store.parseId(c.str("cid")));
        if (t == null) {
            throw new Fail("留言不存在或已删除");
        }
        String me = c.user.uid;
        String subId = c.str("subId");
        if (subId == null || subId.isBlank()) {
            if (!t.author.equals(me) && !t.host.equals(me)) {
                throw new Fail("只能删除自己的留言");
            }
            c.s.threads.remove(t.cid);
            return null;
        }
        long id = Store.parseId(subId);
        Sub sub = t.subs.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("回复不存在或已删除"));
        if (!sub.src.equals(me) && !t.host.equals(me)) {
            throw new Fail("只能删除自己的回复");
        }
        t.subs.remove(sub);
        return null;
    }

    // ---- album ----

    /** The user's photos, newest first. */
    static List<Photo> photos(Store s, String uid) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : s.photos) {
            if (p.owner.equals(uid)) {
                list.add(0, p);
            }
        }
        return list;
    }

    private static Map<String, Object> photo(Store s, Photo p) {
        return Json.obj("pid", p.pid, "path", s.imgUrl(p.img), "thumb", s.thumbUrl(p.img));
    }

    private static Object albumUp(Call c) {
        Store s = c.s;
        String pid = c.need("pid", "照片编号");
        List<Photo> mine = photos(s, c.user.uid);
        for (Photo p : mine) {
            if (p.pid.equals(pid)) {
                return photo(s, p);
            }
        }
        if (mine.size() >= ALBUM_MAX) {
            throw new Fail("相册最多只能放" + ALBUM_MAX + "张照片");
        }
        Photo p = new Photo();
        p.img = s.saveImage(c.str("img"), "照片");
        s.images.get(p.img).owner = c.user.uid;
        p.pid = pid;
        p.owner = c.user.uid;
        p.time = s.now();
        s.photos.add(p);
        c.info = "上传成功";
        return photo(s, p);
    }

    private static Object albumList(Call c) {
        List<Object> out = Json.list();
        for (Photo p : photos(c.s, c.user.uid)) {
            out.add(photo(c.s, p));
        }
        return out;
    }

    private static Object albumDel(Call c) {
        String pid = c.need("pid", "照片编号");
        c.s.photos.removeIf(p -> p.owner.equals(c.user.uid) && p.pid.equals(pid));
        return Json.obj("pid", pid);
    }

    // ---- recommendations ----

    private static Map<String, Object> recommend(Store s, Recommend r) {
        User u = s.user(r.uid);
        return Json.obj("rid", String.valueOf(r.rid), "uid", r.uid, "uname", u == null ? "" : u.name, "time", r.time,
                "title", r.title, "desc", r.desc, "desc_pic", r.pic);
    }

    private static Object recommendList(Call c) {
        List<Recommend> all = new ArrayList<>(c.s.recommends.values());
        Collections.reverse(all);
        List<Object> out = Json.list();
        for (Recommend r : Store.page(all, c.num("page", 1), c.num("size", PAGE))) {
            out.add(recommend(c.s, r));
        }
        return out;
    }

    private static Object recommendDetail(Call c) {
        Recommend r = c.s.recommends.get(Store.parseId(c.str("rid")));
        if (r == null) {
            throw new Fail("推荐不存在或已删除");
        }
        Map<String, Object> m = recommend(c.s, r);
        m.put("content", r.content);
        m.put("status", r.uid.equals(c.user.uid) ? "2" : c.s.follows(c.user.uid, r.uid) ? "1" : "0");
        return m;
    }

    /** Puts the caller's newest article on the recommend list. */
    private static Object recommendApply(Call c) {
        Store s = c.s;
        User u = c.user;
        List<Article> mine = select(s, a -> a.uid.equals(u.uid));
        if (mine.isEmpty()) {
            throw new Fail("请先发布一条动态再申请推荐");
        }
        Article a = mine.get(0);
        for (Recommend r : s.recommends.values()) {
            if (r.aid == a.aid) {
                throw new Fail("你最新的动态已经在推荐中了");
            }
        }
        Recommend r = new Recommend();
        r.rid = s.nextId();
        r.aid = a.aid;
        r.time = s.now();
        r.uid = u.uid;
        r.webchat = c.str("webchat", "");
        r.title = u.name + " · " + Store.age(u.birth) + "岁" + (u.city.isEmpty() ? "" : " · " + u.city);
        r.desc = a.content.length() > 60 ? a.content.substring(0, 60) + "…" : a.content;
        r.pic = a.imgs.isEmpty() ? u.img : s.imgUrl(a.imgs.get(0));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h2>")
                .append(UserApi.esc(r.title)).append("</h2><p>").append(UserApi.esc(a.content)).append("</p>");
        for (long img : a.imgs) {
            html.append("<p><img src=\"").append(s.imgUrl(img)).append("\" style=\"max-width:100%\"></p>");
        }
        r.content = html.append("</body></html>").toString();
        s.recommends.put(r.rid, r);
        c.info = "申请成功，你的动态已上推荐";
        return Json.obj("rid", String.valueOf(r.rid));
    }
}
