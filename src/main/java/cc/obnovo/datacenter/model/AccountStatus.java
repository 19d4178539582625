/*
 * Parcelable form of the four account slots, each holding a Status. writeToParcel and the Parcel
 * constructor handle the slots in the same fixed order (telephone, email, wechat, facebook), and
 * CREATOR lets Android rebuild instances from that stream.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public  class AccountStatus implements Parcelable {
    private Status telephone;
    private Status email;
    private Status wechat;
    private Status facebook;

    public Status getTelephone() {
        return telephone;
    }

    public void setTelephone(Status telephone) {
        this.telephone = telephone;
    }

    public Status getEmail() {
        return email;
    }

    public void setEmail(Status email) {
        this.email = email;
    }

    public Status getWechat() {
        return wechat;
    }

    public void setWechat(Status wechat) {
        this.wechat = wechat;
    }

    public Status getFacebook() {
        return facebook;
    }

    public void setFacebook(Status facebook) {
        this.facebook = facebook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; swapping two lines would hand
        // one slot's Status to another. Flags are passed as 0 rather than forwarded.
        dest.writeParcelable(this.telephone, 0);
        dest.writeParcelable(this.email, 0);
        dest.writeParcelable(this.wechat, 0);
        dest.writeParcelable(this.facebook, 0);
    }

    public AccountStatus() {
    }

    protected AccountStatus(Parcel in) {
        // Status's class loader resolves the class name stored with each value; a slot written as
        // null comes back as null.
        this.telephone = in.readParcelable(Status.class.getClassLoader());
        this.email = in.readParcelable(Status.class.getClassLoader());
        this.wechat = in.readParcelable(Status.class.getClassLoader());
        this.facebook = in.readParcelable(Status.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unparceling AccountStatus.
     */
    public static final Parcelable.Creator<AccountStatus> CREATOR = new Parcelable.Creator<AccountStatus>() {
        @Override
        public AccountStatus createFromParcel(Parcel source) {
            return new AccountStatus(source);
        }

        @Override
        public AccountStatus[] newArray(int size) {
            return new AccountStatus[size];
        }
    };
}
