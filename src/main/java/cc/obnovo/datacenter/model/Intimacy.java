/*
 * Holds one user's total intimacy and the list of intimate users behind it, and parcels both.
 * writeToParcel and the Parcel constructor must keep the same order: user_id, intimacy_num, then
 * the typed IntimacyUsers list. Each list entry is written and rebuilt through IntimacyUsers' own
 * Parcelable code.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 亲密度的用户model
 */
public class Intimacy implements Parcelable {
    public static final String USER_ID = "user_id";
    public static final String INTIMACY_NUM = "intimacy_num";

    private int user_id;//用户id
    private int intimacy_num;//总得亲密度
    private List<IntimacyUsers> intimacy_users;//亲密用户的信息

    public Intimacy() {
    }

    public int getUser_id() {

        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIntimacy_num() {
        return intimacy_num;
    }

    public void setIntimacy_num(int intimacy_num) {
        this.intimacy_num = intimacy_num;
    }

    public List<IntimacyUsers> getIntimacy_users() {
        return intimacy_users;
    }

    public void setIntimacy_users(List<IntimacyUsers> intimacy_users) {
        this.intimacy_users = intimacy_users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeInt(intimacy_num);
        // writeTypedList writes each entry's fields in place with no class name, so reading needs
        // IntimacyUsers.CREATOR; a null list is written as a marker.
        dest.writeTypedList(intimacy_users);
    }

    protected Intimacy(Parcel in) {
        this.user_id = in.readInt();
        this.intimacy_num = in.readInt();
        // Rebuilds the list with IntimacyUsers.CREATOR; if a null list was written, the field
        // comes back null, not empty.
        this.intimacy_users = in.createTypedArrayList(IntimacyUsers.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild Intimacy; it delegates to the protected
     * constructor above.
     */
    public static final Creator<Intimacy> CREATOR = new Creator<Intimacy>() {
        @Override
        public Intimacy createFromParcel(Parcel source) {
            return new Intimacy(source);
        }

        @Override
        public Intimacy[] newArray(int size) {
            return new Intimacy[size];
        }
    };
}
