/*
 * Models one advertisement entry with an int id, an image reference in advertisement_original, a
 * link URL, an activity name and an intro. It can be passed between Android components as a
 * Parcelable: writeToParcel and the Parcel constructor move the five fields in one fixed order,
 * and CREATOR rebuilds instances from that stream.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告图
 */
public class Advertisement implements Parcelable {
    public static final String ID = "id";
    public static final String ORIGINAL = "original";
    public static final String LINK_RUL = "link_url";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String INTRO = "intro";

    private int id;
    private String advertisement_original;
    private String link_url;

    /**
     * 活动名
     */
    private String activity_name;
    /**
     * 活动简介
     */
    private String intro;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdvertisement_original() {
        return advertisement_original;
    }

    public void setAdvertisement_original(String advertisement_original) {
        this.advertisement_original = advertisement_original;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public String toString() {
        return "Advertisement{" +
                "id=" + id +
                ", advertisement_original='" + advertisement_original + '\'' +
                ", link_url='" + link_url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id int comes first, then the four strings. The Parcel constructor must read them in
        // exactly this order and with the same types, or later values shift into the wrong fields.
        dest.writeInt(this.id);
        dest.writeString(this.advertisement_original);
        dest.writeString(this.link_url);
        dest.writeString(this.activity_name);
        dest.writeString(this.intro);
    }

    public Advertisement() {
    }

    protected Advertisement(Parcel in) {
        // A null string written by writeString reads back as null, so unset fields survive the
        // round trip unchanged.
        this.id = in.readInt();
        this.advertisement_original = in.readString();
        this.link_url = in.readString();
        this.activity_name = in.readString();
        this.intro = in.readString();
    }

    /**
     * Android looks up this static field by name when unparceling Advertisement; newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<Advertisement> CREATOR = new Parcelable.Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
