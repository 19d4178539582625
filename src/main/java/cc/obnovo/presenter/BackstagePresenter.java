/*
 * Runs on a background thread to post device and app details to the init-background endpoint, then
 * copies the session state the server returns into the local database and the in-memory managers.
 * run() stops at once when the app has no cached login data. Otherwise it builds the form fields
 * and hands an HttpCallBack to NetworkManager, so the sync itself happens inside onSuccess. That
 * callback reads one JSON object and handles its user_info, follow_list, assistant_list and
 * unfinish_order sections in that order; the follow list is filed under the current user that
 * user_info sets. A 401 failure logs the account out.
 */
package cc.obnovo.presenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.CustomerService;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.OrderChatManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.SharedPreferencesUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a Thread this is started with start(). run() returns as soon as the request is handed to
 * NetworkManager, and the response is handled later in the callback.
 */
public class BackstagePresenter extends Thread {
    @Override
    public void run() {
        try {
            // Without cached login data there is no access token for the URL, so nothing is sent.
            if (LangLandApp.instance.getCacheData() == null) {
                return;
            }

            TimeZone timeZone = TimeZone.getDefault();
            // Reads the channel stored under "umeng_channel". It is null when unset, and that null
            // goes into the map as it is.
            String umengChannel = SharedPreferencesUtil
                    .getString(LangLandApp.instance, "umeng_channel", null);

            // The access token goes in the query string, while the device fields below go in the
            // post body map.
            String URL =HttpConstants.INIT_BACKGROUND_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
            Map<String,String> map = new HashMap<>();
            map.put("timezone",timeZone.getID());
            map.put("model", Build.MODEL);
            map.put("sys_name","android");
            map.put("sys_ver",android.os.Build.VERSION.RELEASE);
            map.put("app_ver",getVersionName());
            map.put("channel",umengChannel);
            // From here the push and VoIP tokens are always sent as empty strings.
            map.put("push_token","");
            map.put("voip_token","");

            HttpCallBack callback = new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        //user_info
                        Gson gson = GsonManager.getInstance().createGson();
                        // Maps user_info to a User with the shared Gson from GsonManager.
                        // getJSONObject throws if the key is absent; the catch below then skips
                        // every later section.
                        final User user = gson.fromJson(obj.getJSONObject("user_info").toString(),User.class);
                        // Upserts the user. hasUser reports whether a row exists, and the callback
                        // updates the profile or inserts it. Database errors are ignored.
                        DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (aBoolean){
                                    DataHelper.getInstance().updateUserProfile(user);
                                }else {
                                    DataHelper.getInstance().insertUser(user);
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                        // The current user is set right away, without waiting for the database
                        // callback, because replaceFollowShips below reads the current user's id.
                        LangLandApp.instance.setCurrentUser(user);
                        //follow list
                        JSONArray followList = obj.getJSONArray("follow_list");
                        // An empty follow_list leaves the stored follow ships untouched, because
                        // replaceFollowShips is only reached when there is at least one entry.
                        if (followList != null && followList.length() > 0) {
                            List<FollowShip> followShips = new ArrayList<FollowShip>();
                            for (int i=0; i<followList.length(); i++) {

                                // Each followed entry is parsed as a full User and upserted the
                                // same way as user_info. Its nested followship, if any, is
                                // collected for the bulk replace.
                                final User cu = gson.fromJson(followList.get(i).toString(),User.class);
                                DataHelper.getInstance().hasUser(cu.getUser_id(), new DatabaseCallBack<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        // This caching runs inside the hasUser success callback,
                                        // so a user is only cached in ProfileManager once that
                                        // lookup succeeds.
                                        ProfileManager.getInstance().cacheUser(cu);
                                        if (aBoolean){
                                            DataHelper.getInstance().updateUserProfile(cu);
                                        }else {
                                            DataHelper.getInstance().insertUser(cu);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });

                                FollowShip fs = cu.getFollowship();
                                if (fs != null) {
                                    followShips.add(fs);
                                }
                            }
                            // Replaces the current user's follow ships with the collected list.
                            // Entries without a followship are left out, so 3 followed users
                            // carrying 2 followships store 2 rows.
                            DataHelper
                                    .getInstance()
                                    .replaceFollowShips(LangLandApp.instance.getCurrentUser().getUser_id(),
                                            followShips);
                        }
                        //assistant list
                        JSONArray assistantList = obj.getJSONArray("assistant_list");
                        // Customer-service rows are cleared on every sync and rebuilt from
                        // assistant_list. Auto-login is reset to false here, before the loop can
                        // turn it back on.
                        DataHelper.getInstance().clearCustomerServices();
                        LangLandApp.instance.setAutoLogin(false);
                        if (assistantList != null && assistantList.length() > 0) {
                            for (int i=0; i<assistantList.length(); i++) {
                                final User cu = gson.fromJson(assistantList.get(i).toString(),User.class);
                                DataHelper.getInstance().hasUser(cu.getUser_id(), new DatabaseCallBack<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        if (aBoolean){
                                            DataHelper.getInstance().updateUserProfile(cu);
                                        }else {
                                            DataHelper.getInstance().insertUser(cu);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });


                                // Auto-login is enabled only when the signed-in user's own id
                                // appears in assistant_list.
                                if (cu.getUser_id().equals(user.getUser_id())) {
                                    LangLandApp.instance.setAutoLogin(true);
                                }
                                CustomerService cs = new CustomerService();
                                // Integer.parseInt throws on a non-numeric id; the outer catch
                                // then drops the rest of the sync, including the order list.
                                cs.setId(Integer.parseInt(cu.getUser_id()));

                                DataHelper.getInstance().insertCustomerService(cs);
                            }
                        }
                        // unfinish order list
                        JSONArray orderArray = obj.getJSONArray("unfinish_order");
                        // The in-memory order chats are emptied first, so an empty unfinish_order
                        // leaves OrderChatManager with none. The database is only touched through
                        // insertOrderChat below.
                        OrderChatManager.getInstance().getOrderChats().clear();
                        if (orderArray != null && orderArray.length() > 0) {
                            List<OrderChat> orderChats = new ArrayList<OrderChat>();
                            for (int i=0; i<orderArray.length(); i++) {
                                // Each order is inserted into the database one at a time and also
                                // collected, so the manager receives the whole set in one
                                // replaceOrderChats call.
                                OrderChat oc = gson.fromJson(orderArray.get(i).toString(),OrderChat.class);
                                orderChats.add(oc);
                                DataHelper.getInstance().insertOrderChat(oc);
                            }
                            OrderChatManager.getInstance().replaceOrderChats(orderChats);
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // 401 means the access token was rejected, so the account is logged out. Every
                    // other failure code is ignored.
                    if (401 == errorCode) {
                        try {
                            AccountManager.getInstance().logout();
                        } catch (Exception ignored) {}
                    }
                }
            };

            NetworkManager.getInstance().compatAsyncHttpPostText(URL, map, callback);
        } catch (Exception ignored) {}
    }

    /**
     * Looks up this app's own package in PackageManager and returns its versionName. If the lookup
     * fails, it returns an empty string.
     */
    private String getVersionName(){
        String appName = LangLandApp.instance.getPackageName();
        String localVersion = "";
        try {
            PackageInfo packageInfo = LangLandApp.instance.getPackageManager().getPackageInfo(appName, 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }


}
