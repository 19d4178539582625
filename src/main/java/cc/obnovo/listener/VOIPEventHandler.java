/*
 * Receives event callbacks from the Agora RTC engine (through IRtcEngineEventHandlerEx) and from
 * the Agora signaling API (IAgoraAPI.ICallBack) in a single object. Only some events are passed
 * on: network quality, remote video mute, first remote video decode, login, logout and the
 * call-invitation events. Each of these is forwarded unchanged to the method of the same name on
 * the VOIPActionCreator singleton. Every other callback has an empty body, so its event is dropped
 * here. The class keeps no state of its own.
 */
package cc.obnovo.listener;

import cc.obnovo.flux.voip.VOIPActionCreator;

import io.agora.IAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;

/**
 * 语音通话事件回调
 *
 */
public class VOIPEventHandler extends
		IRtcEngineEventHandlerEx implements
		IAgoraAPI.ICallBack {

	/**
	 * 加入房间
	 */
	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	/**
	 * 重新加入房间
	 */
	@Override
	public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	/**
	 * Engine warnings are ignored; no warning code reaches the action creator.
	 */
	@Override
	public void onWarning(int warn) {
	}

	/**
	 * Engine error codes are dropped, so a failing engine is not reported to the VOIP flow through
	 * this handler.
	 */
	@Override
	public void onError(int err) {
	}

	/**
	 * Result codes of individual engine API calls are not inspected.
	 */
	@Override
	public void onApiCallExecuted(String api, int error) {
	}

	/**
	 * 摄像头就绪
	 */
	@Override
	public void onCameraReady() {
	}

	/**
	 * 视频停止
	 */
	@Override
	public void onVideoStopped() {
	}

	/**
	 * 音频质量
	 */
	@Override
	public void onAudioQuality(int i, int i1, short i2, short i3) {
	}

	/**
	 * 通话结束
	 */
	@Override
	public void onLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {

	}

	/**
	 * Periodic call statistics are discarded.
	 */
	@Override
	public void onRtcStats(RtcStats rtcStats) {
	}

	/**
	 * Volume indications are not used, so nothing in this handler reacts to who is speaking.
	 */
	@Override
	public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int i) {

	}

	@Override
	public void onNetworkQuality(int quality) {
		// The quality value is forwarded exactly as received, with no mapping or threshold
		// applied.
		VOIPActionCreator.getInstance().onNetworkQuality(quality);
	}

	/**
	 * 用户进入聊天室
	 */
	@Override
	public void onUserJoined(int i, int i1) {

	}

	/**
	 * 用户离开聊天室
	 */
	@Override
	public void onUserOffline(int i, int i1) {

	}

	/**
	 * 用户静音状态变化
	 */
	@Override
	public void onUserMuteAudio(int i, boolean b) {

	}

	@Override
	public void onUserMuteVideo(int uid, boolean muted) {
		// Forwards the remote user's id and the new video mute flag unchanged.
		VOIPActionCreator.getInstance().onUserMuteVideo(uid, muted);
	}

	@Override
	public void onRemoteVideoStat(int i, int i1, int i2, int i3) {

	}

	/**
	 * 本地视频统计
	 */
	@Override
	public void onLocalVideoStat(int i, int i1) {
	}

	/**
	 * 第一个用户视频帧接收
	 */
	@Override
	public void onFirstRemoteVideoFrame(int i, int i1, int i2, int i3) {
	}

	/**
	 *  第一个视频帧渲染
	 */
	@Override
	public void onFirstLocalVideoFrame(int i, int i1, int i2) {
	}

	/**
	 * 视频帧渲染
	 * @param uid				用户id
	 */
	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
		// Width, height and elapsed time pass through as given; this is the only video-frame
		// callback that reaches the action creator.
		VOIPActionCreator.getInstance().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
	}

	/**
	 * 丢失连接
	 */
	@Override
	public void onConnectionLost() {

	}

	/**
	 * 连接中断
	 */
	@Override
	public void onConnectionInterrupted() {

	}

	/**
	 * 媒体引擎事件
	 */
	@Override
	public void onMediaEngineEvent(int i) {

	}

	/**
	 * 厂商消息
	 */
	@Override
	public void onVendorMessage(int uid, byte[] bytes) {

	}

	/**
	 * 音频传输
	 */
	@Override
	public void onAudioTransportQuality(int uid, short delay, short lost) {

	}

	/**
	 * 视频传输
	 */
	@Override
	public void onVideoTransportQuality(int uid, short delay, short lost) {

	}

	/**
	 * Recap data bytes are ignored.
	 */
	@Override
	public void onRecap(byte[] bytes) {

	}

	/**
	 * 重新连接中
	 */
	@Override
	public void onReconnecting(int nretry) {
	}

	/**
	 * 重新连接
	 */
	@Override
	public void onReconnected(int fd) {
	}

	/**
	 * api登录成功
	 */
	@Override
	public void onLoginSuccess(int i, int i1) {
		// Login success from the signaling API is forwarded with both integers untouched; this
		// handler does not interpret them.
		VOIPActionCreator.getInstance().onLoginSuccess(i, i1);
	}

	/**
	 * api退出
	 */
	@Override
	public void onLogout(int i) {
		// The logout code is passed through as is.
		VOIPActionCreator.getInstance().onLogout(i);
	}

	/**
	 * api登录失败
	 */
	@Override
	public void onLoginFailed(int i) {
		// The failure code is forwarded as is; no retry is attempted here.
		VOIPActionCreator.getInstance().onLoginFailed(i);
	}

	/**
	 * The signaling channel join, leave and membership callbacks from here on are all empty, so
	 * call progress reaches the action creator only through the invite callbacks.
	 */
	@Override
	public void onChannelJoined(String s) {

	}

	/**
	 * api进入聊天室失败
	 */
	@Override
	public void onChannelJoinFailed(String channelId, int ecode) {

	}

	/**
	 * api离开聊天室
	 */
	@Override
	public void onChannelLeaved(String s, int i) {

	}

	/**
	 * api用户进入聊天室
	 */
	@Override
	public void onChannelUserJoined(String s, int i) {

	}

	/**
	 * api用户离开聊天室
	 */
	@Override
	public void onChannelUserLeaved(String s, int i) {

	}

	@Override
	public void onChannelUserList(String[] strings, int[] ints) {

	}

	@Override
	public void onChannelQueryUserNumResult(String s, int i, int i1) {

	}

	/**
	 * 收到邀请信息
	 */
	@Override
	public void onInviteReceived(String channelId, String account, int uid) {
		// Each invite callback from here down to onInviteEndByMyself forwards the channel id, peer
		// account and uid unchanged to the matching VOIPActionCreator method.
		VOIPActionCreator.getInstance().onInviteReceived(channelId, account, uid);
	}

	/**
	 * 对方已收到邀请
	 */
	@Override
	public void onInviteReceivedByPeer(String channelId, String account, int uid) {
		VOIPActionCreator.getInstance().onInviteReceivedByPeer(channelId, account, uid);
	}

	/**
	 * 对方接受邀请
	 */
	@Override
	public void onInviteAcceptedByPeer(String channelId, String account, int uid) {
		VOIPActionCreator.getInstance().onInviteAcceptedByPeer(channelId, account, uid);
	}

	/**
	 * 对方拒绝邀请
	 */
	@Override
	public void onInviteRefusedByPeer(String channelId, String account, int uid) {
		VOIPActionCreator.getInstance().onInviteRefusedByPeer(channelId, account, uid);
	}

	/**
	 * 邀请发送失败
	 */
	@Override
	public void onInviteFailed(String channelId, String account, int uid, int code) {
		// The failure code travels along with the channel, account and uid.
		VOIPActionCreator.getInstance().onInviteFailed(channelId, account, uid, code);
	}

	/**
	 * 对方结束对话
	 */
	@Override
	public void onInviteEndByPeer(String channelId, String account, int uid) {
		VOIPActionCreator.getInstance().onInviteEndByPeer(channelId, account, uid);
	}

	/**
	 * 自己结束对话
	 */
	@Override
	public void onInviteEndByMyself(String channelId, String account, int uid) {
		VOIPActionCreator.getInstance().onInviteEndByMyself(channelId, account, uid);
	}

	/**
	 * The message, log and invoke callbacks from here to the end of the class are ignored, so no
	 * text message sent or received through the signaling API is handled.
	 */
	@Override
	public void onMessageSendError(String s, int i) {

	}

	@Override
	public void onMessageSendSuccess(String s) {

	}

	@Override
	public void onMessageAppReceived(String s) {

	}

	@Override
	public void onMessageInstantReceive(String s, int i, String s1) {

	}

	@Override
	public void onMessageChannelReceive(String s, String s1, int i, String s2) {

	}

	@Override
	public void onLog(String s) {

	}

	@Override
	public void onInvokeRet(String s, int i, String s1, String s2) {

	}

	@Override
	public void onMsg(String s, String s1, String s2) {

	}
}
