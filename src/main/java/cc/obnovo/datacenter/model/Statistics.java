/*
 * Holds a user's counters and ratings: level, score, chat hours, evaluation count and average,
 * applause rate, and topic, fan and follow counts, packed for Parcel transport. The nine fields
 * are written and read in one fixed order. User keeps its own fields of the same names alongside a
 * nested Statistics, and no code here keeps the two in step.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户统计 (user_statistics)
 */
public class Statistics implements Parcelable {

    private int user_level;
    private int user_score;
    private int chat_hours;
    private int eva_num;
    /**
     * This is the only non-integer field, so it goes through writeDouble and readDouble. Using an
     * int call for it on either side would shift every later field.
     */
    private double eva_avg_score;
    private int applause_rate;
    private int topic_num;
    private int fans_num;
    private int follow_num;

    public Statistics() {
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getUser_score() {
        return user_score;
    }

    public void setUser_score(int user_score) {
        this.user_score = user_score;
    }

    public int getChat_hours() {
        return chat_hours;
    }

    public void setChat_hours(int chat_hours) {
        this.chat_hours = chat_hours;
    }

    public int getEva_num() {
        return eva_num;
    }

    public void setEva_num(int eva_num) {
        this.eva_num = eva_num;
    }

    public double getEva_avg_score() {
        return eva_avg_score;
    }

    public void setEva_avg_score(double eva_avg_score) {
        this.eva_avg_score = eva_avg_score;
    }

    public int getApplause_rate() {
        return applause_rate;
    }

    public void setApplause_rate(int applause_rate) {
        this.applause_rate = applause_rate;
    }

    public int getTopic_num() {
        return topic_num;
    }

    public void setTopic_num(int topic_num) {
        this.topic_num = topic_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value written here is read back by position only. Inserting a field means inserting the
     * matching read at the same index in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_level);
        dest.writeInt(this.user_score);
        dest.writeInt(this.chat_hours);
        dest.writeInt(this.eva_num);
        dest.writeDouble(this.eva_avg_score);
        dest.writeInt(this.applause_rate);
        dest.writeInt(this.topic_num);
        dest.writeInt(this.fans_num);
        dest.writeInt(this.follow_num);
    }

    /**
     * Must be given a Parcel produced by this class's writeToParcel. It reads nine values in the
     * written order and checks neither their types nor their count.
     */
    protected Statistics(Parcel in) {
        this.user_level = in.readInt();
        this.user_score = in.readInt();
        this.chat_hours = in.readInt();
        this.eva_num = in.readInt();
        this.eva_avg_score = in.readDouble();
        this.applause_rate = in.readInt();
        this.topic_num = in.readInt();
        this.fans_num = in.readInt();
        this.follow_num = in.readInt();
    }

    /**
     * Rebuilds instances and arrays for Android's Parcel machinery; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<Statistics> CREATOR = new Creator<Statistics>() {
        @Override
        public Statistics createFromParcel(Parcel source) {
            return new Statistics(source);
        }

        @Override
        public Statistics[] newArray(int size) {
            return new Statistics[size];
        }
    };
}
