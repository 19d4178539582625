/*
 * Holds a generic list item whose type string tells the adapter which view to use, with an untyped
 * payload and group and key names. The whole item can travel through a Parcel.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 列表项; infoType tells the adapter which view the item needs ("no_data" for the empty page).
 */
public class IndexMode implements Parcelable {

    private String infoType;
    /**
     * Can hold any object, but it must be a type Parcel.writeValue supports or writeToParcel
     * fails.
     */
    private Object data;
    private String groupName;
    private String keyName;

    public IndexMode() {
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public Object getData() {
        return data;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getKeyName() {
        return keyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.infoType);
        // writeValue records the value's type along with it, which lets readValue rebuild it
        // without a declared field type.
        dest.writeValue(this.data);
        dest.writeString(this.groupName);
        dest.writeString(this.keyName);
    }

    protected IndexMode(Parcel in) {
        this.infoType = in.readString();
        // The class loader is needed for readValue to instantiate Parcelable or Serializable
        // payloads from this app.
        this.data = in.readValue(getClass().getClassLoader());
        this.groupName = in.readString();
        this.keyName = in.readString();
    }

    public static final Creator<IndexMode> CREATOR = new Creator<IndexMode>() {
        @Override
        public IndexMode createFromParcel(Parcel source) {
            return new IndexMode(source);
        }

        @Override
        public IndexMode[] newArray(int size) {
            return new IndexMode[size];
        }
    };
}
