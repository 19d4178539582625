/*
 * Stand-in for the Meipai share SDK, written from the app's callers: the kinds of content a share
 * can carry.
 */
package com.renvozo.meipaimv.sdk.modelbase;

public enum TypeSupportEnum {
    TYPE_VIDEO, TYPE_IMAGE
}
