/*
 * Links a phone number, email, WeChat or Facebook identity to the logged-in account by posting to
 * the account-bind endpoint with the cached access token. Phone and email binds go straight
 * through bindAccount. Third-party binds first run a ShareSDK authorization in
 * authorizeThirdParty. Its onComplete callback reads the platform user id and then posts through
 * bindThirdPartyAccount. The type field carries the chosen account kind from the starting call to
 * that later callback and into the request body. Both request paths report back to this object's
 * onSuccess or onFailure, which update whichever screen owns the presenter.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.BindingEmailActivity;
import cc.obnovo.activity.ForgetPhoneActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.datacenter.model.AccountStatus;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.StringUtil;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 账号绑定
 */
public class AccountBindingPresenter extends HttpCallBack implements MessageDialog.MessageDialogListener,PlatformActionListener {

    private BaseActivity activity;

    /**
     * Account kind last chosen. A value of 1 adds the national code prefix, 3 selects WeChat and
     * reads its unionid, and 4 selects Facebook. The value must stay unchanged until onComplete
     * runs.
     */
    private int type;

    public AccountBindingPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 绑定账号 手机邮箱
     */
    public void bindAccount(int type,String psw,String account,String nationalCodes,String code) {
        this.type = type;
        activity.showLoading("");
        Map<String, String> parsms = new HashMap<>();
        // Type 1 sends the account as national code, a dash, then the number; for example "86" and
        // "123456" give "86-123456".
        if(1 == type){
            parsms.put("account", nationalCodes+"-"+account);
        }else{
            parsms.put("account", account);
        }
        parsms.put("type", String.valueOf(type));
        // When StringUtil reports the password empty, the field is left out of the request
        // entirely rather than sent blank.
        if(!StringUtil.isEmpty(psw)) {
            parsms.put("password", psw);
        }
        parsms.put("phone_code", code);
        NetworkManager.getInstance().compatAsyncHttpPostText(
                HttpConstants.ACCOUNT_BIND_URL_PLACEHOLDER+"?access_token="+activity.getLangLandApp().getCacheData().getAccessToken(),
                parsms,
                this);
    }

    /**
     * 授权第三方账号
     */
    public void authorizeThirdParty(int third){
        this.type = third;
        // Any value other than 3 or 4 only records the type and starts no authorization.
        if(3 == third){
            Platform wechat = new Wechat(activity);
            wechat.setPlatformActionListener(this);
            wechat.SSOSetting(true);
            // The result of the authorization arrives later in onComplete, onError or onCancel.
            wechat.showUser(null);///授权
        }else if(4 == third){
            Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
            facebook.setPlatformActionListener(this);
            facebook.SSOSetting(true);
            facebook.showUser(null);///授权
        }
    }

    @Override
    public void onSuccess(String responseStr) {
        // Any parse or cast error is logged after the success toast, so the screen may not
        // refresh even though binding succeeded.
        try{
            activity.dismissLoading();
            activity.showToast(activity.getString(R.string.binding_success));
            AccountStatus status = new Gson().fromJson(responseStr,AccountStatus.class);
            // Chooses the follow-up by screen. The security screen shows the returned status, the
            // email binding screen moves on, and the forgot-phone screen opens the security
            // screen.
            if(activity instanceof AccountSecurityActivity){
                ((AccountSecurityActivity)activity).updateAccountStatus(status);
            }else if(activity instanceof BindingEmailActivity){
                ((BindingEmailActivity)activity).next();
            }else if(activity instanceof ForgetPhoneActivity){
                //绑定成功跳到账号安全界面
                activity.startActivitySlideRight(AccountSecurityActivity.class);
            }
        }catch (Exception e){
            Timber.e(e,"");
        }
    }

    @Override
    public void onFailure(int statusCode, String responseStr) {
        activity.dismissLoading();
        String title = activity.getString(R.string.tip);
        // When the body is JSON with a message field, that text replaces the raw body; an
        // unparsable or empty body is shown as it is.
        if(!StringUtil.isEmpty(responseStr)){
            try{
                JSONObject json = new JSONObject(responseStr);
                if(json.has("message")){
                    responseStr = json.getString("message");
                }
            }catch (JSONException e){
                Timber.e(e,"");
            }
        }
        activity.showMessageDialog(title,responseStr,null);
    }

    @Override
    public void confirm() {

    }

    @Override
    public void cancel() {

    }

    /**
     * 绑定第三方账号
     */
    private void bindThirdPartyAccount(String account){
        activity.showLoading("");
        Map<String, String> parsms = new HashMap<>();
        parsms.put("account", account);
        parsms.put("type", String.valueOf(type));
        // For third-party binds, a fixed string encrypted by LLCrypto.rsaEncrypt is always sent as
        // the password.
        parsms.put("password", LLCrypto.rsaEncrypt("PLACEHOLDER_PASSWORD"));
        NetworkManager.getInstance().compatAsyncHttpPostText(
                HttpConstants.ACCOUNT_BIND_URL_PLACEHOLDER+"?access_token="+activity.getLangLandApp().getCacheData().getAccessToken(),
                parsms,
                this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Without platform data there is no id to bind, so the callback returns silently.
        if(null == platform || null == platform.getDb())
            return;
        String acount = platform.getDb().getUserId();
        // WeChat binds use the unionid stored by ShareSDK instead of the platform user id; an
        // empty id skips the request.
        if(3 == type){
            acount = platform.getDb().get("unionid");
        }
        if(!StringUtil.isEmpty(acount)) {
            bindThirdPartyAccount(acount);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A failed authorization only shows a dialog; no loading indicator has been shown yet at
        // this point, so none is dismissed.
        activity.showMessageDialog(activity.getString(R.string.tip),activity.getString(R.string.authorization_fail),null);
    }

    /**
     * Cancelling authorization leaves the screen as it was.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }
}
