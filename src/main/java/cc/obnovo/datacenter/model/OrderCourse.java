/*
 * Parcelable model of a course order. It holds buyer and seller ids as strings, a name, a phone
 * number and a consumer code, two currency/amount pairs, a pay status, timestamp strings, and a
 * nested Course and User profile. Apart from the Parcel code, every member is a plain accessor
 * with no checks. writeToParcel and the Parcel constructor move fields in declaration order,
 * nested objects last, and must stay in step.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCourse implements Parcelable {
    /**
     * No field has an initializer, so every field starts at null or 0 until a setter or a Parcel
     * fills it.
     */
    private int id;
    private String order_sn;
    private String true_name;
    private String phone_num;
    private String consumer_code;

    private int course_id;
    /**
     * Unlike OrderChat, buyer and seller ids here are strings, so they are parcelled with
     * writeString and no parsing happens in this class.
     */
    private String buyer_user_id;
    private String seller_user_id;

    private String currency_initative;
    private String currency_passive;

    /**
     * Amounts are doubles, stored and parcelled as given with no rounding.
     */
    private double amount_initative;
    private double amount_passive;

    /**
     * Raw int with no constants of its own in this class.
     */
    private int pay_status;
    private String refund_time;
    private String created_at;
    private String updated_at;
    /**
     * course and profile are nested Parcelables and may be null.
     */
    private Course course;
    private User profile;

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

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getConsumer_code() {
        return consumer_code;
    }

    public void setConsumer_code(String consumer_code) {
        this.consumer_code = consumer_code;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    /**
     * Returns the string id exactly as stored.
     */
    public String getBuyer_user_id() {
        return buyer_user_id;
    }

    public void setBuyer_user_id(String buyer_user_id) {
        this.buyer_user_id = buyer_user_id;
    }

    public String getSeller_user_id() {
        return seller_user_id;
    }

    public void setSeller_user_id(String seller_user_id) {
        this.seller_user_id = seller_user_id;
    }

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

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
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

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go in declaration order, with course and profile last. The Parcel constructor
        // reads in this exact order, so a change on one side must be mirrored on the other.
        dest.writeInt(this.id);
        dest.writeString(this.order_sn);
        dest.writeString(this.true_name);
        dest.writeString(this.phone_num);
        dest.writeString(this.consumer_code);
        dest.writeInt(this.course_id);
        dest.writeString(this.buyer_user_id);
        dest.writeString(this.seller_user_id);
        dest.writeString(this.currency_initative);
        dest.writeString(this.currency_passive);
        dest.writeDouble(this.amount_initative);
        dest.writeDouble(this.amount_passive);
        dest.writeInt(this.pay_status);
        dest.writeString(this.refund_time);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        // Nested objects take the same flags. A null one is written as a marker and read back as
        // null.
        dest.writeParcelable(this.course, flags);
        dest.writeParcelable(this.profile, flags);
    }

    /**
     * No-arg constructor that leaves every field at null or 0.
     */
    public OrderCourse() {
    }

    /**
     * Mirrors writeToParcel read for read, and a mismatch misaligns every later value. For
     * example, swapping the two readDouble calls would silently exchange amount_initative and
     * amount_passive.
     */
    protected OrderCourse(Parcel in) {
        this.id = in.readInt();
        this.order_sn = in.readString();
        this.true_name = in.readString();
        this.phone_num = in.readString();
        this.consumer_code = in.readString();
        this.course_id = in.readInt();
        this.buyer_user_id = in.readString();
        this.seller_user_id = in.readString();
        this.currency_initative = in.readString();
        this.currency_passive = in.readString();
        this.amount_initative = in.readDouble();
        this.amount_passive = in.readDouble();
        this.pay_status = in.readInt();
        this.refund_time = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        // Each nested object is read with its own class's loader so its CREATOR can be found.
        this.course = in.readParcelable(Course.class.getClassLoader());
        this.profile = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Required by Parcelable. It delegates to the protected Parcel constructor.
     */
    public static final Creator<OrderCourse> CREATOR = new Creator<OrderCourse>() {
        @Override
        public OrderCourse createFromParcel(Parcel source) {
            return new OrderCourse(source);
        }

        @Override
        public OrderCourse[] newArray(int size) {
            return new OrderCourse[size];
        }
    };
}
