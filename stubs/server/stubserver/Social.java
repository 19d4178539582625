package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Auth;
import stubserver.StubServer.Req;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

/**
 * Stand-in for the app's API server: people. Profiles (read, update, perfect_profile, currency), counts,
 * certification status, follows (add, cancel, check, list, star, fans, recommendations, discover), blacklist,
 * reports, tags and tag categories, regions and schools, user search, language filters, groups and members.
 */
final class Social {

    private Social() {
    }

    static void routes() {
        on("GET", "user/extra", Auth.REQUIRED, r -> {
            JsonObject u = Store.user(r.me(), r.uid());
            JsonObject st = u.getAsJsonObject("user_statistics");
            return obj("balance", String.valueOf(r.me().balance), "follow_num", st.get("follow_num").getAsString(),
                    "fans_num", st.get("fans_num").getAsString());
        });
        on("GET", "user/auth/is_perfect", Auth.REQUIRED, r -> obj("is_perfect",
                r.me().profile.get("is_perfect").getAsInt(), "identity", r.me().profile.get("identity").getAsInt()));
        on("GET", "user/verify/status", Auth.REQUIRED, r -> obj("status", verifyStatus(r.me())));
        on("GET", "user/follow/list", Auth.REQUIRED, r -> page(r, users(followedBy(r.uid()), r.uid())));
        on("GET", "user/follow/check/*", Auth.REQUIRED, r -> {
            JsonObject f = Store.followShip(r.uid(), Store.account(r.argInt(0)).id);
            if (f == null) {
                throw new ApiError(404, 10040, "you do not follow this user");
            }
            return f;
        });
        on("POST", "user/follow/add", Auth.REQUIRED, r -> follow(r.me(), r.i("follow_user_id", 0)));
        on("DELETE", "user/follow/cancel/*", Auth.REQUIRED, r -> {
            Map<Integer, Store.Follow> m = Store.follows.get(r.uid());
            if (m == null || m.remove(r.argInt(0)) == null) {
                throw new ApiError(422, 10040, "you do not follow this user");
            }
            return obj("status", 1);
        });
        on("PUT", "user/follow/star", Auth.REQUIRED, r -> {
            Map<Integer, Store.Follow> m = Store.follows.get(r.uid());
            Store.Follow f = m == null ? null : m.get(r.i("follow_user_id", 0));
            if (f == null) {
                throw new ApiError(422, 10040, "you do not follow this user");
            }
            f.star = r.i("is_star", 0) == 1 ? 1 : 0;
            return Store.followShip(r.uid(), r.i("follow_user_id", 0));
        });
        on("GET", "user/fans/list/*", Auth.REQUIRED, r -> page(r, users(Store.fansOf(Store.account(r.argInt(0)).id), r.uid())));
        on("GET", "user/fans/list", Auth.REQUIRED, r -> pageFromZero(r, users(Store.fansOf(r.i("user_id", r.uid())), r.uid())));
        on("GET", "discover_friend", Auth.REQUIRED, r -> page(r, users(strangers(r.me(), r.i("identity", 0)), r.uid())));
        on("GET", "recommend_friend", Auth.REQUIRED, r -> {
            List<Integer> ids = strangers(r.me(), 0);
            if (ids.isEmpty()) {
                throw new ApiError(404, 10004, "no one to recommend right now");
            }
            return Store.user(ids.get(0), r.uid());
        });
        on("GET", "recommend_follow", Auth.REQUIRED, r -> page(r, users(strangers(r.me(), 0), r.uid())));
        on("GET", "recommend_user", Auth.OPTIONAL, r -> page(r, users(r.me == null ? popular(0)
                : strangers(r.me(), 0), r.uid())));
        on("POST", "recommend_follow", Auth.REQUIRED, r -> {
            JsonArray list = r.json == null || !r.json.has("follow") ? new JsonArray() : r.json.getAsJsonArray("follow");
            int n = 0;
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("status").getAsInt() == 1 && !Store.following(r.uid(), o.get("follow_user_id").getAsInt())) {
                    follow(r.me(), o.get("follow_user_id").getAsInt());
                    n++;
                } else if (o.get("status").getAsInt() == 0) {
                    unfollow(r.uid(), o.get("follow_user_id").getAsInt());
                }
            }
            return obj("follow_num", n);
        });
        on("GET", "assistant_list", Auth.REQUIRED, r -> {
            List<Integer> ids = new ArrayList<>();
            for (Store.Account a : Store.accounts.values()) {
                if (a.profile.get("is_assistant").getAsInt() == 1) {
                    ids.add(a.id);
                }
            }
            return arr(users(ids, r.uid()));
        });
        on("GET", "search", Auth.OPTIONAL, r -> {
            String name = r.p("name", "").trim().toLowerCase(Locale.ROOT);
            List<Integer> ids = new ArrayList<>();
            for (Store.Account a : Store.accounts.values()) {
                if (!name.isEmpty() && (a.name().toLowerCase(Locale.ROOT).contains(name) || String.valueOf(a.id).equals(name))) {
                    ids.add(a.id);
                }
            }
            return page(r, users(ids, r.uid()));
        });
        on("GET", "user/*", Auth.OPTIONAL, r -> Store.user(Store.account(r.argInt(0)), r.uid()));
        on("POST", "profile/update", Auth.REQUIRED, r -> {
            updateProfile(r.me(), r);
            return Store.user(r.me(), r.uid());
        });
        on("POST", "login/perfect_profile", Auth.REQUIRED, r -> {
            Store.Account me = r.me();
            updateProfile(me, r);
            me.profile.addProperty("is_perfect", 1);
            me.profile.addProperty("perfect_status", me.currency().isEmpty() ? "need_set_currency" : "");
            return Store.user(me, me.id);
        });
        on("GET", "currency_set/init", Auth.REQUIRED, r -> {
            Store.Account me = r.me();
            String cur = me.currency().isEmpty() ? "USD" : me.currency();
            return obj("currency", me.currency(), "balanceUSD", Store.convert(me.balance, cur, "USD"),
                    "balanceCNY", Store.convert(me.balance, cur, "CNY"), "currency_list", arr(List.of(
                            obj("currency", "USD", "symbol", "$"), obj("currency", "CNY", "symbol", "¥"))));
        });
        on("POST", "currency_set/init", Auth.REQUIRED, r -> {
            Store.Account me = r.me();
            String next = r.need("currency").toUpperCase(Locale.ROOT);
            if (!Store.RATES.containsKey(next)) {
                throw new ApiError(422, 10022, "unknown currency");
            }
            if (!me.currency().isEmpty() && !me.currency().equals(next)) {
                me.balance = Store.convert(me.balance, me.currency(), next);
                me.freeze = Store.convert(me.freeze, me.currency(), next);
            }
            me.profile.addProperty("currency", next);
            if ("need_set_currency".equals(me.profile.get("perfect_status").getAsString())) {
                me.profile.addProperty("perfect_status", "");
            }
            return Store.user(me, me.id);
        });
        on("GET", "exchange_rate", Auth.OPTIONAL, r -> {
            double rate = Store.RATES.get("CNY") / Store.RATES.get("USD");
            JsonObject o = obj("USDCNY", obj("low_pic", rate, "high_pic", rate));
            for (Map.Entry<String, Double> e : Store.RATES.entrySet()) {
                o.addProperty("USD" + e.getKey() + "_rate", e.getValue());
            }
            return o;
        });

        on("GET", "blacklist", Auth.REQUIRED, r -> page(r, users(new ArrayList<>(r.me().blacklist), r.uid())));
        on("POST", "blacklist", Auth.REQUIRED, r -> {
            int other = Store.account(r.i("black_user_id", 0)).id;
            if (other == r.uid()) {
                throw new ApiError(422, 10041, "you cannot block yourself");
            }
            r.me().blacklist.add(other);
            unfollow(r.uid(), other);
            unfollow(other, r.uid());
            return obj("black_user_id", other);
        });
        on("DELETE", "blacklist/*", Auth.REQUIRED, r -> {
            if (!r.me().blacklist.remove(r.argInt(0))) {
                throw new ApiError(422, 10042, "this user is not on your blacklist");
            }
            return obj("black_user_id", r.argInt(0));
        });
        on("GET", "report/reason", Auth.OPTIONAL, r -> page(r, r.i("type", 1) == 1
                ? labels("Spam or advertising", "Offensive content", "Fraud", "Other")
                : labels("Fake profile", "Harassment", "Fraud", "Other"), 50));
        on("POST", "report", Auth.REQUIRED, r -> {
            int type = r.i("type", 1);
            if (type == 1) {
                Store.topic(r.i("topic_id", 0));
            } else {
                Store.account(r.i("reported_user_id", 0));
            }
            JsonObject rep = obj("id", Store.nextId(), "user_id", r.uid(), "type", type, "reason", r.need("reason"),
                    "topic_id", r.p("topic_id"), "reported_user_id", r.p("reported_user_id"), "created_at", StubServer.now());
            Store.reports.add(rep);
            return rep;
        });

        on("GET", "tag/category", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject c : Store.tagCategories) {
                int got = 0;
                for (JsonObject t : Store.tags) {
                    if (t.get("category_id").getAsInt() == c.get("id").getAsInt() && r.me().tags.contains(t.get("id").getAsInt())) {
                        got++;
                    }
                }
                JsonObject o = Store.copy(c);
                o.addProperty("got_tag_num", got);
                out.add(o);
            }
            return page(r, out, 100);
        });
        on("GET", "tag/list", Auth.REQUIRED, r -> page(r, tagsOf(r.me(), r.i("id", 0)), 100));
        on("GET", "tag/sync_list", Auth.REQUIRED, r -> page(r, tagsOf(r.me(), r.i("id", 0)), 100));
        on("POST", "tag/sync", Auth.REQUIRED, r -> {
            List<Integer> ids = new ArrayList<>();
            if (r.json != null && r.json.has("tag_ids")) {
                for (JsonElement e : r.json.getAsJsonArray("tag_ids")) {
                    ids.add(e.getAsInt());
                }
            }
            List<Integer> cats = new ArrayList<>();
            for (int id : ids) {
                cats.add(tag(id).get("category_id").getAsInt());
            }
            if (r.p("id") != null) {
                cats.add(r.i("id", 0));
            }
            for (JsonObject t : Store.tags) {
                if (cats.contains(t.get("category_id").getAsInt())) {
                    r.me().tags.remove(t.get("id").getAsInt());
                }
            }
            r.me().tags.addAll(ids);
            return Store.user(r.me(), r.uid()).get("user_tag");
        });
        on("POST", "tag/single", Auth.REQUIRED, r -> {
            int id = tag(r.i("tag_id", 0)).get("id").getAsInt();
            if (!r.me().tags.remove(id)) {
                r.me().tags.add(id);
            }
            return Store.user(r.me(), r.uid()).get("user_tag");
        });
        on("GET", "tag/search", Auth.OPTIONAL, r -> {
            int id = tag(r.i("tag_id", 0)).get("id").getAsInt();
            List<Integer> ids = new ArrayList<>();
            for (Store.Account a : Store.accounts.values()) {
                if (a.tags.contains(id)) {
                    ids.add(a.id);
                }
            }
            return arr(users(ids, r.uid()));
        });
        on("GET", "language/filter", Auth.OPTIONAL, r -> page(r, Store.list(Store.languages), 100));
        on("GET", "region/list", Auth.OPTIONAL, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject g : Store.regions.values()) {
                if (g.get("pid").getAsInt() == r.i("pid", 0)) {
                    out.add(obj("id", g.get("id").getAsInt(), "area", g.get("area").getAsString()));
                }
            }
            return page(r, out, 100);
        });
        on("GET", "topic_poly/schools", Auth.OPTIONAL, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject s : Store.schools.values()) {
                int dist = s.get("dist_id").getAsInt();
                if (dist == r.i("dist_id", 0) || dist == r.i("city_id", -1)
                        || Store.regions.containsKey(dist) && Store.regions.get(dist).get("pid").getAsInt() == r.i("city_id", -1)) {
                    out.add(obj("id", s.get("id").getAsInt(), "school", s.get("school").getAsString()));
                }
            }
            return page(r, out, 100);
        });

        on("GET", "group/list", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.Group g : Store.groups.values()) {
                if (!"own_group".equals(r.p("type")) || g.members.containsKey(r.uid())) {
                    out.add(group(g, r.uid()));
                }
            }
            return page(r, out);
        });
        on("GET", "group/user", Auth.REQUIRED, r -> {
            Store.Group g = group(r.i("group_id", 0));
            String only = r.p("user_idlist");
            List<JsonElement> out = new ArrayList<>();
            for (Map.Entry<Integer, String> m : g.members.entrySet()) {
                if (only == null || only.isEmpty() || List.of(only.split(",")).contains(String.valueOf(m.getKey()))) {
                    out.add(member(g, m.getKey(), r.uid()));
                }
            }
            return page(r, out, 200);
        });
        on("POST", "group/join", Auth.REQUIRED, r -> {
            Store.Group g = group(r.i("group_id", 0));
            if (g.g.getAsJsonObject("group_type").get("request_type").getAsInt() != 1) {
                throw new ApiError(422, 10050, "this group takes applications only");
            }
            g.members.putIfAbsent(r.uid(), "3");
            com.tencent.TIMLocalService.addGroupMember(String.valueOf(g.id()), String.valueOf(r.uid()));
            return member(g, r.uid(), r.uid());
        });
        on("POST", "group/apply", Auth.REQUIRED, r -> {
            Store.Group g = group(r.i("group_id", 0));
            if (g.members.containsKey(r.uid())) {
                return obj("status", 201);
            }
            if (g.g.getAsJsonObject("group_type").get("request_type").getAsInt() == 1) {
                g.members.put(r.uid(), "3");
                com.tencent.TIMLocalService.addGroupMember(String.valueOf(g.id()), String.valueOf(r.uid()));
                return obj("status", 201);
            }
            g.applicants.add(r.uid());
            return obj("status", 201);
        });
        on("POST", "group/quit", Auth.REQUIRED, r -> {
            Store.Group g = group(r.i("group_id", 0));
            int who = r.i("user_id", r.uid());
            if (who != r.uid() && !"1".equals(g.members.get(r.uid()))) {
                throw new ApiError(403, 10051, "only the group owner can remove members");
            }
            if ("1".equals(g.members.get(who))) {
                throw new ApiError(422, 10052, "the owner cannot leave the group");
            }
            if (g.members.remove(who) == null) {
                throw new ApiError(422, 10053, "not a member of this group");
            }
            com.tencent.TIMLocalService.removeGroupMember(String.valueOf(g.id()), String.valueOf(who));
            return obj("group_id", g.id(), "user_id", who);
        });
        on("GET", "group/*", Auth.OPTIONAL, r -> group(group(r.argInt(0)), r.uid()));
    }

    // ------------------------------------------------------------------ helpers

    /** One page of 20 by {@code page} counted from 0, as the fans list asks (page=1 after the first page). */
    static JsonObject pageFromZero(Req r, List<JsonElement> all) {
        int from = Math.max(0, r.i("page", 0)) * 20;
        JsonArray items = new JsonArray();
        for (int k = from; k < Math.min(all.size(), from + 20); k++) {
            items.add(all.get(k));
        }
        return obj("resp_data", items);
    }

    static List<JsonElement> users(List<Integer> ids, int viewer) {
        List<JsonElement> out = new ArrayList<>();
        for (int id : ids) {
            if (Store.accounts.containsKey(id)) {
                out.add(Store.user(Store.accounts.get(id), viewer));
            }
        }
        return out;
    }

    /** Users that uid follows, starred first, then newest follow first. */
    static List<Integer> followedBy(int uid) {
        Map<Integer, Store.Follow> m = Store.follows.getOrDefault(uid, new LinkedHashMap<>());
        List<Integer> ids = new ArrayList<>(m.keySet());
        ids.sort(Comparator.comparingInt((Integer id) -> -m.get(id).star).thenComparingLong(id -> -m.get(id).at));
        return ids;
    }

    /** Accounts by number of fans. */
    static List<Integer> popular(int except) {
        List<Integer> ids = new ArrayList<>();
        for (Store.Account a : Store.accounts.values()) {
            if (a.id != except && a.profile.get("is_assistant").getAsInt() == 0) {
                ids.add(a.id);
            }
        }
        ids.sort(Comparator.comparingInt(id -> -Store.fansOf(id).size()));
        return ids;
    }

    /** People the account does not follow or block, most followed first; identity 1/2 puts the other kind first. */
    static List<Integer> strangers(Store.Account me, int identity) {
        List<Integer> ids = new ArrayList<>();
        for (int id : popular(me.id)) {
            if (!Store.following(me.id, id) && !me.blacklist.contains(id) && !Store.account(id).blacklist.contains(me.id)) {
                ids.add(id);
            }
        }
        if (identity == 1 || identity == 2) {
            int wanted = identity == 1 ? 2 : 1;
            ids.sort(Comparator.comparingInt(id -> Store.account(id).profile.get("identity").getAsInt() == wanted ? 0 : 1));
        }
        return ids;
    }

    static JsonObject follow(Store.Account me, int target) {
        Store.Account other = Store.account(target);
        if (other.id == me.id) {
            throw new ApiError(422, 10043, "you cannot follow yourself");
        }
        if (other.blacklist.contains(me.id) || me.blacklist.contains(other.id)) {
            throw new ApiError(422, 10044, "this user cannot be followed");
        }
        Store.follows.computeIfAbsent(me.id, x -> new LinkedHashMap<>()).putIfAbsent(other.id, new Store.Follow());
        return Store.followShip(me.id, other.id);
    }

    static void unfollow(int from, int to) {
        Map<Integer, Store.Follow> m = Store.follows.get(from);
        if (m != null) {
            m.remove(to);
        }
    }

    /** 1 bind a phone first, 2 may apply, 5 application under review, 6 certified. */
    static int verifyStatus(Store.Account a) {
        if (a.phone == null) {
            return 1;
        }
        return a.verifyStatus == 0 ? 2 : a.verifyStatus == 1 ? 5 : 6;
    }

    private static final String[] PROFILE_FIELDS = {"full_name", "birthday", "avatar_original", "country", "areacode",
            "company", "job", "school", "specialty", "intro", "voice", "scholarship", "timezone"};
    private static final String[] PROFILE_INTS = {"gender", "voice_length", "identity", "constellation"};

    /** Applies the profile fields of a profile/update or perfect_profile request. */
    static void updateProfile(Store.Account me, Req r) {
        for (String f : PROFILE_FIELDS) {
            String v = r.p(f);
            if (v != null) {
                // an uploaded file's key is answered as the address it is served at (the app cuts it at "uploads")
                me.profile.addProperty(f, v.startsWith("uploads/") ? StubServer.base() + "/" + v : v);
            }
        }
        for (String f : PROFILE_INTS) {
            if (r.p(f) != null) {
                me.profile.addProperty(f, r.i(f, 0));
            }
        }
        if (r.p("avatar_original") != null) {
            me.profile.addProperty("avatar_small", me.profile.get("avatar_original").getAsString());
        }
        if (r.p("full_name") != null && r.p("full_name").trim().isEmpty()) {
            throw new ApiError(422, 10022, "the name cannot be empty");
        }
        if (r.p("school_id") != null) {
            JsonObject s = Store.schools.get(r.i("school_id", 0));
            if (s == null) {
                throw new ApiError(404, 10004, "school not found");
            }
            me.profile.addProperty("school_id", s.get("id").getAsInt());
            me.profile.addProperty("school", s.get("school").getAsString());
            me.profile.addProperty("school_name", s.get("school").getAsString());
            JsonObject dist = Store.regions.get(s.get("dist_id").getAsInt());
            me.profile.addProperty("school_region", dist == null ? "" : dist.get("area").getAsString());
            me.profile.addProperty("school_topic_poly_id", s.get("topic_poly_id").getAsInt());
        }
        JsonArray langs = new JsonArray();
        for (int n = 0; r.p("language[" + n + "][language_id]") != null; n++) {
            langs.add(Store.userLanguage(me.id, r.i("language[" + n + "][type]", 1), r.i("language[" + n + "][level]", 1),
                    r.p("language[" + n + "][language_id]")));
        }
        if (langs.size() > 0) {
            me.profile.add("user_language", langs);
        }
    }

    static List<JsonElement> labels(String... reasons) {
        List<JsonElement> out = new ArrayList<>();
        for (int k = 0; k < reasons.length; k++) {
            out.add(obj("id", k + 1, "reason", reasons[k], "level", 1));
        }
        return out;
    }

    static JsonObject tag(int id) {
        for (JsonObject t : Store.tags) {
            if (t.get("id").getAsInt() == id) {
                return t;
            }
        }
        throw new ApiError(404, 10004, "tag not found");
    }

    static List<JsonElement> tagsOf(Store.Account me, int category) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject t : Store.tags) {
            if (category == 0 || t.get("category_id").getAsInt() == category) {
                out.add(obj("id", t.get("id").getAsInt(), "tag_name", t.get("tag_name").getAsString(),
                        "user_id", String.valueOf(me.id), "isset", me.tags.contains(t.get("id").getAsInt()) ? 1 : 0));
            }
        }
        return out;
    }

    static Store.Group group(int id) {
        Store.Group g = Store.groups.get(id);
        if (g == null) {
            throw new ApiError(404, 10004, "group not found");
        }
        return g;
    }

    static JsonObject group(Store.Group g, int viewer) {
        JsonObject o = Store.copy(g.g);
        o.addProperty("num", g.members.size());
        o.addProperty("is_belong_group", g.members.containsKey(viewer) ? 1 : 0);
        o.addProperty("share_url", StubServer.base() + "/web/group?id=" + g.id());
        return o;
    }

    static JsonObject member(Store.Group g, int uid, int viewer) {
        String role = g.members.get(uid);
        return obj("id", g.id() * 100000 + uid, "group_id", g.id(), "user_id", uid, "role_type", role,
                "role_name", "1".equals(role) ? "owner" : "2".equals(role) ? "admin" : "member",
                "profile", Store.user(uid, viewer));
    }
}
