package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.obj;

/**
 * Stand-in for the app's API server: the state it holds in memory, and the seed a fresh start shows.
 *
 * Seed (login password "stub123", payment password "123456" for both people):
 * <ul>
 * <li>user 1 "Lin Wei": phone 86-13800000001, email lin@example.com, teacher, currency CNY, balance 500;
 * teaches course 1 "HSK 1 in ten lessons" (100 CNY, cover picture uploads/course/1.png) and owns topic 1 (paid chat, 20 CNY per 30 min);</li>
 * <li>user 2 "Emma Clark": phone 1-2025550102, email emma@example.com, student, currency USD, balance 200;
 * owns topic 2 (free text topic);</li>
 * <li>user 3 "LangLand Assistant" (is_assistant, no login);</li>
 * <li>topic labels ("polys") 1 English Corner, 2 Chinese Corner, 3 Peking University (school); channels 1-2
 * for the first two; group 1 "Tea &amp; Talk" (Lin owner, Emma member), group 2 "HSK Study Circle" (joined on approval, Lin owner); home banners (course 1's page, channel 1) and a label/channel banner; tag categories and
 * tags; languages; regions China &gt; Beijing &gt; Haidian with two schools; report, refund and evaluation
 * reasons. Lin follows Emma; hot-fix patch 1 for cc.obnovo version code 1 (file files/patch/1.apatch).</li>
 * </ul>
 */
final class Store {

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    /** Rates to one US dollar, for orders between accounts of different currencies. */
    static final Map<String, Double> RATES = new LinkedHashMap<>();

    static {
        RATES.put("USD", 1.0);
        RATES.put("CNY", 7.0);
        RATES.put("EUR", 0.9);
        RATES.put("GBP", 0.8);
        RATES.put("JPY", 150.0);
        RATES.put("KRW", 1300.0);
        RATES.put("HKD", 7.8);
        RATES.put("TWD", 32.0);
    }

    static final class Account {
        int id;
        /** The public profile, in the User JSON shape (user_id, full_name, ...). */
        JsonObject profile = new JsonObject();
        String phone;
        String email;
        boolean emailActive;
        String activationCode;
        String password;
        String payPassword;
        /** Third-party type (3 WeChat, 4 Facebook) -> account id on that platform. */
        final Map<Integer, String> third = new HashMap<>();
        double balance;
        double freeze;
        final Set<Integer> blacklist = new LinkedHashSet<>();
        final Set<Integer> tags = new LinkedHashSet<>();
        final Set<Integer> polyFollows = new LinkedHashSet<>();
        String receiverAccount;
        String receiverName;
        int receiverType;
        /** Certification: 0 none, 1 applied, 2 approved. */
        int verifyStatus;
        String verifyType = "";
        /** Wallet history rows {type, amount, balance, note, created_at}. */
        final List<JsonObject> walletLog = new ArrayList<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
        final List<JsonObject> recharges = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
        /** Presence from the UDP heartbeat: 1 foreground, 2 background; lastSeen in ms. */
        int onlineState;
        long lastSeen;

        String currency() {
            return profile.has("currency") ? profile.get("currency").getAsString() : "";
        }

        String name() {
            return profile.has("full_name") ? profile.get("full_name").getAsString() : "";
        }

        /** Moves money in or out of the balance and writes the wallet history. */
        void book(double amount, String note) {
            balance = round(balance + amount);
            walletLog.add(0, obj("amount", round(amount), "balance", balance, "currency", currency(), "note", note,
                    "created_at", StubServer.now()));
        }
    }

    static final class Token {
        String access;
        String refresh;
        String sign;
        int userId;
        long expiresAt;
    }

    static final class Follow {
        int star;
        long at = System.currentTimeMillis();
    }

    static final class Topic {
        /** Stored fields in the Topic JSON shape. */
        JsonObject t;
        final Map<Integer, String> likes = new LinkedHashMap<>();
        final Set<Integer> relays = new LinkedHashSet<>();
        int status = 1;
        int clicks;
        int plays;
        int shares;
        int channelId;
        final List<Integer> polys = new ArrayList<>();

        int id() {
            return t.get("id").getAsInt();
        }

        int owner() {
            return t.get("user_id").getAsInt();
        }
    }

    static final class Poly {
        int id;
        String title;
        String description;
        /** 0 a plain label, 1 a school. */
        int type;
        String schoolRegion = "";
        int distId;
        final Set<Integer> followers = new LinkedHashSet<>();
    }

    static final class Group {
        JsonObject g;
        /** user id -> role type ("1" owner, "2" admin, "3" member). */
        final Map<Integer, String> members = new LinkedHashMap<>();
        final Set<Integer> applicants = new LinkedHashSet<>();

        int id() {
            return g.get("id").getAsInt();
        }
    }

    static Map<Integer, Account> accounts;
    static Map<String, Token> tokens;
    static Map<String, Token> refreshTokens;
    /** follower -> (followed -> follow). */
    static Map<Integer, Map<Integer, Follow>> follows;
    static TreeMap<Integer, Topic> topics;
    static Map<Integer, Poly> polys;
    static List<JsonObject> channels;
    static List<JsonObject> ads;
    static Map<Integer, Integer> adClicks;
    /** collect id -> {id, user_id, object_id, type}. */
    static Map<Integer, JsonObject> collects;
    static List<JsonObject> reports;
    static List<JsonObject> tagCategories;
    static List<JsonObject> tags;
    static List<JsonObject> languages;
    /** region id -> {id, area, pid}. */
    static Map<Integer, JsonObject> regions;
    /** school id -> {id, school, dist_id, topic_poly_id}. */
    static Map<Integer, JsonObject> schools;
    static Map<Integer, Group> groups;
    static Map<String, JsonObject> chatOrders;
    static List<JsonObject> evaluations;
    static Map<Integer, JsonObject> presents;
    static Map<Long, JsonObject> courses;
    static Map<String, JsonObject> courseOrders;
    static Map<String, JsonObject> rechargeOrders;
    static Map<String, String> config;
    /** Published hot-fix patches {package_name, app_version_code, patch_version, patch_url, issue_rule, content}. */
    static List<JsonObject> patches;
    /** Files uploaded to the Qiniu stand-in: key -> bytes. */
    static Map<String, byte[]> files;
    static int seq;
    static int userSeq;

    private Store() {
    }

    static int nextId() {
        return ++seq;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String sn(String prefix) {
        return prefix + System.currentTimeMillis() + String.format("%04d", RANDOM.nextInt(10000));
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Converts an amount between two currencies by {@link #RATES} (unknown currencies count as USD). */
    static double convert(double amount, String from, String to) {
        double a = RATES.getOrDefault(from, 1.0);
        double b = RATES.getOrDefault(to, 1.0);
        return round(amount / a * b);
    }

    static Account account(int id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new StubServer.ApiError(404, 10004, "user not found");
        }
        return a;
    }

    static Topic topic(int id) {
        Topic t = topics.get(id);
        if (t == null || t.status == 0) {
            throw new StubServer.ApiError(404, 10004, "topic not found");
        }
        return t;
    }

    static boolean following(int from, int to) {
        Map<Integer, Follow> m = follows.get(from);
        return m != null && m.containsKey(to);
    }

    static List<Integer> fansOf(int uid) {
        List<Integer> fans = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Follow>> e : follows.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    static int topicCount(int uid) {
        int n = 0;
        for (Topic t : topics.values()) {
            if (t.owner() == uid && t.status == 1) {
                n++;
            }
        }
        return n;
    }

    /** The FollowShip of viewer towards target. */
    /** The viewer's follow of the target (followship 1 = mutual, 0 = one-way), or null when the viewer does not follow. */
    static JsonObject followShip(int viewer, int target) {
        Map<Integer, Follow> m = follows.get(viewer);
        Follow f = m == null ? null : m.get(target);
        if (f == null) {
            return null;
        }
        return obj("user_id", String.valueOf(viewer), "follow_user_id", String.valueOf(target),
                "followship", following(target, viewer) ? 1 : 0, "is_star", f.star, "state", 0);
    }

    /** A user as the viewer (0 = nobody) sees it: profile plus counts, statistics, tags and follow state. */
    static JsonObject user(Account a, int viewer) {
        JsonObject u = copy(a.profile);
        u.addProperty("id", a.id);
        u.addProperty("user_id", String.valueOf(a.id));
        u.addProperty("sw_user_id", String.valueOf(a.id));
        u.addProperty("online_status", System.currentTimeMillis() - a.lastSeen < 90_000 ? a.onlineState : 0);
        int topicNum = topicCount(a.id);
        u.addProperty("topic_num", topicNum);
        int evaNum = 0;
        double scoreSum = 0;
        int good = 0;
        for (JsonObject e : evaluations) {
            if (e.get("appraisee_user_id").getAsString().equals(String.valueOf(a.id))) {
                evaNum++;
                scoreSum += e.get("score").getAsInt();
                good += e.get("score").getAsInt() >= 4 ? 1 : 0;
            }
        }
        int followNum = follows.containsKey(a.id) ? follows.get(a.id).size() : 0;
        u.add("user_statistics", obj("user_level", 1 + topicNum / 5, "user_score", topicNum * 10 + evaNum * 5,
                "chat_hours", 0, "eva_num", evaNum, "eva_avg_score", evaNum == 0 ? 0 : round(scoreSum / evaNum),
                "applause_rate", evaNum == 0 ? 0 : good * 100 / evaNum, "topic_num", topicNum,
                "fans_num", fansOf(a.id).size(), "follow_num", followNum));
        JsonArray tagArr = new JsonArray();
        for (JsonObject t : tags) {
            if (a.tags.contains(t.get("id").getAsInt())) {
                tagArr.add(obj("id", t.get("id").getAsInt(), "tag_name", t.get("tag_name").getAsString(), "isset", 1));
            }
        }
        u.add("user_tag", tagArr);
        u.addProperty("auth_identity", a.verifyStatus == 0 ? 0 : "organization".equals(a.verifyType) ? 1 : 2);
        if (viewer > 0 && viewer != a.id) {
            u.add("followship", followShip(viewer, a.id));
        }
        return u;
    }

    static JsonObject user(int id, int viewer) {
        Account a = accounts.get(id);
        return a == null ? obj("user_id", String.valueOf(id), "full_name", "") : user(a, viewer);
    }

    static JsonObject language(String id) {
        for (JsonObject l : languages) {
            if (l.get("language_id").getAsString().equals(id)) {
                return l;
            }
        }
        return null;
    }

    /** A user_language entry {type (0 native, 1 learning), level, language_id, language{en_name, trans_name}}. */
    static JsonObject userLanguage(int uid, int type, int level, String languageId) {
        JsonObject l = language(languageId);
        String name = l == null ? languageId : l.get("en_name").getAsString();
        return obj("id", nextId(), "user_id", uid, "type", type, "level", level, "language_id", languageId,
                "full_name", name, "language", obj("en_name", name, "trans_name", name));
    }

    // ------------------------------------------------------------------ seed

    static Account newAccount(String name) {
        Account a = new Account();
        a.id = ++userSeq;
        a.profile = obj("full_name", name, "avatar_original", "", "avatar_small", "", "gender", 0, "birthday", "",
                "intro", "", "company", "", "job", "", "country", "", "areacode", "", "timezone", "Asia/Shanghai", "online_status", 0,
                "identity", 0, "is_assistant", 0, "is_perfect", 0, "perfect_status", "need_perfect_profile",
                "currency", "", "user_badge", new JsonArray(), "user_language", new JsonArray());
        accounts.put(a.id, a);
        return a;
    }

    static void reset() {
        synchronized (LOCK) {
            seq = 100;
            userSeq = 0;
            accounts = new LinkedHashMap<>();
            tokens = new HashMap<>();
            refreshTokens = new HashMap<>();
            follows = new HashMap<>();
            topics = new TreeMap<>();
            polys = new LinkedHashMap<>();
            channels = new ArrayList<>();
            ads = new ArrayList<>();
            adClicks = new HashMap<>();
            collects = new LinkedHashMap<>();
            reports = new ArrayList<>();
            tagCategories = new ArrayList<>();
            tags = new ArrayList<>();
            languages = new ArrayList<>();
            regions = new LinkedHashMap<>();
            schools = new LinkedHashMap<>();
            groups = new LinkedHashMap<>();
            chatOrders = new LinkedHashMap<>();
            evaluations = new ArrayList<>();
            presents = new LinkedHashMap<>();
            courses = new LinkedHashMap<>();
            courseOrders = new LinkedHashMap<>();
            rechargeOrders = new LinkedHashMap<>();
            config = new LinkedHashMap<>();
            files = new HashMap<>();
            seed();
        }
    }

    private static void seed() {
        config.put("launch_image", "");
        config.put("min_version", "1");
        config.put("update_version", "1");
        config.put("order_status", "1");
        patches = new ArrayList<>();
        patches.add(obj("id", 1, "package_id", 1, "package_name", "cc.obnovo", "app_version_code", "1", "patch_version", 1,
                "patch_url", StubServer.base() + "/files/patch/1.apatch", "issue_rule", 1, "content", "stub andfix patch 1 for cc.obnovo 1"));

        // ids as the app knows them (its UI-language code maps 22 English, 15 Chinese, 45 Japanese, 50 Korean)
        String[][] langs = {{"22", "English"}, {"15", "Chinese"}, {"45", "Japanese"}, {"50", "Korean"},
                {"fr", "French"}, {"es", "Spanish"}, {"de", "German"}};
        for (int k = 0; k < langs.length; k++) {
            languages.add(obj("id", k + 1, "language_id", langs[k][0], "en_name", langs[k][1], "full_name", langs[k][1],
                    "language", obj("en_name", langs[k][1], "trans_name", langs[k][1])));
        }

        Account lin = newAccount("Lin Wei");
        lin.phone = "86-13800000001";
        lin.email = "lin@example.com";
        lin.emailActive = true;
        lin.password = "stub123";
        lin.payPassword = "123456";
        lin.profile.addProperty("gender", 2);
        lin.profile.addProperty("country", "CN");
        lin.profile.addProperty("areacode", "86");
        lin.profile.addProperty("identity", 1);
        lin.profile.addProperty("intro", "Mandarin teacher in Beijing.");
        lin.profile.addProperty("is_perfect", 1);
        lin.profile.addProperty("perfect_status", "");
        lin.profile.addProperty("currency", "CNY");
        // a certified teacher (organization): he sells course 1, so his course orders have the sold side
        lin.verifyType = "organization";
        lin.verifyStatus = 2;
        lin.profile.addProperty("auth_name", "Lin Wei Mandarin Studio");
        lin.profile.add("user_language", StubServer.arr(List.of(userLanguage(lin.id, 0, 5, "15"), userLanguage(lin.id, 1, 3, "22"))));
        lin.book(500, "opening balance");

        Account emma = newAccount("Emma Clark");
        emma.phone = "1-2025550102";
        emma.email = "emma@example.com";
        emma.emailActive = true;
        emma.password = "stub123";
        emma.payPassword = "123456";
        emma.profile.addProperty("gender", 2);
        emma.profile.addProperty("country", "US");
        emma.profile.addProperty("areacode", "1");
        emma.profile.addProperty("identity", 2);
        emma.profile.addProperty("intro", "Learning Chinese, happy to help with English.");
        emma.profile.addProperty("timezone", "America/New_York");
        emma.profile.addProperty("is_perfect", 1);
        emma.profile.addProperty("perfect_status", "");
        emma.profile.addProperty("currency", "USD");
        emma.profile.add("user_language", StubServer.arr(List.of(userLanguage(emma.id, 0, 5, "22"), userLanguage(emma.id, 1, 2, "15"))));
        emma.book(200, "opening balance");

        Account helper = newAccount("LangLand Assistant");
        helper.profile.addProperty("is_assistant", 1);
        helper.profile.addProperty("is_perfect", 1);
        helper.profile.addProperty("perfect_status", "");
        helper.profile.addProperty("currency", "USD");

        follows.computeIfAbsent(lin.id, x -> new LinkedHashMap<>()).put(emma.id, new Follow());

        Poly en = poly("English Corner", "Practise English with native speakers.", 0, "", 0);
        Poly zh = poly("Chinese Corner", "Everything about learning Mandarin.", 0, "", 0);
        int haidian = seedRegions();
        Poly pku = poly("Peking University", "Students of Peking University.", 1, "Beijing", haidian);
        schools.put(1, obj("id", 1, "school", "Peking University", "dist_id", haidian, "topic_poly_id", pku.id));
        schools.put(2, obj("id", 2, "school", "Tsinghua University", "dist_id", haidian, "topic_poly_id", 0));
        zh.followers.add(emma.id);
        emma.polyFollows.add(zh.id);

        channels.add(obj("id", 1, "icon_url", "", "title", en.title, "rise", 1, "description", en.description,
                "bg_url", "", "topic_poly_id", en.id));
        channels.add(obj("id", 2, "icon_url", "", "title", zh.title, "rise", 1, "description", zh.description,
                "bg_url", "", "topic_poly_id", zh.id));

        Topic t1 = Topics.create(lin, obj("content", "Tea and Mandarin: half an hour of relaxed conversation.",
                "show_type", 0, "pay_type", 2, "amount", 20, "chat_time", 0.5, "currency", "CNY", "language_id", "15"), 2, zh.id);
        Topic t2 = Topics.create(emma, obj("content", "Let's practise English small talk!", "show_type", 0,
                "pay_type", 1, "amount", 0, "chat_time", 0, "currency", "USD", "language_id", "22"), 1, en.id);
        t2.likes.put(lin.id, StubServer.nowInShanghai());
        t1.t.addProperty("is_recommend", 1);

        long courseId = 1;
        courses.put(courseId, obj("id", courseId, "user_id", (long) lin.id, "type", 1L, "quantity", 10L, "status", 1L,
                "is_transfer", 0L, "amount", 100.0, "title", "HSK 1 in ten lessons", "currency", "CNY",
                "currency_symbol", "¥", "expire_time", "2030-12-31 23:59:59", "cover_small_url", "",
                "cover_url", StubServer.base() + "/uploads/course/1.png",
                "sale_time", StubServer.now(), "total_course_num", 10L,
                "introduce", StubServer.arr(List.of(obj("intro_type", 1, "intro_content",
                        "Ten one-hour online lessons covering the HSK 1 vocabulary.")))));
        files.put("uploads/course/1.png", java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAASCAIAAAC1qk"
                + "sFAAAAH0lEQVR42mPQmttPU8QwasGoBaMWjFowasGoBfSwAADawwGuuAW2LAAAAABJRU5ErkJggg=="));

        Group g = new Group();
        g.g = obj("id", 1, "group_name", "Tea & Talk", "icon_original", "", "icon_small", "",
                "group_intro", "A group for tea lovers practising Chinese.", "is_hot", 1, "user_id", String.valueOf(lin.id),
                "group_tag", StubServer.arr(List.of(obj("id", 1, "tag_name", "Chinese"))),
                "group_type", obj("id", 1, "type_name", "Language", "request_type", 1, "quit_type", 1));
        g.members.put(lin.id, "1");
        g.members.put(emma.id, "3");
        groups.put(1, g);
        Group study = new Group();
        study.g = obj("id", 2, "group_name", "HSK Study Circle", "icon_original", "", "icon_small", "",
                "group_intro", "Members join on the owner's approval.", "is_hot", 0, "user_id", String.valueOf(lin.id),
                "group_tag", StubServer.arr(List.of(obj("id", 2, "tag_name", "HSK"))), "group_type", obj("id", 2, "type_name", "Study", "request_type", 2, "quit_type", 1));
        study.members.put(lin.id, "1");
        groups.put(2, study);
        for (Group each : groups.values()) {
            com.tencent.TIMLocalService.setGroupMembers(String.valueOf(each.id()),
                    each.members.keySet().stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        }

        ads.add(obj("id", 1, "advertisement_original", "", "link_url", StubServer.base() + "/web/course/1",
                "activity_name", "Start Mandarin today", "intro", "HSK 1 course by Lin Wei", "type", "index_play"));
        ads.add(obj("id", 2, "advertisement_original", "", "link_url", StubServer.base() + "/web/topic_poly/" + en.id,
                "activity_name", "English Corner", "intro", "Practise English every day", "type", "index_roll"));
        ads.add(obj("id", 3, "advertisement_original", "", "link_url", StubServer.base() + "/web/group?id=1",
                "activity_name", "Tea & Talk", "intro", "Join the group", "type", "poly:" + zh.id));
        ads.add(obj("id", 4, "advertisement_original", "", "link_url", StubServer.base() + "/web/group?id=1",
                "activity_name", "Tea & Talk", "intro", "Join the group", "type", "channel:2"));
        ads.add(obj("id", 5, "advertisement_original", "", "link_url", "langland://topic_channel?id=1",
                "activity_name", "English Corner", "intro", "Visit the English Corner channel", "type", "index_play"));

        String[][] cats = {{"Hobbies", "Music", "Travel", "Cooking"}, {"Study", "Exams", "Business", "Literature"}};
        int tagId = 0;
        for (int k = 0; k < cats.length; k++) {
            tagCategories.add(obj("id", k + 1, "tag_sort", cats[k][0], "tag_num", cats[k].length - 1));
            for (int j = 1; j < cats[k].length; j++) {
                tags.add(obj("id", ++tagId, "tag_name", cats[k][j], "category_id", k + 1));
            }
        }
        lin.tags.add(1);
        emma.tags.add(2);
    }

    static Poly poly(String title, String description, int type, String region, int distId) {
        Poly p = new Poly();
        p.id = polys.size() + 1;
        p.title = title;
        p.description = description;
        p.type = type;
        p.schoolRegion = region;
        p.distId = distId;
        polys.put(p.id, p);
        return p;
    }

    private static int seedRegions() {
        regions.put(1, obj("id", 1, "area", "China", "pid", 0));
        regions.put(11, obj("id", 11, "area", "Beijing", "pid", 1));
        regions.put(12, obj("id", 12, "area", "Shanghai", "pid", 1));
        regions.put(111, obj("id", 111, "area", "Haidian", "pid", 11));
        regions.put(112, obj("id", 112, "area", "Chaoyang", "pid", 11));
        regions.put(121, obj("id", 121, "area", "Pudong", "pid", 12));
        return 111;
    }

    /** A deep copy (Gson 2.8.0 keeps deepCopy package-private). */
    static JsonObject copy(JsonObject o) {
        return new com.google.gson.JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static List<JsonElement> list(List<? extends JsonElement> items) {
        return new ArrayList<>(items);
    }
}
