/*
 * School id and name, carried between Android components as a Parcel. The Parcel constructor reads
 * id, then school, in the order writeToParcel writes them, so a field added to one side must go in
 * at the same position on the other.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 学校
 */
public class School implements Parcelable {

    private int id;
    private String school;

    public School() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.school);
    }

    protected School(Parcel in) {
        this.id = in.readInt();
        this.school = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild School objects and arrays from a Parcel.
     */
    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            return new School(source);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
}
