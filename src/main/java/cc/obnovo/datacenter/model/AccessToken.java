/*
 * Carries a token response: access and refresh tokens, a token type, an expires_in value, several
 * user identifiers and signatures, a nested User and a token_sign. Only getters exist and nothing
 * in the class assigns a field, so every value comes from outside it; unset strings read as null
 * and expires_in as 0.
 */
package cc.obnovo.datacenter.model;

public class AccessToken {

    private String access_token;
    private String refresh_token;
    private String token_type;
    private long expires_in;
    private String user_id;
    private String user_sig;
    private String sw_user_id;
    private String sw_token;
    private User user_info;
    private String token_sign;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_sig() {
        return user_sig;
    }

    public String getSw_user_id() {
        return sw_user_id;
    }

    public String getSw_token() {
        return sw_token;
    }

    public User getUser_info() {
        return user_info;
    }

    public String getToken_sign() {
        return token_sign;
    }
}
