/*
 * Parcelable model of a chat order on a topic between an inviter, a buyer and a seller. It carries
 * amounts, currencies, order and payment states, reasons, comment ints and timestamp strings. The
 * public String constants are key names for those fields, and the int constants give the values
 * order_status and pay_status take. Apart from toString and the Parcel code, its methods are plain
 * accessors. writeToParcel and the Parcel constructor must move the fields in the same order,
 * which is not the declaration order.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderChat implements Parcelable {
    /**
     * Key strings for each field, spelled as the fields are. INVITE_USER_ID holds
     * "inviter_user_id", the same spelling as the inviter_user_id field.
     */
    public static final String ID = "id";
    public static final String ORDER_SN = "order_sn";
    public static final String TOPIC_ID = "topic_id";
    public static final String INVITE_USER_ID = "inviter_user_id";
    public static final String USER_ID = "user_id";
    public static final String BUYER_USER_ID = "buyer_user_id";
    public static final String SELLER_USER_ID = "seller_user_id";
    public static final String CHAT_TIME = "chat_time";
    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    /**
     * Key strings for the two currency and amount pairs, spelled as the fields are.
     */
    public static final String CURRENCY_INITATIVE = "currency_initative";
    public static final String CURRENCY_PASSIVE = "currency_passive";
    public static final String AMOUNT_INITATIVE = "amount_initative";
    public static final String AMOUNT_PASSIVE = "amount_passive";


    /**
     * Key strings for the reason, status, appeal, voucher, time and comment fields.
     */
    public static final String MAIN_REASON = "main_reason";
    public static final String OTHER_REASON = "other_reason";
    public static final String FINISH_STATUS = "finish_status";
    public static final String ORDER_STATUS = "order_status";//1 是邀约 2是开始 3 是接受 4是拒绝 5是超时
    public static final String PAY_STATUS = "pay_status";
    public static final String IS_APPEAL = "is_appeal";
    public static final String IS_VOUCHER = "is_voucher";
    public static final String START_TIME = "start_time";
    public static final String ACCEPT_TIME = "accept_time";
    public static final String END_TIME = "end_time";
    public static final String REFUND_TIME = "refund_time";
    public static final String BUYER_COMMENT = "buyer_comment";
    public static final String SELLER_COMMENT = "seller_comment";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Values for order_status, running 1 to 6. No constant names 0, the value a new OrderChat
     * holds until one is set.
     */
    public static final int ORDER_STATUS_INVITE = 1;
    public static final int ORDER_STATUS_START = 2;
    public static final int ORDER_STATUS_ACCEPT = 3;
    public static final int ORDER_STATUS_DENY = 4;
    public static final int ORDER_STATUS_TIMEOUT = 5;
    public static final int ORDER_STATUS_CANCEL = 6;

    /**
     * Values for pay_status, running 0 to 6. PAY_STATUS_NOT_PAYED (0) is also what a new instance
     * holds before anything is set.
     */
    public static final int PAY_STATUS_NOT_PAYED = 0;
    public static final int PAY_STATUS_PAYED = 1;
    public static final int PAY_STATUS_FINISHED = 2;
    public static final int PAY_STATUS_SETTLEUP = 3;
    public static final int PAY_STATUS_REFUND_APPLICATION = 4;
    public static final int PAY_STATUS_REFUND_DENY = 5;
    public static final int PAY_STATUS_REFUND_DONE = 6;

    /**
     * Fields use the same snake_case names as their key strings.
     */
    private int id;
    private String order_sn;
    private int topic_id;
    private int inviter_user_id;
    private int buyer_user_id;
    private int seller_user_id;
    /**
     * chat_time and every amount are doubles, so they travel through the Parcel with writeDouble
     * and readDouble.
     */
    private double chat_time;

    /**
     * currency and amount form one pair, next to the _initative and _passive pairs below. All
     * three pairs are stored and parcelled independently, and nothing here derives one from
     * another.
     */
    private String currency;
    private double amount;

    private String currency_initative;
    private String currency_passive;
    private double amount_initative;
    private double amount_passive;


    private String main_reason;
    private String other_reason;
    private int finish_status;
    private int order_status;//1 是邀约 2是开始 3 是接受 4是拒绝 5是超时
    private int pay_status;
    private int is_appeal;
    private int is_voucher;
    /**
     * The four time strings start as empty strings rather than null, unlike created_at and
     * updated_at. A Parcel round trip returns whatever was written, including null if a setter
     * stored null.
     */
    private String start_time = "";
    private String accept_time = "";
    private String end_time = "";
    private String refund_time = "";
    private int buyer_comment;
    private int seller_comment;
    private String created_at;
    private String updated_at;
    /**
     * Nested Topic, parcelled last. It may be null.
     */
    private Topic topic;

    public OrderChat() {
    }

    /**
     * Reads in write order: ids, chat_time, currency and amount, reasons, statuses, times,
     * comments, created and updated, then the two currency/amount pairs and finally topic. Adding
     * a field needs the same position here and in writeToParcel.
     */
    protected OrderChat(Parcel in) {
        id = in.readInt();
        order_sn = in.readString();
        topic_id = in.readInt();
        inviter_user_id = in.readInt();
        buyer_user_id = in.readInt();
        seller_user_id = in.readInt();
        chat_time = in.readDouble();
        currency = in.readString();
        amount = in.readDouble();
        main_reason = in.readString();
        other_reason = in.readString();
        finish_status = in.readInt();
        order_status = in.readInt();
        pay_status = in.readInt();
        is_appeal = in.readInt();
        is_voucher = in.readInt();
        start_time = in.readString();
        accept_time = in.readString();
        end_time = in.readString();
        refund_time = in.readString();
        buyer_comment = in.readInt();
        seller_comment = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        // The _initative and _passive pairs come after updated_at here, not beside currency as
        // declared, because writeToParcel puts them there.
        currency_initative = in.readString();
        currency_passive = in.readString();
        amount_initative = in.readDouble();
        amount_passive = in.readDouble();
        // Topic is read with its own class loader so its CREATOR can be found.
        topic = in.readParcelable(Topic.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Lists every field, including the nested topic's own toString. The two double amounts
        // near the end are printed inside quotes like strings, for example
        // amount_initative='12.5'.
        return "OrderChat{" +
                "id=" + id +
                ", order_sn='" + order_sn + '\'' +
                ", topic_id=" + topic_id +
                ", inviter_user_id=" + inviter_user_id +
                ", buyer_user_id=" + buyer_user_id +
                ", seller_user_id=" + seller_user_id +
                ", chat_time=" + chat_time +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", main_reason='" + main_reason + '\'' +
                ", other_reason='" + other_reason + '\'' +
                ", finish_status=" + finish_status +
                ", order_status=" + order_status +
                ", pay_status=" + pay_status +
                ", is_appeal=" + is_appeal +
                ", is_voucher=" + is_voucher +
                ", start_time='" + start_time + '\'' +
                ", accept_time='" + accept_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", refund_time='" + refund_time + '\'' +
                ", buyer_comment=" + buyer_comment +
                ", seller_comment=" + seller_comment +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", currency_initative='" + currency_initative + '\'' +
                ", currency_passive='" + currency_passive + '\'' +
                ", amount_initative='" + amount_initative + '\'' +
                ", amount_passive='" + amount_passive + '\'' +
                ", topic=" + topic +
                '}';
    }

    /**
     * Plain accessors follow. None of them validates, converts or copies a value.
     */
    public String getCurrency_initative() {
        return currency_initative;
    }

    public void setCurrency_initative(String currency_initative) {
        this.currency_initative = currency_initative;
    }

    public String getCurrency_passive() {
        return currency_passive;
    }

    public void setCurrency_passive(String currency_passive) {
        this.currency_passive = currency_passive;
    }

    public double getAmount_initative() {
        return amount_initative;
    }

    public void setAmount_initative(double amount_initative) {
        this.amount_initative = amount_initative;
    }

    public double getAmount_passive() {
        return amount_passive;
    }

    public void setAmount_passive(double amount_passive) {
        this.amount_passive = amount_passive;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getInviter_user_id() {
        return inviter_user_id;
    }

    public void setInviter_user_id(int inviter_user_id) {
        this.inviter_user_id = inviter_user_id;
    }

    public int getBuyer_user_id() {
        return buyer_user_id;
    }

    public void setBuyer_user_id(int buyer_user_id) {
        this.buyer_user_id = buyer_user_id;
    }

    public int getSeller_user_id() {
        return seller_user_id;
    }

    public void setSeller_user_id(int seller_user_id) {
        this.seller_user_id = seller_user_id;
    }

    public double getChat_time() {
        return chat_time;
    }

    public void setChat_time(double chat_time) {
        this.chat_time = chat_time;
    }

    /**
     * currency is a free string, and nothing here checks it against a list.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMain_reason() {
        return main_reason;
    }

    public void setMain_reason(String main_reason) {
        this.main_reason = main_reason;
    }

    public String getOther_reason() {
        return other_reason;
    }

    public void setOther_reason(String other_reason) {
        this.other_reason = other_reason;
    }

    public int getFinish_status() {
        return finish_status;
    }

    public void setFinish_status(int finish_status) {
        this.finish_status = finish_status;
    }

    /**
     * Returns the raw int with no range check, so any value set or parcelled comes back as is,
     * even outside 1 to 6.
     */
    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    /**
     * Returns the raw int with no range check against the 0 to 6 PAY_STATUS values.
     */
    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getIs_appeal() {
        return is_appeal;
    }

    public void setIs_appeal(int is_appeal) {
        this.is_appeal = is_appeal;
    }

    public int getIs_voucher() {
        return is_voucher;
    }

    public void setIs_voucher(int is_voucher) {
        this.is_voucher = is_voucher;
    }

    /**
     * Returns an empty string for a time never set, or null if null was set.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAccept_time() {
        return accept_time;
    }

    public void setAccept_time(String accept_time) {
        this.accept_time = accept_time;
    }

    /**
     * seller_comment and buyer_comment are plain ints, and no constants here define their values.
     */
    public int getSeller_comment() {
        return seller_comment;
    }

    public void setSeller_comment(int seller_comment) {
        this.seller_comment = seller_comment;
    }

    public int getBuyer_comment() {
        return buyer_comment;
    }

    public void setBuyer_comment(int buyer_comment) {
        this.buyer_comment = buyer_comment;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor read for read. The _initative and _passive
        // pairs go after updated_at, and topic goes last.
        dest.writeInt(id);
        dest.writeString(order_sn);
        dest.writeInt(topic_id);
        dest.writeInt(inviter_user_id);
        dest.writeInt(buyer_user_id);
        dest.writeInt(seller_user_id);
        dest.writeDouble(chat_time);
        dest.writeString(currency);
        dest.writeDouble(amount);
        dest.writeString(main_reason);
        dest.writeString(other_reason);
        dest.writeInt(finish_status);
        dest.writeInt(order_status);
        dest.writeInt(pay_status);
        dest.writeInt(is_appeal);
        dest.writeInt(is_voucher);
        // Strings may be null, because Parcel.writeString accepts null and readString returns it.
        dest.writeString(start_time);
        dest.writeString(accept_time);
        dest.writeString(end_time);
        dest.writeString(refund_time);
        dest.writeInt(buyer_comment);
        dest.writeInt(seller_comment);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(currency_initative);
        dest.writeString(currency_passive);
        dest.writeDouble(amount_initative);
        dest.writeDouble(amount_passive);
        // The nested Topic is written with the same flags. A null topic writes a null marker that
        // reads back as null.
        dest.writeParcelable(topic, flags);
    }

    /**
     * Required by Parcelable. It rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<OrderChat> CREATOR = new Creator<OrderChat>() {
        @Override
        public OrderChat createFromParcel(Parcel in) {
            return new OrderChat(in);
        }

        @Override
        public OrderChat[] newArray(int size) {
            return new OrderChat[size];
        }
    };
}
