/*
 * Keeps string settings in a private SharedPreferences file; saveConfig writes a whole map, and
 * getConfig and getConfigValue read one key back.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 在线参数：启动时从服务器取回，存在本地，下次读取
 */
public class OnLineConfigUtil {
    private static final String PREFS_NAME = "onlineConfig";

    public static void saveConfig(Context context, Map<String, String> config) {
        if (config == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Keys are only added or overwritten, never cleared, so keys missing from a newer map keep
        // their old values; a null value removes its key.
        for (Map.Entry<String, String> entry : config.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so the values are on disk before saveConfig returns.
        editor.commit();
    }

    /**
     * 没有保存过时返回 null
     */
    public static String getConfig(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getConfigValue(Context context, String key) {
        return getConfig(context, key);
    }
}
