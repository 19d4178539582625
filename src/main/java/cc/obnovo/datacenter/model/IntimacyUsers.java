/*
 * Holds one intimacy link: a user id, the other user's id, a degree and that user's small avatar,
 * and parcels them so that Intimacy can carry a list of them. The four string constants match the
 * field names one for one.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 亲密用户model
 */
public class IntimacyUsers implements Parcelable {
    public static final String USER_ID = "user_id";
    public static final String INTIMACY_USER_ID = "intimacy_user_id";
    public static final String INTIMACY_DEGREE = "intimacy_degree";
    public static final String AVATAR_SMALL = "avatar_small";

    private int user_id;//用户id
    private int intimacy_user_id;//对应的用户id
    /**
     * A double, so it is written with writeDouble and read with readDouble; using an int call on
     * either side would misread every later value.
     */
    private double intimacy_degree;//亲密度
    private String avatar_small;//用户头像

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIntimacy_user_id() {
        return intimacy_user_id;
    }

    public void setIntimacy_user_id(int intimacy_user_id) {
        this.intimacy_user_id = intimacy_user_id;
    }

    public double getIntimacy_degree() {
        return intimacy_degree;
    }

    public void setIntimacy_degree(double intimacy_degree) {
        this.intimacy_degree = intimacy_degree;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public IntimacyUsers() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is user_id, intimacy_user_id, intimacy_degree, avatar_small, and the Parcel
        // constructor reads in the same order.
        dest.writeInt(this.user_id);
        dest.writeInt(this.intimacy_user_id);
        dest.writeDouble(this.intimacy_degree);
        dest.writeString(this.avatar_small);
    }

    /**
     * Must read in the same order writeToParcel writes; Intimacy calls this through CREATOR for
     * each list entry.
     */
    protected IntimacyUsers(Parcel in) {
        this.user_id = in.readInt();
        this.intimacy_user_id = in.readInt();
        this.intimacy_degree = in.readDouble();
        this.avatar_small = in.readString();
    }

    /**
     * Used by Intimacy's createTypedArrayList as well as by Android directly; createFromParcel
     * delegates to the protected constructor.
     */
    public static final Creator<IntimacyUsers> CREATOR = new Creator<IntimacyUsers>() {
        @Override
        public IntimacyUsers createFromParcel(Parcel source) {
            return new IntimacyUsers(source);
        }

        @Override
        public IntimacyUsers[] newArray(int size) {
            return new IntimacyUsers[size];
        }
    };
}
