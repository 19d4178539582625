/*
 * Holds a language's English name and its translated name, and passes them through a Parcel.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语言
 */
public class Language implements Parcelable {

    private String en_name;
    private String trans_name;

    public Language() {
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getTrans_name() {
        return trans_name;
    }

    public void setTrans_name(String trans_name) {
        this.trans_name = trans_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings go out in this order, and the Parcel constructor must read them in the
        // same order.
        dest.writeString(this.en_name);
        dest.writeString(this.trans_name);
    }

    /**
     * Reads back the names written by writeToParcel: the English name first, then the translated
     * one.
     */
    protected Language(Parcel in) {
        this.en_name = in.readString();
        this.trans_name = in.readString();
    }

    /**
     * Parcelable looks up this static field to recreate languages and arrays of them.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
