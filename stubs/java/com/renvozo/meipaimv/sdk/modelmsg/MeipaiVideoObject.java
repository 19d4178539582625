/*
 * Stand-in for the Meipai share SDK, written from the app's callers: a video to share, by path.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

public class MeipaiVideoObject {
    public String videoPath;
}
