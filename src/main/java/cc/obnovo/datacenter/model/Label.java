/*
 * Holds a selectable reason with an id, its text and an integer level, and passes it through a
 * Parcel so screens can exchange the chosen reason.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 原因 (评价/举报/退款)
 */
public class Label implements Parcelable {

    private int id;
    private String reason;
    private int level;

    public Label() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, reason and level in this order, which the Parcel constructor reads back
        // identically.
        dest.writeInt(this.id);
        dest.writeString(this.reason);
        dest.writeInt(this.level);
    }

    /**
     * The read order must mirror writeToParcel or the values land in the wrong fields.
     */
    protected Label(Parcel in) {
        this.id = in.readInt();
        this.reason = in.readString();
        this.level = in.readInt();
    }

    /**
     * Parcelable uses this CREATOR to rebuild single labels and arrays of them.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel source) {
            return new Label(source);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
