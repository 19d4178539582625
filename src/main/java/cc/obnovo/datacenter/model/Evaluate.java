/*
 * Models one evaluation record: an id, order_sn, appraiser and appraisee ids, a language id, an
 * int score, an array of Label reasons, a comment, a created_at string and the appraiser's User
 * profile. As a Parcelable, writeToParcel and the Parcel constructor move these ten fields in one
 * fixed order, and CREATOR rebuilds instances from the stream.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Evaluate implements Parcelable {

    private int id;
    private String order_sn;
    private String appraiser_user_id;
    private String appraisee_user_id;
    private String language_id;
    private int score;
    private Label[] reason;
    private String comment;
    private String created_at;
    private User appraiser_profile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getAppraiser_user_id() {
        return appraiser_user_id;
    }

    public void setAppraiser_user_id(String appraiser_user_id) {
        this.appraiser_user_id = appraiser_user_id;
    }

    public String getAppraisee_user_id() {
        return appraisee_user_id;
    }

    public void setAppraisee_user_id(String appraisee_user_id) {
        this.appraisee_user_id = appraisee_user_id;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Label[] getReason() {
        return reason;
    }

    public void setReason(Label[] reason) {
        this.reason = reason;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getAppraiser_profile() {
        return appraiser_profile;
    }

    public void setAppraiser_profile(User appraiser_profile) {
        this.appraiser_profile = appraiser_profile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, four strings, score, the Label array, two strings and then the User;
        // the constructor must read the same sequence with matching types.
        dest.writeInt(this.id);
        dest.writeString(this.order_sn);
        dest.writeString(this.appraiser_user_id);
        dest.writeString(this.appraisee_user_id);
        dest.writeString(this.language_id);
        dest.writeInt(this.score);
        // Each Label is written with its class name, which the reader resolves through Label's
        // class loader; flags are passed as 0.
        dest.writeParcelableArray(this.reason, 0);
        dest.writeString(this.comment);
        dest.writeString(this.created_at);
        dest.writeParcelable(this.appraiser_profile, 0);
    }

    public Evaluate() {
    }

    protected Evaluate(Parcel in) {
        this.id = in.readInt();
        this.order_sn = in.readString();
        this.appraiser_user_id = in.readString();
        this.appraisee_user_id = in.readString();
        this.language_id = in.readString();
        this.score = in.readInt();
        // readParcelableArray returns a Parcelable[], so copy it into a Label[]
        Parcelable[] reasons = in.readParcelableArray(Label.class.getClassLoader());
        // A null array stays null. Otherwise each element is copied into a new Label[] of the same
        // length, and an element that is not a Label makes Arrays.copyOf throw
        // ArrayStoreException.
        this.reason = reasons == null ? null : Arrays.copyOf(reasons, reasons.length, Label[].class);
        this.comment = in.readString();
        this.created_at = in.readString();
        // A profile written as null reads back as null, so a missing appraiser_profile survives
        // the round trip.
        this.appraiser_profile = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unparceling Evaluate.
     */
    public static final Parcelable.Creator<Evaluate> CREATOR = new Parcelable.Creator<Evaluate>() {
        @Override
        public Evaluate createFromParcel(Parcel source) {
            return new Evaluate(source);
        }

        @Override
        public Evaluate[] newArray(int size) {
            return new Evaluate[size];
        }
    };
}
