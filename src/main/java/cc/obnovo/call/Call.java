/*
 * Models one voice call as a small state machine over four shared CallState objects, starting in
 * the free state. The caller's path is invite, then call once the other side answers. The callee's
 * path is waitReceive, then answer or refuse. end returns either side to free. invite, answer,
 * refuse and end also send signalling through the VOIPActionCreator singleton for channelId and
 * callId. waitReceive and call only change the local state.
 */
package cc.obnovo.call;

import cc.obnovo.flux.voip.VOIPActionCreator;

/**
 * 一次语音通话：记住频道、对方账号和通话类型，以及当前所处的状态。
 * 状态是几个固定对象，调用方用 == 比较；信令经 VOIPActionCreator 发出。
 */
public class Call {

    /**
     * 通话状态
     */
    public static class CallState {
        private final String name;

        private CallState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The four states are static, so every Call shares them, and a state from one call compares
     * equal with == to the getter of any other.
     */
    private static final CallState FREE_STATE = new CallState("free");
    private static final CallState DIALING_STATE = new CallState("dialing");
    private static final CallState WAITING_RECEIVE_STATE = new CallState("waiting_receive");
    private static final CallState CALL_STATE = new CallState("call");

    private final String channelId;
    private final String callId;
    private final String callType;
    /**
     * Not synchronized; setState writes it with no check that the transition is allowed.
     */
    private CallState state = FREE_STATE;

    /**
     * @param channelId 频道
     * @param callId    对方的账号
     * @param callType  通话类型
     */
    public Call(String channelId, String callId, String callType) {
        this.channelId = channelId;
        this.callId = callId;
        this.callType = callType;
    }

    public CallState getState() {
        return state;
    }

    public void setState(CallState state) {
        this.state = state;
    }

    /** 空闲 */
    public CallState getFreeState() {
        return FREE_STATE;
    }

    /** 呼叫中，对方尚未收到 */
    public CallState getDialingState() {
        return DIALING_STATE;
    }

    /** 等待接听(主叫：对方已收到邀请；被叫：来电响铃) */
    public CallState getWaitingReceive() {
        return WAITING_RECEIVE_STATE;
    }

    /** 通话中 */
    public CallState getCallState() {
        return CALL_STATE;
    }

    public String getCallType() {
        return callType;
    }

    /**
     * 主叫：向对方发出邀请
     */
    public void invite() {
        state = DIALING_STATE;
        // The state changes before the signal is sent, so it is already dialing even if
        // channelInviteUser throws.
        VOIPActionCreator.getInstance().channelInviteUser(channelId, callId, 0);
    }

    /**
     * 被叫：收到邀请，等待自己接听
     */
    public void waitReceive() {
        state = WAITING_RECEIVE_STATE;
    }

    /**
     * 被叫：接听
     */
    public void answer() {
        state = CALL_STATE;
        VOIPActionCreator.getInstance().acceptInvitation(channelId, callId, 0);
    }

    /**
     * 被叫：拒绝
     */
    public void refuse() {
        state = FREE_STATE;
        VOIPActionCreator.getInstance().channelInviteRefuse(channelId, callId, 0);
    }

    /**
     * 主叫：对方已接听，进入通话
     */
    public void call() {
        // Unlike answer, this sends nothing and only records locally that the other side accepted.
        state = CALL_STATE;
    }

    /**
     * 挂断
     */
    public void end() {
        state = FREE_STATE;
        VOIPActionCreator.getInstance().channelInviteEnd(channelId, callId, 0);
    }
}
