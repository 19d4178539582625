/*
 * Holds a channel record with an id, title, description, icon and background URLs, an int rise and
 * a topic_poly_id. It is Parcelable: writeToParcel and the Parcel constructor handle the fields in
 * one shared order, and CREATOR builds instances and arrays.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicChannel implements Parcelable {

    private int id;
    private String icon_url;
    private String title;
    private int rise;
    private String description;
    private String bg_url;
    private int topic_poly_id;
    @Override
    public String toString() {
        return "TopicChannel{" +
                "id=" + id +
                ", icon_url='" + icon_url + '\'' +
                ", title='" + title + '\'' +
                ", rise=" + rise +
                ", description='" + description + '\'' +
                ", bg_url='" + bg_url + '\'' +
                ", topic_poly_id=" + topic_poly_id +
                '}';
    }

    public int getTopic_poly_id() {
        return topic_poly_id;
    }

    public void setTopic_poly_id(int topic_poly_id) {
        this.topic_poly_id = topic_poly_id;
    }

    /**
     * Each string equals a field name; topic_poly_id has no key.
     */
    public static final String ID = "id";
    public static final String ICON_URL = "icon_url";
    public static final String TITLE = "title";
    public static final String RISE = "rise";
    public static final String DESCRIPTION = "description";
    public static final String BG_URL = "bg_url";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRise() {
        return rise;
    }

    public void setRise(int rise) {
        this.rise = rise;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    /**
     * Leaves ints at 0 and Strings at null.
     */
    public TopicChannel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.icon_url);
        dest.writeString(this.title);
        dest.writeInt(this.rise);
        dest.writeString(this.description);
        dest.writeString(this.bg_url);
        dest.writeInt(this.topic_poly_id);
    }

    /**
     * Reads back in the order writeToParcel used; any change in order or type there must be
     * repeated here.
     */
    protected TopicChannel(Parcel in) {
        this.id = in.readInt();
        this.icon_url = in.readString();
        this.title = in.readString();
        this.rise = in.readInt();
        this.description = in.readString();
        this.bg_url = in.readString();
        this.topic_poly_id = in.readInt();
    }

    /**
     * Android finds this through the field name CREATOR in order to rebuild instances.
     */
    public static final Creator<TopicChannel> CREATOR = new Creator<TopicChannel>() {
        @Override
        public TopicChannel createFromParcel(Parcel source) {
            return new TopicChannel(source);
        }

        @Override
        public TopicChannel[] newArray(int size) {
            return new TopicChannel[size];
        }
    };
}
