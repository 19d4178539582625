/*
 * Holds two strings, d and s, behind getters only; nothing here assigns them.
 */
package cc.obnovo.datacenter.model;

public class EncryptedTokenInfo {

    private String d;
    private String s;

    public String getD() {
        return d;
    }

    public String getS() {
        return s;
    }
}
