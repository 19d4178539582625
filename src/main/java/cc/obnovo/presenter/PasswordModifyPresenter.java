/*
 * Changes the signed-in user's password. Inputs are checked locally, both passwords are
 * RSA-encrypted and posted with the access token, and the presenter itself receives the HTTP
 * outcome. On success, the confirmation dialog gets this presenter as its listener, so confirm
 * opens LoginActivity; on failure, the server's message is shown. The presenter thus acts as
 * request builder, HttpCallBack and MessageDialogListener, and all three roles rely on the
 * baseActivity passed to the constructor.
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

public class PasswordModifyPresenter extends HttpCallBack implements MessageDialog.MessageDialogListener {


    public BaseActivity baseActivity;

    public PasswordModifyPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void changePassword(String oldPassword, String newPassword, String rPassword) {
        // Validation shows its own dialog, so a false result needs no further handling and no
        // request is sent.
        if (!validatePasswords(oldPassword, newPassword, rPassword)) {
            return;
        }

        baseActivity.showLoading("");

        Map<String, String> params = new HashMap<>();
        // Only the old and new passwords are sent; the repeated password is used only for the
        // local match check.
        params.put("old_password", LLCrypto.rsaEncrypt(oldPassword));
        params.put("new_password", LLCrypto.rsaEncrypt(newPassword));

        String url= HttpConstants.MODIFY_PASSWORD_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, this);

    }

    /**
     * Checks run in order and stop at the first failure: old password present, new password at
     * least 6 characters, then repeat equal to new. For example, a filled old password with abc12
     * (5 characters) as the new one shows the length tip before the repeat is checked.
     */
    private boolean validatePasswords(String oldPassword, String newPassword, String rPassword) {

        if (StringUtil.isEmpty(oldPassword)) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                    baseActivity.getString(R.string.old_password_fail), null);
            return false;
        }

        if (StringUtil.isEmpty(newPassword) || newPassword.length() < 6) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                    baseActivity.getString(R.string.pswtip), null);
            return false;
        }

        if (!newPassword.equals(rPassword)) {
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                    baseActivity.getString(R.string.r_password_fail), null);
            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(String result) {
        try{
            baseActivity.dismissLoading();
            baseActivity.showMessageDialog(baseActivity.getString(R.string.tip),
                    baseActivity.getString(R.string.reset_password_success), this);
        }catch(Exception e){
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        baseActivity.dismissLoading();
        String tip=baseActivity.getString(R.string.tip);
        String message=errorMsg;
        // Parses like PasswordCheckPresenter.onFailure: a JSON body's message field replaces the
        // raw text, and anything unparsable is shown as received.
        if(!StringUtil.isEmpty(errorMsg)) {
            try{
                JSONObject json = new JSONObject(errorMsg);
                if(json.has("message")) {
                    message = json.getString("message");
                }
            }catch(JSONException e){}
        }
        baseActivity.showMessageDialog(tip,message,null);
    }

    @Override
    public void confirm() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        baseActivity.startIntentSlideRight(intent);
    }

    @Override
    public void cancel() {

    }


}
