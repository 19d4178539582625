/*
 * Holds one red-packet record from the server: reward and user ids, two amounts, a message,
 * received and expired flags, an update time string and a version number. The whole record crosses
 * component boundaries as a Parcelable, with writeToParcel and the Parcel constructor handling the
 * ten fields in exactly the same sequence.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包
 */
public class PresentModule implements Parcelable {

    private int reward_id;
    private int user_id;
    private int reward_user_id;
    /**
     * The two amounts are doubles, and the parcel carries them as doubles with no rounding.
     */
    private double amount_initative;
    private double amount_passive;
    private String content;
    /**
     * is_receive and is_expired are stored as ints and passed through the parcel without being
     * turned into booleans.
     */
    private int is_receive;
    private int is_expired;
    private String updated_at;
    private int version;

    public PresentModule() {
    }

    public int getReward_id() {
        return reward_id;
    }

    public void setReward_id(int reward_id) {
        this.reward_id = reward_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getReward_user_id() {
        return reward_user_id;
    }

    public void setReward_user_id(int reward_user_id) {
        this.reward_user_id = reward_user_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is int, int, int, double, double, string, int, int, string, int. A new
        // field must be added in the same place here and in the Parcel constructor, or every value
        // after it is misread.
        dest.writeInt(this.reward_id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.reward_user_id);
        dest.writeDouble(this.amount_initative);
        dest.writeDouble(this.amount_passive);
        dest.writeString(this.content);
        dest.writeInt(this.is_receive);
        dest.writeInt(this.is_expired);
        dest.writeString(this.updated_at);
        dest.writeInt(this.version);
    }

    /**
     * Mirrors writeToParcel exactly; each read consumes the next value, so the order alone decides
     * which field receives which value.
     */
    protected PresentModule(Parcel in) {
        this.reward_id = in.readInt();
        this.user_id = in.readInt();
        this.reward_user_id = in.readInt();
        this.amount_initative = in.readDouble();
        this.amount_passive = in.readDouble();
        this.content = in.readString();
        this.is_receive = in.readInt();
        this.is_expired = in.readInt();
        this.updated_at = in.readString();
        this.version = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild PresentModule objects and arrays of them from a
     * Parcel.
     */
    public static final Creator<PresentModule> CREATOR = new Creator<PresentModule>() {
        @Override
        public PresentModule createFromParcel(Parcel source) {
            return new PresentModule(source);
        }

        @Override
        public PresentModule[] newArray(int size) {
            return new PresentModule[size];
        }
    };
}
