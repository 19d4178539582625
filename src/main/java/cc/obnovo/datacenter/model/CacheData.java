/*
 * Holds eleven session values (tokens, identifiers, an account, signatures and a login type) with
 * getters and setters, and makes them Parcelable. writeToParcel and the Parcel constructor move
 * the fields in one fixed order, with userId as an int and the rest as strings, and CREATOR
 * rebuilds instances from that stream.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheData implements Parcelable {

    private String accessToken;
    private String accessType;
    private String expiresIn;
    private String refreshToken;
    /**
     * The only int field; every other value, including expiresIn, is kept as a String.
     */
    private int userId;
    private String swToken;
    private String swUserId;
    private String account;
    private String userSig;
    private String token_sign;
    private String loginType;


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSwToken() {
        return swToken;
    }

    public void setSwToken(String swToken) {
        this.swToken = swToken;
    }

    public String getSwUserId() {
        return swUserId;
    }

    public void setSwUserId(String swUserId) {
        this.swUserId = swUserId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getToken_sign() {
        return token_sign;
    }

    public void setToken_sign(String token_sign) {
        this.token_sign = token_sign;
    }

    @Override
    public String toString() {
        // Lists all eleven fields in the same order writeToParcel uses, so a printed instance can
        // be checked against the stream field by field.
        return "CacheData{" +
                "accessToken='" + accessToken + '\'' +
                ", accessType='" + accessType + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", userId=" + userId +
                ", swToken='" + swToken + '\'' +
                ", swUserId='" + swUserId + '\'' +
                ", account='" + account + '\'' +
                ", userSig='" + userSig + '\'' +
                ", token_sign='" + token_sign + '\'' +
                ", loginType='" + loginType + '\'' +
                '}';
    }

    /**
     * These accessors sit after toString, but loginType is the eleventh and last value in the
     * parcel.
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public CacheData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position. For
        // example, if userId were read before refreshToken, readInt would consume part of the
        // refreshToken string and every following field would be misread.
        dest.writeString(this.accessToken);
        dest.writeString(this.accessType);
        dest.writeString(this.expiresIn);
        dest.writeString(this.refreshToken);
        dest.writeInt(this.userId);
        dest.writeString(this.swToken);
        dest.writeString(this.swUserId);
        dest.writeString(this.account);
        dest.writeString(this.userSig);
        dest.writeString(this.token_sign);
        dest.writeString(this.loginType);
    }

    protected CacheData(Parcel in) {
        this.accessToken = in.readString();
        this.accessType = in.readString();
        this.expiresIn = in.readString();
        this.refreshToken = in.readString();
        // Read as an int to match writeInt; reading it as a string would throw off every later
        // field.
        this.userId = in.readInt();
        this.swToken = in.readString();
        this.swUserId = in.readString();
        this.account = in.readString();
        this.userSig = in.readString();
        this.token_sign = in.readString();
        this.loginType = in.readString();
    }

    /**
     * Android looks up this static field by name when unparceling CacheData; newArray returns an
     * array with every slot null.
     */
    public static final Parcelable.Creator<CacheData> CREATOR = new Parcelable.Creator<CacheData>() {
        @Override
        public CacheData createFromParcel(Parcel source) {
            return new CacheData(source);
        }

        @Override
        public CacheData[] newArray(int size) {
            return new CacheData[size];
        }
    };
}
