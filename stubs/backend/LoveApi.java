// Stand-in for the app's backend server (which cannot be had): secret loves, confessions, pairs and gifts, all
// computed from the in-memory state.
package backend;

import backend.BackendServer.Call;
import backend.Store.Confession;
import backend.Store.Fail;
import backend.Store.GiftDef;
import backend.Store.GiftRecord;
import backend.Store.Order;
import backend.Store.User;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LoveApi {
    static final int FREE_GIFTS_PER_DAY = 3;
    static final String GIFT_VER = "1";

    private LoveApi() {
    }

    static void register(BackendServer b) {
        b.route("article/unrequitedlove", true, LoveApi::secretLove);
        b.route("article/freeunrequitedlove", true, LoveApi::dropSecretLove);
        b.route("pair/confess", true, LoveApi::confess);
        b.route("pair/getconfess", true, LoveApi::getConfess);
        b.route("pair/acceptconfess", true, LoveApi::accept);
        b.route("pair/declineconfess", true, LoveApi::decline);
        b.route("pair/freed", true, LoveApi::breakUp);
        b.route("pair/invete", true, LoveApi::invite);
        b.route("gift/giftdefinelist", true, LoveApi::shop);
        b.route("gift/sendgift", true, LoveApi::sendGift);
        b.route("gift/buygift", true, LoveApi::buyGift);
        b.route("gift/notifygift", true, LoveApi::notifyGift);
        b.route("gift/giftreceivelist", true, c -> giftList(c, true));
        b.route("gift/giftsendlist", true, c -> giftList(c, false));
    }

    /** The other user named by the parameter, checked for what liking someone needs. */
    private static User partnerCandidate(Call c, String key) {
        User u = c.s.needUser(c.need(key, "对方"));
        if (u == c.user) {
            throw new Fail("不能对自己这样做哦");
        }
        if (c.user.sex != 0 && u.sex == c.user.sex) {
            throw new Fail("只能选择异性");
        }
        if (c.user.lover != null) {
            throw new Fail("你已经有伴侣了");
        }
        if (u.lover != null) {
            throw new Fail("对方已经有伴侣了");
        }
        return u;
    }

    // ---- secret love ----

    private static Object secretLove(Call c) {
        Store s = c.s;
        User me = c.user;
        User u = partnerCandidate(c, "targetId");
        if (!s.secretLoves.add(me.uid + ">" + u.uid)) {
            throw new Fail("你已经暗恋TA了");
        }
        if (s.secretLoves.contains(u.uid + ">" + me.uid)) {
            s.secretLoves.remove(me.uid + ">" + u.uid);
            s.secretLoves.remove(u.uid + ">" + me.uid);
            s.pair(me, u);
            s.push(u.uid, 16, me.uid, null, null, null);
            c.info = "你们互相暗恋，配对成功";
            return Json.obj("single", 2, "loverId", u.uid, "loverName", u.name, "loverImg", s.head(u), "date", me.loveDate);
        }
        s.push(u.uid, 15, null, null, null, null);
        c.info = "暗恋成功";
        return Json.obj("single", Store.single(me));
    }

    private static Object dropSecretLove(Call c) {
        String target = c.need("targetId", "对方");
        c.s.secretLoves.remove(c.user.uid + ">" + target);
        return null;
    }

    // ---- confessions and pairs ----

    private static Object confess(Call c) {
        Store s = c.s;
        User u = partnerCandidate(c, "targetId");
        for (Confession cf : s.confessions.values()) {
            if (cf.status == 0 && cf.src.equals(c.user.uid) && cf.target.equals(u.uid)) {
                throw new Fail("你已经向TA表白过了，请等待回应");
            }
        }
        Confession cf = new Confession();
        cf.pid = s.nextId();
        cf.time = s.now();
        cf.src = c.user.uid;
        cf.target = u.uid;
        cf.comment = c.str("comment", "");
        s.confessions.put(cf.pid, cf);
        s.push(u.uid, 1, c.user.uid, null, String.valueOf(cf.pid), null);
        c.info = "表白已送出";
        return Json.obj("pid", String.valueOf(cf.pid), "status", 0);
    }

    private static Confession confession(Call c, boolean targetOnly) {
        Confession cf = c.s.confessions.get(Store.parseId(c.str("pid")));
        boolean mine = cf != null && (cf.target.equals(c.user.uid) || (!targetOnly && cf.src.equals(c.user.uid)));
        if (!mine) {
            throw new Fail("表白不存在");
        }
        return cf;
    }

    private static Object getConfess(Call c) {
        Confession cf = confession(c, false);
        return Json.obj("pid", String.valueOf(cf.pid), "status", cf.status, "comment", cf.comment, "time", cf.time,
                "source", UserApi.pubEduInWords(c.s, c.s.needUser(cf.src)),
                "target", UserApi.pubEduInWords(c.s, c.s.needUser(cf.target)));
    }

    private static Confession pending(Call c) {
        Confession cf = confession(c, true);
        if (cf.status != 0) {
            throw new Fail(cf.status == 1 ? "已经接受过了" : cf.status == 2 ? "已经拒绝过了" : "表白已过期");
        }
        return cf;
    }

    private static Object accept(Call c) {
        Store s = c.s;
        Confession cf = pending(c);
        User src = s.needUser(cf.src);
        if (c.user.lover != null) {
            throw new Fail("你已经有伴侣了");
        }
        if (src.lover != null) {
            throw new Fail("对方已经有伴侣了");
        }
        cf.status = 1;
        s.pair(c.user, src);
        s.push(src.uid, 2, c.user.uid, null, String.valueOf(cf.pid), null);
        c.info = "配对成功";
        return Json.obj("uid", src.uid, "name", src.name, "img", s.head(src), "loveDate", c.user.loveDate);
    }

    private static Object decline(Call c) {
        Confession cf = pending(c);
        cf.status = 2;
        c.s.push(cf.src, 3, c.user.uid, null, String.valueOf(cf.pid), null);
        return null;
    }

    private static Object breakUp(Call c) {
        User me = c.user;
        User ex = c.s.user(me.lover);
        if (ex == null) {
            throw new Fail("你还没有伴侣");
        }
        me.lover = null;
        ex.lover = null;
        me.loveDate = 0;
        ex.loveDate = 0;
        c.s.push(ex.uid, 17, me.uid, null, null, null);
        c.info = "已解除关系";
        return null;
    }

    /** pair/invete: the parameter "phone" carries the invited user's uid (or phone number). */
    private static Object invite(Call c) {
        String id = c.need("phone", "对方");
        User u = c.s.user(c.s.byPhone.getOrDefault(id, id));
        if (u == null) {
            throw new Fail("对方还没有注册");
        }
        if (u == c.user) {
            throw new Fail("不能邀请自己");
        }
        c.s.push(u.uid, 5, c.user.uid, null, null, null);
        return null;
    }

    // ---- gifts ----

    private static int freeLeft(Store s, User me) {
        long day = Store.today();
        int used = 0;
        for (GiftRecord r : s.giftRecords) {
            GiftDef g = s.gifts.get(r.gid);
            boolean today = java.time.Instant.ofEpochMilli(r.time).atZone(java.time.ZoneId.systemDefault())
                    .toLocalDate().toEpochDay() == day;
            used += r.from.equals(me.uid) && g != null && g.free && today ? 1 : 0;
        }
        return Math.max(0, FREE_GIFTS_PER_DAY - used);
    }

    private static Object shop(Call c) {
        List<Object> list = Json.list();
        for (GiftDef g : c.s.gifts.values()) {
            list.add(Json.obj("gid", g.gid, "name", g.name, "img", c.s.imgUrl(g.img), "gif", c.s.imgUrl(g.img), "price", String.valueOf(g.price),
                    "isFree", g.free ? 1 : 0, "intimacyLevel", g.intimacy));
        }
        return Json.obj("maxVer", GIFT_VER, "freeCount", String.valueOf(freeLeft(c.s, c.user)), "gifts", list);
    }

    private static GiftDef gift(Call c) {
        GiftDef g = c.s.gifts.get(c.need("gid", "礼物"));
        if (g == null) {
            throw new Fail("礼物不存在");
        }
        return g;
    }

    private static User receiver(Call c) {
        User u = c.s.needUser(c.need("toUid", "收礼人"));
        if (u == c.user) {
            throw new Fail("不能送礼物给自己");
        }
        return u;
    }

    private static Object sendGift(Call c) {
        GiftDef g = gift(c);
        User to = receiver(c);
        if (!g.free) {
            throw new Fail("这是付费礼物，请先购买");
        }
        if (freeLeft(c.s, c.user) <= 0) {
            throw new Fail("今天的免费礼物已经送完了");
        }
        c.s.deliverGift(c.user.uid, to.uid, g.gid, c.str("comment", ""), false);
        c.info = "赠送成功";
        return null;
    }

    private static Object buyGift(Call c) {
        Store s = c.s;
        GiftDef g = gift(c);
        User to = receiver(c);
        if (g.free) {
            throw new Fail("免费礼物不需要购买");
        }
        Order o = new Order();
        o.oid = s.nextId();
        o.uid = c.user.uid;
        o.kind = "gift";
        o.gid = g.gid;
        o.to = to.uid;
        o.comment = c.str("comment", "");
        o.price = g.price;
        o.payInfo = UserApi.payInfo(s, o, g.name);
        s.orders.put(o.oid, o);
        return Json.obj("oid", String.valueOf(o.oid), "price", (long) o.price, "payInfo", o.payInfo);
    }

    private static Object notifyGift(Call c) {
        Order o = UserApi.order(c, "gift");
        if (!o.done) {
            o.done = true;
            c.s.deliverGift(o.uid, o.to, o.gid, o.comment, true);
        }
        return null;
    }

    /** Received (uid, uname, uimg = the sender) or sent (= the receiver) gifts, newest first. */
    private static Object giftList(Call c, boolean received) {
        Store s = c.s;
        User me = c.user;
        List<GiftRecord> all = new ArrayList<>();
        for (GiftRecord r : s.giftRecords) {
            if ((received ? r.to : r.from).equals(me.uid)) {
                all.add(0, r);
            }
        }
        if (received) {
            me.giftSeen = s.lastId();
        }
        List<Object> out = Json.list();
        for (GiftRecord r : Store.page(all, c.num("page", 1), c.num("size", 30))) {
            User other = s.user(received ? r.from : r.to);
            GiftDef g = s.gifts.get(r.gid);
            Map<String, Object> m = Json.obj("gid", r.gid, "uid", other == null ? null : other.uid,
                    "uname", other == null ? "" : other.name, "uimg", s.head(other),
                    "name", g == null ? "" : g.name, "img", g == null ? null : s.imgUrl(g.img),
                    "gif", g == null ? null : s.imgUrl(g.img),
                    "comment", r.comment, "time", r.time);
            out.add(m);
        }
        return out;
    }
}
