/*
 * Resets a password with a phone verification code: it checks the new password locally, posts the
 * account, code and RSA-encrypted password, and on success shows a dialog whose confirm button
 * opens LoginActivity. The presenter is both the HTTP callback and the dialog's listener, which is
 * why it passes itself to showMessageDialog.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPhonePresenter extends HttpCallBack implements MessageDialog.MessageDialogListener {

    private BaseActivity baseActivity;
    private String phone;
    private String code;
    private String countryCode;

    public ForgetPhonePresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void resetPasswordByPhone(String phoneNumber, String code,
                                     String countryCode, String password, String confirmPassword) {
        this.phone = phoneNumber;
        this.code = code;
        this.countryCode = countryCode;
        String tipTitle = baseActivity.getString(R.string.tip);
        // Checks run in order: empty, shorter than 6 characters, then mismatch with
        // confirmPassword; for example abc12 fails the length check. Phone number and code are not
        // checked here.
        if (StringUtil.isEmpty(password)) {
            baseActivity.showMessageDialog(tipTitle, baseActivity.getString(R.string.v_password), null);
            return;
        }
        if (password.length() < 6) {
            baseActivity.showMessageDialog(tipTitle,
                    baseActivity.getString(R.string.pswtip),
                    null);
            return;
        }
        if (!password.equals(confirmPassword)) {
            baseActivity.showMessageDialog(tipTitle, baseActivity.getString(R.string.r_password_fail), null);
            return;
        }
        baseActivity.showLoading("");
        Map<String, String> map = new HashMap<String, String>();
        // The account joins country code and number with a dash; country code 1 and number 5550100
        // give 1-5550100.
        map.put("account", countryCode + "-" + phoneNumber);
        map.put("phone_code", code);
        // Only the rsaEncrypt result of the password is sent; confirmPassword is used only for the
        // comparison above.
        map.put("new_password", LLCrypto.rsaEncrypt(password));
        map.put("type", String.valueOf(1));
        NetworkManager.getInstance().compatAsyncHttpPostText(
                HttpConstants.PASSWORD_TELEPHONE_URL, map, this);
    }

    @Override
    public void onSuccess(String content) {
        baseActivity.dismissLoading();
        // Passing this as listener makes confirm run when the user accepts the success dialog.
        baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                baseActivity.getString(R.string.reset_password_success), this);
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

    /**
     * Opens the login screen without finishing the current activity.
     */
    @Override
    public void confirm() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        baseActivity.startIntentSlideRight(intent);
    }

    /**
     * cancel does nothing, leaving the user on this screen.
     */
    @Override
    public void cancel() {

    }

}
