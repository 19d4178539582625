/*
 * Read-only record of one user's intimacy gain, with the user id as text and the gain as an int.
 */
package cc.obnovo.datacenter.model;

/**
 * 亲密度变化量
 */
public class IntimacyInfo {
    private String user_id;//亲密度提升的用户
    private int intimacy_up;//亲密度提升量

    public String getUser_id() {
        return user_id;
    }

    public int getIntimacy_up() {
        return intimacy_up;
    }
}
