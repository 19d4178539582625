/*
 * Signs a user in with account and password. It validates the input, then builds a password-grant
 * request with the app's client credentials, and RSA-encrypts both the password and a fresh random
 * salt. It sends the request through NetworkManager using the activity's loading actions. On
 * success the token info, salt and account go to AccountManager and the activity closes; on
 * failure the server message is shown in a dialog.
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
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class LoginPresenter {


    private String account;
    private String password;
    private BaseActivity baseActivity;
    private boolean rememberAccount = false;
    /**
     * A 16-character random string, made anew on each login. It is sent encrypted and kept in
     * plain form for handling the returned token.
     */
    private String salt;

    public LoginPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void login(final String account, final String password, final String type) {
        this.account = account;
        this.password = password;
        // Nothing is sent when validation fails, because the dialog has already been shown.
        if(validateInput(this.account,this.password)) {
            Map<String, String> params = new HashMap<>();
            params.put("grant_type", "password");
            params.put("client_id", baseActivity.getLangLandApp().getClientId());
            params.put("client_secret", baseActivity.getLangLandApp().getClientSecret());
            params.put("account", account);
            params.put("type", type);
            params.put("password", LLCrypto.rsaEncrypt(password));
            this.salt = ToolsUtils.randomString(16);
            params.put("s", LLCrypto.rsaEncrypt(this.salt));
            Subscription subscription = NetworkManager.getInstance().accountLogin(params, baseActivity.showLoadingAction, baseActivity.dismissLoadingAction).subscribe(new HttpResponseSubscriber() {
                @Override
                public void onSuccess(Object o) {
                    handleTokenInfo((EncryptedTokenInfo)o);
                }

                public void handleTokenInfo(EncryptedTokenInfo info) {
                    MobclickAgentEvent.onEvent(baseActivity, "phone_pwd_login");
                    // rememberAccount is read when the response arrives, so a setRememberAccount
                    // call made before then still takes effect.
                    AccountManager.getInstance().handleLoginResponse(rememberAccount,info, salt,account,type);
                    baseActivity.finish();
                }

                @Override
                public void onFailure(ApiException ex) {
                    baseActivity.showMessageDialog(baseActivity.getString(R.string.tip), ex.getMessage(), null);
                }
            });
            baseActivity.subscriptions.add(subscription);
        }
    }

    /**
     * Checks account before password and shows at most one dialog, titled as a login failure.
     * Returns true only when both are non-empty.
     */
    private boolean validateInput(String account,String password) {
        boolean res = false;
        String title = baseActivity.getString(R.string.login_fail);
        if(StringUtil.isEmpty(account)) {
            baseActivity.showMessageDialog(title, baseActivity.getString(R.string.account_fail), null);
        }else if(StringUtil.isEmpty(password)) {
            baseActivity.showMessageDialog(title,baseActivity.getString(R.string.v_password),null);
        }else {
            res = true;
        }
        return res;
    }

    public void setRememberAccount(boolean remember) {
        this.rememberAccount = remember;
    }
}
