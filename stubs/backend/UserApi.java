// Stand-in for the app's backend server (which cannot be had): accounts, profiles, spaces, follows, destiny,
// visitors, the push list and the start-up calls, all computed from the in-memory state.
package backend;

import backend.BackendServer.Call;
import backend.Store.Fail;
import backend.Store.Follow;
import backend.Store.Order;
import backend.Store.Push;
import backend.Store.User;
import backend.Store.Visit;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Handlers for accounts, profiles, spaces, follows, destiny, visitors, the push list and start-up
 * calls are registered with a BackendServer. Each handler reads request parameters from a Call and
 * reads or changes the shared in-memory Store. Handlers registered with true read the caller from
 * c.user. Verification codes are only printed to standard output, and a paid destiny order counts
 * as paid as soon as the caller's own notify call names it.
 */
final class UserApi {
    static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
    static final long CODE_VALID_MS = 10 * 60 * 1000;
    static final int DESTINY_STEP = 3;
    static final int DESTINY_PRICE = 600;
    static final String[] EDU = {"", "初中", "中专／职高／技校", "高中", "大专", "本科", "硕士", "博士"};
    static final String[] ANNU = {"3万以下", "3-5万", "5-8万", "8-12万", "12-20万", "20-50万", "50-100万", "100-500万",
        "500万以上"};

    private UserApi() {
    }

    static void register(BackendServer b) {
        b.route("user/getcode", false, UserApi::getCode);
        b.route("user/verifycode", false, UserApi::verifyCode);
        b.route("secure/register", false, UserApi::signUp);
        b.route("secure/login", false, UserApi::login);
        b.route("secure/editpwd", true, UserApi::editPwd);
        b.route("secure/editpwdlost", false, UserApi::resetPwd);
        b.route("user/editbasic", true, UserApi::editBasic);
        for (int i = 1; i <= 4; i++) {
            int n = i;
            b.route("user/editdetail/" + n, true, c -> editDetail(c, n));
        }
        b.route("user/basicinfo", true, c -> c.s.self(c.user));
        b.route("user/detailinfo", true, c -> Json.obj("workDetail", c.user.work, "familyDetail", c.user.family,
                "hobbyDetail", c.user.hobby, "spouseDetail", c.user.spouse));
        b.route("user/shareinfo", true, UserApi::shareInfo);
        b.route("space/sign", true, UserApi::sign);
        b.route("space/home", true, UserApi::home);
        b.route("space/otherhome", true, UserApi::otherHome);
        b.route("relation/search", true, UserApi::search);
        b.route("relation/friendlist", true, c -> followList(c, true));
        b.route("relation/followerlist", true, c -> followList(c, false));
        b.route("relation/createfriend", true, UserApi::follow);
        b.route("relation/destroyfriend", true, UserApi::unfollow);
        b.route("relation/destinylist", true, UserApi::destinyList);
        b.route("relation/moredestiny", true, UserApi::moreDestiny);
        b.route("relation/buydestiny", true, UserApi::buyDestiny);
        b.route("relation/notifydestiny", true, UserApi::notifyDestiny);
        b.route("article/viewlook", true, UserApi::visitors);
        b.route("push/received", true, UserApi::received);
        b.route("push/getnew", true, c -> pushList(c, true));
        b.route("push/getold", true, c -> pushList(c, false));
        b.route("push/havenew", true, UserApi::pushHaveNew);
        b.route("common/startimg", false, UserApi::startImg);
        b.route("common/checkver", false, UserApi::checkVer);
    }

    // ---- account ----

    private static Object getCode(Call c) {
        String phone = c.need("phone", "手机号");
        String type = c.str("type", "1");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号格式不正确");
        }
        if (!md5(phone + TOKEN_SALT).equalsIgnoreCase(c.str("token", ""))) {
            throw new Fail("请求校验失败");
        }
        boolean known = c.s.byPhone.containsKey(phone);
        if ("1".equals(type) && known) {
            throw new Fail("该手机号已注册");
        }
        if ("2".equals(type) && !known) {
            throw new Fail("该手机号尚未注册");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Fail("验证码类型错误");
        }
        String code = BackendServer.randomDigits(6);
        c.s.smsCodes.put(phone, new String[] {code, type, String.valueOf(System.currentTimeMillis())});
        c.s.verified.remove(phone);
        System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
        c.info = "验证码已发送";
        return null;
    }

    private static Object verifyCode(Call c) {
        String phone = c.need("phone", "手机号");
        String code = c.need("code", "验证码");
        String[] sent = c.s.smsCodes.get(phone);
        if (sent == null) {
            throw new Fail("请先获取验证码");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[2]) > CODE_VALID_MS) {
            c.s.smsCodes.remove(phone);
            throw new Fail("验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) {
            throw new Fail("验证码错误");
        }
        c.s.smsCodes.remove(phone);
        c.s.verified.put(phone, sent[1]);
        return null;
    }

    private static String pwd(Call c, String key) {
        String p = c.need(key, "密码");
        if (!p.matches("[0-9a-fA-F]{32}")) {
            throw new Fail("密码格式错误");
        }
        return p.toLowerCase();
    }

    private static Object signUp(Call c) {
        String phone = c.need("phone", "手机号");
        String pwd = pwd(c, "pwd");
        if (c.s.byPhone.containsKey(phone)) {
            throw new Fail("该手机号已注册");
        }
        if (!"1".equals(c.s.verified.get(phone))) {
            throw new Fail("请先验证手机号");
        }
        c.s.verified.remove(phone);
        User u = new User();
        u.uid = String.valueOf(c.s.nextId());
        u.phone = phone;
        u.pwd = pwd;
        u.imPwd = BackendServer.randomHex(4);
        u.created = c.s.now();
        c.s.users.put(u.uid, u);
        c.s.byPhone.put(phone, u.uid);
        c.signIn(u);
        c.info = "注册成功";
        return c.s.self(u);
    }

    private static Object login(Call c) {
        String phone = c.need("phone", "手机号");
        String pwd = pwd(c, "pwd");
        User u = c.s.user(c.s.byPhone.get(phone));
        if (u == null) {
            throw new Fail("该手机号尚未注册");
        }
        if (!u.pwd.equals(pwd)) {
            throw new Fail("密码错误");
        }
        c.signIn(u);
        return c.s.self(u);
    }

    private static Object editPwd(Call c) {
        String oldPwd = pwd(c, "oldpwd");
        String newPwd = pwd(c, "newpwd");
        if (!c.user.pwd.equals(oldPwd)) {
            throw new Fail("原密码错误");
        }
        c.user.pwd = newPwd;
        c.info = "密码已修改";
        return Json.obj("easemob_pwd", c.user.imPwd);
    }

    private static Object resetPwd(Call c) {
        String phone = c.need("phone", "手机号");
        String pwd = pwd(c, "pwd");
        User u = c.s.user(c.s.byPhone.get(phone));
        if (u == null) {
            throw new Fail("该手机号尚未注册");
        }
        if (!"2".equals(c.s.verified.get(phone))) {
            throw new Fail("请先验证手机号");
        }
        c.s.verified.remove(phone);
        u.pwd = pwd;
        c.signIn(u);
        c.info = "密码已重置";
        return c.s.self(u);
    }

    // ---- profile ----

    private static Object editBasic(Call c) {
        User u = c.user;
        String name = c.need("name", "昵称");
        int sex = c.num("sex", 0);
        if (sex != 1 && sex != 2) {
            throw new Fail("请选择性别");
        }
        String height = c.str("height", "").trim();
        if (!height.isEmpty() && !height.matches("\\d{2,3}")) {
            throw new Fail("身高格式不正确");
        }
        if (!height.isEmpty() && (Integer.parseInt(height) < 51 || Integer.parseInt(height) > 299)) {
            throw new Fail("身高应在51到299厘米之间");
        }
        String edu = c.str("edu", u.edu).trim();
        String annu = c.str("annu", u.annu).trim();
        if (!edu.matches("\\d+") || !annu.matches("\\d+")) {
            throw new Fail("学历或年收入格式不正确");
        }
        long birth;
        try {
            birth = Long.parseLong(c.str("birth", String.valueOf(u.birth)).trim());
        } catch (NumberFormatException e) {
            throw new Fail("生日格式不正确");
        }
        if (c.str("img") != null && !c.str("img").isBlank()) {
            u.img = c.s.imgUrl(c.s.saveImage(c.str("img"), "头像"));
            u.imgStatus = 0;
        }
        u.name = name;
        u.sex = sex;
        u.height = height;
        u.birth = birth;
        u.city = c.str("city", u.city);
        u.cityCode = c.str("cityCode", u.cityCode);
        u.edu = edu;
        u.annu = annu;
        u.basicDone = true;
        c.info = "保存成功";
        return c.s.self(u);
    }

    private static Object editDetail(Call c, int which) {
        String text = c.str("content", "").trim();
        switch (which) {
            case 1: c.user.work = text; break;
            case 2: c.user.family = text; break;
            case 3: c.user.hobby = text; break;
            default: c.user.spouse = text; break;
        }
        c.info = "保存成功";
        return Json.obj("complete", Store.complete(c.user));
    }

    private static Object shareInfo(Call c) {
        String uid = c.str("uid");
        User u = uid == null || uid.isBlank() ? c.user : c.s.needUser(uid.trim());
        Map<String, Object> m = c.s.pub(u);
        m.put("site", c.s.base + "share/" + u.uid);
        m.put("content", shareHtml(u));
        return m;
    }

    /** The profile page shown in the app's WebView and served at /share/uid. */
    static String shareHtml(User u) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(u.name))
                .append("</title></head><body>");
        if (u.img != null) {
            sb.append("<p><img src=\"").append(esc(u.img)).append("\" width=\"120\"></p>");
        }
        sb.append("<h2>").append(esc(u.name)).append("</h2><p>")
                .append(u.sex == 1 ? "女" : u.sex == 2 ? "男" : "").append(" · ").append(Store.age(u.birth))
                .append("岁 · ").append(esc(u.city)).append(u.height.isEmpty() ? "" : " · " + esc(u.height) + "cm")
                .append("</p><p>学历：").append(code(EDU, u.edu, 0)).append("　年收入：").append(code(ANNU, u.annu, 10000))
                .append("</p>");
        String[][] parts = {{"签名", u.sign}, {"工作", u.work}, {"家庭", u.family}, {"爱好", u.hobby}, {"择偶要求", u.spouse}};
        for (String[] p : parts) {
            if (!p[1].isEmpty()) {
                sb.append("<h3>").append(p[0]).append("</h3><p>").append(esc(p[1])).append("</p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private static String code(String[] names, String value, int first) {
        try {
            return names[Integer.parseInt(value) - first];
        } catch (RuntimeException e) {
            return "未填写";
        }
    }

    /** Public fields with education in the words of the app's table, for the screens that show it as it comes. */
    static Map<String, Object> pubEduInWords(Store s, User u) {
        Map<String, Object> m = s.pub(u);
        m.put("edu", u.edu.matches("[1-7]") ? EDU[Integer.parseInt(u.edu)] : "");
        return m;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object sign(Call c) {
        String text = c.str("content", "").trim();
        if (text.length() > 100) {
            throw new Fail("签名不能超过100个字");
        }
        c.user.sign = text;
        return null;
    }

    // ---- spaces ----

    private static Object home(Call c) {
        Store s = c.s;
        User u = c.user;
        Map<String, Object> m = s.pub(u);
        List<Follow> fans = s.fans(u.uid);
        m.put("f_count", fans.size());
        m.put("f_count_new", (int) fans.stream().filter(f -> f.id > u.fansSeen).count());
        m.put("fr_count", s.following(u.uid).size());
        m.put("g_count", (int) s.giftRecords.stream().filter(r -> r.to.equals(u.uid)).count());
        m.put("g_count_new", (int) s.giftRecords.stream().filter(r -> r.to.equals(u.uid) && r.id > u.giftSeen).count());
        m.put("l_count", (int) s.visits.stream().filter(v -> v.host.equals(u.uid)).count());
        m.put("l_count_new", (int) s.visits.stream().filter(v -> v.host.equals(u.uid) && v.id > u.visitSeen).count());
        m.put("have_new_comment", FeedApi.unreadBoard(s, u));
        m.put("have_new_message", (int) s.pushes.stream().filter(p -> p.owner.equals(u.uid) && p.mid > u.pushSeen).count());
        m.put("comment_count", FeedApi.boardCount(s, u.uid));
        m.put("album_count", (int) s.photos.stream().filter(p -> p.owner.equals(u.uid)).count());
        return m;
    }

    private static Object otherHome(Call c) {
        Store s = c.s;
        User me = c.user;
        User u = s.needUser(c.need("uid", "用户"));
        if (u != me) {
            Visit v = s.visit(me.uid, u.uid);
            if (v == null) {
                v = new Visit();
                v.visitor = me.uid;
                v.host = u.uid;
                s.visits.add(v);
            }
            v.id = s.nextId();
            v.time = s.now();
        }
        Map<String, Object> m = pubEduInWords(s, u);
        m.put("is_friend", s.follows(me.uid, u.uid) ? 1 : 0);
        m.put("is_wooer", s.secretLoves.contains(me.uid + ">" + u.uid) ? 1 : 0);
        int confess = u.uid.equals(me.lover) ? 2 : 0;
        for (Store.Confession cf : s.confessions.values()) {
            if (confess == 0 && cf.status == 0 && cf.src.equals(me.uid) && cf.target.equals(u.uid)) {
                confess = 1;
            }
        }
        m.put("confess", confess);
        m.put("comment_count", FeedApi.boardCount(s, u.uid));
        List<Object> album = Json.list();
        for (Store.Photo p : FeedApi.photos(s, u.uid)) {
            album.add(Json.obj("pid", p.pid, "path", s.imgUrl(p.img), "thumb_path", s.thumbUrl(p.img)));
        }
        m.put("album", album);
        m.put("album_count", album.size());
        return m;
    }

    private static Object visitors(Call c) {
        Store s = c.s;
        List<Visit> list = new ArrayList<>();
        for (Visit v : s.visits) {
            if (v.host.equals(c.user.uid)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingLong((Visit v) -> v.id).reversed());
        c.user.visitSeen = s.lastId();
        List<Object> out = Json.list();
        for (Visit v : Store.page(list, c.num("page", 1), c.num("size", 500))) {
            User u = s.user(v.visitor);
            if (u != null) {
                out.add(Json.obj("uid", u.uid, "name", u.name, "sex", u.sex, "img", s.head(u), "date", v.time));
            }
        }
        return out;
    }

    // ---- follows and search ----

    private static Object search(Call c) {
        String key = c.need("key", "搜索内容").toLowerCase();
        List<Object> out = Json.list();
        for (User u : c.s.others(c.user)) {
            if (u.uid.equals(key) || u.phone.equals(key) || u.name.toLowerCase().contains(key)) {
                Map<String, Object> m = c.s.card(u);
                m.put("status", c.s.followStatus(c.user.uid, u.uid));
                m.put("last_time", u.lastActive);
                out.add(m);
            }
        }
        return out;
    }

    private static Object followList(Call c, boolean following) {
        Store s = c.s;
        User me = c.user;
        List<Follow> all = following ? s.following(me.uid) : s.fans(me.uid);
        if (!following) {
            me.fansSeen = s.lastId();
        }
        List<Object> out = Json.list();
        for (Follow f : Store.page(all, c.num("page", 1), c.num("size", 30))) {
            User u = s.user(following ? f.to : f.from);
            if (u != null) {
                Map<String, Object> m = s.card(u);
                m.put("is_mutual", s.follows(u.uid, me.uid) && s.follows(me.uid, u.uid) ? 1 : 0);
                m.put("has_new", s.hasNew(me.uid, u.uid));
                out.add(m);
            }
        }
        return out;
    }

    private static Object follow(Call c) {
        Store s = c.s;
        User u = s.needUser(c.need("f_uid", "关注对象"));
        if (u == c.user) {
            throw new Fail("不能关注自己");
        }
        if (s.follows(c.user.uid, u.uid)) {
            throw new Fail("已经关注过了");
        }
        Follow f = new Follow();
        f.id = s.nextId();
        f.time = s.now();
        f.from = c.user.uid;
        f.to = u.uid;
        s.follows.add(f);
        s.push(u.uid, s.follows(u.uid, c.user.uid) ? 10 : 9, c.user.uid, null, null, null);
        c.info = "关注成功";
        return null;
    }

    private static Object unfollow(Call c) {
        Store s = c.s;
        User u = s.needUser(c.need("f_uid", "关注对象"));
        if (!s.follows.removeIf(f -> f.from.equals(c.user.uid) && f.to.equals(u.uid))) {
            throw new Fail("还没有关注该用户");
        }
        s.push(u.uid, 11, c.user.uid, null, null, null);
        c.info = "已取消关注";
        return null;
    }

    // ---- destiny ----

    /** Everyone of the other sex with a profile: same city first, then nearest age, then oldest account. */
    private static List<User> candidates(Store s, User me) {
        List<User> list = new ArrayList<>();
        for (User u : s.others(me)) {
            if (me.sex == 0 || u.sex != me.sex) {
                list.add(u);
            }
        }
        int age = Store.age(me.birth);
        list.sort(Comparator.comparingInt((User u) -> u.city.equals(me.city) ? 0 : 1)
                .thenComparingInt(u -> Math.abs(Store.age(u.birth) - age))
                .thenComparingLong(u -> Long.parseLong(u.uid)));
        return list;
    }

    private static List<User> destiny(Store s, User me) {
        List<User> all = candidates(s, me);
        return all.subList(0, Math.min(all.size(), me.destinyCount));
    }

    private static int lost(List<User> list) {
        return (int) list.stream().filter(u -> u.lover != null).count();
    }

    private static Object destinyList(Call c) {
        List<User> list = destiny(c.s, c.user);
        List<Object> users = Json.list();
        for (User u : list) {
            Map<String, Object> m = c.s.card(u);
            m.put("status", c.s.followStatus(c.user.uid, u.uid));
            m.put("has_new", c.s.hasNew(c.user.uid, u.uid));
            users.add(m);
        }
        return Json.obj("count", c.user.destinyCount, "lost", lost(list), "users", users);
    }

    private static Object moreDestiny(Call c) {
        User me = c.user;
        int more = Math.max(0, candidates(c.s, me).size() - me.destinyCount);
        int free = me.destinyFreeDay == Store.today() ? 0 : 1;
        String info = more == 0 ? "暂时没有更多有缘人，过些时候再来看看吧"
                : free == 1 ? "今天可以免费多认识" + Math.min(more, DESTINY_STEP) + "位有缘人"
                : "支付" + yuan(DESTINY_PRICE) + "元，多认识" + Math.min(more, DESTINY_STEP) + "位有缘人";
        return Json.obj("count", me.destinyCount, "lost", lost(destiny(c.s, me)), "is_free", free,
                "status", more > 0 ? 1 : 0, "info", info);
    }

    private static Object buyDestiny(Call c) {
        Store s = c.s;
        User me = c.user;
        if (candidates(s, me).size() <= me.destinyCount) {
            throw new Fail("暂时没有更多有缘人");
        }
        Order o = new Order();
        o.oid = s.nextId();
        o.uid = me.uid;
        o.kind = "destiny";
        if ("1".equals(c.str("type"))) {
            if (me.destinyFreeDay == Store.today()) {
                throw new Fail("今天的免费机会已经用过了");
            }
            s.orders.put(o.oid, o);
            me.destinyFreeDay = Store.today();
            me.destinyCount += DESTINY_STEP;
            o.done = true;
            return Json.obj("price", 0L, "oid", String.valueOf(o.oid));
        }
        o.price = DESTINY_PRICE;
        o.payInfo = payInfo(s, o, "多认识" + DESTINY_STEP + "位有缘人");
        s.orders.put(o.oid, o);
        return Json.obj("price", (long) o.price, "oid", String.valueOf(o.oid), "payInfo", o.payInfo);
    }

    private static Object notifyDestiny(Call c) {
        Order o = order(c, "destiny");
        if (!o.done) {
            o.done = true;
            c.user.destinyCount += DESTINY_STEP;
        }
        return null;
    }

    /** The caller's order of the given kind named by the oid parameter. */
    static Order order(Call c, String kind) {
        Order o = c.s.orders.get(Store.parseId(c.str("oid")));
        if (o == null || !o.uid.equals(c.user.uid) || !o.kind.equals(kind)) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    /** An Alipay-style order string for the payment SDK. */
    static String payInfo(Store s, Order o, String subject) {
        // Alipay's mobile.securitypay.pay order strings carry sign and sign_type fields, which
        // Alipay checks against the merchant's key. This string has neither, and its partner and
        // seller_id are fixed text.
        return "partner=\"stand-in\"&seller_id=\"stand-in\"&out_trade_no=\"" + o.oid + "\"&subject=\"" + subject
                + "\"&body=\"" + subject + "\"&total_fee=\"" + yuan(o.price) + "\"&notify_url=\"" + s.base
                + "pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    // ---- push list ----

    private static Object received(Call c) {
        long mid = Store.parseId(c.str("mid"));
        for (Push p : c.s.pushes) {
            if (p.mid == mid && p.owner.equals(c.user.uid)) {
                p.received = true;
                return null;
            }
        }
        throw new Fail("消息不存在");
    }

    private static Object pushList(Call c, boolean newer) {
        long last = Store.parseId(c.str("lastId"));
        List<Object> out = Json.list();
        long max = 0;
        for (int i = c.s.pushes.size() - 1; i >= 0 && out.size() < 30; i--) {
            Push p = c.s.pushes.get(i);
            if (p.owner.equals(c.user.uid) && (newer ? p.mid > last : last <= 0 || p.mid < last)) {
                out.add(c.s.pushJson(p));
                max = Math.max(max, p.mid);
            }
        }
        c.user.pushSeen = Math.max(c.user.pushSeen, max);
        return out;
    }

    private static Object pushHaveNew(Call c) {
        long last = Store.parseId(c.str("lastId"));
        boolean any = c.s.pushes.stream().anyMatch(p -> p.owner.equals(c.user.uid) && p.mid > last);
        return Json.obj("have_new", any ? 1 : 0);
    }

    // ---- start-up ----

    /** The current set goes only to an app that holds another version; one that has it gets an empty list. */
    private static Object startImg(Call c) {
        String ver = (c.s.startVer + 1) + ".0";
        boolean current = ver.equals(c.str("ver", ""));
        return Json.obj("ver", ver, "imgs", current ? new ArrayList<Object>() : new ArrayList<Object>(c.s.startImages));
    }

    private static Object checkVer(Call c) {
        if (c.s.release == null) {
            throw new Fail("当前已是最新版本");
        }
        c.info = "发现新版本";
        return c.s.release;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
