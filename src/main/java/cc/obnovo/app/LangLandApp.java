/*
 * Acts as the Android Application object: onCreate, run once per process, stores the instance and
 * a main-thread Handler in static fields, then sets up storage directories, hot-fix patching,
 * analytics, upgrade prompts, logging, crash reporting, emoji parsing, API keys and the SMS and
 * share SDKs. It also registers a receiver that rebuilds the directories when storage media
 * change. The rest of the class holds per-process session state (tokens, current user, cached
 * screen metrics, an AgoraAPI object) behind getters and setters, plus getChannel, which derives a
 * channel string from an entry name inside the APK.
 */
package cc.obnovo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import cc.obnovo.R;
import cc.obnovo.common.Constants;
import cc.obnovo.config.LangLandInit;
import cc.obnovo.datacenter.model.CacheData;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.hotfix.LanglandPatchManager;
import cc.obnovo.utils.AndroidEmoji;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.ForegroundDetector;
import cc.obnovo.utils.ReleaseTree;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.duanqu.qupaicustomui.editor.PackageAssetRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.TIMManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import io.agora.AgoraAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class LangLandApp extends MultiDexApplication {
    private static final String TAG = LangLandApp.class.getSimpleName();
    /**
     * Assigned in onCreate and null until then; volatile makes the assignment visible to other
     * threads that read these static fields.
     */
    public static volatile LangLandApp instance = null;
    public static volatile Handler mainHandler = null;

    /**
     * These lists start empty and are shared process-wide; nothing in this class fills them.
     */
    public static List<LanguageInfo> languageInfos = new ArrayList<>();
    public static List<Label> labels = new ArrayList<>();

    public static List<TopicChannel> topicChannels = new ArrayList<>();

    /**
     * Filled once by the static block when the class loads; get with any other key returns null.
     */
    public static final Map<String,String>  channelLanguageMap = new HashMap<>();
    static {
        channelLanguageMap.put("22","en"); //美国
        channelLanguageMap.put("15","zh");  //中国 中文简体
        channelLanguageMap.put("45","ja"); //日本
        channelLanguageMap.put("50","ko"); //韩国
    }

    /**
     * Empty strings rather than null, so a read before the setters run gets an empty token.
     */
    private String userToken = "";
    private String privateUploadToken = "";

    private int retryCount = 0; //注册自动登录重试次数

    private boolean firstLaunch = true;
    private boolean networkReady = false;

    /**
     * Filled lazily by the first getScreenHeight or getScreenWidth call, or set directly through
     * setDisplayMetrics.
     */
    private DisplayMetrics displayMetrics = null;

    private User currentUser;
    private AgoraAPI agoraApi;
    private boolean autoLogin = false; //自动登录

    private CacheData cacheData; //缓存的一些共享数据

    /**
     * These six stay null until onCreate copies them from LangLandInit.
     */
    private String venderId; //推送vender id
    private String signKey; //签到————key
    private String rigsSignKey; //签到记录————key
    private String clientId;
    private String clientSecret;
    private String shareKey;
    @Override
    public void onCreate() {
        // Installs the secondary dex files before super.onCreate, so classes outside the main dex
        // can load during the rest of startup.
        MultiDex.install(this);
        super.onCreate();

        // Published first, so code reached from the setup calls below can already use
        // LangLandApp.instance and mainHandler.
        instance = this;
        // Bound to the main looper, so anything posted to it runs on the UI thread whichever
        // thread posts it.
        mainHandler = new Handler(instance.getMainLooper());

        // The media receiver registered below repeats this exact call whenever storage state
        // changes.
        FileManager.getInstance().setDirectories(FileManager.getInstance().buildDirectoryMap());
        //禁用腾讯崩溃分析
        TIMManager.getInstance().disableCrashReport();
        //hotfix init
        LanglandPatchManager.getInstance().initPatch(this).checkHotFix(this);
        //初始化友盟统计

        String channel = SharedPreferencesUtil.getString(this, "umeng_channel", null);
        // The channel is resolved once and cached in preferences, so later launches read it back
        // and skip the APK scan; if getChannel returns empty, "unknow" is stored, so the scan is
        // not retried on later launches either.
        if (StringUtil.isEmpty(channel)) {
            channel = getChannel(this);
            if (StringUtil.isEmpty(channel)) {
                channel = "unknow";
            }
            SharedPreferencesUtil.putString(this, "umeng_channel", channel);
        }
        // The same channel string goes to the analytics config here and to the Bugly strategy
        // below, so both report under one channel.
        MobclickAgent.UMAnalyticsConfig umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APPKEY", channel);
        MobclickAgent.startWithConfigure(umAnalyticsConfig);
        // Turns off the analytics library's own uncaught-exception capture; crash reporting is set
        // up through Bugly and CrashReport further down.
        MobclickAgent.setCatchUncaughtExceptions(false);
        // Runs before Bugly.init, so the upgrade texts and icons are already set when the upgrade
        // module starts.
        initBetaStrings();
        // The value is in milliseconds: 10*60*1000 = 600000.
        Beta.upgradeCheckPeriod  = 10*60*1000; //10分钟自动重检
        //初始化Timber
        Timber.plant(new ReleaseTree(this));
        //初始化腾讯Bugly
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(channel);
        // The third argument is the library's debug flag, passed as false.
        Bugly.init(getApplicationContext(),"YOUR_BUGLY_APP_ID",false,strategy);
        CrashReport.initCrashReport(getApplicationContext());
        // Constructed only for what its constructor does; no reference is kept here.
        new ForegroundDetector(instance);
        //初始化emoji解析
        AndroidEmoji.init(instance);
        /**
         * 初始化 运营商api访问client_id, client_secret 及各类key
         */
        LangLandInit langLandInit = new LangLandInit();
        // Each key is read once at startup; the getters below return only these stored values.
        clientId = langLandInit.clientId();
        clientSecret = langLandInit.clientSecret();
        venderId = langLandInit.venderId();
        signKey = langLandInit.signKey();
        rigsSignKey = langLandInit.rigsSignKey();
        shareKey = langLandInit.shareKey();

        SMSSDK.initSDK(this, Constants.appKey, Constants.appSecret);
        ShareSDK.initSDK(this);
        /**
         * SD卡挂载状态广播
         */
        BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same directory rebuild runs for every media action; only its timing differs.
                Runnable r = new Runnable() {
                    public void run() {
                        FileManager.getInstance().setDirectories(FileManager.getInstance().buildDirectoryMap());
                    }
                };
                String action = intent.getAction();
                // On unmount the rebuild is posted to the UI thread with a 1000 ms delay; every
                // other action rebuilds at once on the thread that delivered the broadcast.
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    AndroidUtilities.runOnUIThread(r, 1000);
                } else {
                    r.run();
                }
            }
        };
        // Nine media state actions are listed, and each one triggers the rebuild above.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        iFilter.addAction("android.intent.action.MEDIA_CHECKING");
        iFilter.addAction("android.intent.action.MEDIA_EJECT");
        iFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        iFilter.addAction("android.intent.action.MEDIA_NOFS");
        iFilter.addAction("android.intent.action.MEDIA_REMOVED");
        iFilter.addAction("android.intent.action.MEDIA_SHARED");
        iFilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
        iFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // Media broadcasts carry a file: URI as their data, and a filter with no data scheme does
        // not match intents that have data, so without this line the receiver would never fire.
        iFilter.addDataScheme("file");
        // Registered on the Application context, so it stays active for the life of the process.
        registerReceiver(mUnmountReceiver, iFilter);

        String str = "[\n" +
                "  {\n" +
                "    \"id\": 150,\n" +
                "    \"name\": \"安妮\",\n" +
                "    \"resourceUrl\": \"filter/anni\"\n" +
                "  }]";
        // Parses a one-element JSON array into PackageAssetRepository.FilterItem objects with
        // Jackson; the catch takes any Throwable, so a parse or class-loading failure is only
        // printed and onCreate still completes.
        try {
            ObjectMapper mapper = new ObjectMapper();
            PackageAssetRepository.FilterItem[] tem  = mapper.readValue(str, PackageAssetRepository.FilterItem[].class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 应用升级 提示相关
     */
    private void initBetaStrings() {
        // 设置App图标
        Beta.largeIconId= R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        // Every Beta text comes from string resources, so the upgrade toasts, notifications and
        // dialog follow the app's current locale.
        Beta.strToastYourAreTheLatestVersion=getString(R.string.strToastYourAreTheLatestVersion);
        Beta.strToastCheckingUpgrade=getString(R.string.strToastCheckingUpgrade);
        Beta.strNotificationDownloading=getString(R.string.strNotificationDownloading);
        Beta.strNotificationClickToView=getString(R.string.strNotificationClickToView);
        Beta.strNotificationClickToInstall=getString(R.string.strNotificationClickToInstall);
        Beta.strNotificationClickToRetry=getString(R.string.strNotificationClickToRetry);
        Beta.strNotificationDownloadSucc=getString(R.string.strNotificationDownloadSucc);
        Beta.strNotificationDownloadError=getString(R.string.strNotificationDownloadError);
        Beta.strNotificationHaveNewVersion=getString(R.string.strNotificationHaveNewVersion);
        Beta.strNetworkTipsMessage=getString(R.string.strNetworkTipsMessage);
        Beta.strNetworkTipsTitle=getString(R.string.strNetworkTipsTitle);
        Beta.strNetworkTipsConfirmBtn=getString(R.string.strNetworkTipsConfirmBtn);
        Beta.strNetworkTipsCancelBtn=getString(R.string.strNetworkTipsCancelBtn);
        Beta.strUpgradeDialogVersionLabel=getString(R.string.strUpgradeDialogVersionLabel);
        Beta.strUpgradeDialogFileSizeLabel=getString(R.string.strUpgradeDialogFileSizeLabel);
        Beta.strUpgradeDialogUpdateTimeLabel=getString(R.string.strUpgradeDialogUpdateTimeLabel);
        Beta.strUpgradeDialogFeatureLabel=getString(R.string.strUpgradeDialogFeatureLabel);
        Beta.strUpgradeDialogUpgradeBtn=getString(R.string.strUpgradeDialogUpgradeBtn);
        Beta.strUpgradeDialogInstallBtn=getString(R.string.strUpgradeDialogInstallBtn);
        Beta.strUpgradeDialogRetryBtn=getString(R.string.strUpgradeDialogRetryBtn);
        Beta.strUpgradeDialogContinueBtn=getString(R.string.strUpgradeDialogContinueBtn);
        Beta.strUpgradeDialogCancelBtn=getString(R.string.strUpgradeDialogCancelBtn);
    }

    /**
     * This getter and the four after it return values set in onCreate; before onCreate runs they
     * return null.
     */
    public String getVenderId() {
        return venderId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getRigsSignKey() {
        return rigsSignKey;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Null until setCacheData is called; this class never sets it itself.
     */
    public CacheData getCacheData() {
        return cacheData;
    }

    public void setCacheData(CacheData cacheData) {
        this.cacheData = cacheData;
    }

    public String getUserToken() {
        return userToken;
    }
    public void setUserToken(String u) {
        this.userToken = u;
    }
    public String getPrivateUploadToken() {
        return privateUploadToken;
    }
    public void setPrivateUploadToken(String u) {
        this.privateUploadToken = u;
    }
    /**
     * The first call caches the metrics from resources, and later calls reuse that object until
     * setDisplayMetrics replaces it.
     */
    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }
    /**
     * Shares the cache with getScreenHeight, so whichever of the two runs first fills it.
     */
    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }
    /**
     * Passing null makes the next height or width call reload the metrics from resources.
     */
    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }
    /**
     * Null until setCurrentUser is called.
     */
    public User getCurrentUser() {
        return currentUser;
    }
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Null until setAgoraApi is called; the object is only stored here, never created.
     */
    public AgoraAPI getAgoraApi() {
        return agoraApi;
    }

    public void setAgoraApi(AgoraAPI agoraApi) {
        this.agoraApi = agoraApi;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * The Application instance is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
     * startActivity to accept the intent from this context.
     */
    public void startNewTaskActivity(Class clazz) {
        Intent intent = new Intent(instance, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    /**
     * Opens the installed APK as a zip and takes the name of the first entry that begins with
     * META-INF/channel; the channel is everything after the first underscore in that name.
     */
    public static String getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file after a match, after a full scan with no match,
            // and after an exception.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no match ret is empty and split yields one element, giving an empty channel; a name
        // with no underscore, or with only a trailing one such as META-INF/channel_, also yields
        // fewer than two parts, because split drops trailing empty strings.
        String[] strings = ret.split("_");
        String channel = "";
        if (strings != null &&strings.length >=2) {
            // Uses substring rather than strings[1] so later underscores stay in the channel: for
            // META-INF/channel_abc_def the offset is 16 + 1 = 17, giving abc_def.
            channel = ret.substring(strings[0].length() + 1);
        }
        return channel;
    }
}
