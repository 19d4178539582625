/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: hands out the platform stand-ins by
 * name (one instance per name) and keeps the developer info it is given.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

    /**
     * Does nothing in this stub, unlike ShareSDK, where initSDK sets the SDK up for the app.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Facebook.NAME.equals(name)) {
                p = new Facebook(null);
            } else if (Instagram.NAME.equals(name)) {
                p = new Instagram(null);
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo(null);
            } else if (QQ.NAME.equals(name)) {
                p = new QQ(null);
            } else if (QZone.NAME.equals(name)) {
                p = new QZone(null);
            } else if (Twitter.NAME.equals(name)) {
                p = new Twitter(null);
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat(null);
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments(null);
            } else {
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }

    /**
     * The info is only stored and never read in this stub, while ShareSDK uses it to configure the
     * named platform.
     */
    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        devInfo.put(name, info);
    }
}
