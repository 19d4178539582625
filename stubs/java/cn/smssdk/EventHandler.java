/*
 * Stand-in for Mob's SMSSDK, written from the app's callers: receives SMSSDK's results. event is
 * one of SMSSDK.EVENT_*, result SMSSDK.RESULT_COMPLETE (-1) or RESULT_ERROR (0).
 */
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
