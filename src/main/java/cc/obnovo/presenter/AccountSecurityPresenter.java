/*
 * Drives the account security screen. It fetches the account's binding status, keeps it, and turns
 * taps on the phone, email, WeChat and Facebook rows into the next screen, an authorization, or an
 * unbind. Binding of third-party accounts is handed to an AccountBindingPresenter, and unbinding
 * to an AccountUnBindingPresenter. Both are built on the same activity, so their results also
 * reach updateAccountStatus. The type field records which row was tapped, and confirm() later uses
 * it to choose what to unbind. The click handlers read accountStatus, so loadAccountStatus must
 * have succeeded, or setAccountStatus been called, before any tap is handled.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.BindingEmailActivity;
import cc.obnovo.activity.ForgetPhoneActivity;
import cc.obnovo.activity.PasswordCheckActivity;
import cc.obnovo.activity.SettingPassword;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.datacenter.model.AccountStatus;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 账号安全
 *
 */
public class AccountSecurityPresenter extends HttpCallBack implements MessageDialog.MessageDialogListener {

    private AccountSecurityActivity activity;

    /**
     * Last known binding status; it is null until the first successful load or setAccountStatus
     * call.
     */
    private AccountStatus accountStatus;

    /**
     * Row last tapped: 1 phone, 2 email, 3 WeChat, 4 Facebook.
     */
    private int type;

    private AccountBindingPresenter bindingPresenter;

    private AccountUnBindingPresenter unBindingPresenter;

    public AccountSecurityPresenter(AccountSecurityActivity activity) {
        this.activity = activity;
        bindingPresenter = new AccountBindingPresenter(activity);
        unBindingPresenter = new AccountUnBindingPresenter(activity);
    }

    /**
     * 加载账号绑定信息
     */
    public void loadAccountStatus() {
        // The result arrives in onSuccess, which stores the status and shows it.
        NetworkManager.getInstance().compatAsyncHttpGetText(
                HttpConstants.ACCOUNT_STATUS_URL_PLACEHOLDER+"?access_token="
                        +activity.getLangLandApp().getCacheData().getAccessToken(), this);
    }

    @Override
    public void onSuccess(String responseStr) {
        try{
            activity.dismissLoading();
            // A parse failure leaves the previous status in place and is logged.
            accountStatus = new Gson().fromJson(responseStr,AccountStatus.class);
            activity.updateAccountStatus(accountStatus);
        }catch (Exception e){
            Timber.e(e,"");
        }
    }


    @Override
    public void onFailure(int statusCode, String responseStr) {
        activity.dismissLoading();
        // Failures here use the register-failure string as the title; the body's message field,
        // when present, becomes the dialog text.
        String title = activity.getString(R.string.register_fail_msg);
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

    /**
     * 手机点击事件
     */
    public void onPhoneClicked(){
        type = 1;
        // Telephone status 0 leads to binding. With email status also 0, the user goes to password
        // setup; otherwise the password is checked with the binding flag set. Status 1 opens phone
        // modification, and any other status does nothing.
        if(0 == accountStatus.getTelephone().getStatus()){
            if(0 == accountStatus.getEmail().getStatus()){
                Intent intent = new Intent(activity,SettingPassword.class);
                intent.putExtra("reset_type","phone");
                activity.startIntentSlideRight(intent);
            }else{
                //验证密码
                Intent intent = new Intent(activity,PasswordCheckActivity.class);
                intent.putExtra("title",activity.getString(R.string.binding_mobile));
                intent.putExtra("reset_type","phone");
                intent.putExtra("binding",true);
                activity.startIntentSlideRight(intent);
            }
        }else if(1 == accountStatus.getTelephone().getStatus()){
            //修改手机
            Intent intent = new Intent(activity,ForgetPhoneActivity.class);
            intent.putExtra("reset_type","modify");
            activity.startIntentSlideRight(intent);
        }
    }

    /**
     * 邮箱点击事件
     */
    public void onEmailClicked(){
        type = 2;
        // Email status 0 mirrors the phone case. Status 2 opens the password check with the
        // verification title. Every other value, 1 included, opens it with the modify title. Only
        // the 0 branch with a phone present sets the binding extra.
        if(0 == accountStatus.getEmail().getStatus()){
            if(0 == accountStatus.getTelephone().getStatus()){
                Intent intent = new Intent(activity,SettingPassword.class);
                intent.putExtra("reset_type","email");
                activity.startIntentSlideRight(intent);
            }else{
                //验证密码
                Intent intent = new Intent(activity,PasswordCheckActivity.class);
                intent.putExtra("title",activity.getString(R.string.binding_email));
                intent.putExtra("reset_type","email");
                intent.putExtra("binding",true);
                activity.startIntentSlideRight(intent);
            }
        }else if(2 == accountStatus.getEmail().getStatus()){
            //待验证
            Intent intent = new Intent(activity,PasswordCheckActivity.class);
            intent.putExtra("title",activity.getString(R.string.email_v));
            intent.putExtra("reset_type","email");
            activity.startIntentSlideRight(intent);
        }else{
            //修改邮箱
            Intent intent = new Intent(activity,PasswordCheckActivity.class);
            intent.putExtra("title",activity.getString(R.string.modify_email));
            intent.putExtra("reset_type","email");
            activity.startIntentSlideRight(intent);
        }
    }

    /**
     * facebook点击事件
     */
    public void onFacebookClicked(){
        type = 4;
        // Status 0 starts Facebook authorization. Otherwise, unbinding is refused with a dialog
        // while both email and phone have status 0. If either is present, a confirm dialog opens
        // with this presenter as its listener, and confirm() then unbinds type 4.
        if(0 ==  accountStatus.getFacebook().getStatus()){
            bindingPresenter.authorizeThirdParty(4);
        }else{
            if(0 == accountStatus.getEmail().getStatus()
                    &&0 == accountStatus.getTelephone().getStatus()){
                activity.showMessageDialog(activity.getString(R.string.tip),
                        activity.getString(R.string.unbundling_fail),null);
            }else{
                activity.showConfirmDialog(activity.getString(R.string.tip),
                        activity.getString(R.string.unbundling_tip),this);
            }
        }
    }

    /**
     * 微信点击事件
     */
    public void onWechatClicked(){
        type = 3;
        // Same rules as onFacebookClicked, using the WeChat status and type 3.
        if(0 == accountStatus.getWechat().getStatus()){
            bindingPresenter.authorizeThirdParty(3);
        }else{
            if(0 == accountStatus.getEmail().getStatus()
                    &&0 == accountStatus.getTelephone().getStatus()){
                activity.showMessageDialog(activity.getString(R.string.tip),
                        activity.getString(R.string.unbundling_fail),null);
            }else{
                activity.showConfirmDialog(activity.getString(R.string.tip),
                        activity.getString(R.string.unbundling_tip),this);
            }
        }
    }

    /**
     * 验证或设置密码之后进入下一步: reset_type "phone" 绑定手机, "email" 绑定 (binding) 或修改邮箱.
     */
    public static void openAccountEdit(BaseActivity activity, String resetType, boolean binding, String password) {
        // Static, so it depends on no presenter state. "phone" opens ForgetPhoneActivity and
        // "email" opens BindingEmailActivity. Any other value, null included, returns without
        // navigating.
        Intent intent;
        if ("phone".equals(resetType)) {
            intent = new Intent(activity, ForgetPhoneActivity.class);
        } else if ("email".equals(resetType)) {
            intent = new Intent(activity, BindingEmailActivity.class);
        } else {
            return;
        }
        // The incoming reset type is replaced. For example, ("email", true, pw) opens
        // BindingEmailActivity with reset_type "binding" and the password passed along.
        intent.putExtra("reset_type", binding ? "binding" : "modify");
        intent.putExtra("password", password);
        activity.startIntentSlideRight(intent);
    }

    /**
     * Lets the activity supply a status it already holds, which makes the click handlers usable
     * without a network load.
     */
    public void setAccountStatus(AccountStatus status){
        this.accountStatus = status;
    }

    @Override
    public void confirm() {
        // The confirm dialog is opened only by the WeChat and Facebook handlers, which set type to
        // 3 or 4 just before, so that value is what gets unbound.
        unBindingPresenter.unbind(this.type);
    }

    /**
     * Declining the unbind dialog does nothing.
     */
    @Override
    public void cancel() {

    }
}
