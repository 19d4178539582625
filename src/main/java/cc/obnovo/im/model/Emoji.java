/*
 * Immutable pair of int codes, a primary and an alternate, set once in the constructor and read
 * through getters.
 */
package cc.obnovo.im.model;

public class Emoji {
    private int code;
    private int altCode;

    public Emoji(int code, int altCode) {
        this.code = code;
        this.altCode = altCode;
    }

    public int getCode() {
        return code;
    }

    public int getAltCode() {
        return altCode;
    }
}
