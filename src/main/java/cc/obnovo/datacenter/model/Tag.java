/*
 * User tag with two integer ids, an owner user id, a name and an int flag, transferable as a
 * Parcel. Both parcel methods keep the order tagId, id, user_id, tag_name, isset.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户标签; tagId is the local row id.
 */
public class Tag implements Parcelable {

    private int tagId;
    private int id;
    private String user_id;
    private String tag_name;
    /**
     * Stored as an int rather than a boolean and parceled with writeInt, so any value round-trips
     * unchanged.
     */
    private int isset;

    public Tag() {
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getIsset() {
        return isset;
    }

    public void setIsset(int isset) {
        this.isset = isset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagId);
        dest.writeInt(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.tag_name);
        dest.writeInt(this.isset);
    }

    /**
     * Reads two ints, then two strings, then an int. Swapping the two string reads would silently
     * exchange user_id and tag_name, because both are plain strings.
     */
    protected Tag(Parcel in) {
        this.tagId = in.readInt();
        this.id = in.readInt();
        this.user_id = in.readString();
        this.tag_name = in.readString();
        this.isset = in.readInt();
    }

    /**
     * User passes this CREATOR to createTypedArrayList when it rebuilds its user_tag list.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
