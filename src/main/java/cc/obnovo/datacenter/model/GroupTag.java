/*
 * Holds a group tag with a local row id, a remote id, a group id and the tag text, and passes it
 * through a Parcel. Equality and hashing depend only on id and group_id, so tags that differ only
 * in _id or tag_name count as duplicates in sets and list lookups.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组标签; _id is the local row id.
 */
public class GroupTag implements Parcelable {

    private int _id;
    private int id;
    private String group_id;
    private String tag_name;

    public GroupTag() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupTag)) return false;
        GroupTag groupTag = (GroupTag) o;
        // _id and tag_name are ignored; a null group_id equals only another null.
        return id == groupTag.id && (group_id == null ? groupTag.group_id == null : group_id.equals(groupTag.group_id));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping equal tags in the same bucket: id 3 with a
        // null group_id hashes to 93.
        return 31 * id + (group_id == null ? 0 : group_id.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the constructor's read order exactly.
        dest.writeInt(this._id);
        dest.writeInt(this.id);
        dest.writeString(this.group_id);
        dest.writeString(this.tag_name);
    }

    protected GroupTag(Parcel in) {
        this._id = in.readInt();
        this.id = in.readInt();
        this.group_id = in.readString();
        this.tag_name = in.readString();
    }

    /**
     * Required by Parcelable to rebuild tags and tag arrays.
     */
    public static final Creator<GroupTag> CREATOR = new Creator<GroupTag>() {
        @Override
        public GroupTag createFromParcel(Parcel source) {
            return new GroupTag(source);
        }

        @Override
        public GroupTag[] newArray(int size) {
            return new GroupTag[size];
        }
    };
}
