/*
 * Sends an analytics event through MobclickAgent with a map that repeats the event id under
 * "__ct__" and adds a fixed "name" entry; any exception is swallowed.
 */
package cc.obnovo.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobclickAgentEvent {
    public static void onEvent(Context context, String eventId) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("__ct__", eventId);
            map.put("name", "test");
            MobclickAgent.onEvent(context, eventId, map);
        } catch (Exception e) {
        }
    }
}
