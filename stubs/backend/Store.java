// Stand-in replacement of the platform's backend: the in-memory state (built from seed.json) and the domain rules of every endpoint.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** All state and rules; every public entry point is synchronized, so the HTTP threads may call it freely. */
final class Store {
    static final int PAGE = 10;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    static final String[] STATED = {"", "已受理", "企业已受理", "进入结果审核", "已完成", "审核通过", "已被驳回", "审核驳回"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A business failure: becomes {code, message, data:null}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    // ---- model (field names double as the seed.json keys) ----
    static class E { int id; }
    static final class User extends E { String phone, password, name, img, openid; int openType; transient String token, jPassword; }
    static final class Brand extends E { String name, logo; List<String> models; }
    static final class Named extends E { String name; }
    static final class Complaint extends E {
        int uid, bid, stated;
        String name, province, city, area, buyTime, appealId, problemId, phone, numberPlate, mileage, vehicleType,
                purchaseTime, title, content, dealer, money, discern, img, certificatesImg, created, number;
    }
    /** One entry of a complaint's timeline: the owner's append (uid > 0) or an enterprise/platform reply (uid 0). */
    static final class Progress extends E { int complainId, uid; String replyName, replyImg, replyContent, appendImg, created; }
    /** A top-level comment on a complaint (kind "complain") or on a news item (kind "news"). */
    static final class Comment extends E { String kind, text, created; int on, uid; }
    /** A reply under a comment; {@code to} is the uid of the user replied to. */
    static final class Reply extends E { int commentId, uid, to; String text, created; }
    static final class News extends E {
        int bid, type, readNumber;
        String title, describe, content, img, created, updated, isOriginal, aid, uname, userHead;
    }
    static final class Info extends E { int uid, complainId, stated; String title, created; }
    static final class Lawyer extends E { String lawImg, name, content, position, agency, type; }
    static final class Faq { String id, title, answer, steated, created; }
    static final class Carousel extends E { String img, href, name; }
    static final class Poster extends E { String img, created; }
    /** A convener application for a brand: state 0 pending, 1 approved. */
    static final class Collect extends E { int bid, uid, state; String wxNumber, phone, identityNumber, receiptImg, created; }
    /** A merchant application (addLawyer1), kept pending. */
    static final class Merchant extends E { int brandId; String name, idCard, businessName, license, phone, password, created; }
    static final class Seed {
        List<User> users; List<Brand> brands; List<Named> problems, appeals; List<Complaint> complaints;
        List<Progress> progress; List<Comment> comments; List<Reply> replies; List<News> news; List<Lawyer> lawyers;
        List<Faq> faq; List<Carousel> carousel; List<Poster> posters; List<Collect> collects; String ad;
    }
    private static final class Code { final String value; final long expires; Code(String v, long e) { value = v; expires = e; } }

    private final String base;
    private final Seed db;
    private final List<Info> infos = new ArrayList<>();
    private final List<Merchant> merchants = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** @param base "http://127.0.0.1:port", used to make image paths absolute */
    Store(String base) throws IOException {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("classpath resource /backend/seed.json is missing");
            db = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (java.lang.reflect.Field f : Seed.class.getDeclaredFields()) {
            if (f.getType() == List.class) {
                try { if (f.get(db) == null) f.set(db, new ArrayList<>()); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
        }
        for (Complaint c : db.complaints) {
            if (c.number == null) c.number = number(c);
            List<Progress> tl = timeline(c.id);
            String last = tl.isEmpty() ? c.created : tl.get(tl.size() - 1).created;
            notice(c, 1, c.created);
            if (c.stated != 1) notice(c, c.stated, last);
        }
    }

    // ---- SMS outbox ----
    synchronized String lastCode(String phone) { return outbox.get(phone); }

    private String sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "/" + purpose, new Code(code, System.currentTimeMillis() + CODE_TTL_MS));
        outbox.put(phone, code);
        System.out.println("[sms] " + phone + " " + purpose + " " + code);
        return code;
    }

    /** Checks the live code for phone and purpose; consumes it only when {@code consume}. */
    private void useCode(String phone, String purpose, String code, boolean consume) {
        Code c = codes.get(phone + "/" + purpose);
        if (c == null) throw fail("请先获取验证码");
        if (c.expires < System.currentTimeMillis()) { codes.remove(phone + "/" + purpose); throw fail("验证码已过期"); }
        if (code == null || !c.value.equals(code.trim())) throw fail("验证码错误");
        if (consume) codes.remove(phone + "/" + purpose);
    }

    // ---- dispatch ----
    synchronized Object call(String path, Map<String, String> p, String token) {
        User me = token == null || token.isEmpty() ? null : user(tokens.getOrDefault(token, 0));
        switch (path) {
            // accounts and codes
            case "user/loginUser": return login(p);
            case "code/registerCode": {
                String phone = phone(p, "phone");
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                sendCode(phone, "register");
                return null;
            }
            case "code/registerCode1": return sendCode(phone(p, "phone"), "register");
            case "code/complaintCode": sendCode(phone(p, "phone"), "general"); return null;
            case "user/addUser": return addUser(p);
            case "user/forgetPassword": {
                String phone = phone(p, "phone");
                User u = byPhone(phone);
                if (u == null) throw fail("该手机号未注册");
                String pwd = req(p, "newPassword", "请输入新密码");
                useCode(phone, "general", p.get("code"), true);
                u.password = pwd.toLowerCase();
                return null;
            }
            case "user/updatePhone": return updatePhone(auth(me), p);
            case "qq/qqCallBack": return oauth(p);
            case "user/updateUser": {
                User u = auth(me);
                String img = opt(p, "img"), name = opt(p, "name");
                if (img == null && name == null) throw fail("没有要修改的内容");
                if (name != null && name.length() > 20) throw fail("昵称不能超过20个字");
                if (img != null) u.img = img;
                if (name != null) u.name = name;
                return null;
            }
            case "user/updatePassword": {
                User u = auth(me);
                String old = req(p, "password", "请输入原密码"), pwd = req(p, "newPassword", "请输入新密码");
                if (u.password == null || !u.password.equalsIgnoreCase(old)) throw fail("原密码错误");
                u.password = pwd.toLowerCase();
                return null;
            }
            case "lawyer/addLawyer1": return addMerchant(p);
            // brands, problems, appeals
            case "brand/findBrand": {
                String kw = opt(p, "name");
                return page(filter(db.brands, b -> kw == null || b.name.toLowerCase().contains(kw.toLowerCase())), this::brandOut, cur(p));
            }
            case "brand/findBrandAll": return map(db.brands, this::brandOut);
            case "brand/findTypeByBid": {
                Brand b = brand(integer(p, "bid"));
                return b == null || b.models == null ? new ArrayList<String>() : new ArrayList<>(b.models);
            }
            case "problem/findProblem": return map(db.problems, n -> m("id", n.id, "name", n.name));
            case "appeal/findAppeal": return map(db.appeals, n -> m("id", n.id, "name", n.name));
            // complaints
            case "complain/addComplain": return addComplaint(auth(me), p);
            case "complain/findComplain": return page(complaints(p, null), c -> complaintOut(c, me, false), cur(p));
            case "complain/findUidComplain": return page(complaints(p, auth(me)), c -> complaintOut(c, me, false), cur(p));
            case "complain/findSearch": {
                String kw = opt(p, "name");
                if (kw == null) return new ArrayList<>();
                String k = kw.toLowerCase();
                return map(newest(filter(db.complaints, c -> (nz(c.title) + "\n" + nz(c.content) + "\n" + brandName(c.bid) + "\n" + c.number)
                        .toLowerCase().contains(k))), c -> complaintOut(c, me, false));
            }
            case "complain/detailsComplain": return complaintOut(complaint(integer(p, "cid")), me, true);
            case "complain/reply/addAppendComplain": {
                Complaint c = ownOpen(auth(me), integer(p, "complainId"));
                String text = nz(opt(p, "replyContent")), imgs = nz(opt(p, "appendImg"));
                if (text.isEmpty() && imgs.isEmpty()) throw fail("请填写追加内容");
                Progress r = new Progress();
                r.id = nextId(db.progress); r.complainId = c.id; r.uid = me.id;
                r.replyContent = text; r.appendImg = imgs; r.created = now();
                db.progress.add(r);
                return null;
            }
            case "complain/completeComplain": {
                Complaint c = ownOpen(auth(me), integer(p, "cid"));
                c.stated = 4;
                notice(c, 4, now());
                return null;
            }
            case "complain/complainPageHome":
                return m("carousel", map(db.carousel, c -> m("id", c.id, "img", abs(c.img), "href", abs(c.href), "name", nz(c.name))),
                        "comment", map(limit(newest(filter(db.comments, c -> "complain".equals(c.kind))), 10), this::commentOut));
            case "information/findInformation": {
                User u = auth(me);
                return page(newest(filter(infos, i -> i.uid == u.id)), i -> m("id", i.id, "stated", i.stated, "title", i.title,
                        "uid", i.uid, "created", i.created, "complainId", i.complainId), cur(p));
            }
            // complaint comments
            case "comment/findUidComment": {
                Complaint c = complaint(integer(p, "cid"));
                return page(newest(filter(db.comments, x -> "complain".equals(x.kind) && x.on == c.id)), this::commentOut, cur(p));
            }
            case "comment/addComplainComment": {
                User u = auth(me);
                Complaint c = complaint(integer(p, "complainId"));
                return commentOut(addComment(u, "complain", c.id, req(p, "content", "请输入评论内容")));
            }
            case "comment/findAllCommentReply": return commentOut(comment(integer(p, "commentid"), "complain"));
            case "complain/comment/reply/addComplainCommentReply":
                return replyOut(addReply(auth(me), comment(integer(p, "commentId"), "complain"), opt(p, "replyId"), p));
            case "complain/comment/reply/findComplainCommentReply": return repliesToMe(auth(me), "complain", cur(p));
            // news
            case "news/findNews": // sends no aid, so it lists every author's news
            case "news/userNews": {
                String type = opt(p, "type"), aid = opt(p, "aid");
                return page(newest(filter(db.news, n -> (type == null || type.equals(String.valueOf(n.type)))
                        && (aid == null || aid.equals(n.aid)))), this::newsOut, cur(p));
            }
            case "news/newsDetails": {
                News n = news(integer(p, "nid"));
                n.readNumber++;
                return m("news", newsOut(n), "poster", map(db.posters, x -> m("id", x.id, "img", abs(x.img), "created", nz(x.created))));
            }
            case "news/comment/findNewsComment": {
                News n = news(integer(p, "nid"));
                return page(newest(filter(db.comments, x -> "news".equals(x.kind) && x.on == n.id)), this::commentOut, cur(p));
            }
            case "news/comment/addNewsComment": {
                User u = auth(me);
                News n = news(integer(p, "newsId"));
                return commentOut(addComment(u, "news", n.id, req(p, "comment", "请输入评论内容")));
            }
            case "news/comment/findNewsCommentMore": return commentOut(comment(integer(p, "commentid"), "news"));
            case "news/reply/addNewsReply":
                return replyOut(addReply(auth(me), comment(integer(p, "commentId"), "news"), opt(p, "replyuserId"), p));
            case "news/reply/findNewsReply": return repliesToMe(auth(me), "news", cur(p));
            // rankings and conveners
            case "redAndBlack/findRedBlackComplain": return ranking(p.get("type"));
            case "redAndBlack/businessFirst": {
                Brand b = brandOrFail(integer(p, "bid"));
                int[] s = stats(b.id);
                return m("bid", b.id, "complaint", s[0], "reply", s[1], "complete", s[2], "bimg", abs(b.logo), "bname", b.name);
            }
            case "collect/collectHomePage": return collectHome(me, brandOrFail(integer(p, "bid")));
            case "collect/findCollect": {
                Collect c = convener(brandOrFail(integer(p, "bid")).id);
                if (c == null) throw fail("暂无召集人");
                return m("id", c.id, "wxNumber", nz(c.wxNumber));
            }
            case "collect/addCollect": return addCollect(auth(me), p);
            // lawyers, editors, FAQ
            case "lawyer/findOnLineLawyer": return map(filter(db.lawyers, l -> "1".equals(l.type)), this::lawyerOut);
            case "lawyer/findEdit": return map(filter(db.lawyers, l -> "2".equals(l.type)), this::lawyerOut);
            case "lawyer/lawyerJId": {
                String jId = req(p, "jId", "参数错误");
                for (Lawyer l : db.lawyers) if (md5(String.valueOf(l.id)).equalsIgnoreCase(jId)) return lawyerOut(l);
                throw fail("未找到该用户");
            }
            case "common/findCommon":
                return map(db.faq, f -> m("id", f.id, "title", nz(f.title), "answer", nz(f.answer), "steated", nz(f.steated), "created", nz(f.created)));
            default: throw new Fail(404, "接口不存在");
        }
    }


    // ---- accounts ----
    private Object login(Map<String, String> p) {
        String phone = req(p, "phone", "请输入手机号"), pwd = req(p, "password", "请输入密码");
        User u = byPhone(phone);
        if (u == null || u.password == null || !u.password.equalsIgnoreCase(pwd)) throw fail("账号或密码错误");
        return userOut(issue(u));
    }

    private Object addUser(Map<String, String> p) {
        String phone = phone(p, "phone");
        String pwd = req(p, "password", "请设置密码");
        if (byPhone(phone) != null) throw fail("该手机号已注册");
        useCode(phone, "register", p.get("code"), true);
        User u = new User();
        u.id = accountId(); u.phone = phone; u.password = pwd.toLowerCase();
        u.name = "用户" + phone.substring(7); u.img = "/files/seed/avatar-default.png";
        db.users.add(u);
        return null;
    }

    private Object updatePhone(User u, Map<String, String> p) {
        String phone = phone(p, "phone");
        String pwd = req(p, "password", "请输入密码");
        if (u.password == null || !u.password.equalsIgnoreCase(pwd)) throw fail("密码错误");
        if (phone.equals(u.phone)) throw fail("新手机号与原手机号相同");
        if (byPhone(phone) != null) throw fail("该手机号已被使用");
        useCode(phone, "general", p.get("code"), true);
        u.phone = phone;
        return null;
    }

    private Object oauth(Map<String, String> p) {
        String openid = req(p, "openid", "授权失败");
        int type = integer(p, "type");
        User u = null;
        for (User x : db.users) if (x.openType == type && openid.equals(x.openid)) u = x;
        if (u == null) {
            u = new User();
            u.id = accountId(); u.openid = openid; u.openType = type;
            String name = opt(p, "name"), img = opt(p, "img");
            u.name = name != null ? name : "用户" + (1000 + random.nextInt(9000));
            u.img = img != null ? img : "/files/seed/avatar-default.png";
            db.users.add(u);
        }
        return userOut(issue(u));
    }

    /** Single session: a new token replaces the user's previous one. */
    private User issue(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.id);
        return u;
    }

    private Object addMerchant(Map<String, String> p) {
        String name = req(p, "name", "请填写姓名");
        String idCard = req(p, "idCard", "请填写身份证号");
        if (!ID_CARD.matcher(idCard).matches()) throw fail("身份证号格式错误");
        Brand b = brandOrFail(integer(p, "brandId"));
        String biz = req(p, "businessName", "请填写统一社会信用代码");
        String license = req(p, "license", "请上传营业执照");
        String phone = phone(p, "phone");
        String pwd = req(p, "password", "请设置密码");
        for (Merchant x : merchants) if (x.phone.equals(phone)) throw fail("该手机号已提交申请，请等待审核");
        Merchant m = new Merchant();
        m.id = nextId(merchants); m.name = name; m.idCard = idCard; m.brandId = b.id; m.businessName = biz;
        m.license = license; m.phone = phone; m.password = pwd.toLowerCase(); m.created = now();
        merchants.add(m);
        return null;
    }

    // ---- complaints ----
    private Object addComplaint(User u, Map<String, String> p) {
        String phone = phone(p, "phone");
        Brand b = brand(intOr(p, "bid", -1));
        if (b == null) throw fail("请选择投诉品牌");
        String title = req(p, "title", "请填写投诉标题"), content = req(p, "content", "请填写投诉内容");
        String cert = req(p, "certificatesImg", "请上传行驶证照片");
        useCode(phone, "general", p.get("code"), true);
        Complaint c = new Complaint();
        c.id = nextId(db.complaints); c.uid = u.id; c.bid = b.id; c.stated = 1; c.created = now();
        c.name = nz(opt(p, "name")); c.province = nz(opt(p, "province")); c.city = nz(opt(p, "city")); c.area = nz(opt(p, "area"));
        c.buyTime = opt(p, "buyTime"); c.appealId = opt(p, "appealId"); c.problemId = opt(p, "problemId"); c.phone = phone;
        c.numberPlate = opt(p, "numberPlate"); c.mileage = opt(p, "mileage"); c.vehicleType = opt(p, "vehicleType");
        c.purchaseTime = opt(p, "purchaseTime"); c.title = title; c.content = content; c.dealer = opt(p, "dealer");
        c.money = opt(p, "money"); c.discern = opt(p, "discern"); c.img = opt(p, "img"); c.certificatesImg = cert;
        c.number = number(c);
        db.complaints.add(c);
        notice(c, 1, c.created);
        return m("img", abs(db.ad));
    }

    private List<Complaint> complaints(Map<String, String> p, User owner) {
        String stated = opt(p, "stated"), bid = opt(p, "bid");
        Integer s = stated == null ? null : parse(stated);
        Integer b = bid == null || owner != null ? null : parse(bid);
        return newest(filter(db.complaints, c -> (owner == null || c.uid == owner.id)
                && (s == null || c.stated == s) && (b == null || c.bid == b)));
    }

    private Complaint ownOpen(User u, int cid) {
        Complaint c = complaint(cid);
        if (c.uid != u.id) throw fail("只能操作自己的投诉");
        if (c.stated < 1 || c.stated > 3) throw fail("当前状态不可操作");
        return c;
    }

    private void notice(Complaint c, int stated, String when) {
        Info i = new Info();
        i.id = nextId(infos); i.uid = c.uid; i.complainId = c.id; i.stated = stated; i.created = when;
        i.title = "您的投诉《" + nz(c.title) + "》" + STATED[stated];
        infos.add(i);
    }

    private static String number(Complaint c) {
        String day = nz(c.created).replaceAll("\\D", "");
        return "TS" + day.substring(0, Math.min(8, day.length())) + String.format("%04d", c.id);
    }

    private List<Progress> timeline(int cid) {
        List<Progress> l = filter(db.progress, r -> r.complainId == cid);
        l.sort(Comparator.comparing((Progress r) -> nz(r.created)).thenComparingInt(r -> r.id));
        return l;
    }

    /** {total, replied (stated >= 2 or answered by someone other than the owner), completed}. */
    private int[] stats(int bid) {
        int[] s = new int[3];
        for (Complaint c : db.complaints) {
            if (c.bid != bid) continue;
            s[0]++;
            if (c.stated >= 2 || timeline(c.id).stream().anyMatch(r -> r.uid != c.uid)) s[1]++;
            if (c.stated == 4) s[2]++;
        }
        return s;
    }

    private Object ranking(String type) {
        Integer t = type == null ? null : parse(type.trim());
        if (t == null || t < 1 || t > 3) throw fail("榜单类型错误");
        List<Object[]> rows = new ArrayList<>();
        for (Brand b : db.brands) {
            int[] s = stats(b.id);
            if (s[0] == 0) continue;
            double key = t == 2 ? s[0] : (double) s[t == 1 ? 2 : 1] / s[0];
            rows.add(new Object[]{b, key, s[0]});
        }
        rows.sort(Comparator.comparingDouble((Object[] r) -> -(double) r[1]).thenComparingInt(r -> -(int) r[2])
                .thenComparingInt(r -> ((Brand) r[0]).id));
        List<Object> out = new ArrayList<>();
        for (Object[] r : limit(rows, 20)) {
            Brand b = (Brand) r[0];
            out.add(m("id", b.id, "bname", b.name, "img", abs(b.logo)));
        }
        return out;
    }

    // ---- conveners ----
    private Collect convener(int bid) {
        for (Collect c : db.collects) if (c.bid == bid && c.state == 1) return c;
        return null;
    }

    private Object collectHome(User me, Brand b) {
        List<Complaint> mine = filter(db.complaints, c -> c.bid == b.id);
        List<Object> problems = new ArrayList<>();
        for (Named pr : db.problems) {
            long n = mine.stream().filter(c -> ids(c.problemId).contains(pr.id)).count();
            problems.add(m("id", pr.id, "name", pr.name, "num", (int) n));
        }
        int collect = convener(b.id) != null ? 2
                : me != null && db.collects.stream().anyMatch(c -> c.bid == b.id && c.uid == me.id && c.state == 0) ? 0 : 1;
        return m("carBrand", b.name, "collect", collect, "carProblem", problems,
                "news", map(newest(filter(db.news, n -> n.bid == b.id)), this::newsOut));
    }

    private Object addCollect(User u, Map<String, String> p) {
        Brand b = brandOrFail(integer(p, "bid"));
        String wx = req(p, "wxNumber", "请填写微信号");
        String phone = phone(p, "phone");
        String idNo = req(p, "identityNumber", "请填写身份证号");
        if (!ID_CARD.matcher(idNo).matches()) throw fail("身份证号格式错误");
        String receipt = req(p, "receiptImg", "请上传购车凭证");
        if (convener(b.id) != null) throw fail("该品牌已有召集人");
        if (db.collects.stream().anyMatch(c -> c.bid == b.id && c.uid == u.id && c.state == 0)) throw fail("您的申请正在审核中");
        Collect c = new Collect();
        c.id = nextId(db.collects); c.bid = b.id; c.uid = u.id; c.wxNumber = wx; c.phone = phone;
        c.identityNumber = idNo; c.receiptImg = receipt; c.created = now();
        db.collects.add(c);
        return null;
    }

    // ---- comments ----
    private Comment addComment(User u, String kind, int on, String text) {
        Comment c = new Comment();
        c.id = nextId(db.comments); c.kind = kind; c.on = on; c.uid = u.id; c.text = text; c.created = now();
        db.comments.add(c);
        return c;
    }

    private Reply addReply(User u, Comment parent, String target, Map<String, String> p) {
        String text = req(p, "content", "请输入回复内容");
        int to = parent.uid;
        if (target != null) {
            Integer t = parse(target);
            if (t == null || user(t) == null) throw fail("回复的用户不存在");
            to = t;
        }
        Reply r = new Reply();
        r.id = nextId(db.replies); r.commentId = parent.id; r.uid = u.id; r.to = to; r.text = text; r.created = now();
        db.replies.add(r);
        return r;
    }

    private Object repliesToMe(User u, String kind, int current) {
        return page(newest(filter(db.replies, r -> r.to == u.id && r.uid != u.id && kind.equals(parentKind(r)))), this::replyOut, current);
    }

    private String parentKind(Reply r) {
        for (Comment c : db.comments) if (c.id == r.commentId) return c.kind;
        return "";
    }

    // ---- JSON shapes (the app's entities) ----
    /** jPassword is the user's IM password: random, issued once per account. */
    private Map<String, Object> userOut(User u) {
        if (u.jPassword == null) u.jPassword = UUID.randomUUID().toString().replace("-", "");
        return m("id", String.valueOf(u.id), "token", u.token, "img", abs(u.img), "name", nz(u.name), "notice", "0",
                "phone", u.phone, "jPassword", u.jPassword);
    }

    private Map<String, Object> brandOut(Brand b) { return m("id", b.id, "name", b.name, "logo", abs(b.logo)); }

    private Map<String, Object> lawyerOut(Lawyer l) {
        return m("id", l.id, "lawImg", abs(l.lawImg), "name", nz(l.name), "content", nz(l.content), "position", nz(l.position),
                "agency", nz(l.agency), "type", nz(l.type));
    }

    private Map<String, Object> complaintOut(Complaint c, User viewer, boolean detail) {
        User owner = user(c.uid);
        boolean mine = viewer != null && viewer.id == c.uid;
        Map<String, Object> o = m("id", c.id, "uid", String.valueOf(c.uid), "name", nz(c.name), "province", nz(c.province),
                "city", nz(c.city), "area", nz(c.area), "bname", brandName(c.bid), "bid", c.bid, "buyTime", nz(c.buyTime),
                "appealId", nz(c.appealId), "appealName", names(db.appeals, c.appealId), "problemId", nz(c.problemId),
                "problem", names(db.problems, c.problemId), "phone", mine ? nz(c.phone) : "", "code", "",
                "numberPlate", nz(c.numberPlate), "mileage", nz(c.mileage), "vehicleType", nz(c.vehicleType),
                "purchaseTime", nz(c.purchaseTime), "title", nz(c.title), "content", nz(c.content), "dealer", nz(c.dealer),
                "money", nz(c.money), "discern", nz(c.discern), "img", absList(c.img), "created", nz(c.created),
                "number", nz(c.number), "username", owner == null ? "" : nz(owner.name),
                "userimg", owner == null ? "" : abs(owner.img), "stated", c.stated,
                "num", (int) db.comments.stream().filter(x -> "complain".equals(x.kind) && x.on == c.id).count());
        if (detail) o.put("carComplainReply", map(timeline(c.id), r -> {
            User w = r.uid > 0 ? user(r.uid) : null;
            return m("id", r.id, "complainId", r.complainId, "replyId", r.uid,
                    "replyImg", w != null ? abs(w.img) : abs(r.replyImg), "appendImg", absList(r.appendImg),
                    "replyName", w != null ? nz(w.name) : nz(r.replyName), "replyContent", nz(r.replyContent), "created", nz(r.created));
        }));
        return o;
    }

    private Map<String, Object> commentOut(Comment c) {
        User u = user(c.uid);
        List<Object> replies = map(newest(filter(db.replies, r -> r.commentId == c.id)), this::replyOut);
        boolean news = "news".equals(c.kind);
        return m("id", c.id, news ? "newsId" : "complainId", String.valueOf(c.on), news ? "comment" : "content", nz(c.text),
                news ? "newsReply" : "commentReply", replies, "created", nz(c.created), "uid", String.valueOf(c.uid),
                "uname", u == null ? "" : nz(u.name), "uimg", u == null ? "" : abs(u.img));
    }

    private Map<String, Object> replyOut(Reply r) {
        User u = user(r.uid), to = user(r.to);
        Comment parent = null;
        for (Comment c : db.comments) if (c.id == r.commentId) parent = c;
        boolean news = parent != null && "news".equals(parent.kind);
        Map<String, Object> o = m("id", r.id, "commentId", r.commentId, "content", nz(r.text),
                news ? "replyuserId" : "replyId", String.valueOf(r.to), news ? "replyuserName" : "replyName", to == null ? "" : nz(to.name),
                "uid", r.uid, "uname", u == null ? "" : nz(u.name), "uimg", u == null ? "" : abs(u.img), "created", nz(r.created));
        if (!news) o.put("complainId", parent == null ? "" : String.valueOf(parent.on));
        return o;
    }

    private Map<String, Object> newsOut(News n) {
        return m("id", n.id, "bid", String.valueOf(n.bid), "content", html(n.content), "created", nz(n.created),
                "describe", nz(n.describe), "img", abs(n.img), "title", nz(n.title), "type", n.type,
                "num", String.valueOf(db.comments.stream().filter(x -> "news".equals(x.kind) && x.on == n.id).count()),
                "updated", nz(n.updated != null ? n.updated : n.created), "isOriginal", nz(n.isOriginal), "uname", nz(n.uname),
                "aid", nz(n.aid), "userHead", abs(n.userHead), "readNumber", String.valueOf(n.readNumber));
    }

    private static <T> Map<String, Object> page(List<T> all, Function<T, Object> fn, int current) {
        int pages = (all.size() + PAGE - 1) / PAGE, from = (Math.max(current, 1) - 1) * PAGE;
        List<Object> records = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE, all.size()); i++) records.add(fn.apply(all.get(i)));
        return m("current", current, "pages", pages, "total", all.size(), "size", PAGE, "records", records);
    }

    // ---- lookups ----
    private User auth(User me) { if (me == null) throw new Fail(401, "请先登录"); return me; }
    private User user(int id) { for (User u : db.users) if (u.id == id) return u; return null; }
    private User byPhone(String phone) { for (User u : db.users) if (phone.equals(u.phone)) return u; return null; }
    private Brand brand(int id) { for (Brand b : db.brands) if (b.id == id) return b; return null; }
    private Brand brandOrFail(int id) { Brand b = brand(id); if (b == null) throw fail("品牌不存在"); return b; }
    private String brandName(int id) { Brand b = brand(id); return b == null ? "" : nz(b.name); }
    private Complaint complaint(int id) { for (Complaint c : db.complaints) if (c.id == id) return c; throw fail("投诉不存在"); }
    private News news(int id) { for (News n : db.news) if (n.id == id) return n; throw fail("资讯不存在"); }

    private Comment comment(int id, String kind) {
        for (Comment c : db.comments) if (c.id == id && kind.equals(c.kind)) return c;
        throw fail("评论不存在");
    }

    private static String names(List<Named> all, String idList) {
        List<Integer> ids = ids(idList);
        return all.stream().filter(n -> ids.contains(n.id)).map(n -> n.name).collect(Collectors.joining("、"));
    }

    private static List<Integer> ids(String list) {
        return Arrays.stream(nz(list).split(",")).map(s -> parse(s.trim())).filter(Objects::nonNull).collect(Collectors.toList());
    }

    // ---- helpers ----
    static Fail fail(String message) { return new Fail(400, message); }
    static String nz(String s) { return s == null ? "" : s; }
    static String now() { return LocalDateTime.now().format(TIME); }

    static Integer parse(String s) {
        try { return Integer.valueOf(s.trim()); } catch (RuntimeException e) { return null; }
    }

    /** The trimmed value, or null when absent or blank. */
    static String opt(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    static String req(Map<String, String> p, String k, String message) {
        String v = opt(p, k);
        if (v == null) throw fail(message);
        return v;
    }

    static String phone(Map<String, String> p, String k) {
        String v = req(p, k, "请输入手机号");
        if (!PHONE.matcher(v).matches()) throw fail("手机号格式错误");
        return v;
    }

    static int integer(Map<String, String> p, String k) {
        Integer v = p.get(k) == null ? null : parse(p.get(k));
        if (v == null) throw fail("参数错误：" + k);
        return v;
    }

    static int intOr(Map<String, String> p, String k, int def) {
        Integer v = p.get(k) == null ? null : parse(p.get(k));
        return v == null ? def : v;
    }

    static int cur(Map<String, String> p) { return intOr(p, "current", 1); }

    /** Users, lawyers and the editor share chat names (MD5 of the id), so a new user's id follows all of them. */
    int accountId() { return Math.max(nextId(db.users), nextId(db.lawyers)); }

    static int nextId(List<? extends E> l) { return l.stream().mapToInt(e -> e.id).max().orElse(0) + 1; }

    static <T> List<T> filter(List<T> l, Predicate<T> keep) { return l.stream().filter(keep).collect(Collectors.toList()); }
    static <T> List<Object> map(List<T> l, Function<T, Object> fn) { return l.stream().map(fn).collect(Collectors.toList()); }
    static <T> List<T> limit(List<T> l, int n) { return new ArrayList<>(l.subList(0, Math.min(n, l.size()))); }

    /** Newest first: by the "created" time, then by id. */
    static <T extends E> List<T> newest(List<T> l) {
        l.sort(Comparator.comparing((T e) -> nz(created(e))).thenComparingInt(e -> e.id).reversed());
        return l;
    }

    private static String created(E e) {
        if (e instanceof Complaint) return ((Complaint) e).created;
        if (e instanceof Comment) return ((Comment) e).created;
        if (e instanceof Reply) return ((Reply) e).created;
        if (e instanceof News) return ((News) e).created;
        if (e instanceof Info) return ((Info) e).created;
        if (e instanceof Collect) return ((Collect) e).created;
        return "";
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Image paths in the state ("/files/...") become absolute URLs on this server; absolute URLs stay as they are. */
    String abs(String path) { return path == null ? "" : path.startsWith("/") ? base + path : path; }

    String absList(String list) {
        if (list == null || list.trim().isEmpty()) return "";
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(this::abs).collect(Collectors.joining(","));
    }

    /** News HTML: server-relative src attributes become absolute (the app renders it with a null base URL). */
    String html(String content) { return nz(content).replace("src=\"/", "src=\"" + base + "/"); }


    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
