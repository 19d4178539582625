/*
 * Carries what to share: a link, a title, text, one or several image paths, a file path, two
 * integer kinds and an arbitrary payload object. It is Parcelable, so writeToParcel and the Parcel
 * constructor must list the nine fields in the same order, with matching read and write calls for
 * each type.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享的内容
 */
public class Share implements Parcelable {

    /**
     * Serialized with Parcel.writeValue, so this must be null or a type that call supports, such
     * as a String, a boxed primitive, a Parcelable or a Serializable. Any other type makes
     * writeToParcel throw.
     */
    private Object shareData;
    private String share_url;
    private String title;
    private String content;
    private int data_type;
    private String imagePath;
    /**
     * Written with writeStringArray and restored with createStringArray, so a null array comes
     * back as null and an empty array comes back empty.
     */
    private String[] imagePaths;
    private String filePath;
    private int shareType;

    public Share() {
    }

    public Object getShareData() {
        return shareData;
    }

    public void setShareData(Object shareData) {
        this.shareData = shareData;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String[] getImagePaths() {
        return imagePaths;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.shareData);
        dest.writeString(this.share_url);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.data_type);
        dest.writeString(this.imagePath);
        dest.writeStringArray(this.imagePaths);
        dest.writeString(this.filePath);
        dest.writeInt(this.shareType);
    }

    protected Share(Parcel in) {
        // Reads shareData with the class loader of this object's class, so Parcelable payloads of
        // app classes can be instantiated; it must stay first because writeValue was the first
        // write.
        this.shareData = in.readValue(getClass().getClassLoader());
        this.share_url = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.data_type = in.readInt();
        this.imagePath = in.readString();
        this.imagePaths = in.createStringArray();
        this.filePath = in.readString();
        this.shareType = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild Share objects and arrays from a Parcel; newArray
     * returns an array of nulls.
     */
    public static final Creator<Share> CREATOR = new Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}
