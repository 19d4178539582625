/*
 * Manages the login session as an eagerly created singleton. handleLoginResponse decrypts the
 * token payload and stores it in LangLandApp.instance and in the "langlandCache" preferences. It
 * also saves the user to the local database, starts IM, VOIP and BackstagePresenter, posts profile
 * events and finally opens a screen chosen from the user's perfect_status. restoreSession reads
 * those same preference keys at startup and repeats most of that setup when a local user record
 * exists. logout removes the token keys and clears the in-memory session. The VOIP calls read the
 * cache data and current user back from LangLandApp.instance, so both must be set before them.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.obnovo.activity.BindingPhoneActivity;
import cc.obnovo.activity.CurrencySetActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.PerfectUserInfo;
import cc.obnovo.activity.RecoAttentionActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.Constants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.AccessToken;
import cc.obnovo.datacenter.model.CacheData;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.flux.voip.VOIPActionCreator;
import cc.obnovo.fragment.ProfileFragment;
import cc.obnovo.presenter.BackstagePresenter;

import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AccountManager {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    private AccountManager() {}

    /**
     * Checks run in this order and the first match wins. An empty status opens MainActivity even
     * when currency is empty: status "" and currency "" gives MainActivity, while status "x" and
     * currency "" gives CurrencySetActivity.
     */
    public void navigateByStatus(User user) {
        if (StringUtil.isEmpty(user.getPerfect_status())) {
            LangLandApp.instance.startNewTaskActivity(MainActivity.class);
        } else if ("need_bind_phone".equals(user.getPerfect_status())) {
            LangLandApp.instance.startNewTaskActivity(BindingPhoneActivity.class);
        } else if ("need_perfect_profile".equals(user.getPerfect_status())) {
            LangLandApp.instance.startNewTaskActivity(PerfectUserInfo.class);
        } else if ("need_set_currency".equals(user.getPerfect_status()) || StringUtil.isEmpty(user.getCurrency())) {
            LangLandApp.instance.startNewTaskActivity(CurrencySetActivity.class);
        } else {
            LangLandApp.instance.startNewTaskActivity(MainActivity.class);
        }
    }

    public void handleLoginResponse(boolean needCheckPhone, EncryptedTokenInfo encryptedTokenInfo, String password, final String loginName, final String loginThridType) {
        String encryptedKey = encryptedTokenInfo.getS();
        // The key is RSA-decrypted first and then used together with the password to AES-decrypt
        // the data part into the token JSON.
        String originKey = LLCrypto.rsaDecrypt(encryptedKey);
        String originText = encryptedTokenInfo.getD();
        String tokenJson = LLCrypto.decryptAes(originText, originKey, password);

        AccessToken accessToken = GsonManager.getInstance().createGson().fromJson(tokenJson, AccessToken.class);

        final CacheData cacheData = new CacheData();
        cacheData.setAccessToken(accessToken.getAccess_token());
        cacheData.setAccessType(accessToken.getToken_type());
        // Concatenation turns the numeric expiry into a string, because CacheData and the
        // preferences keep it as a string.
        cacheData.setExpiresIn("" + accessToken.getExpires_in());
        cacheData.setRefreshToken(accessToken.getRefresh_token());
        // parseInt throws NumberFormatException for a null or non-numeric user_id, before anything
        // is stored.
        cacheData.setUserId(Integer.parseInt(accessToken.getUser_id()));
        cacheData.setSwToken(accessToken.getSw_token());
        // An empty sw_user_id leaves the CacheData default in place instead of overwriting it with
        // "".
        if (!StringUtil.isEmpty(accessToken.getSw_user_id())) {
            cacheData.setSwUserId(accessToken.getSw_user_id());
        }
        cacheData.setUserSig(accessToken.getUser_sig());
        cacheData.setToken_sign(accessToken.getToken_sign());

        // Must come before the VOIP call below, which reads getCacheData().getSwToken() back from
        // the app.
        LangLandApp.instance.setCacheData(cacheData);

		// A null or empty login name is saved as "".
		saveCacheData(cacheData, TextUtils.isEmpty(loginName) ? "" : loginName, loginThridType);

        final User user = accessToken.getUser_info();

        CrashReport.setUserId(user.getUser_id());
        // Set before the VOIP call and navigation, both of which read the current user from the
        // app.
        LangLandApp.instance.setCurrentUser(user);

        // Asynchronous: the row is updated if the user exists, otherwise inserted. Errors are
        // ignored, so login continues whether or not the save succeeds.
        DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isExist) {
                if (isExist) {
                    DataHelper.getInstance().updateUserProfile(user);
                } else {
                    DataHelper.getInstance().insertUser(user);
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });

        syncOrderChats();
        loadUnreadCounts();

        MessageManager.getInstance().initIm(String.valueOf(cacheData.getUserId()), cacheData.getUserSig());
        VOIPActionCreator.getInstance().onChannelInfo(
                LangLandApp.instance.getVenderId(),
                LangLandApp.instance.getCurrentUser().getUser_id(),
                LangLandApp.instance.getCacheData().getSwToken());

        new BackstagePresenter().start();

        EventBus.getDefault().post(new UserInfoEditActivity.UserInfoEditEvent(user));
        EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));

        // Runs last, so the next screen starts with the session, IM and events already set up.
        navigateByStatus(user);
    }

    public void checkRecoAttention() {
        // Runs 200 ms later on the main handler, not immediately.
        LangLandApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both flags default to true and nothing here clears them, so every call opens
                    // the screen until other code sets a flag to false. Any exception, such as a
                    // null current user, is caught and printed.
                    if (SharedPreferencesUtil.getBoolean(
                            LangLandApp.instance,
                            "reco_attention" + LangLandApp.instance.getCurrentUser().getUser_id(),
                            true)) {
                        // shown only while both the per-user and the global flag are still set
                        if (SharedPreferencesUtil.getBoolean(
                                LangLandApp.instance,
                                "reco_attention",
                                true)) {
                            Intent intent = new Intent(LangLandApp.instance, RecoAttentionActivity.class);
                            // Required because the activity is started from the application
                            // context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LangLandApp.instance.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Rebuilds the session from stored preferences without a network call.
     */
    public void restoreSession() {
        //check if already login
        CacheData cacheData = readCacheData();

        // An empty stored token means there is no saved session, so only BackstagePresenter is
        // started.
        if (!StringUtil.isEmpty(cacheData.getAccessToken())) {
            // Synchronous lookup; the id comes from the stored int, which is 0 when nothing was
            // saved.
            User user = DataHelper.getInstance().queryUser(cacheData.getUserId() + "");
            // Without a local user record the in-app session stays unset and no screen is opened,
            // but the customer-service check below still runs.
            if (user != null) {
                CrashReport.setUserId(user.getUser_id());
                LangLandApp.instance.setCacheData(cacheData);
                LangLandApp.instance.setCurrentUser(user);

                EventBus.getDefault().post(new UserInfoEditActivity.UserInfoEditEvent(user));
                EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));

                syncOrderChats();
                loadUnreadCounts();

                MessageManager.getInstance().initIm(String.valueOf(cacheData.getUserId()), cacheData.getUserSig());
                VOIPActionCreator.getInstance().onChannelInfo(
                        LangLandApp.instance.getVenderId(),
                        LangLandApp.instance.getCurrentUser().getUser_id(),
                        LangLandApp.instance.getCacheData().getSwToken());
                navigateByStatus(user);
            }

            DataHelper.getInstance().hasCustomerService("" + cacheData.getUserId(), new DataCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean hasCs) {
                    // Sets auto-login on any successful query, whatever the value of hasCs is.
                    LangLandApp.instance.setAutoLogin(true);
                }

                @Override
                public void onError(String errMsg) {
                }
            });
        }

        // Started whether or not a session was restored.
        new BackstagePresenter().start();
    }

    /**
     * Removes the token keys only; login_name, login_type and token_sign stay stored, so
     * readCacheData still returns them after logout.
     */
    public void logout() {
        SharedPreferences preferences = LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("access_token");
        editor.remove("token_type");
        editor.remove("expires_in");
        editor.remove("refresh_token");
        editor.remove("user_id");
        editor.remove(Constants.SW_USER_ID);
        editor.remove(Constants.SW_TOKEN);
        editor.remove("user_sig");
        editor.apply();

        // After this, any code calling getCurrentUser() or getCacheData() on the app must handle
        // null.
        LangLandApp.instance.setCacheData(null);
        LangLandApp.instance.setCurrentUser(null);

        // Re-enabled first, then the order chats are cleared both in memory and in saved storage.
        OrderChatManager.getInstance().setEnabled(true);
        OrderChatManager.getInstance().replaceOrderChats(null);
        OrderChatManager.getInstance().saveOrderChats(null);

        MessageManager.getInstance().logoutIm();
        PushUtil.resetGroupNotifySettings(null);

        VOIPActionCreator.getInstance().logout();

        EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(null));

        PushUtil.clearNotifications();
    }

    /**
     * Missing keys give "" for strings, 0 for user_id and "0" for the sw user id.
     */
    private CacheData readCacheData() {
        CacheData cacheData = new CacheData();
        SharedPreferences sharedPreferences = LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
        cacheData.setAccessToken(sharedPreferences.getString("access_token", ""));
        cacheData.setAccessType(sharedPreferences.getString("token_type", ""));
        cacheData.setExpiresIn(sharedPreferences.getString("expires_in", ""));
        cacheData.setRefreshToken(sharedPreferences.getString("refresh_token", ""));
        cacheData.setUserId(sharedPreferences.getInt("user_id", 0));
        cacheData.setAccount(sharedPreferences.getString("login_name", ""));
        cacheData.setLoginType(sharedPreferences.getString("login_type", ""));
        cacheData.setSwUserId(sharedPreferences.getString(Constants.SW_USER_ID, "0"));
        cacheData.setSwToken(sharedPreferences.getString(Constants.SW_TOKEN, ""));
        cacheData.setUserSig(sharedPreferences.getString("user_sig", ""));
        cacheData.setToken_sign(sharedPreferences.getString("token_sign", ""));
        return cacheData;
    }
	
	private void saveCacheData(CacheData cacheData, final String loginName, final String loginThirdType) {
        SharedPreferences preferences = LangLandApp.instance.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", cacheData.getAccessToken());
        editor.putString("token_type", cacheData.getAccessType());
        editor.putString("expires_in", cacheData.getExpiresIn());
        editor.putString("refresh_token", cacheData.getRefreshToken());
        editor.putInt("user_id", cacheData.getUserId());
        // For login type "1" with a '-' after the first character, only the text after the first
        // '-' is kept: "ab-cd" is saved as "cd", while "-cd" is saved unchanged because its index
        // is 0.
        editor.putString("login_name", "1".equals(loginThirdType) && !StringUtil.isEmpty(loginName)
        		&& loginName.indexOf("-")>0 ? loginName.substring(loginName.indexOf("-")+1, loginName.length())
        		:loginName);
        editor.putString("login_type", loginThirdType);
        editor.putString(Constants.SW_USER_ID, cacheData.getSwUserId());
        editor.putString(Constants.SW_TOKEN, cacheData.getSwToken());
        editor.putString("user_sig", cacheData.getUserSig());
        editor.putString("token_sign", cacheData.getToken_sign());
        // apply() writes asynchronously; the in-memory preferences change at once.
        editor.apply();
    }

    private void syncOrderChats() {
        DataHelper.getInstance().getOrderChats(0, new DatabaseCallBack<List<OrderChat>>() {
            @Override
            public void onSuccess(List<OrderChat> chats) {
                // Replaces the list only when memory holds no chats and the database has some, so
                // a non-empty in-memory list always wins.
                if (OrderChatManager.getInstance().getOrderChats().size() == 0  && chats != null && chats.size() > 0) {
                    OrderChatManager.getInstance().replaceOrderChats(chats);
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    private void loadUnreadCounts() {
        DataHelper.getInstance().getGroupConversationIds(new DatabaseCallBack<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> groupIds) {
                // Notification settings are rebuilt from the stored group ids before the
                // unread-total event is posted.
                PushUtil.resetGroupNotifySettings(groupIds);
                EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Has no fields, so subscribers can react only to its type.
     */
    public static class RefreshTokenInvalidEvent{}
}
