/*
 * Region id and area name that can pass between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must handle id, then area, in the same order.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区
 */
public class Region implements Parcelable {

    private int id;
    private String area;

    public Region() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.area);
    }

    /**
     * Reads back by position only, so this must mirror writeToParcel exactly.
     */
    protected Region(Parcel in) {
        this.id = in.readInt();
        this.area = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild Region objects and arrays from a Parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
