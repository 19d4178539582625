/*
 * Holds one group's data and passes it between Android components as a Parcelable. The no-argument
 * constructor fills user_id from the application's cached user id, so LangLandApp.instance and its
 * cache must be set up before it runs. writeToParcel and the Parcel constructor handle the fields
 * in the same fixed order, and the nested GroupTag list and GroupType object go through their own
 * Parcelable code. Most string constants match a field name, e.g. GROUP_MEMBER_NUMBER is "num" for
 * the num field.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import cc.obnovo.app.LangLandApp;

import java.util.List;

/**
 * 圈子的model
 * 
 */

public class Group implements Parcelable {
    public static final String TYPE_NAME = "type_name";
    public static final String ICON_SMALL = "icon_small";
    public static final String ICON_ORIGINAL = "icon_original";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_INTRODUCTION = "group_intro";
    public static final String GROUP_MEMBER_NUMBER = "num";
    public static final String QUIT_TYPE = "quit_type";
    public static final String REQUEST_TYPE = "request_type";
    public static final String SHARE_URL = "share_url";
    public static final String IS_HOT = "is_hot";
    /**
     * "_id" matches no field here; the group's own id is keyed by ID below.
     */
    public static final String _ID = "_id";
    /**
     * Holds "group_id" although the matching field is named id.
     */
    public static final String ID = "group_id";
    public static final String IS_BELONG_GROUP = "is_belong_group";
    public static final String GROUP_TYPE = "type";
    public static final String USER_ID = "user_id";

    private int id;// 圈子的id
    private String group_name;// 圈子的名字
    private String icon_original;// 原圈标
    private String icon_small;// 小圈标
    private String group_intro;// 描述
    private int is_belong_group;// 属不属于我的圈子
    private int num;// 人数
    private List<GroupTag> group_tag;//标签的集合
    private GroupType group_type;//圈子类型
    private int type;
    private String type_name;
    private int request_type;
    private int quit_type;
    private int is_hot;
    private String share_url;//分享url
    private String user_id;//用户的id

    /**
     * Android finds this static field by name to rebuild a Group from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor, so both must stay in step with writeToParcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills them.
            return new Group[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getIcon_original() {
        return icon_original;
    }

    public void setIcon_original(String icon_original) {
        this.icon_original = icon_original;
    }

    public String getIcon_small() {
        return icon_small;
    }

    public void setIcon_small(String icon_small) {
        this.icon_small = icon_small;
    }

    public String getGroup_intro() {
        return group_intro;
    }

    public void setGroup_intro(String group_intro) {
        this.group_intro = group_intro;
    }

    public int getIs_belong_group() {
        return is_belong_group;
    }

    public void setIs_belong_group(int is_belong_group) {
        this.is_belong_group = is_belong_group;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<GroupTag> getGroup_tag() {
        return group_tag;
    }

    public void setGroup_tag(List<GroupTag> group_tag) {
        this.group_tag = group_tag;
    }

    public GroupType getGroup_type() {
        return group_type;
    }

    public void setGroup_type(GroupType group_type) {
        this.group_type = group_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The empty-string concatenation turns whatever getUserId returns into text, e.g. 42 becomes
     * "42". If LangLandApp.instance is null, this throws a NullPointerException, so Group cannot
     * be built this way before the app object exists.
     */
    public Group() {
        setUser_id(""+ LangLandApp.instance.getCacheData().getUserId());
    }

    /**
     * share_url and user_id are in the parcel. After unparcelling they keep the values the sender
     * had.
     */
    protected Group(Parcel in) {
        // Reads must match writeToParcel exactly, one for one; e.g. is_hot is the eighth value,
        // read right after num. Any field added on one side only shifts every later read.
        id = in.readInt();
        group_name = in.readString();
        group_intro = in.readString();
        icon_original = in.readString();
        icon_small = in.readString();
        is_belong_group = in.readInt();
        num = in.readInt();
        is_hot= in.readInt();
        // If writeTypedList was given a null list, this gives back null rather than an empty list.
        group_tag = in.createTypedArrayList(GroupTag.CREATOR);
        // GroupType's class loader is passed so the nested object can be found; a null group_type
        // written by writeParcelable reads back as null.
        group_type = in.readParcelable(GroupType.class.getClassLoader());
        type = in.readInt();
        type_name = in.readString();
        request_type = in.readInt();
        quit_type = in.readInt();
        share_url = in.readString();
        user_id = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(group_name);
        dest.writeString(group_intro);
        dest.writeString(icon_original);
        dest.writeString(icon_small);
        dest.writeInt(is_belong_group);
        dest.writeInt(num);
        dest.writeInt(is_hot);
        dest.writeTypedList(group_tag);
        // Passes 0 as flags instead of forwarding the caller's flags.
        dest.writeParcelable(group_type, 0);
        dest.writeInt(type);
        dest.writeString(type_name);
        dest.writeInt(request_type);
        dest.writeInt(quit_type);
        dest.writeString(share_url);
        dest.writeString(user_id);
    }

}
