/*
 * Pairs a User with a FollowShip and carries both across Android Parcels. writeToParcel writes
 * user and then followShip, passing on the caller's flags, and the Parcel constructor reads them
 * back in the same order with each type's class loader. Either may be null and comes back null.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowUser implements Parcelable {
    private User user;
    private FollowShip followShip;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public FollowShip getFollowShip() {
        return followShip;
    }

    public void setFollowShip(FollowShip followShip) {
        this.followShip = followShip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.followShip, flags);
    }

    public FollowUser() {
    }

    protected FollowUser(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.followShip = in.readParcelable(FollowShip.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unparceling FollowUser; newArray leaves
     * every slot null.
     */
    public static final Parcelable.Creator<FollowUser> CREATOR = new Parcelable.Creator<FollowUser>() {
        @Override
        public FollowUser createFromParcel(Parcel source) {
            return new FollowUser(source);
        }

        @Override
        public FollowUser[] newArray(int size) {
            return new FollowUser[size];
        }
    };
}
