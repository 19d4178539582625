/*
 * Holds one badge record for a user (numeric id, user id string, badge type number) and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order: id, user_id, badge_type. CREATOR is the entry point the
 * platform uses to rebuild single instances and arrays.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户徽章
 */
public class UserBadge implements Parcelable {

    private int id;
    private String user_id;
    private int badge_type;

    public UserBadge() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getBadge_type() {
        return badge_type;
    }

    public void setBadge_type(int badge_type) {
        this.badge_type = badge_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.user_id);
        dest.writeInt(this.badge_type);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must go at the
     * same position in both methods, or later values shift into the wrong fields.
     */
    protected UserBadge(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readString();
        this.badge_type = in.readInt();
    }

    public static final Creator<UserBadge> CREATOR = new Creator<UserBadge>() {
        @Override
        public UserBadge createFromParcel(Parcel source) {
            return new UserBadge(source);
        }

        @Override
        public UserBadge[] newArray(int size) {
            return new UserBadge[size];
        }
    };
}
