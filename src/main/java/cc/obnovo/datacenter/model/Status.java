/*
 * Holds a single int status and carries it between Android components as a Parcel.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账号绑定状态
 */
public class Status implements Parcelable {

    private int status;

    /**
     * A status that is never set reads as 0, and that 0 survives a Parcel round trip.
     */
    public Status() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
    }

    protected Status(Parcel in) {
        this.status = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild a Status, reading back the one int that writeToParcel
     * stores.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
