package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Auth;
import stubserver.StubServer.Req;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

/**
 * Stand-in for the app's API server: topics and what surrounds them. Topics (create, feeds by type, channel,
 * user, label and language, single, like/unlike, relay, share, collect, click and play counts, hide,
 * recommend, likes received), topic labels ("polys": list, single, inside, follow, mine, search,
 * recommendations), channels, advertisements and their clicks, init_foreground and init_background.
 */
final class Topics {

    private Topics() {
    }

    static void routes() {
        on("GET", "init_foreground", Auth.OPTIONAL, r -> obj("language_filter", arr(Store.languages),
                "advertisement", arr(ads("index_play")), "topic", arr(topics(r, t -> t.t.get("is_recommend").getAsInt() == 1)),
                "topic_channel_recommend", arr(Store.channels)));
        on("POST", "init_background", Auth.REQUIRED, r -> {
            Store.Account me = r.me();
            me.profile.addProperty("timezone", r.p("timezone", me.profile.get("timezone").getAsString()));
            List<Integer> assistants = new ArrayList<>();
            for (Store.Account a : Store.accounts.values()) {
                if (a.profile.get("is_assistant").getAsInt() == 1) {
                    assistants.add(a.id);
                }
            }
            me.lastSeen = System.currentTimeMillis();
            me.onlineState = 1;
            List<JsonElement> open = new ArrayList<>();
            for (JsonObject o : Store.chatOrders.values()) {
                if (o.get("finish_status").getAsInt() == 0 && (o.get("buyer_user_id").getAsInt() == me.id
                        || o.get("seller_user_id").getAsInt() == me.id)) {
                    open.add(Orders.chat(o, me.id));
                }
            }
            return obj("user_info", Store.user(me, me.id), "follow_list", arr(Social.users(Social.followedBy(me.id), me.id)),
                    "assistant_list", arr(Social.users(assistants, me.id)), "unfinish_order", arr(open));
        });

        on("POST", "topic/create", Auth.REQUIRED, r -> {
            JsonObject f = new JsonObject();
            for (String k : new String[]{"language_id", "image_url", "voice_url", "cover_url", "video_url", "content", "lng", "lat"}) {
                f.addProperty(k, r.p(k, ""));
            }
            f.addProperty("show_type", r.i("show_type", 0));
            f.addProperty("pay_type", r.i("pay_type", 1));
            f.addProperty("amount", Math.max(0, r.d("amount", 0)));
            f.addProperty("chat_time", r.d("chat_time", 0));
            f.addProperty("file_size", (long) r.d("file_size", 0));
            f.addProperty("file_length", (long) r.d("file_length", 0));
            f.addProperty("file_width", r.i("file_width", 0));
            f.addProperty("file_height", r.i("file_height", 0));
            f.addProperty("currency", r.me().currency().isEmpty() ? "USD" : r.me().currency());
            if (f.get("content").getAsString().isEmpty() && f.get("image_url").getAsString().isEmpty()
                    && f.get("video_url").getAsString().isEmpty() && f.get("voice_url").getAsString().isEmpty()) {
                throw new ApiError(422, 10022, "a topic needs some content");
            }
            Store.Topic t = create(r.me(), f, r.i("channel_id", 0), 0);
            for (int n = 0; r.p("topic_poly_title[" + n + "]") != null; n++) {
                String title = r.p("topic_poly_title[" + n + "]").trim();
                Store.Poly p = null;
                for (Store.Poly q : Store.polys.values()) {
                    if (q.title.equalsIgnoreCase(title)) {
                        p = q;
                    }
                }
                if (p == null && !title.isEmpty()) {
                    p = Store.poly(title, "", 0, "", 0);
                }
                if (p != null && !t.polys.contains(p.id)) {
                    t.polys.add(p.id);
                }
            }
            return topic(t, r.uid());
        });
        on("GET", "topic", Auth.OPTIONAL, Topics::feed);
        on("GET", "topic/self", Auth.REQUIRED, r -> page(r, topics(r, t -> t.owner() == r.uid()
                && (!"deal".equals(r.p("type")) || t.t.get("pay_type").getAsInt() != 1))));
        on("GET", "topic/user/*", Auth.OPTIONAL, r -> userTopics(r, r.argInt(0)));
        on("GET", "topic/single/*", Auth.OPTIONAL, r -> topic(Store.topic(r.argInt(0)), r.uid()));
        on("GET", "topic/like", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (Store.Topic t : Store.topics.descendingMap().values()) {
                if (t.owner() == r.uid() && t.status == 1) {
                    for (Map.Entry<Integer, String> like : t.likes.entrySet()) {
                        out.add(obj("topic_id", t.id(), "created_at", like.getValue(),
                                "profile", Store.user(like.getKey(), r.uid()), "topic", topic(t, r.uid())));
                    }
                }
            }
            out.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get("created_at").getAsString()).reversed());
            return page(r, out);
        });
        on("GET", "topic/*", Auth.OPTIONAL, r -> userTopics(r, r.argInt(0)));
        on("POST", "topic/like", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("topic_id", 0));
            if (t.likes.containsKey(r.uid())) {
                throw new ApiError(422, 10060, "you already like this topic");
            }
            t.likes.put(r.uid(), StubServer.nowInShanghai());
            if (t.owner() != r.uid()) {
                // the owner learns of the like by an IM notice from the likes account 9998 (TopicLikeMessageElement)
                StubServer.notice("9998", t.owner(), obj("message_type", "LL:TopicLike", "message_content",
                        obj("from_account", String.valueOf(r.uid()), "topic_id", t.id())));
            }
            return new StubServer.Reply(topic(t, r.uid()), intimacy(t.owner(), r.uid(), 1));
        });
        on("POST", "topic/cancel_like", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("topic_id", 0));
            if (t.likes.remove(r.uid()) == null) {
                throw new ApiError(422, 10061, "you do not like this topic");
            }
            return topic(t, r.uid());
        });
        on("POST", "topic/relay", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("topic_id", 0));
            t.relays.add(r.uid());
            return topic(t, r.uid());
        });
        on("POST", "topic/share", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("topic_id", 0));
            t.shares++;
            return obj("share_num", t.shares);
        });
        on("POST", "topic/click", Auth.NONE, r -> obj("click_num", ++Store.topic(r.i("topic_id", 0)).clicks));
        on("POST", "topic/play", Auth.OPTIONAL, r -> obj("play_num", ++Store.topic(r.i("topic_id", 0)).plays));
        on("POST", "topic/status", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("id", 0));
            if (t.owner() != r.uid()) {
                throw new ApiError(403, 10062, "only the author can hide a topic");
            }
            t.status = r.i("status", 0) == 1 ? 1 : 0;
            return obj("id", t.id(), "status", t.status);
        });
        on("PUT", "topic/recommend/*", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.argInt(0));
            int next = t.t.get("is_recommend").getAsInt() == 1 ? 0 : 1;
            t.t.addProperty("is_recommend", next);
            return obj("id", t.id(), "is_recommend", next, "message", next == 1 ? "recommended" : "recommendation removed");
        });

        on("GET", "collect", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            List<Integer> ids = new ArrayList<>(Store.collects.keySet());
            for (int k = ids.size() - 1; k >= 0; k--) {
                JsonObject c = Store.collects.get(ids.get(k));
                Store.Topic t = Store.topics.get(c.get("object_id").getAsInt());
                if (c.get("user_id").getAsInt() == r.uid() && t != null && t.status == 1) {
                    out.add(topic(t, r.uid()));
                }
            }
            return page(r, out);
        });
        on("POST", "collect", Auth.REQUIRED, r -> {
            Store.Topic t = Store.topic(r.i("object_id", 0));
            if (collectId(r.uid(), t.id()) != 0) {
                throw new ApiError(422, 10063, "already collected");
            }
            int id = Store.nextId();
            Store.collects.put(id, obj("id", id, "user_id", r.uid(), "object_id", t.id(), "type", r.i("type", 1)));
            return obj("collect_id", id, "object_id", t.id());
        });
        on("DELETE", "collect/*", Auth.REQUIRED, r -> {
            JsonObject c = Store.collects.get(r.argInt(0));
            if (c == null || c.get("user_id").getAsInt() != r.uid()) {
                throw new ApiError(404, 10004, "collection not found");
            }
            Store.collects.remove(r.argInt(0));
            return obj("collect_id", r.argInt(0));
        });

        on("GET", "topic_channel", Auth.OPTIONAL, r -> page(r, Store.list(Store.channels), 100));
        on("GET", "topic_poly/recommend", Auth.OPTIONAL, r -> page(r, Store.list(Store.channels), 100));
        on("GET", "topic_poly", Auth.OPTIONAL, Topics::polyOverview);
        on("GET", "topic_poly/visitor", Auth.NONE, Topics::polyOverview);
        on("GET", "topic_poly/pop_recommend", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (int pid : r.me().polyFollows) {
                Store.Topic latest = null;
                for (Store.Topic t : Store.topics.values()) {
                    if (t.status == 1 && t.polys.contains(pid)) {
                        latest = t;
                    }
                }
                if (latest != null) {
                    out.add(obj("topic", topic(latest, r.uid()), "my_follow_poly", poly(Store.polys.get(pid), r.uid())));
                }
            }
            return page(r, out);
        });
        on("GET", "topic_poly/single/*", Auth.OPTIONAL, r -> poly(poly(r.argInt(0)), r.uid()));
        on("GET", "topic_poly/inside/*", Auth.OPTIONAL, r -> {
            int pid = poly(r.argInt(0)).id;
            List<JsonElement> list = topics(r, t -> t.polys.contains(pid));
            if ("hot".equals(r.p("type")) || "1".equals(r.p("type"))) {
                list.sort(Comparator.comparingInt(e -> -e.getAsJsonObject().get("like_num").getAsInt()));
            }
            return page(r, list);
        });
        on("POST", "topic_poly/follow", Auth.REQUIRED, r -> {
            Store.Poly p = poly(r.i("topic_poly_id", 0));
            p.followers.add(r.uid());
            r.me().polyFollows.add(p.id);
            return poly(p, r.uid());
        });
        on("DELETE", "topic_poly/follow/*", Auth.REQUIRED, r -> {
            Store.Poly p = poly(r.argInt(0));
            if (!p.followers.remove(r.uid())) {
                throw new ApiError(422, 10064, "you do not follow this label");
            }
            r.me().polyFollows.remove(p.id);
            return poly(p, r.uid());
        });
        on("GET", "topic_poly/self", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (int pid : r.me().polyFollows) {
                out.add(poly(Store.polys.get(pid), r.uid()));
            }
            return page(r, out, 100);
        });
        on("GET", "topic_poly/search", Auth.OPTIONAL, r -> {
            String q = r.p("search", "").trim().toLowerCase(Locale.ROOT);
            List<JsonElement> out = new ArrayList<>();
            for (Store.Poly p : Store.polys.values()) {
                if (!q.isEmpty() && p.title.toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(poly(p, r.uid()));
                }
            }
            return page(r, out);
        });

        on("GET", "advertisement", Auth.OPTIONAL, r -> {
            String type = r.p("type", "index");
            if ("index".equals(type)) {
                JsonObject o = obj("index_play", arr(ads("index_play")), "index_roll", arr(ads("index_roll")));
                o.add("resp_data", arr(ads("index_play")));
                return o;
            }
            String key = "poly".equals(type) ? "poly:" + r.p("topic_poly_id") : "channel:" + r.p("topic_channel");
            return page(r, ads(key));
        });
        on("POST", "advertisement/click/*", Auth.NONE, r -> {
            if (Store.ads.stream().noneMatch(a -> a.get("id").getAsInt() == r.argInt(0))) {
                throw new ApiError(404, 10004, "advertisement not found");
            }
            return obj("id", r.argInt(0), "click_num", Store.adClicks.merge(r.argInt(0), 1, Integer::sum));
        });
    }

    // ------------------------------------------------------------------ topics

    /** Stores a new topic for the account; channel and label may be 0. */
    static Store.Topic create(Store.Account owner, JsonObject fields, int channelId, int polyId) {
        Store.Topic t = new Store.Topic();
        t.t = fields;
        int id = Store.topics.isEmpty() ? 1 : Store.topics.lastKey() + 1;
        t.t.addProperty("id", id);
        t.t.addProperty("user_id", owner.id);
        t.t.addProperty("is_recommend", 0);
        t.t.addProperty("created_at", StubServer.now());
        t.t.addProperty("reset_time", String.valueOf(System.currentTimeMillis()));
        t.t.addProperty("reset_type", 0);
        t.channelId = channelId;
        if (polyId > 0) {
            t.polys.add(polyId);
        }
        Store.topics.put(id, t);
        return t;
    }

    static int collectId(int uid, int topicId) {
        for (JsonObject c : Store.collects.values()) {
            if (c.get("user_id").getAsInt() == uid && c.get("object_id").getAsInt() == topicId) {
                return c.get("id").getAsInt();
            }
        }
        return 0;
    }

    /** A topic as the viewer sees it. */
    static JsonObject topic(Store.Topic t, int viewer) {
        JsonObject o = Store.copy(t.t);
        o.remove("lng");
        o.remove("lat");
        o.addProperty("is_mine", t.owner() == viewer ? 1 : 0);
        o.addProperty("is_like", t.likes.containsKey(viewer) ? 1 : 0);
        o.addProperty("is_relay", t.relays.contains(viewer) ? 1 : 0);
        o.addProperty("like_num", t.likes.size());
        o.addProperty("relay_num", t.relays.size());
        o.addProperty("time_diff", (System.currentTimeMillis() - Long.parseLong(t.t.get("reset_time").getAsString())) / 1000);
        o.addProperty("heat_time", t.likes.size() * 10 + t.clicks + t.relays.size() * 5);
        int orders = 0;
        for (JsonObject c : Store.chatOrders.values()) {
            orders += c.get("topic_id").getAsInt() == t.id() ? 1 : 0;
        }
        o.addProperty("order_num", orders);
        o.addProperty("collect_id", collectId(viewer, t.id()));
        o.addProperty("distance", 0);
        o.add("profile", Store.user(t.owner(), viewer));
        JsonObject course = Orders.courseOnSale(t.owner());
        if (course != null) {
            o.add("course", course); // the owner's course on sale, shown under the topic
        }
        JsonArray labels = new JsonArray();
        for (int pid : t.polys) {
            // in a topic's own list a label names that topic (the app caches labels per topic)
            JsonObject label = poly(Store.polys.get(pid), viewer);
            label.addProperty("topic_id", t.id());
            labels.add(label);
        }
        o.add("topic_poly", labels);
        return o;
    }

    /** Visible topics (not hidden, author not blocked by the viewer), newest first, that pass the filter. */
    static List<JsonElement> topics(Req r, Predicate<Store.Topic> filter) {
        Set<Integer> blocked = r.me == null ? Set.of() : r.me.blacklist;
        List<JsonElement> out = new ArrayList<>();
        for (Store.Topic t : Store.topics.descendingMap().values()) {
            if (t.status == 1 && !blocked.contains(t.owner()) && filter.test(t)) {
                out.add(topic(t, r.uid()));
            }
        }
        return out;
    }

    private static Object userTopics(Req r, int uid) {
        Store.account(uid);
        List<JsonElement> list = topics(r, t -> t.owner() == uid);
        int limit = r.i("limit", 0);
        return limit > 0 ? page(r, list, limit) : page(r, list);
    }

    /**
     * GET topic: type 1 latest (paged by reset_time), 2 by language (lang, negate=1 for the others), 3 by the
     * people I follow; channel_id narrows to a channel (its own topics and those of its label).
     */
    private static Object feed(Req r) {
        int type = r.i("type", 1);
        if (type == 3 && r.me == null) {
            throw new ApiError(401, 10009, "please log in");
        }
        int channelId = r.i("channel_id", -1);
        int channelPoly = 0;
        for (JsonObject c : Store.channels) {
            if (c.get("id").getAsInt() == channelId) {
                channelPoly = c.get("topic_poly_id").getAsInt();
            }
        }
        final int poly = channelPoly;
        String lang = r.p("lang", "");
        boolean negate = "1".equals(r.p("negate"));
        long resetTime = (long) r.d("reset_time", 0);
        List<String> langs = new ArrayList<>();
        for (String l : lang.isEmpty() ? new String[0] : lang.split(",")) {
            // the filter screen sends the languages' numeric ids, other callers their codes
            for (JsonObject info : Store.languages) {
                if (info.get("id").getAsString().equals(l)) {
                    l = info.get("language_id").getAsString();
                }
            }
            langs.add(l);
        }
        if (negate && langs.isEmpty()) {
            // "other": the languages the filter screen offers are left out
            for (JsonObject info : Store.languages) {
                langs.add(info.get("language_id").getAsString());
            }
        }
        return page(r, topics(r, t -> {
            if (channelId > 0 && t.channelId != channelId && !t.polys.contains(poly)) {
                return false;
            }
            if (type == 2 && !langs.isEmpty() && langs.contains(t.t.get("language_id").getAsString()) == negate) {
                return false;
            }
            if (type == 3 && !Store.following(r.uid(), t.owner())) {
                return false;
            }
            return resetTime <= 0 || Long.parseLong(t.t.get("reset_time").getAsString()) < resetTime;
        }));
    }

    // ------------------------------------------------------------------ labels, ads

    static Store.Poly poly(int id) {
        Store.Poly p = Store.polys.get(id);
        if (p == null) {
            throw new ApiError(404, 10004, "topic label not found");
        }
        return p;
    }

    static JsonObject poly(Store.Poly p, int viewer) {
        Set<Integer> joined = new LinkedHashSet<>();
        int posts = 0;
        int latest = 0;
        for (Store.Topic t : Store.topics.values()) {
            if (t.status == 1 && t.polys.contains(p.id)) {
                joined.add(t.owner());
                posts++;
                latest = t.id();
            }
        }
        return obj("id", p.id, "topic_id", latest, "join_num", joined.size(), "follow_num", p.followers.size(),
                "total_post_num", posts, "is_follow", p.followers.contains(viewer) ? 1 : 0, "type", p.type,
                "topic_poly_multi", obj("topic_poly_title", p.title, "topic_poly_description", p.description,
                        "school_region", p.schoolRegion));
    }

    private static Object polyOverview(Req r) {
        List<JsonElement> recommend = new ArrayList<>();
        List<Store.Poly> popular = new ArrayList<>();
        boolean schools = "1".equals(r.p("type"));
        for (Store.Poly p : Store.polys.values()) {
            if (schools && p.type != 1) {
                continue;
            }
            popular.add(p);
            for (JsonObject c : Store.channels) {
                if (c.get("topic_poly_id").getAsInt() == p.id) {
                    recommend.add(poly(p, r.uid()));
                }
            }
        }
        popular.sort(Comparator.comparingInt(p -> -p.followers.size()));
        List<JsonElement> pop = new ArrayList<>();
        for (Store.Poly p : popular) {
            pop.add(poly(p, r.uid()));
        }
        return obj("topicPolyRecommend", arr(schools ? pop : recommend), "topicPolyPopular", arr(pop));
    }

    static List<JsonElement> ads(String type) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject a : Store.ads) {
            if (a.get("type").getAsString().equals(type)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The envelope's extra when a user's action raises the intimacy with another user. */
    static JsonObject intimacy(int otherUser, int me, int up) {
        return otherUser == me ? null : obj("intimacy_info", obj("user_id", String.valueOf(otherUser), "intimacy_up", up));
    }
}
