/*
 * Serves as the HttpCallBack for PasswordCheckActivity: success only dismisses the loading
 * indicator, while failure dismisses it and shows the server's error in a dialog.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.PasswordCheckActivity;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordCheckPresenter extends HttpCallBack {

  private PasswordCheckActivity activity;

    public PasswordCheckPresenter(PasswordCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        try{
            activity.dismissLoading();
        }catch(Exception e){}
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        activity.dismissLoading();
        String tip=activity.getString(R.string.tip);
        String message=errorMsg;
        // errorMsg is parsed as JSON, and its message field is shown when present; for example, a
        // body whose message is Wrong password shows Wrong password. Text that is not JSON fails
        // to parse and is shown unchanged.
        if(!StringUtil.isEmpty(errorMsg)) {
            try{
                JSONObject json = new JSONObject(errorMsg);
                if (json.has("message")) {
                    message = json.getString("message");
                }
            }catch(JSONException e){}
        }
        activity.showMessageDialog(tip,message,null);
    }
}
