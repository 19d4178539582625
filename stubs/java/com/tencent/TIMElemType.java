/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: element kinds.
 */
package com.tencent;

public enum TIMElemType {
    Text, Sound, Image, GroupTips, GroupSystem, Custom, Location
}
