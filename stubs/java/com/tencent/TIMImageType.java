/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: image sizes of an image element.
 */
package com.tencent;

public enum TIMImageType {
    Thumb, Large
}
