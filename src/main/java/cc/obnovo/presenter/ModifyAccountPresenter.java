/*
 * Changes the signed-in user's account through a form post, and acts as its own HTTP callback. On
 * success it shows a toast, opens the account security screen and finishes the current one. On
 * failure it shows the server's message in a dialog.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAccountPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private int type;

    public ModifyAccountPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void modifyAccount(int type, String password, String account, String phone_code, String lang) {
        this.type = type;
        this.baseActivity.showLoading("");
        Map<String, String> fields = new HashMap<>();
        // Type 1 prefixes the account with the phone code and a dash, so 44 and 7700 give 44-7700.
        // Other types send the account as given, and an empty password is left out.
        if(type == 1) {
            fields.put("account",phone_code + "-" + account);
        } else {
            fields.put("account",account);
        }
        fields.put("type",String.valueOf(type));
        if(!StringUtil.isEmpty(password)) {
            fields.put("password", password);
        }
        // The lang argument is sent under the phone_code field.
        fields.put("phone_code",lang);
        String url = HttpConstants.CHANGE_ACCOUNT_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpPostText(url,fields,this);
    }

    @Override
    public void onSuccess(String data) {
        try {
            baseActivity.dismissLoading();
            baseActivity.showToast(baseActivity.getString(R.string.modify_success));
            baseActivity.startActivitySlideRight(AccountSecurityActivity.class);
            baseActivity.finish();
        }catch (Exception e) {
        }

    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        this.baseActivity.dismissLoading();
        String title = this.baseActivity.getString(R.string.tip);
        // If the error text is JSON with a message field, that field is shown. Otherwise, or when
        // parsing fails, the raw text is shown as it is.
        if(!StringUtil.isEmpty(errorMessage)) {
            try {
                JSONObject jsonObject = new JSONObject(errorMessage);
                if (jsonObject.has("message")) {
                    errorMessage = jsonObject.getString("message");
                }
            } catch (JSONException e) {

            }
        }
        this.baseActivity.showMessageDialog(title, errorMessage,null);
    }
}
