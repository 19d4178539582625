/*
 * Starts a password reset by email: it checks the address locally, posts it as the account field,
 * and on success opens ResetPasswordActivity with the address and reset_type email. The presenter
 * is its own HttpCallBack, so the address is kept in a field for onSuccess to pass on.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.ResetPasswordActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetEmailPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private String email;

    public ForgetEmailPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void requestResetByEmail(String email) {
        // Stored before validation, so a rejected address still replaces the previous one.
        this.email = email;
        String tipTitle = baseActivity.getString(R.string.tip);
        // Empty input is checked before format; each failure shows a dialog and returns without a
        // request.
        if (StringUtil.isEmpty(email)) {
            baseActivity.showMessageDialog(tipTitle,
                    baseActivity.getString(R.string.error_login_email),
                    null);
            return;
        }

        if (!StringUtil.isEmail(email)) {
            baseActivity.showMessageDialog(tipTitle, baseActivity.getString(R.string.error_email), null);
            return;
        }
        baseActivity.showLoading("");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", email);
        // No access token is added to this URL, unlike the signed-in requests in the other
        // presenters here.
        NetworkManager.getInstance().compatAsyncHttpPostText(
                HttpConstants.PASSWORD_EMAIL_URL, map, this);
    }

    @Override
    public void onSuccess(String content) {
        baseActivity.dismissLoading();
        Intent intent = new Intent(baseActivity, ResetPasswordActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("reset_type", "email");
        baseActivity.startIntentSlideRight(intent);
    }

    @Override
    public void onFailure(int errorNo, String content) {
        baseActivity.dismissLoading();
        String errorMessage = content;
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("message")) {
                    errorMessage = json.getString("message");
                } else {
                	errorMessage = content;
                }
            } catch (JSONException e) {
            	errorMessage = content;
            }
        }
        baseActivity.showMessageDialog(baseActivity.getString(R.string.network_fail), errorMessage, null);
    }
}
