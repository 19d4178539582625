/*
 * Removes one linked account from the logged-in user by posting its type to the unbind endpoint
 * with the cached access token. The outcome is then reported on the owning screen, and the
 * response is read back as the updated AccountStatus.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.AccountStatus;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号解绑
 *
 */
public class AccountUnBindingPresenter extends HttpCallBack {

    private BaseActivity baseActivity;

    public AccountUnBindingPresenter(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
    }

    /**
     * 账号解绑
     */
    public void unbind(int type){
        // The loading indicator shown here is dismissed in both onSuccess and onFailure.
        baseActivity.showLoading("");
        Map<String, String> parsms = new HashMap<>();
        parsms.put("type", String.valueOf(type));
        NetworkManager.getInstance().compatAsyncHttpPostText(
                HttpConstants.UNBIND_ACCOUNT_URL+"?access_token="
                        +baseActivity.getLangLandApp().getCacheData().getAccessToken(), parsms,this);
    }

    /**
     * 请求成功
     */
    @Override
    public void onSuccess(String responseStr) {
        try{
            baseActivity.dismissLoading();
            baseActivity.showToast(baseActivity.getString(R.string.unbinding_success));
            // Only an AccountSecurityActivity is refreshed with the new status; other screens just
            // see the toast. Any exception in this block is swallowed without logging.
            AccountStatus status = new Gson().fromJson(responseStr,AccountStatus.class);
            if(baseActivity instanceof AccountSecurityActivity){
                ((AccountSecurityActivity)baseActivity).updateAccountStatus(status);
            }
        }catch (Exception e){

        }
    }

    /**
     * 请求失败
     */
    @Override
    public void onFailure(int statusCode, String responseStr) {
        baseActivity.dismissLoading();
        String title = baseActivity.getString(R.string.tip);
        if(!StringUtil.isEmpty(responseStr)){
            try{
                // A message field in a JSON body replaces the raw text; bodies that cannot be
                // parsed are shown unchanged.
                JSONObject json = new JSONObject(responseStr);
                if(json.has("message")){
                    responseStr = json.getString("message");
                }
            }catch (JSONException e){
            }
        }
        baseActivity.showMessageDialog(title,responseStr,null);
    }
}
