/*
 * Stand-in for the Meipai share SDK, written from the app's callers: the Meipai app's answer to a
 * share (command 1), read from the intent extras.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;

public class MeipaiSendMessageResponse extends BaseResponse {
}
