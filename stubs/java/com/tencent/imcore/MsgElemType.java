/*
 * Stand-in for the Tencent IM core (com.tencent.imcore), written from the app's callers: kinds of a
 * low-level message element.
 */
package com.tencent.imcore;

public enum MsgElemType {
    kCustom
}
