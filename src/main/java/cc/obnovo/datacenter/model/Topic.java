/*
 * Holds one post-like record as plain fields with getters and setters, and lets Android copy it
 * across a Parcel through writeToParcel, the Parcel constructor and CREATOR. The write and the
 * read walk the fields in the same fixed order, so those two methods must always be changed
 * together. Nested values are handled differently: profile is a single Parcelable, and topic_poly
 * is a typed list of TopicLabel. Each String key constant is spelled exactly like one of the field
 * names.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Instances come from the no-arg constructor plus setters, or from a Parcel through CREATOR.
 * Nothing here checks field values, so any int, double or String a caller supplies is kept as is.
 */
public class Topic implements Parcelable {

    private int id;
    private int user_id;
    /**
     * Meant to hold SHOW_TYPE_IMAGE or SHOW_TYPE_VIDEO, but the setter accepts any int, and a
     * fresh instance holds 0, which matches neither.
     */
    private int show_type;
    private String voice_url;
    private String image_url;
    private String cover_url;
    private String video_url;
    private String content;
    /**
     * Meant to hold one of the PAY_TYPE_ constants (1, 2 or 3); a fresh instance holds 0, which
     * matches none of them.
     */
    private int pay_type;
    private double chat_time;
    private double amount;
    private String language_id;
    /**
     * Flags such as is_recommend, is_mine, is_relay and is_like are kept as int rather than
     * boolean, and they cross the Parcel as int.
     */
    private int is_recommend;
    private String created_at;
    private int is_mine;
    private int is_relay;
    private int is_like;
    private int like_num;
    private int relay_num;
    private double distance;
    /**
     * A nested Parcelable that may be null; writeParcelable and readParcelable carry a null
     * through as null.
     */
    private User profile;
    private long time_diff;
    private int data_type;
    private int order_num;
    private Course course;//关联的实体
    private int reset_type;
    private long file_size;
    private long file_length;
    private String relate_users;
    private int heat_time;
    private int file_width;
    private int file_height;
    private int collect_id;

    /**
     * These values are not enforced anywhere in the class; they only give names to the ints stored
     * in show_type and pay_type.
     */
    public static final int SHOW_TYPE_IMAGE = 1;
    public static final int SHOW_TYPE_VIDEO = 2;

    public static final int PAY_TYPE_REWARD = 1;
    public static final int PAY_TYPE_PAY = 2;
    public static final int PAY_TYPE_FREE = 3;

    /**
     * Each string equals the name of one field, for example VOICE_RUL is "voice_url". A renamed
     * field would no longer match its key unless the string is changed with it. Some fields, such
     * as profile, heat_time, collect_id and reset_time, have no key here.
     */
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String SHOW_TYPE = "show_type";
    public static final String VOICE_RUL = "voice_url";
    public static final String IMAGE_RUL = "image_url";
    public static final String COVER_RUL = "cover_url";
    public static final String VIDEO_RUL = "video_url";
    public static final String CONTENT = "content";
    public static final String PAY_TYPE = "pay_type";
    public static final String CHAT_TIME = "chat_time";
    public static final String AMOUNT = "amount";
    public static final String LANGUAGE_ID = "language_id";
    public static final String IS_RECOMMEND = "is_recommend";
    public static final String CREATE_AT = "created_at";
    public static final String IS_MINE = "is_mine";
    public static final String IS_RELAY = "is_relay";
    public static final String IS_LIKE = "is_like";
    public static final String RELAY_NUM = "relay_num";
    public static final String LIKE_NUM = "like_num";
    public static final String DISTANCE = "distance";
    public static final String TIME_DIFF = "time_diff";
    public static final String DATA_TYPE = "data_type";
    public static final String ORDER_NUM = "order_num";
    public static final String RESET_TYPE = "reset_type";
    public static final String RELATE_USERS = "relate_users";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_LENGTH = "file_length";
    public static final String FILE_WIDTH = "file_width";
    public static final String FILE_HEIGHT = "file_height";
    public static final String CURRENCY = "currency";


    /**
     * Declared apart from the other fields, but it is the last value written and read in the
     * Parcel methods.
     */
    private String reset_time;


    /**
     * Protected, so subclasses and classes in the same package can reach it without the getter. It
     * crosses the Parcel as a typed list of TopicLabel.
     */
    protected List<TopicLabel> topic_poly;
    /**
     * Every new instance starts with "USD", whichever constructor is used, because field
     * initializers run before the constructor body. The Parcel constructor then replaces it with
     * whatever string was written.
     */
    private String currency="USD";



    public String getReset_time() {
        return reset_time;
    }

    public void setReset_time(String reset_time) {
        this.reset_time = reset_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public double getChat_time() {
        return chat_time;
    }

    public void setChat_time(double chat_time) {
        this.chat_time = chat_time;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getIs_mine() {
        return is_mine;
    }

    public void setIs_mine(int is_mine) {
        this.is_mine = is_mine;
    }

    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    public long getTime_diff() {
        return time_diff;
    }

    public void setTime_diff(long time_diff) {
        this.time_diff = time_diff;
    }

    public int getIs_relay() {
        return is_relay;
    }

    public void setIs_relay(int is_relay) {
        this.is_relay = is_relay;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getRelay_num() {
        return relay_num;
    }

    public void setRelay_num(int relay_num) {
        this.relay_num = relay_num;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public int getReset_type() {
        return reset_type;
    }

    public void setReset_type(int reset_type) {
        this.reset_type = reset_type;
    }

    public String getRelate_users() {
        return relate_users;
    }

    public void setRelate_users(String relate_users) {
        this.relate_users = relate_users;
    }

    public List<TopicLabel> getTopic_poly() {
        return topic_poly;
    }

    public void setTopic_poly(List<TopicLabel> topic_poly) {
        this.topic_poly = topic_poly;
    }

    public int getHeat_time() {
        return heat_time;
    }

    public void setHeat_time(int heat_time) {
        this.heat_time = heat_time;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public long getFile_length() {
        return file_length;
    }

    public void setFile_length(long file_length) {
        this.file_length = file_length;
    }

    /**
     * Leaves numbers at 0 and Strings and objects at null, except currency, which is "USD".
     */
    public Topic() {
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getFile_width() {
        return file_width;
    }

    public void setFile_width(int file_width) {
        this.file_width = file_width;
    }

    public int getFile_height() {
        return file_height;
    }

    public void setFile_height(int file_height) {
        this.file_height = file_height;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", show_type=" + show_type +
                ", voice_url='" + voice_url + '\'' +
                ", image_url='" + image_url + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", content='" + content + '\'' +
                ", pay_type=" + pay_type +
                ", chat_time=" + chat_time +
                ", amount=" + amount +
                ", language_id='" + language_id + '\'' +
                ", is_recommend=" + is_recommend +
                ", created_at='" + created_at + '\'' +
                ", is_mine=" + is_mine +
                ", is_relay=" + is_relay +
                ", is_like=" + is_like +
                ", like_num=" + like_num +
                ", relay_num=" + relay_num +
                ", distance=" + distance +
                ", profile=" + profile +
                ", time_diff=" + time_diff +
                ", data_type=" + data_type +
                ", order_num=" + order_num +
                ", reset_type=" + reset_type +
                ", file_size=" + file_size +
                ", file_length=" + file_length +
                ", relate_users='" + relate_users + '\'' +
                ", heat_time=" + heat_time +
                ", file_width=" + file_width +
                ", file_height=" + file_height +
                ", topic_poly=" + topic_poly +
                ", currency='" + currency + '\'' +
                ", collect_id=" + collect_id +
                ", course=" + course +
                ", reset_time='" + reset_time + '\'' +
                '}';
    }

    public int getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(int collect_id) {
        this.collect_id = collect_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.show_type);
        dest.writeString(this.voice_url);
        dest.writeString(this.image_url);
        dest.writeString(this.cover_url);
        dest.writeString(this.video_url);
        dest.writeString(this.content);
        dest.writeInt(this.pay_type);
        dest.writeDouble(this.chat_time);
        dest.writeDouble(this.amount);
        dest.writeString(this.language_id);
        dest.writeInt(this.is_recommend);
        dest.writeString(this.created_at);
        dest.writeInt(this.is_mine);
        dest.writeInt(this.is_relay);
        dest.writeInt(this.is_like);
        dest.writeInt(this.like_num);
        dest.writeInt(this.relay_num);
        dest.writeDouble(this.distance);
        // Writes the object's class name before its contents, or a null marker, so readParcelable
        // can rebuild the right type.
        dest.writeParcelable(this.profile, flags);
        dest.writeLong(this.time_diff);
        dest.writeInt(this.data_type);
        dest.writeInt(this.order_num);
        dest.writeInt(this.reset_type);
        dest.writeLong(this.file_size);
        dest.writeLong(this.file_length);
        dest.writeString(this.relate_users);
        dest.writeInt(this.heat_time);
        dest.writeInt(this.file_width);
        dest.writeInt(this.file_height);
        // Writes the element count and then each element's data without class names; a null list
        // is written as a count of -1. This is why the reader must be given TopicLabel.CREATOR.
        dest.writeTypedList(this.topic_poly);
        dest.writeString(this.currency);
        dest.writeInt(this.collect_id);
        dest.writeString(this.reset_time);
    }

    /**
     * Mirrors writeToParcel one value at a time; each read type must match the write at the same
     * position (readInt for writeInt, readLong for writeLong, and so on).
     */
    protected Topic(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readInt();
        this.show_type = in.readInt();
        this.voice_url = in.readString();
        this.image_url = in.readString();
        this.cover_url = in.readString();
        this.video_url = in.readString();
        this.content = in.readString();
        this.pay_type = in.readInt();
        this.chat_time = in.readDouble();
        this.amount = in.readDouble();
        this.language_id = in.readString();
        this.is_recommend = in.readInt();
        this.created_at = in.readString();
        this.is_mine = in.readInt();
        this.is_relay = in.readInt();
        this.is_like = in.readInt();
        this.like_num = in.readInt();
        this.relay_num = in.readInt();
        this.distance = in.readDouble();
        // User's class loader is used to load the class whose name writeParcelable stored.
        this.profile = in.readParcelable(User.class.getClassLoader());
        this.time_diff = in.readLong();
        this.data_type = in.readInt();
        this.order_num = in.readInt();
        this.reset_type = in.readInt();
        this.file_size = in.readLong();
        this.file_length = in.readLong();
        this.relate_users = in.readString();
        this.heat_time = in.readInt();
        this.file_width = in.readInt();
        this.file_height = in.readInt();
        // Returns an ArrayList built with TopicLabel.CREATOR, or null when a null list was
        // written.
        this.topic_poly = in.createTypedArrayList(TopicLabel.CREATOR);
        // Overwrites the "USD" default, so a null currency that was written reads back as null.
        this.currency = in.readString();
        this.collect_id = in.readInt();
        this.reset_time = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Topic objects from a
     * Parcel.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
