/*
 * Stand-in for Mob's ShareSDK, written from the app's callers: a share/login platform. Nothing
 * leaves the machine. share() keeps what was shared per platform (lastShared) and reports
 * ACTION_SHARE complete; authorize() and showUser() sign in a local stand-in account and report
 * complete, with PlatformDb filled from the System properties
 * sharesdk.<NAME>.userId / userName / userIcon / unionid (defaults made from the platform name).
 * Listeners are called on the main looper. The account is kept per platform name for the process.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final Map<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();
    private static final Map<String, ShareParams> shared = new HashMap<String, ShareParams>();

    private PlatformActionListener listener;

    /** What a share carries. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageArray(String[] imageArray) {
            values.put("imageArray", imageArray);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public PlatformDb getDb() {
        synchronized (dbs) {
            PlatformDb db = dbs.get(getName());
            if (db == null) {
                db = new PlatformDb();
                dbs.put(getName(), db);
            }
            return db;
        }
    }

    /** True once the stand-in account has been authorised on this platform. */
    public boolean isValid() {
        return getDb().getUserId() != null;
    }

    public void share(ShareParams params) {
        synchronized (dbs) {
            shared.put(getName(), params);
        }
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** What was last shared to the named platform in this process, or null. */
    public static ShareParams lastShared(String name) {
        synchronized (dbs) {
            return shared.get(name);
        }
    }

    public void authorize() {
        signIn();
        complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** With a null account: authorises the stand-in account and answers its profile. */
    public void showUser(String account) {
        PlatformDb db = signIn();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    private PlatformDb signIn() {
        String name = getName();
        String base = name.toLowerCase() + "-standin";
        PlatformDb db = getDb();
        synchronized (dbs) {
            db.put("userId", System.getProperty("sharesdk." + name + ".userId", base + "-user"));
            db.put("userName", System.getProperty("sharesdk." + name + ".userName", name + " Stand-in"));
            db.put("userIcon", System.getProperty("sharesdk." + name + ".userIcon", "http://localhost/" + base + ".png"));
            db.put("unionid", System.getProperty("sharesdk." + name + ".unionid", base + "-union"));
        }
        return db;
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        };
        if (Looper.getMainLooper() == null) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
