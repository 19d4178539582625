/*
 * Stand-in for the Tencent IM core (com.tencent.imcore), written from the app's callers: the custom
 * part of a low-level element; the app puts its offline-push extension (JSON bytes) in ext.
 */
package com.tencent.imcore;

public class CustomElem {
    private byte[] ext;

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }
}
