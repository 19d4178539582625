/*
 * Groups four account slots (telephone, email, wechat and facebook), each an AccountStatusInfo
 * that pairs an account string with an int status. It has plain getters and setters only, and a
 * slot that was never set reads as null.
 */
package cc.obnovo.datacenter.model;

public class AccountStatue {

    private AccountStatusInfo telephone;
    private AccountStatusInfo email;
    private AccountStatusInfo wechat;
    private AccountStatusInfo facebook;

    public AccountStatusInfo getTelephone() {
        return telephone;
    }

    public void setTelephone(AccountStatusInfo telephone) {
        this.telephone = telephone;
    }

    public AccountStatusInfo getEmail() {
        return email;
    }

    public void setEmail(AccountStatusInfo email) {
        this.email = email;
    }

    public AccountStatusInfo getWechat() {
        return wechat;
    }

    public void setWechat(AccountStatusInfo wechat) {
        this.wechat = wechat;
    }

    public AccountStatusInfo getFacebook() {
        return facebook;
    }

    public void setFacebook(AccountStatusInfo facebook) {
        this.facebook = facebook;
    }

    /**
     * Static, so it can be created without an AccountStatue instance; until set, status is 0 and
     * account is null.
     */
    public static class AccountStatusInfo {
        private String account;
        int status;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
