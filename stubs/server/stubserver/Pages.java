package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Auth;
import stubserver.StubServer.Html;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

/**
 * Stand-in for the app's API server: the server-side web pages the app opens in WebActivity, as plain HTML
 * built from the same state (wallet, recharge and withdrawal histories, recharge, feedback, certification,
 * course details and lists, user level, profile, topic, topic label, group, evaluation share page, email
 * activation, password reset, the page of an unpaid recharge order). The pages talk back to the app through
 * the {@code langland://} links WebActivityPresenter handles (profile, group_info, topic_poly, gallery, recharge,
 * buy_course, withdraw, receiver_account, close). Pages that need the user read ?access_token= from the URL.
 */
final class Pages {

    private Pages() {
    }

    static void routes() {
        on("GET", "web/wallet", Auth.PAGE, r -> {
            Store.Account me = r.me();
            return page("Wallet", "<p>Balance: <b>" + money(me.balance, me.currency()) + "</b></p>"
                    + "<p>Frozen in open orders: " + money(me.freeze, me.currency()) + "</p>"
                    + "<p><a href=\"langland://recharge?amount=0\">Top up</a> · <a href=\"langland://withdraw\">Withdraw</a>"
                    + " · <a href=\"langland://receiver_account?auth=0&change=" + (me.receiverAccount == null ? 0 : 1)
                    + "\">Receiver account</a></p>"
                    + "<p><a href=\"" + link(r, "/web/recharge_history") + "\">Recharge history</a> · <a href=\""
                    + link(r, "/web/withdraw_history") + "\">Withdrawal history</a></p>"
                    + "<h2>Recent movements</h2>" + table(me.walletLog, "created_at", "note", "amount", "balance"));
        });
        on("GET", "web/recharge_history", Auth.PAGE, r -> page("Recharge history",
                table(r.me().recharges, "created_at", "order_sn", "channel", "amount", "is_paid")));
        on("GET", "web/withdraw_history", Auth.PAGE, r -> page("Withdrawal history",
                table(r.me().withdrawals, "created_at", "amount", "currency", "receiver_account", "status")));
        on("GET", "web/recharge", Auth.PAGE, r -> {
            StringBuilder sb = new StringBuilder("<p>Balance: " + money(r.me().balance, r.me().currency()) + "</p><ul>");
            for (int amount : new int[]{10, 50, 100, 200}) {
                sb.append("<li><a href=\"langland://recharge?amount=").append(amount).append("\">Top up ")
                        .append(money(amount, r.me().currency())).append("</a></li>");
            }
            return page("Top up", sb.append("</ul>").toString());
        });
        on("GET", "web/pay/*", Auth.PAGE, r -> {
            JsonObject o = Store.rechargeOrders.get(r.args.get(0));
            if (o == null) {
                throw new ApiError(404, 10004, "recharge order not found");
            }
            return page("Payment", "<p>Order " + esc(o.get("order_sn").getAsString()) + ", "
                    + esc(o.get("amount").getAsString()) + " " + esc(o.get("currency").getAsString()) + " by "
                    + esc(o.get("channel").getAsString()) + ".</p><p>Online payment is not available here: the order "
                    + "stays unpaid.</p><p><a href=\"langland://close\">Back</a></p>");
        });
        on("GET", "web/feedback", Auth.PAGE, r -> page("Feedback", "<form method=\"post\" action=\""
                + link(r, "/web/feedback") + "\"><textarea name=\"content\" rows=\"6\" cols=\"40\"></textarea><br>"
                + "<input name=\"contact\" placeholder=\"Contact (optional)\"><br><button>Send</button></form>"));
        on("POST", "web/feedback", Auth.PAGE, r -> {
            String content = r.need("content");
            JsonObject f = obj("content", content, "contact", r.p("contact", ""), "created_at", StubServer.now());
            if (r.me != null) {
                r.me.feedback.add(f);
            }
            return page("Feedback", "<p>Thank you, your feedback was received.</p><p><a href=\"langland://close\">Close</a></p>");
        });
        on("GET", "web/auth/expert", Auth.PAGE, r -> authForm(r, "expert"));
        on("GET", "web/auth/organization", Auth.PAGE, r -> authForm(r, "organization"));
        on("POST", "web/auth/submit", Auth.PAGE, r -> {
            Store.Account me = r.me();
            if (me.phone == null) {
                throw new ApiError(422, 10100, "bind a phone number first");
            }
            me.verifyType = "organization".equals(r.p("type")) ? "organization" : "expert";
            me.profile.addProperty("auth_name", r.need("auth_name"));
            me.verifyStatus = 1;
            return authResult(r);
        });
        on("GET", "web/auth/result", Auth.PAGE, Pages::authResult);
        on("GET", "web/course/*", Auth.PAGE, r -> {
            JsonObject c = Orders.course(r.argInt(0));
            StringBuilder sb = new StringBuilder();
            String cover = c.get("cover_url").getAsString();
            if (!cover.isEmpty()) {
                sb.append("<p><a href=\"langland://gallery?index=0&url=").append(java.net.URLEncoder.encode(cover,
                        java.nio.charset.StandardCharsets.UTF_8)).append("\"><img src=\"").append(esc(cover)).append("\" width=\"100%\"></a></p>");
            }
            sb.append("<p>").append(money(c.get("amount").getAsDouble(), c.get("currency").getAsString())).append(" · ")
                    .append(c.get("quantity").getAsLong()).append(" lessons · until ").append(esc(c.get("expire_time").getAsString()))
                    .append("</p>");
            c.getAsJsonArray("introduce").forEach(i -> sb.append("<p>").append(esc(i.getAsJsonObject().get("intro_content")
                    .getAsString())).append("</p>"));
            Store.Account teacher = Store.accounts.get((int) c.get("user_id").getAsLong());
            if (teacher != null) {
                sb.append("<p>Teacher: <a href=\"langland://profile?uid=").append(teacher.id).append("\">")
                        .append(esc(teacher.name())).append("</a></p>");
            }
            if (r.me == null || r.uid() != c.get("user_id").getAsLong()) {
                sb.append("<p><a href=\"langland://buy_course?id=").append(c.get("id").getAsLong()).append("&price=")
                        .append(c.get("amount").getAsDouble()).append("&currency=").append(esc(c.get("currency").getAsString()))
                        .append("\">Buy</a></p>");
            }
            return page(c.get("title").getAsString(), sb.toString());
        });
        on("GET", "web/course_list/*", Auth.PAGE, r -> {
            Store.Account a = Store.account(r.argInt(0));
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject c : Store.courses.values()) {
                if (c.get("user_id").getAsLong() == a.id) {
                    sb.append("<li><a href=\"").append(link(r, "/web/course/" + c.get("id").getAsLong())).append("\">")
                            .append(esc(c.get("title").getAsString())).append("</a> ")
                            .append(money(c.get("amount").getAsDouble(), c.get("currency").getAsString())).append("</li>");
                }
            }
            return page("Courses by " + a.name(), sb.append("</ul>").toString());
        });
        on("GET", "web/user_level/*", Auth.PAGE, r -> {
            JsonObject st = Store.user(Store.account(r.argInt(0)), r.uid()).getAsJsonObject("user_statistics");
            return page("Level", "<p>Level " + st.get("user_level").getAsInt() + " · score " + st.get("user_score").getAsInt()
                    + "</p><p>Topics: " + st.get("topic_num").getAsInt() + " · evaluations: " + st.get("eva_num").getAsInt()
                    + "</p><p>One level for every five topics; ten points a topic, five an evaluation.</p>");
        });
        on("GET", "web/profile/*", Auth.PAGE, r -> {
            Store.Account a = Store.account(r.argInt(0));
            return page(a.name(), "<p>" + esc(a.profile.get("intro").getAsString()) + "</p><p>Topics: "
                    + Store.topicCount(a.id) + " · fans: " + Store.fansOf(a.id).size() + "</p><p><a href=\"langland://profile?uid="
                    + a.id + "\">Open in the app</a></p>");
        });
        on("GET", "web/topic/*", Auth.PAGE, r -> {
            Store.Topic t = Store.topic(r.argInt(0));
            Store.Account a = Store.account(t.owner());
            return page("Topic by " + a.name(), "<p>" + esc(t.t.get("content").getAsString()) + "</p><p>"
                    + t.likes.size() + " likes · " + t.relays.size() + " relays</p><p><a href=\"langland://profile?uid="
                    + a.id + "\">" + esc(a.name()) + "</a></p>");
        });
        on("GET", "web/topic_poly/*", Auth.PAGE, r -> {
            Store.Poly p = Topics.poly(r.argInt(0));
            return page(p.title, "<p>" + esc(p.description) + "</p><p>" + p.followers.size()
                    + " followers</p><p><a href=\"langland://topic_poly?id=" + p.id + "\">Open in the app</a></p>");
        });
        on("GET", "web/group", Auth.PAGE, r -> {
            Store.Group g = Social.group(r.i("id", 0));
            return page(g.g.get("group_name").getAsString(), "<p>" + esc(g.g.get("group_intro").getAsString()) + "</p><p>"
                    + g.members.size() + " members</p><p><a href=\"langland://group_info?gid=" + g.id() + "\">Open in the app</a></p>");
        });
        on("GET", "web/order_evaluate", Auth.PAGE, r -> {
            for (JsonObject e : Store.evaluations) {
                if (e.get("id").getAsInt() == r.i("id", 0)) {
                    Store.Account who = Store.account(Integer.parseInt(e.get("appraiser_user_id").getAsString()));
                    Store.Account about = Store.account(Integer.parseInt(e.get("appraisee_user_id").getAsString()));
                    return page("Evaluation", "<p>" + esc(who.name()) + " gave " + esc(about.name()) + " "
                            + "★".repeat(e.get("score").getAsInt()) + "</p><p>" + esc(e.get("comment").getAsString()) + "</p>");
                }
            }
            throw new ApiError(404, 10004, "evaluation not found");
        });
        on("GET", "web/activate/*", Auth.NONE, r -> {
            for (Store.Account a : Store.accounts.values()) {
                if (a.email != null && r.args.get(0).equals(a.activationCode)) {
                    a.emailActive = true;
                    a.activationCode = null;
                    return page("Email activated", "<p>" + esc(a.email) + " is activated; you can log in now.</p>");
                }
            }
            throw new ApiError(404, 10004, "this activation link is not valid");
        });
        on("GET", "web/reset_password/*", Auth.NONE, r -> page("New password", "<form method=\"post\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"New password\"><button>Save</button></form>"));
        on("POST", "web/reset_password/*", Auth.NONE, r -> {
            String pw = r.need("password");
            if (pw.length() < 6) {
                throw new ApiError(422, 10022, "the password needs at least 6 characters");
            }
            for (Store.Account a : Store.accounts.values()) {
                if (a.email != null && r.args.get(0).equals(a.activationCode)) {
                    a.password = pw;
                    a.activationCode = null;
                    a.emailActive = true;
                    Store.tokens.values().removeIf(t -> t.userId == a.id);
                    Store.refreshTokens.values().removeIf(t -> t.userId == a.id);
                    return page("New password", "<p>The password of " + esc(a.email) + " was changed.</p>");
                }
            }
            throw new ApiError(404, 10004, "this link is not valid");
        });
    }

    private static Html authForm(Req r, String type) {
        Store.Account me = r.me();
        if (me.verifyStatus != 0) {
            return authResult(r);
        }
        return page(("expert".equals(type) ? "Expert" : "Organisation") + " certification", "<form method=\"post\" action=\""
                + link(r, "/web/auth/submit") + "\"><input type=\"hidden\" name=\"type\" value=\"" + type + "\">"
                + "<input name=\"auth_name\" placeholder=\"" + ("expert".equals(type) ? "Your title" : "Organisation name")
                + "\"><br><a href=\"langland://upload_photo\">Add a photo of your certificate</a><br><button>Apply</button></form>");
    }

    private static Html authResult(Req r) {
        Store.Account me = r.me();
        String state = me.verifyStatus == 0 ? "You have not applied yet." : me.verifyStatus == 1
                ? "Your application (" + esc(me.verifyType) + ") is under review." : "You are certified (" + esc(me.verifyType) + ").";
        return page("Certification", "<p>" + state + "</p><p><a href=\"langland://close\">Close</a></p>");
    }

    // ------------------------------------------------------------------ html

    private static String link(Req r, String path) {
        String token = r.token == null ? "" : (path.contains("?") ? "&" : "?") + "access_token=" + r.token.access;
        return r.base() + path + token;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String money(double amount, String currency) {
        return String.format("%.2f %s", amount, currency == null ? "" : currency);
    }

    private static String table(List<JsonObject> rows, String... columns) {
        if (rows.isEmpty()) {
            return "<p>Nothing yet.</p>";
        }
        StringBuilder sb = new StringBuilder("<table border=\"1\" cellpadding=\"4\"><tr>");
        for (String c : columns) {
            sb.append("<th>").append(esc(c.replace('_', ' '))).append("</th>");
        }
        sb.append("</tr>");
        for (JsonObject row : rows) {
            sb.append("<tr>");
            for (String c : columns) {
                sb.append("<td>").append(row.has(c) && !row.get(c).isJsonNull() ? esc(row.get(c).getAsString()) : "").append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").toString();
    }

    static Html page(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }
}
