/*
 * Pairs a Topic with a TopicLabel stored as my_follow_poly, and either one may be null. Both are
 * written as nested Parcelables, so each keeps its own field order. The Parcel constructor reads
 * topic first and then my_follow_poly.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicRecommand implements Parcelable {

    private Topic topic;
    private TopicLabel my_follow_poly;

    /**
     * ID holds "id1", not the "id" used by the other model classes; the other keys are plain
     * strings.
     */
    public static final String ID="id1";
    public static final String SELF="self";
    public static final String TOPIC_POLY_TITLE="topic_poly_title";
    public static final String TOPIC_POLY_DESCRIPTION="topic_poly_description";

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public TopicLabel getMy_follow_poly() {
        return my_follow_poly;
    }

    public void setMy_follow_poly(TopicLabel my_follow_poly) {
        this.my_follow_poly = my_follow_poly;
    }

    public TopicRecommand() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name, or as a null marker, in the order
        // topic and then my_follow_poly.
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.my_follow_poly, flags);
    }

    /**
     * Reads back in the write order, and each class's loader is used to find the class named in
     * the parcel.
     */
    protected TopicRecommand(Parcel in) {
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.my_follow_poly = in.readParcelable(TopicLabel.class.getClassLoader());
    }

    public static final Creator<TopicRecommand> CREATOR = new Creator<TopicRecommand>() {
        @Override
        public TopicRecommand createFromParcel(Parcel source) {
            return new TopicRecommand(source);
        }

        @Override
        public TopicRecommand[] newArray(int size) {
            return new TopicRecommand[size];
        }
    };
}
