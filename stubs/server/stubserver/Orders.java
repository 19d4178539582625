package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Auth;
import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.page;

/**
 * Stand-in for the app's API server: orders and money. Every account has a balance held here, in its own
 * currency (amounts between currencies are converted at Store.RATES). Flows paid from that balance work:
 * paid chats (invitation, accept, start, check-out, refund, deny, cancel), cash gifts (give, check, receive;
 * 24 h to open), courses (buy, pay, consumer codes, refund), evaluations, withdrawals. A balance too low
 * answers code 20201 with error {diff_amount, order_amount}. Billing never succeeds by itself: the
 * recharge endpoints (PayPal, FenQiLe, Alipay, WeChat Pay) create an order that stays unpaid (is_paid false),
 * and a course paid by an outside channel stays unpaid likewise.
 */
final class Orders {

    /** A cash gift can be opened for this long. */
    private static final long GIFT_TTL_MS = 24L * 3600 * 1000;

    private Orders() {
    }

    static void routes() {
        on("POST", "chat/send_invitation", Auth.REQUIRED, Orders::invite);
        on("POST", "chat/handle_invitation", Auth.REQUIRED, Orders::handleInvitation);
        on("POST", "chat/checkout", Auth.REQUIRED, r -> {
            JsonObject o = chatOrder(r.need("order_sn"), r.uid());
            if (o.get("buyer_user_id").getAsInt() != r.uid()) {
                throw new ApiError(403, 10070, "only the buyer can settle this order");
            }
            if (o.get("finish_status").getAsInt() == 1) {
                throw new ApiError(422, 10071, "this order is already finished");
            }
            if (o.get("pay_status").getAsInt() == 0) {
                charge(r.me(), o);
            }
            settle(o, true);
            o.addProperty("end_time", StubServer.now());
            return chat(o, r.uid());
        });
        on("POST", "chat/refund", Auth.REQUIRED, Orders::refundChat);
        on("GET", "chat/refund_reason", Auth.REQUIRED, r -> page(r, Social.labels("The chat did not take place",
                "The partner was late or absent", "Poor quality", "Other"), 50));
        on("GET", "chat/buy_list", Auth.REQUIRED, r -> page(r, chatList(r, "buyer_user_id")));
        on("GET", "chat/sale_list", Auth.REQUIRED, r -> page(r, chatList(r, "seller_user_id")));

        on("GET", "evaluate/reason", Auth.REQUIRED, r -> page(r, Social.labels("Patient", "Well prepared",
                "Clear pronunciation", "Fun to talk to", "Punctual"), 50));
        on("GET", "evaluate/order", Auth.REQUIRED, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject e : Store.evaluations) {
                if (e.get("order_sn").getAsString().equals(r.need("order_sn"))) {
                    out.add(evaluation(e, r.uid()));
                }
            }
            return page(r, out);
        });
        on("POST", "evaluate", Auth.REQUIRED, Orders::evaluate);
        on("GET", "evaluate/*", Auth.OPTIONAL, r -> {
            String uid = String.valueOf(Store.account(r.argInt(0)).id);
            List<JsonElement> out = new ArrayList<>();
            for (int k = Store.evaluations.size() - 1; k >= 0; k--) {
                JsonObject e = Store.evaluations.get(k);
                if (e.get("appraisee_user_id").getAsString().equals(uid)) {
                    out.add(evaluation(e, r.uid()));
                }
            }
            return page(r, out);
        });

        on("GET", "wallet", Auth.REQUIRED, r -> obj("balance", r.me().balance, "freeze_cash", r.me().freeze,
                "currency", r.me().currency()));
        for (String channel : new String[]{"paypal", "fqlpay", "alipay", "wxpay"}) {
            on("POST", channel + "/payment", Auth.REQUIRED, r -> recharge(r, channel));
        }
        on("GET", "order_recharge/is_paid", Auth.REQUIRED, r -> {
            JsonObject o = Store.rechargeOrders.get(r.need("order_sn"));
            if (o == null || o.get("user_id").getAsInt() != r.uid()) {
                throw new ApiError(404, 10004, "recharge order not found");
            }
            return obj("order_sn", o.get("order_sn").getAsString(), "is_paid", false, "status", 0);
        });
        on("GET", "withdraw_cash", Auth.REQUIRED, r -> withdrawInfo(r.me()));
        on("POST", "withdraw_cash", Auth.REQUIRED, Orders::withdraw);
        on("POST", "withdraw_cash/account", Auth.REQUIRED, Orders::receiverAccount);
        on("POST", "withdraw_cash/verify/account", Auth.REQUIRED, Orders::receiverAccount);

        on("GET", "reward_money/tip", Auth.REQUIRED, r -> obj("title", "Cash gifts",
                "content", "A gift is taken from your balance at once; the receiver has 24 hours to open it, "
                        + "after which it returns to you.", "version", 1));
        on("POST", "reward_money/give", Auth.REQUIRED, Orders::giveGift);
        on("GET", "reward_money/is_receive", Auth.REQUIRED, r -> gift(present(r.i("reward_id", 0))));
        on("POST", "reward_money/receive", Auth.REQUIRED, r -> {
            JsonObject p = present(r.i("reward_id", 0));
            if (p.get("reward_user_id").getAsInt() != r.uid()) {
                throw new ApiError(403, 10080, "this gift is not for you");
            }
            if (gift(p).get("is_expired").getAsInt() == 1) {
                throw new ApiError(422, 10081, "this gift has expired");
            }
            if (p.get("is_receive").getAsInt() == 0) {
                p.addProperty("is_receive", 1);
                p.addProperty("updated_at", StubServer.now());
                r.me().book(p.get("amount_passive").getAsDouble(), "gift received #" + p.get("reward_id").getAsInt());
            }
            return gift(p);
        });

        on("GET", "course/single/*", Auth.OPTIONAL, r -> course(r.argInt(0)));
        on("GET", "course/more_course/*", Auth.OPTIONAL, r -> {
            JsonObject latest = courseOnSale(Store.account(r.argInt(0)).id);
            if (latest == null) {
                throw new ApiError(404, 10004, "this user has no course on sale");
            }
            return latest;
        });
        on("POST", "order_course/buy", Auth.REQUIRED, Orders::buyCourse);
        on("POST", "order_course/pay", Auth.REQUIRED, Orders::payCourse);
        on("POST", "order_course/is_buy_success", Auth.REQUIRED, r -> {
            JsonObject o = courseOrder(r.need("course_sn"), r.uid());
            boolean paid = o.get("pay_status").getAsInt() >= 1;
            return obj("status", paid ? 1 : 0, "is_paid", paid, "balance", r.me().balance);
        });
        on("GET", "order_course/my_orderlist", Auth.REQUIRED, r -> {
            // type 1 the orders I bought, 2 the ones I sold (OrderCourseListActivity's tabs)
            String side = r.i("type", 1) == 2 ? "seller_user_id" : "buyer_user_id";
            int status = r.i("status", 0);
            List<JsonElement> out = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(Store.courseOrders.values());
            for (int k = all.size() - 1; k >= 0; k--) {
                JsonObject o = all.get(k);
                if (o.get(side).getAsString().equals(String.valueOf(r.uid())) && o.get("pay_status").getAsInt() > 0
                        && (status == 0 || o.get("pay_status").getAsInt() == status)) {
                    out.add(courseOrderView(o, r.uid()));
                }
            }
            return page(r, out);
        });
        on("GET", "order_course/info", Auth.REQUIRED, r -> courseOrderView(courseOrder(r.need("order_sn"), r.uid()), r.uid()));
        on("POST", "order_course/send_code", Auth.REQUIRED, r -> {
            JsonObject o = courseOrder(r.need("order_sn"), r.uid());
            requireSide(o, "buyer_user_id", r.uid());
            requireStatus(o, 1, 2);
            o.addProperty("pay_status", 2);
            touch(o);
            return courseOrderView(o, r.uid());
        });
        on("POST", "order_course/verify_code", Auth.REQUIRED, r -> {
            for (JsonObject o : Store.courseOrders.values()) {
                if (o.get("consumer_code").getAsString().equals(r.need("consumer_code").trim())
                        && o.get("seller_user_id").getAsString().equals(String.valueOf(r.uid()))) {
                    requireStatus(o, 1, 2);
                    o.addProperty("pay_status", 2);
                    touch(o);
                    return courseOrderView(o, r.uid());
                }
            }
            throw new ApiError(422, 10090, "no order of yours has this consumer code");
        });
        on("POST", "order_course/confirm_code", Auth.REQUIRED, r -> {
            JsonObject o = courseOrder(r.need("order_sn"), r.uid());
            requireStatus(o, 1, 2);
            o.addProperty("pay_status", 3);
            touch(o);
            Store.account(o.get("seller_user_id").getAsInt()).book(o.get("amount_passive").getAsDouble(),
                    "course order " + o.get("order_sn").getAsString());
            return courseOrderView(o, r.uid());
        });
        on("POST", "order_course/refund", Auth.REQUIRED, r -> {
            JsonObject o = courseOrder(r.need("order_sn"), r.uid());
            boolean buyer = o.get("buyer_user_id").getAsString().equals(String.valueOf(r.uid()));
            if (buyer) {
                requireStatus(o, 1, 2);
                if (course(o.get("course_id").getAsInt()).get("type").getAsLong() == 3) {
                    throw new ApiError(422, 10091, "this course cannot be refunded");
                }
                o.addProperty("pay_status", 4);
            } else {
                requireStatus(o, 4, 4);
                o.addProperty("pay_status", 5);
                o.addProperty("refund_time", StubServer.now());
                Store.account(Integer.parseInt(o.get("buyer_user_id").getAsString())).book(
                        o.get("amount_initative").getAsDouble(), "course refund " + o.get("order_sn").getAsString());
            }
            touch(o);
            return courseOrderView(o, r.uid());
        });
    }

    // ------------------------------------------------------------------ paid chats

    private static void lowBalance(Store.Account a, double amount) {
        throw new ApiError(402, 20201, "your balance is too low",
                obj("diff_amount", Store.round(amount - a.balance), "order_amount", amount));
    }

    /** Takes the order amount (in the buyer's currency) from the buyer's balance into the freeze. */
    private static void charge(Store.Account buyer, JsonObject o) {
        double amount = o.get("amount_initative").getAsDouble();
        if (buyer.balance < amount) {
            lowBalance(buyer, amount);
        }
        buyer.book(-amount, "chat order " + o.get("order_sn").getAsString());
        buyer.freeze = Store.round(buyer.freeze + amount);
        o.addProperty("pay_status", 1);
    }

    /** Ends a paid order: the frozen amount goes to the seller (toSeller) or back to the buyer. */
    private static void settle(JsonObject o, boolean toSeller) {
        Store.Account buyer = Store.account(o.get("buyer_user_id").getAsInt());
        Store.Account seller = Store.account(o.get("seller_user_id").getAsInt());
        if (o.get("pay_status").getAsInt() >= 1 && o.get("finish_status").getAsInt() == 0) {
            double amount = o.get("amount_initative").getAsDouble();
            buyer.freeze = Store.round(Math.max(0, buyer.freeze - amount));
            if (toSeller) {
                seller.book(o.get("amount_passive").getAsDouble(), "chat order " + o.get("order_sn").getAsString());
                o.addProperty("pay_status", 3);
            } else {
                buyer.book(amount, "chat order refund " + o.get("order_sn").getAsString());
                o.addProperty("pay_status", 6);
                o.addProperty("refund_time", StubServer.now());
            }
        }
        o.addProperty("finish_status", 1);
        o.addProperty("updated_at", StubServer.now());
    }

    private static Object invite(Req r) {
        Store.Account me = r.me();
        Store.Topic t = Store.topic(r.i("topic_id", 0));
        if (t.owner() == me.id) {
            throw new ApiError(422, 10072, "you cannot invite yourself");
        }
        Store.Account seller = Store.account(t.owner());
        if (seller.blacklist.contains(me.id)) {
            throw new ApiError(422, 10073, "this user does not take invitations from you");
        }
        double chatTime = r.d("chat_time", t.t.get("chat_time").getAsDouble());
        double price = t.t.get("amount").getAsDouble();
        double topicMinutes = t.t.get("chat_time").getAsDouble();
        double amount = t.t.get("pay_type").getAsInt() == 2 && topicMinutes > 0 ? price * chatTime / topicMinutes : price;
        String topicCurrency = t.t.get("currency").getAsString();
        String buyerCurrency = me.currency().isEmpty() ? topicCurrency : me.currency();
        String sellerCurrency = seller.currency().isEmpty() ? topicCurrency : seller.currency();
        JsonObject o = obj("id", Store.nextId(), "order_sn", Store.sn("C"), "topic_id", t.id(), "inviter_user_id", me.id,
                "buyer_user_id", me.id, "seller_user_id", seller.id, "chat_time", chatTime, "currency", topicCurrency,
                "amount", Store.round(amount), "currency_initative", buyerCurrency, "currency_passive", sellerCurrency,
                "amount_initative", Store.convert(amount, topicCurrency, buyerCurrency),
                "amount_passive", Store.convert(amount, topicCurrency, sellerCurrency), "main_reason", "", "other_reason", "",
                "finish_status", 0, "order_status", 1, "pay_status", 0, "is_appeal", 0, "is_voucher", 0,
                "buyer_comment", 0, "seller_comment", 0, "created_at", StubServer.now(), "updated_at", StubServer.now());
        if (t.t.get("pay_type").getAsInt() == 2 && amount > 0) {
            charge(me, o);
        }
        Store.chatOrders.put(o.get("order_sn").getAsString(), o);
        // each side learns of the new order by an order-status tip from the other (its own copy hidden)
        JsonObject text = obj(String.valueOf(me.id), "You invited " + seller.name() + " to a chat",
                String.valueOf(seller.id), me.name() + " invited you to a chat");
        for (Store.Account[] pair : new Store.Account[][] {{seller, me}, {me, seller}}) {
            StubServer.notice(String.valueOf(pair[0].id), pair[1].id, obj("message_type", "LL:OrderStatusTips", "message_content",
                    obj("version", 2, "op", "update_order", "self_hidden", 1, "op_content", obj("order", chat(o, pair[1].id), "content", text))));
        }
        return new StubServer.Reply(chat(o, me.id), Topics.intimacy(seller.id, me.id, 2));
    }

    /** order_status 2 start, 3 accept (the buyer pays here if not yet paid), 4 deny, 5 time out, 6 cancel. */
    private static Object handleInvitation(Req r) {
        JsonObject o = chatOrder(r.need("order_sn"), r.uid());
        int next = r.i("order_status", 0);
        if (o.get("finish_status").getAsInt() == 1) {
            throw new ApiError(422, 10071, "this order is already finished");
        }
        boolean buyer = o.get("buyer_user_id").getAsInt() == r.uid();
        switch (next) {
            case 2:
                o.addProperty("start_time", StubServer.now());
                break;
            case 3:
                if (buyer && o.get("pay_status").getAsInt() == 0 && o.get("amount_initative").getAsDouble() > 0) {
                    charge(r.me(), o);
                }
                o.addProperty("accept_time", StubServer.now());
                break;
            case 4:
            case 5:
                settle(o, false);
                break;
            case 6:
                if (!buyer) {
                    throw new ApiError(403, 10074, "only the inviter can cancel");
                }
                settle(o, false);
                break;
            default:
                throw new ApiError(422, 10022, "unknown order_status");
        }
        o.addProperty("order_status", next);
        o.addProperty("updated_at", StubServer.now());
        return chat(o, r.uid());
    }

    /** pay_status 4 the buyer asks for a refund; 5 the seller refuses it (paid out); 6 the seller refunds. */
    private static Object refundChat(Req r) {
        JsonObject o = chatOrder(r.need("order_sn"), r.uid());
        int next = r.i("pay_status", 4);
        boolean buyer = o.get("buyer_user_id").getAsInt() == r.uid();
        int now = o.get("pay_status").getAsInt();
        if (next == 4) {
            if (!buyer || now != 1 || o.get("finish_status").getAsInt() == 1) {
                throw new ApiError(422, 10075, "a refund can be asked only by the buyer of a paid, open order");
            }
            o.addProperty("pay_status", 4);
            o.addProperty("main_reason", r.p("main_reason", ""));
            o.addProperty("other_reason", r.p("other_reason", ""));
            o.addProperty("updated_at", StubServer.now());
        } else if (next == 5 || next == 6) {
            if (buyer || now != 4) {
                throw new ApiError(422, 10076, "only the seller answers a refund request");
            }
            o.addProperty("pay_status", 1);
            settle(o, next == 5);
            if (next == 5) {
                o.addProperty("pay_status", 5);
            }
        } else {
            throw new ApiError(422, 10022, "unknown pay_status");
        }
        return chat(o, r.uid());
    }

    private static JsonObject chatOrder(String sn, int uid) {
        JsonObject o = Store.chatOrders.get(sn);
        if (o == null || o.get("buyer_user_id").getAsInt() != uid && o.get("seller_user_id").getAsInt() != uid) {
            throw new ApiError(404, 10004, "order not found");
        }
        return o;
    }

    static JsonObject chat(JsonObject o, int viewer) {
        JsonObject c = Store.copy(o);
        Store.Topic t = Store.topics.get(o.get("topic_id").getAsInt());
        if (t != null) {
            c.add("topic", Topics.topic(t, viewer));
        }
        return c;
    }

    /** status 1 open orders, 2 finished ones, else all. */
    private static List<JsonElement> chatList(Req r, String side) {
        int status = r.i("status", 0);
        List<JsonElement> out = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(Store.chatOrders.values());
        for (int k = all.size() - 1; k >= 0; k--) {
            JsonObject o = all.get(k);
            int finished = o.get("finish_status").getAsInt();
            if (o.get(side).getAsInt() == r.uid() && (status == 0 || status == 1 && finished == 0 || status == 2 && finished == 1)) {
                out.add(chat(o, r.uid()));
            }
        }
        return out;
    }

    private static Object evaluate(Req r) {
        JsonObject o = chatOrder(r.need("order_sn"), r.uid());
        if (o.get("finish_status").getAsInt() == 0) {
            throw new ApiError(422, 10077, "an order can be evaluated once it is finished");
        }
        boolean buyer = o.get("buyer_user_id").getAsInt() == r.uid();
        String mark = buyer ? "buyer_comment" : "seller_comment";
        if (o.get(mark).getAsInt() != 0) {
            throw new ApiError(422, 10078, "you have already evaluated this order");
        }
        int score = r.i("score", 0);
        if (score < 1 || score > 5) {
            throw new ApiError(422, 10022, "the score is 1 to 5");
        }
        JsonArray reasons = new JsonArray();
        List<JsonElement> all = Social.labels("Patient", "Well prepared", "Clear pronunciation", "Fun to talk to", "Punctual");
        if (r.json != null && r.json.has("reason")) {
            for (JsonElement e : r.json.getAsJsonArray("reason")) {
                int id = e.getAsInt();
                if (id >= 1 && id <= all.size()) {
                    reasons.add(all.get(id - 1));
                } else if (id == 0) {
                    reasons.add(all.get(0));
                }
            }
        }
        int other = buyer ? o.get("seller_user_id").getAsInt() : o.get("buyer_user_id").getAsInt();
        Store.Topic t = Store.topics.get(o.get("topic_id").getAsInt());
        JsonObject e = obj("id", Store.nextId(), "order_sn", o.get("order_sn").getAsString(),
                "appraiser_user_id", String.valueOf(r.uid()), "appraisee_user_id", String.valueOf(other),
                "language_id", t == null ? "" : t.t.get("language_id").getAsString(), "score", score, "reason", reasons,
                "comment", r.p("comment", ""), "created_at", StubServer.now());
        Store.evaluations.add(e);
        o.addProperty(mark, r.uid());
        return obj("url", StubServer.base() + "/web/order_evaluate?id=" + e.get("id").getAsInt() + "&order_sn="
                + o.get("order_sn").getAsString());
    }

    static JsonObject evaluation(JsonObject e, int viewer) {
        JsonObject c = Store.copy(e);
        c.add("appraiser_profile", Store.user(Integer.parseInt(e.get("appraiser_user_id").getAsString()), viewer));
        return c;
    }

    // ------------------------------------------------------------------ wallet

    /** A recharge order that no payment ever completes here. */
    private static Object recharge(Req r, String channel) {
        return recharge(r.me(), channel, r.d("amount", 0), r.i("order_type", 1));
    }

    private static JsonObject recharge(Store.Account me, String channel, double amount, int orderType) {
        if (amount <= 0) {
            throw new ApiError(422, 10022, "the amount must be positive");
        }
        String sn = Store.sn("R");
        JsonObject o = obj("order_sn", sn, "user_id", me.id, "channel", channel, "amount", amount,
                "currency", me.currency(), "order_type", orderType, "is_paid", false, "created_at", StubServer.now());
        Store.rechargeOrders.put(sn, o);
        me.recharges.add(0, o);
        return obj("order_sn", sn, "link_url", StubServer.base() + "/web/pay/" + sn);
    }

    private static JsonObject withdrawInfo(Store.Account a) {
        int thisMonth = 0;
        String month = StubServer.now().substring(0, 7);
        for (JsonObject w : a.withdrawals) {
            thisMonth += w.get("created_at").getAsString().startsWith(month) ? 1 : 0;
        }
        JsonArray amounts = new JsonArray();
        for (int v : new int[]{50, 100, 200, 500}) {
            amounts.add(obj("amount", v));
        }
        return obj("balance", a.balance, "limit_count", Math.max(0, 3 - thisMonth), "amount_list", amounts,
                "currency", a.currency(), "receiver_account", a.receiverAccount, "receiver_name", a.receiverName);
    }

    private static Object withdraw(Req r) {
        Store.Account me = r.me();
        double amount = r.d("amount", 0);
        if (amount <= 0) {
            throw new ApiError(422, 10022, "the amount must be positive");
        }
        if (withdrawInfo(me).get("limit_count").getAsInt() == 0) {
            throw new ApiError(422, 10082, "no withdrawals left this month");
        }
        String currency = r.p("currency", me.currency());
        double inOwn = Store.convert(amount, currency, me.currency());
        if (me.balance < inOwn) {
            lowBalance(me, inOwn);
        }
        me.book(-inOwn, "withdrawal");
        me.withdrawals.add(0, obj("amount", amount, "currency", currency, "receiver_account", r.p("receiver_account",
                me.receiverAccount), "receiver_name", r.p("receiver_name", me.receiverName), "type", r.i("type", me.receiverType),
                "status", "requested", "created_at", StubServer.now()));
        // the withdrawal's reply lists the amounts as plain numbers (WithdrawalsActivity.applyWithdrawalResult)
        JsonObject info = withdrawInfo(me);
        JsonArray amounts = new JsonArray();
        for (JsonElement e : info.getAsJsonArray("amount_list")) {
            amounts.add(e.getAsJsonObject().get("amount"));
        }
        info.add("amount_list", amounts);
        return info;
    }

    private static Object receiverAccount(Req r) {
        Store.Account me = r.me();
        me.receiverAccount = r.need("receiver_account");
        me.receiverName = r.need("receiver_name");
        me.receiverType = r.i("type", 1);
        return obj("receiver_account", me.receiverAccount, "receiver_name", me.receiverName, "type", me.receiverType);
    }

    // ------------------------------------------------------------------ gifts

    private static Object giveGift(Req r) {
        Store.Account me = r.me();
        Store.Account to = Store.account(r.i("reward_user_id", 0));
        if (to.id == me.id) {
            throw new ApiError(422, 10083, "you cannot give yourself a gift");
        }
        double amount = Store.round(r.d("amount", 0));
        if (amount <= 0) {
            throw new ApiError(422, 10022, "the amount must be positive");
        }
        if (me.balance < amount) {
            lowBalance(me, amount);
        }
        int id = Store.nextId();
        me.book(-amount, "gift to " + to.name() + " #" + id);
        String toCurrency = to.currency().isEmpty() ? me.currency() : to.currency();
        JsonObject p = obj("reward_id", id, "user_id", me.id, "reward_user_id", to.id, "amount_initative", amount,
                "amount_passive", Store.convert(amount, me.currency(), toCurrency), "content", r.p("content", ""),
                "is_receive", 0, "is_expired", 0, "updated_at", StubServer.now(), "version", 1,
                "created_ms", System.currentTimeMillis());
        Store.presents.put(id, p);
        // the receiver learns of the gift by an IM message from the giver (PresentMesageElement)
        JsonObject content = obj("message_type", "LL:RewardOperation", "message_content", obj("version", 2,
                "op_content", obj("reward_id", String.valueOf(id), "reward_msg", r.p("content", ""))));
        StubServer.notice(String.valueOf(me.id), to.id, content);
        return new StubServer.Reply(gift(p), Topics.intimacy(to.id, me.id, 5));
    }

    private static JsonObject present(int id) {
        JsonObject p = Store.presents.get(id);
        if (p == null) {
            throw new ApiError(404, 10004, "gift not found");
        }
        return p;
    }

    /** The gift as shown; an unopened gift past its time goes back to the giver once. */
    private static JsonObject gift(JsonObject p) {
        if (p.get("is_receive").getAsInt() == 0 && p.get("is_expired").getAsInt() == 0
                && System.currentTimeMillis() - p.get("created_ms").getAsLong() > GIFT_TTL_MS) {
            p.addProperty("is_expired", 1);
            Store.account(p.get("user_id").getAsInt()).book(p.get("amount_initative").getAsDouble(),
                    "gift returned #" + p.get("reward_id").getAsInt());
        }
        JsonObject c = Store.copy(p);
        c.remove("created_ms");
        return c;
    }

    // ------------------------------------------------------------------ courses

    /** The user's latest course on sale, or null. */
    static JsonObject courseOnSale(long uid) {
        JsonObject latest = null;
        for (JsonObject c : Store.courses.values()) {
            if (c.get("user_id").getAsLong() == uid && c.get("status").getAsLong() == 1) {
                latest = c;
            }
        }
        return latest;
    }

    static JsonObject course(long id) {
        JsonObject c = Store.courses.get(id);
        if (c == null) {
            throw new ApiError(404, 10004, "course not found");
        }
        return c;
    }

    private static Object buyCourse(Req r) {
        Store.Account me = r.me();
        JsonObject c = course(r.i("course_id", 0));
        Store.Account seller = Store.account((int) c.get("user_id").getAsLong());
        if (seller.id == me.id) {
            throw new ApiError(422, 10092, "you cannot buy your own course");
        }
        if (c.get("status").getAsLong() != 1) {
            throw new ApiError(422, 10093, "this course is not on sale");
        }
        String cur = c.get("currency").getAsString();
        String mine = me.currency().isEmpty() ? cur : me.currency();
        double price = c.get("amount").getAsDouble();
        JsonObject o = obj("id", Store.nextId(), "order_sn", Store.sn("K"), "true_name", r.need("true_name"),
                "phone_num", r.need("phone_num"), "consumer_code", String.format("%08d", Store.RANDOM.nextInt(100000000)),
                "course_id", c.get("id").getAsInt(), "buyer_user_id", String.valueOf(me.id), "seller_user_id",
                String.valueOf(seller.id), "currency_initative", mine, "currency_passive", seller.currency().isEmpty() ? cur
                        : seller.currency(), "amount_initative", Store.convert(price, cur, mine),
                "amount_passive", Store.convert(price, cur, seller.currency().isEmpty() ? cur : seller.currency()),
                "pay_status", 0, "created_at", StubServer.now(), "updated_at", StubServer.now());
        Store.courseOrders.put(o.get("order_sn").getAsString(), o);
        double amount = o.get("amount_initative").getAsDouble();
        return obj("seller_user_id", (long) seller.id, "full_name", seller.name(), "order_amount", amount,
                "balance", me.balance, "diff_amount", Store.round(Math.max(0, amount - me.balance)),
                "order_sn", o.get("order_sn").getAsString());
    }

    /** pay_type 0 with is_use_balance=1 pays from the balance; any outside channel answers an unpaid order. */
    private static Object payCourse(Req r) {
        Store.Account me = r.me();
        JsonObject o = courseOrder(r.need("course_sn"), me.id);
        requireSide(o, "buyer_user_id", me.id);
        if (o.get("pay_status").getAsInt() != 0) {
            throw new ApiError(422, 10094, "this order is already paid");
        }
        double amount = o.get("amount_initative").getAsDouble();
        if (r.i("pay_type", 0) == 0) {
            if (r.i("is_use_balance", 0) != 1) {
                throw new ApiError(422, 10022, "choose a way to pay");
            }
            if (me.balance < amount) {
                lowBalance(me, amount);
            }
            me.book(-amount, "course order " + o.get("order_sn").getAsString());
            o.addProperty("pay_status", 1);
            touch(o);
            return obj("order_sn", o.get("order_sn").getAsString(), "is_paid", true, "balance", me.balance);
        }
        double due = r.i("is_use_balance", 0) == 1 ? Math.max(0.01, Store.round(amount - me.balance)) : amount;
        JsonObject pay = recharge(me, r.i("pay_type", 0) == 2 ? "alipay" : "wxpay", due, 3);
        return obj("order_sn", pay.get("order_sn").getAsString(), "link_url", pay.get("link_url").getAsString(),
                "is_paid", false);
    }

    private static JsonObject courseOrder(String sn, int uid) {
        JsonObject o = Store.courseOrders.get(sn);
        String me = String.valueOf(uid);
        if (o == null || !o.get("buyer_user_id").getAsString().equals(me) && !o.get("seller_user_id").getAsString().equals(me)) {
            throw new ApiError(404, 10004, "order not found");
        }
        return o;
    }

    private static void requireSide(JsonObject o, String side, int uid) {
        if (!o.get(side).getAsString().equals(String.valueOf(uid))) {
            throw new ApiError(403, 10095, "not allowed for your side of the order");
        }
    }

    private static void requireStatus(JsonObject o, int from, int to) {
        int s = o.get("pay_status").getAsInt();
        if (s < from || s > to) {
            throw new ApiError(422, 10096, "not possible in the order's present state");
        }
    }

    private static void touch(JsonObject o) {
        o.addProperty("updated_at", StubServer.now());
    }

    static JsonObject courseOrderView(JsonObject o, int viewer) {
        JsonObject c = Store.copy(o);
        c.add("course", course(o.get("course_id").getAsInt()));
        boolean buyer = o.get("buyer_user_id").getAsString().equals(String.valueOf(viewer));
        int other = Integer.parseInt(buyer ? o.get("seller_user_id").getAsString() : o.get("buyer_user_id").getAsString());
        c.add("profile", Store.user(other, viewer));
        if (!buyer) {
            c.remove("consumer_code");
        }
        return c;
    }
}
