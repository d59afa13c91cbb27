// Stand-in for the app's backend server (which cannot be had): the whole server state, kept in memory.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Entities and the queries the handlers share. Every id (uid, aid, cid, mid, pid, gid, oid ...) comes from one rising
 * counter, so ids are numeric, unique and grow with time; "seen" marks are counter values too. Callers hold the lock.
 */
final class Store {

    /** A business failure: answered with status 0 and this text as info. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String info) {
            super(info, null, false, false);
        }
    }

    static final class User {
        String uid, phone, pwd, imPwd;
        String name = "", img, height = "", city = "", cityCode = "", edu = "0", annu = "0", sign = "";
        String work = "", family = "", hobby = "", spouse = "";
        int sex, imgStatus;
        long birth, created, lastActive;
        boolean basicDone;
        String lover;
        long loveDate;
        int destinyCount = 3;
        long destinyFreeDay = -1;
        long fansSeen, giftSeen, visitSeen, boardSeen, feedMark, pushSeen;
    }

    static final class Image {
        long id;
        String owner;
        byte[] bytes;
        String type, ext;
    }

    static final class Follow {
        long id, time;
        String from, to;
    }

    static final class Visit {
        long id, time;
        String visitor, host;
    }

    static final class Article {
        long aid, time;
        String uid, content, extend;
        List<Long> imgs = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        long cid, aid, time;
        String src, target, content;
        Set<String> unread = new HashSet<>();
    }

    static final class Board {
        long cid, time;
        String host, author, content;
        List<Sub> subs = new ArrayList<>();
    }

    static final class Sub {
        long id, time;
        String src, target, content;
    }

    static final class Confession {
        long pid, time;
        String src, target, comment;
        int status;
    }

    static final class GiftDef {
        String gid, name;
        long img;
        int price, intimacy;
        boolean free;
    }

    static final class GiftRecord {
        long id, time;
        String from, to, gid, comment;
    }

    static final class Order {
        long oid;
        String uid, kind, gid, to, comment, payInfo;
        int price;
        boolean done;
    }

    static final class Recommend {
        long rid, aid, time;
        String uid, title, desc, pic, content, webchat;
    }

    static final class Push {
        long mid, date;
        String owner, suid, aid, pid, gid;
        int type;
        boolean received;
    }

    static final class Photo {
        String pid, owner;
        long img, time;
    }

    String base = "http://127.0.0.1:8080/";
    private long seq = 100;
    private long lastTime;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> byPhone = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();   // phone -> {code, type, issued ms}
    final Map<String, String> verified = new HashMap<>();     // phone -> type verified
    final Map<Long, Image> images = new HashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<Long, Article> articles = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Board> threads = new LinkedHashMap<>();
    final Set<String> secretLoves = new LinkedHashSet<>();   // "from>to"
    final Map<Long, Confession> confessions = new LinkedHashMap<>();
    final Map<String, GiftDef> gifts = new LinkedHashMap<>();
    final List<GiftRecord> giftRecords = new ArrayList<>();
    final Map<Long, Order> orders = new HashMap<>();
    final Map<Long, Recommend> recommends = new LinkedHashMap<>();
    final List<Push> pushes = new ArrayList<>();
    final List<Photo> photos = new ArrayList<>();

    long confessTimeout = 72L * 3600 * 1000;
    Map<String, Object> release;
    List<String> startImages = new ArrayList<>();
    int startVer;

    final String defaultHead;

    Store() {
        defaultHead = "img/" + saveImage(solidPng(120, 120, 0xC8C8C8)) + ".png";
        seedGift("玫瑰", 0xE0245E, 0, 1, true);
        seedGift("棒棒糖", 0xF5A623, 0, 1, true);
        seedGift("巧克力", 0x8B572A, 600, 5, false);
        seedGift("钻戒", 0x4A90E2, 5200, 20, false);
        seedGift("跑车", 0xD0021B, 13140, 50, false);
    }

    private void seedGift(String name, int rgb, int price, int intimacy, boolean free) {
        GiftDef g = new GiftDef();
        g.gid = String.valueOf(nextId());
        g.name = name;
        g.img = saveImage(solidPng(96, 96, rgb));
        g.price = price;
        g.intimacy = intimacy;
        g.free = free;
        gifts.put(g.gid, g);
    }

    long nextId() {
        return ++seq;
    }

    long lastId() {
        return seq;
    }

    /** Wall-clock ms, strictly rising between calls so that time order agrees with id order. */
    long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    // ---- users ----

    User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    User needUser(String uid) {
        User u = user(uid);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    static int age(long birth) {
        if (birth <= 0) {
            return 0;
        }
        LocalDate b = Instant.ofEpochMilli(birth).atZone(ZoneId.systemDefault()).toLocalDate();
        return Math.max(0, Period.between(b, LocalDate.now()).getYears());
    }

    static int single(User u) {
        return u.lover != null ? 2 : 1;
    }

    /** Profile completeness in percent: 0 until the basic profile is saved, 60 then, +10 per detail text. */
    static int complete(User u) {
        if (!u.basicDone) {
            return 0;
        }
        int c = 60;
        for (String s : new String[] {u.work, u.family, u.hobby, u.spouse}) {
            c += s.isEmpty() ? 0 : 10;
        }
        return c;
    }

    /** The user's head photo, or the grey default head while none is uploaded. */
    String head(User u) {
        return u == null ? null : u.img != null ? u.img : base + defaultHead;
    }

    /** Fields anyone may see. */
    Map<String, Object> pub(User u) {
        return Json.obj("uid", u.uid, "name", u.name, "sex", u.sex, "img", head(u), "height", u.height,
                "birth", u.birth, "age", age(u.birth), "city", u.city, "city_code", u.cityCode, "edu", u.edu,
                "annu", u.annu, "single", single(u), "sign", u.sign, "pos", u.work);
    }

    /** The signed-in user's own profile, with lover fields while paired. */
    Map<String, Object> self(User u) {
        Map<String, Object> m = pub(u);
        m.put("phone", u.phone);
        m.put("easemob_pwd", u.imPwd);
        m.put("complete", complete(u));
        m.put("img_status", u.imgStatus);
        User l = user(u.lover);
        if (l != null) {
            m.put("loverId", l.uid);
            m.put("loverName", l.name);
            m.put("loverImg", head(l));
        }
        m.put("loveDate", l != null ? u.loveDate : 0L);
        m.put("intimacyLevel", l != null ? intimacy(u) : 0);
        return m;
    }

    /** A list card: public fields plus the user's follower and following counts. */
    Map<String, Object> card(User u) {
        Map<String, Object> m = pub(u);
        m.put("fl_count", fans(u.uid).size());
        m.put("fr_count", following(u.uid).size());
        return m;
    }

    /** Sum of the intimacy of gifts the pair exchanged since they paired. */
    int intimacy(User u) {
        int sum = 0;
        for (GiftRecord r : giftRecords) {
            boolean between = (r.from.equals(u.uid) && r.to.equals(u.lover))
                    || (r.to.equals(u.uid) && r.from.equals(u.lover));
            GiftDef g = gifts.get(r.gid);
            if (between && r.time >= u.loveDate && g != null) {
                sum += g.intimacy;
            }
        }
        return sum;
    }

    /** Users with a saved basic profile, other than {@code me}. */
    List<User> others(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && u.basicDone) {
                list.add(u);
            }
        }
        return list;
    }

    void pair(User a, User b) {
        long t = now();
        a.lover = b.uid;
        b.lover = a.uid;
        a.loveDate = t;
        b.loveDate = t;
    }

    // ---- follows and visits ----

    boolean follows(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    List<Follow> fans(String uid) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.to.equals(uid)) {
                list.add(0, f);
            }
        }
        return list;
    }

    List<Follow> following(String uid) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.from.equals(uid)) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** 3 mutual, 1 I follow, 2 they follow me, 0 neither. */
    int followStatus(String me, String other) {
        boolean a = follows(me, other), b = follows(other, me);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }

    Visit visit(String visitor, String host) {
        for (Visit v : visits) {
            if (v.visitor.equals(visitor) && v.host.equals(host)) {
                return v;
            }
        }
        return null;
    }

    /** 1 when {@code uid} posted since {@code viewer} last opened that user's space. */
    int hasNew(String viewer, String uid) {
        Visit v = visit(viewer, uid);
        long mark = v == null ? 0 : v.id;
        for (Article a : articles.values()) {
            if (a.uid.equals(uid) && a.aid > mark) {
                return 1;
            }
        }
        return 0;
    }

    // ---- images ----

    long saveImage(byte[] bytes) {
        Image im = new Image();
        im.id = nextId();
        im.bytes = bytes;
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
            im.type = "image/png";
            im.ext = "png";
        } else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            im.type = "image/gif";
            im.ext = "gif";
        } else if (bytes.length > 12 && bytes[8] == 'W' && bytes[9] == 'E' && bytes[10] == 'B') {
            im.type = "image/webp";
            im.ext = "webp";
        } else {
            im.type = "image/jpeg";
            im.ext = "jpg";
        }
        images.put(im.id, im);
        return im.id;
    }

    /** Decodes a base64 upload (line breaks and URL-safe letters tolerated) and stores it. */
    long saveImage(String base64, String what) {
        if (base64 == null || base64.isBlank()) {
            throw new Fail(what + "不能为空");
        }
        byte[] bytes;
        try {
            String s = base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            int comma = s.indexOf(',');
            if (s.startsWith("data:") && comma > 0) {
                s = s.substring(comma + 1);
            }
            bytes = Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Fail(what + "格式错误");
        }
        if (bytes.length == 0) {
            throw new Fail(what + "格式错误");
        }
        return saveImage(bytes);
    }

    String imgUrl(long id) {
        Image im = images.get(id);
        return base + "img/" + id + "." + (im == null ? "jpg" : im.ext);
    }

    String thumbUrl(long id) {
        Image im = images.get(id);
        return base + "img/" + id + "_s." + (im == null ? "jpg" : im.ext);
    }

    /** A PNG of one colour, for the seed gifts. */
    static byte[] solidPng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- articles ----

    Article article(String aid) {
        Article a = articles.get(parseId(aid));
        if (a == null) {
            throw new Fail("动态不存在或已删除");
        }
        return a;
    }

    Map<String, Object> art(Article a, User viewer) {
        User au = user(a.uid);
        List<Object> imgs = Json.list();
        for (long id : a.imgs) {
            imgs.add(Json.obj("path", imgUrl(id), "thumb_path", thumbUrl(id)));
        }
        return Json.obj("aid", String.valueOf(a.aid), "uid", a.uid, "uname", au == null ? "" : au.name,
                "uimg", head(au), "time", a.time, "extend", a.extend, "content", a.content,
                "like_count", a.likes.size(), "comment_count", commentCount(a.aid),
                "is_like", a.likes.contains(viewer.uid) ? 1 : 0, "images", imgs);
    }

    int commentCount(long aid) {
        int n = 0;
        for (Comment c : comments.values()) {
            n += c.aid == aid ? 1 : 0;
        }
        return n;
    }

    Map<String, Object> comment(Comment c) {
        User s = user(c.src), t = user(c.target);
        return Json.obj("cid", String.valueOf(c.cid), "aid", String.valueOf(c.aid), "source_uid", c.src,
                "source_name", s == null ? "" : s.name, "source_img", head(s),
                "target_uid", t == null ? null : t.uid, "target_name", t == null ? null : t.name,
                "content", c.content, "time", c.time);
    }

    void deleteArticle(Article a) {
        articles.remove(a.aid);
        comments.values().removeIf(c -> c.aid == a.aid);
        recommends.values().removeIf(r -> r.aid == a.aid);
    }

    // ---- pushes ----

    /** Queues a push-list record for {@code owner}; ids other than the type may be null. */
    Push push(String owner, int type, String suid, String aid, String pid, String gid) {
        Push p = new Push();
        p.mid = nextId();
        p.date = now();
        p.owner = owner;
        p.type = type;
        p.suid = suid;
        p.aid = aid;
        p.pid = pid;
        p.gid = gid;
        pushes.add(p);
        return p;
    }

    Map<String, Object> pushJson(Push p) {
        User s = user(p.suid);
        return Json.obj("mid", String.valueOf(p.mid), "aid", p.aid, "pid", p.pid, "gid", p.gid, "suid", p.suid,
                "sname", s == null ? null : s.name, "type", p.type, "date", p.date);
    }

    // ---- confessions ----

    /** Pending confessions older than the timeout become status 4 and tell their sender. */
    void expireConfessions() {
        long t = System.currentTimeMillis();
        for (Confession c : confessions.values()) {
            if (c.status == 0 && t - c.time >= confessTimeout) {
                c.status = 4;
                push(c.src, 4, c.target, null, String.valueOf(c.pid), null);
            }
        }
    }

    // ---- gifts ----

    void deliverGift(String from, String to, String gid, String comment, boolean paid) {
        GiftRecord r = new GiftRecord();
        r.id = nextId();
        r.time = now();
        r.from = from;
        r.to = to;
        r.gid = gid;
        r.comment = comment;
        giftRecords.add(r);
        push(to, paid ? 19 : 14, from, null, null, gid);
    }

    // ---- misc ----

    static long parseId(String s) {
        try {
            return s == null || s.isBlank() ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
