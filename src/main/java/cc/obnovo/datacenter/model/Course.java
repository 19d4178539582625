/*
 * Models a course with ids, a type, quantity, status, a transfer flag, a price and currency, a
 * title, cover images, timing strings and a list of Introduce items. For Parcelable support,
 * writeToParcel and the Parcel constructor move six longs, one double, seven strings and a typed
 * list in a fixed order, and CREATOR rebuilds instances from that stream. Most accessors are
 * plain, but the setters for the long fields user_id, type, quantity, status and is_transfer take
 * an int.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Course implements Parcelable {
    /**
     * Each key constant's value equals the name of a field; for example, AMOUNT holds "amount" and
     * INTRODUCE names the list field.
     */
    public static final String ID = "id";
    public static final String USERID = "user_id";

    public static final String TITLE = "title";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";
    public static final String CURRENCY_SYMBOL = "currency_symbol";//货币符号
    public static final String EXPIRE_TIME = "expire_time";
    public static final String TYPE = "type";
    public static final String QUANTITY = "quantity";
    public static final String IS_TRANSFER = "is_transfer";
    public static final String STATUS = "status";
    public static final String COVER_SMALL_URL = "cover_small_url";
    public static final String COVER_URL = "cover_url";
    public static final String SALE_TIME = "sale_time";
    public static final String INTRODUCE = "introduce";
    /**
     * The class gives these values no meaning of its own; type is a long and is not limited to
     * this set.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    private long id;
    private long user_id;
    private long type;
    private long quantity;
    private long status;
    private long is_transfer;
    private double amount;
    private String title;
    private String currency;
    private String expire_time;
    private String currency_symbol;
    private String cover_small_url;
    private String cover_url;
    private String sale_time;

    private List<Introduce> introduce;
    private long total_course_num;

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getSale_time() {
        return sale_time;
    }

    public void setSale_time(String sale_time) {
        this.sale_time = sale_time;
    }

    public List<Introduce> getIntroduce() {
        return introduce;
    }

    public void setIntroduce(List<Introduce> introduce) {
        this.introduce = introduce;
    }

    public Course() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    /**
     * Takes an int that widens into the long field, so values set through this path stay within
     * the int range.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getIs_transfer() {
        return is_transfer;
    }

    public void setIs_transfer(int is_transfer) {
        this.is_transfer = is_transfer;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getCover_small_url() {
        return cover_small_url;
    }

    public void setCover_small_url(String cover_small_url) {
        this.cover_small_url = cover_small_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, user_id, type, quantity, status and is_transfer as longs, then
        // amount as a double, seven strings and finally the introduce list. The Parcel constructor
        // reads exactly this sequence, so a new field must go in at the same position in both.
        dest.writeLong(this.id);
        dest.writeLong(this.user_id);
        dest.writeLong(this.type);
        dest.writeLong(this.quantity);
        dest.writeLong(this.status);
        dest.writeLong(this.is_transfer);
        dest.writeDouble(this.amount);
        dest.writeString(this.title);
        dest.writeString(this.currency);
        dest.writeString(this.expire_time);
        dest.writeString(this.currency_symbol);
        dest.writeString(this.cover_small_url);
        dest.writeString(this.cover_url);
        dest.writeString(this.sale_time);
        // writeTypedList stores a length and then each Introduce; a null list is written as length
        // -1.
        dest.writeTypedList(this.introduce);
    }

    protected Course(Parcel in) {
        this.id = in.readLong();
        this.user_id = in.readLong();
        this.type = in.readLong();
        this.quantity = in.readLong();
        this.status = in.readLong();
        this.is_transfer = in.readLong();
        this.amount = in.readDouble();
        this.title = in.readString();
        this.currency = in.readString();
        this.expire_time = in.readString();
        this.currency_symbol = in.readString();
        this.cover_small_url = in.readString();
        this.cover_url = in.readString();
        this.sale_time = in.readString();
        // Introduce.CREATOR rebuilds each element. A list written as null comes back as null, and
        // an empty list comes back as an empty ArrayList.
        this.introduce = in.createTypedArrayList(Introduce.CREATOR);
    }

    public long getTotal_course_num() {
        return total_course_num;
    }

    public void setTotal_course_num(long num) {
        this.total_course_num = num;
    }

    /**
     * Android looks up this static field by name when unparceling Course; newArray leaves every
     * slot null.
     */
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
