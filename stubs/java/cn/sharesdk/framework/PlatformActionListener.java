/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: told how a platform action
 * (Platform.ACTION_*) ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
