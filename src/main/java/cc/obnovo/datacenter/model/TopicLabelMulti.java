/*
 * Holds three strings, a title, a description and school_region, that TopicLabel nests as
 * topic_poly_multi. The fields cross a Parcel in a fixed order through writeToParcel and the
 * Parcel constructor, with CREATOR as the entry point.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicLabelMulti implements Parcelable {

    private String topic_poly_title;
    private String topic_poly_description;
    private String school_region;
    @Override
    public String toString() {
        return "TopicLabelMulti{" +
                "topic_poly_title='" + topic_poly_title + '\'' +
                ", topic_poly_description='" + topic_poly_description + '\'' +
                ", school_region='" + school_region + '\'' +
                '}';
    }

    public String getSchool_region() {
        return school_region;
    }

    public void setSchool_region(String school_region) {
        this.school_region = school_region;
    }

    public String getTopic_poly_title() {
        return topic_poly_title;
    }

    public void setTopic_poly_title(String topic_poly_title) {
        this.topic_poly_title = topic_poly_title;
    }

    public String getTopic_poly_description() {
        return topic_poly_description;
    }

    public void setTopic_poly_description(String topic_poly_description) {
        this.topic_poly_description = topic_poly_description;
    }

    /**
     * Leaves all three strings null.
     */
    public TopicLabelMulti() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topic_poly_title);
        dest.writeString(this.topic_poly_description);
        dest.writeString(this.school_region);
    }

    /**
     * Must stay in step with writeToParcel; swapping two reads would silently swap the values,
     * because all three are strings.
     */
    protected TopicLabelMulti(Parcel in) {
        this.topic_poly_title = in.readString();
        this.topic_poly_description = in.readString();
        this.school_region = in.readString();
    }

    public static final Creator<TopicLabelMulti> CREATOR = new Creator<TopicLabelMulti>() {
        @Override
        public TopicLabelMulti createFromParcel(Parcel source) {
            return new TopicLabelMulti(source);
        }

        @Override
        public TopicLabelMulti[] newArray(int size) {
            return new TopicLabelMulti[size];
        }
    };
}
