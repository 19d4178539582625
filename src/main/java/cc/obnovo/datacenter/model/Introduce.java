/*
 * Holds one introduction entry for a user: a type and its content, both as strings. It parcels
 * them in a fixed order, type then content, and toString joins them with a comma.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户介绍信息
 * 
 */

public class Introduce implements Parcelable {

    private String intro_type;
    private String intro_content;

    /**
     * Reads intro_type then intro_content, matching writeToParcel; swapping either side would swap
     * the two values.
     */
    protected Introduce(Parcel in) {
        intro_type = in.readString();
        intro_content = in.readString();
    }

    public static final Creator<Introduce> CREATOR = new Creator<Introduce>() {
        @Override
        public Introduce createFromParcel(Parcel in) {
            return new Introduce(in);
        }

        @Override
        public Introduce[] newArray(int size) {
            return new Introduce[size];
        }
    };

    public Introduce() {
        super();
    }

    public String getIntro_content() {
        return intro_content;
    }

    public void setIntro_content(String intro_content) {
        this.intro_content = intro_content;
    }

    public String getIntro_type() {
        return intro_type;
    }

    public void setIntro_type(String intro_type) {
        this.intro_type = intro_type;
    }

    @Override
    public String toString() {
        // E.g. type "a" and content "b" give "a,b"; null fields print as "null".
        return intro_type + ","
                +intro_content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intro_type);
        dest.writeString(intro_content);
    }
}
