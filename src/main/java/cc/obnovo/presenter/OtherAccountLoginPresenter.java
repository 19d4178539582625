/*
 * Runs a third-party sign-in. A ShareSDK platform is asked for the user's profile; when it reports
 * back, its PlatformDb is turned into a thirdLogin request, and the encrypted token reply goes to
 * AccountManager. The presenter is itself the PlatformActionListener, so onComplete, onError and
 * onCancel each dismiss the loading indicator that loginByPlatform shows. The type field set in
 * loginByPlatform is read later by loginWithThirdParty and saveToken, so it must match the
 * platform that answered.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.ToolsUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class OtherAccountLoginPresenter implements PlatformActionListener {

    /**
     * A value of 3 takes the WeChat path and any other value takes the Facebook path. The number
     * is also sent to the server as the login type.
     */
    private int type;
    private boolean isBinding=false;
    /**
     * Set in onComplete and read in loginWithThirdParty; it is null until a platform has
     * completed.
     */
    private PlatformDb db;
    public BaseActivity baseActivity;
    private String randomKey;


    public OtherAccountLoginPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    /**
     * 第三方授权登录
     */
    public void loginByPlatform(int type) {
        this.type=type;
        Platform platform;
        // The branches differ only in how the platform is obtained: WeChat is constructed with the
        // activity, while Facebook is fetched from ShareSDK by name. In both, showUser(null)
        // starts the request whose result arrives in onComplete, onError or onCancel.
        if(3==type){
             platform=new Wechat(baseActivity);
             baseActivity.showLoading("");
             platform.setPlatformActionListener(this);
             platform.SSOSetting(true);
             platform.showUser(null);
        }else {
              platform = ShareSDK.getPlatform(Facebook.NAME);
              baseActivity.showLoading("");
              platform.setPlatformActionListener(this);
              platform.SSOSetting(true);
              platform.showUser(null);
        }
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        baseActivity.dismissLoading();
        // Without a PlatformDb there is no account data, so the flow ends once the loading
        // indicator is dismissed.
        if(platform!=null&&null!=platform.getDb()){
            db= platform.getDb();
            // runOnUiThread runs the login request on the activity's UI thread.
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginWithThirdParty();
                }
            });
        }
    }

    private void loginWithThirdParty(){
        Map<String,String> params=new HashMap<>();
        // WeChat logins send unionid as account and the platform user id as open_id; other
        // platforms send the platform user id as account.
        if(3==type){
            params.put("account",db.get("unionid"));
            params.put("open_id",db.getUserId());
        }else{
            params.put("account",db.getUserId());
        }
        params.put("type",String.valueOf(type));
        params.put("client_id", baseActivity.getLangLandApp().getClientId());
        params.put("client_secret", baseActivity.getLangLandApp().getClientSecret());
        // grant_type is fixed to password, and the avatar and display name from the PlatformDb are
        // sent with it.
        params.put("grant_type","password");
        params.put("remote_avatar",db.getUserIcon());
        params.put("full_name",db.getUserName());

        // A fresh 16-character key is made for every login and sent RSA-encrypted as "s". The same
        // key is kept in randomKey and passed to handleLoginResponse with the returned token.
        randomKey= ToolsUtils.randomString(16);
        params.put("s", LLCrypto.rsaEncrypt(randomKey));

        Subscription subscription = NetworkManager.getInstance().thirdLogin(params,
                baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object t) {
                        saveToken((EncryptedTokenInfo)t);
                    }

                    public void saveToken(EncryptedTokenInfo tokenInfo) {
                        // Passes isBinding as stored in the field (false as initialised), an empty
                        // string and the type as text.
                        AccountManager.getInstance().handleLoginResponse(isBinding, tokenInfo, randomKey,"",String.valueOf(type));
                    }

                    @Override
                    public void onFailure(ApiException e) {
                          // A null ApiException produces no dialog.
                          if(e!=null){
                              baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), e.getMessage(), null);
                          }
                    }
                });
        baseActivity.subscriptions.add(subscription);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        baseActivity.dismissLoading();
        // Authorisation errors show a fixed failure message, not the throwable's text.
        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                baseActivity.getString(R.string.authorization_fail), null);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        baseActivity.dismissLoading();
    }
}
