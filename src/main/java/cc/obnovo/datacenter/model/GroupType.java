/*
 * Holds one group type: its id, a name, a request_type and a quit_type. It parcels these four
 * fields in a fixed order, and Group embeds it through writeParcelable and readParcelable.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupType implements Parcelable{
    public static final int NEED_APPROVAL = 1;//需要验证
    public static final int NO_NEED_APPROVAL = 2;//不需要验证
    public static final int CAN_NOT_APPLY = 3;//不能申请

    private int id;
    private String type_name;
    private int request_type;
    private int quit_type;


    public static final Creator<GroupType> CREATOR = new Creator<GroupType>() {
        @Override
        public GroupType createFromParcel(Parcel in) {
            return new GroupType(in);
        }

        @Override
        public GroupType[] newArray(int size) {
            return new GroupType[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getRequest_type() {
        return request_type;
    }

    public void setRequest_type(int request_type) {
        this.request_type = request_type;
    }

    public int getQuit_type() {
        return quit_type;
    }

    public void setQuit_type(int quit_type) {
        this.quit_type = quit_type;
    }

    /**
     * Leaves the ints at 0 and type_name null until the setters fill them.
     */
    public GroupType() {
    }

    /**
     * Reads id, type_name, request_type, quit_type in the same order writeToParcel writes them; a
     * change on one side must be made on the other.
     */
    protected GroupType(Parcel in) {
        id = in.readInt();
        type_name = in.readString();
        request_type = in.readInt();
        quit_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type_name);
        dest.writeInt(request_type);
        dest.writeInt(quit_type);
    }

}
