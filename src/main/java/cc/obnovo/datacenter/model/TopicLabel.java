/*
 * Holds one label entry with counters, a follow flag, a nested TopicLabelMulti and a display type.
 * It is Parcelable so that Topic can carry a list of these through writeTypedList and
 * createTypedArrayList. The write and read methods share one fixed order, and type goes last.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicLabel implements Parcelable {

    private int id;
    private int topic_id;
    private int join_num;
    private int follow_num;
    private int total_post_num;
    /**
     * Nested Parcelable that may be null; a null round-trips as null.
     */
    private TopicLabelMulti topic_poly_multi;
    private int is_follow;
    /**
     * Starts at 0, which is TYPE_ADD, unless a setter or the Parcel constructor replaces it.
     */
    private int type=0;
    /**
     * The setter does not check these values; any int is stored.
     */
    public static final int TYPE_SEARCH=3;//搜索后返回的话题
    public static final int TYPE_HIS=2;//显示历史
    public static final int TYPE_RECOMMEND=1;//显示推荐
    public static final int TYPE_ADD=0;//显示添加
    public int getId() {
        return id;
    }

    /**
     * These strings equal field names, except TOPIC_POLY_TITLE, which matches a field of
     * TopicLabelMulti.
     */
    public static final String ID="id";
    public static final String TOPIC_ID="topic_id";
    public static final String TOPIC_POLY_TITLE="topic_poly_title";
    public void setId(int id) {
        this.id = id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getJoin_num() {
        return join_num;
    }

    public void setJoin_num(int join_num) {
        this.join_num = join_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getTotal_post_num() {
        return total_post_num;
    }

    public void setTotal_post_num(int total_post_num) {
        this.total_post_num = total_post_num;
    }

    public TopicLabelMulti getTopic_poly_multi() {
        return topic_poly_multi;
    }

    public void setTopic_poly_multi(TopicLabelMulti topic_poly_multi) {
        this.topic_poly_multi = topic_poly_multi;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * Leaves every int at 0, so type stays TYPE_ADD.
     */
    public TopicLabel() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.topic_id);
        dest.writeInt(this.join_num);
        dest.writeInt(this.follow_num);
        dest.writeInt(this.total_post_num);
        dest.writeParcelable(this.topic_poly_multi, flags);
        dest.writeInt(this.is_follow);
        dest.writeInt(this.type);
    }

    /**
     * Reads in the order writeToParcel wrote; type is read last because it is written last.
     */
    protected TopicLabel(Parcel in) {
        this.id = in.readInt();
        this.topic_id = in.readInt();
        this.join_num = in.readInt();
        this.follow_num = in.readInt();
        this.total_post_num = in.readInt();
        // TopicLabelMulti's class loader is used to load the class name stored by writeParcelable.
        this.topic_poly_multi = in.readParcelable(TopicLabelMulti.class.getClassLoader());
        this.is_follow = in.readInt();
        this.type=in.readInt();
    }

    public static final Creator<TopicLabel> CREATOR = new Creator<TopicLabel>() {
        @Override
        public TopicLabel createFromParcel(Parcel source) {
            return new TopicLabel(source);
        }

        @Override
        public TopicLabel[] newArray(int size) {
            return new TopicLabel[size];
        }
    };
}
