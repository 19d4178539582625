/*
 * Stand-in for the Meipai share SDK, written from the app's callers: an image to share, by path.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

public class MeipaiImageObject {
    public String imagePath;
}
