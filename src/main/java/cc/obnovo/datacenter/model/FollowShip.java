/*
 * Stores a follow relation between two user ids, together with a local progress state, and passes
 * it between components as a Parcelable.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注关系; state is the local state of a follow request in progress.
 */
public class FollowShip implements Parcelable {

    private String user_id;
    private String follow_user_id;
    private int followship;
    private int is_star;
    private int state;

    public FollowShip() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFollow_user_id() {
        return follow_user_id;
    }

    public void setFollow_user_id(String follow_user_id) {
        this.follow_user_id = follow_user_id;
    }

    public int getFollowship() {
        return followship;
    }

    public void setFollowship(int followship) {
        this.followship = followship;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * State values for a follow or unfollow request in progress; the default state 0 is neither.
     */
    public static final int IS_ATTENTIONING = 1;
    public static final int IS_CANCEL_ATTENTIONING = 2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back
        // identically; inserting or reordering one shifts every later value.
        dest.writeString(this.user_id);
        dest.writeString(this.follow_user_id);
        dest.writeInt(this.followship);
        dest.writeInt(this.is_star);
        dest.writeInt(this.state);
    }

    /**
     * Reads exactly the sequence written by writeToParcel: two strings, then three ints.
     */
    protected FollowShip(Parcel in) {
        this.user_id = in.readString();
        this.follow_user_id = in.readString();
        this.followship = in.readInt();
        this.is_star = in.readInt();
        this.state = in.readInt();
    }

    /**
     * Parcelable looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<FollowShip> CREATOR = new Creator<FollowShip>() {
        @Override
        public FollowShip createFromParcel(Parcel source) {
            return new FollowShip(source);
        }

        @Override
        public FollowShip[] newArray(int size) {
            return new FollowShip[size];
        }
    };
}
