/*
 * Drives email sign-up for EmailRegActivity and is itself the HttpCallBack for the request.
 * register() uses validateInput() to read and trim the form into instance fields, then shows a
 * loading dialog and posts them with type 2. onSuccess reads those same fields again to pass the
 * email and password to the verification screen, so they must stay unchanged until the reply
 * arrives. Failures show the server's message in a dialog.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.EmailRegActivity;
import cc.obnovo.activity.EmailVerificationActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterPresenter extends HttpCallBack {


    private EmailRegActivity activity;

    private String email;
    private String fullName;

    /**
     * Read from the invitation-code field and sent as active_code. It is not validated, so it may
     * be an empty string.
     */
    private String activeCode;
    private String password;

    public EmailRegisterPresenter(EmailRegActivity activity){
        this.activity = activity;
    }

    public void register(){

        // Invalid input has already shown its own dialog, so no loading dialog or request follows.
        if(!validateInput()){
            return;
        }
        activity.showLoading("");
        String URL = HttpConstants.REGISTER_URL;

        Map<String, String> map = new HashMap<String, String>();
        map.put("account", email);
        map.put("password", password);
        map.put("full_name", fullName);
        map.put("active_code", activeCode);
        map.put("type", String.valueOf(2));

        NetworkManager.getInstance().compatAsyncHttpPostText(URL, map, this);
    }


    /**
     * Checks, in order: email present, email format, name present, password present, password at
     * least 6 characters. Only the first failure is shown; a 5-character password, for example,
     * passes the earlier checks and shows pswtip.
     */
    private boolean validateInput() {
        String title = activity.getString(R.string.register_fail_msg);
        String message = "";
        boolean b = false;
        email = activity.getEmail()
                .getText()
                .toString().trim();
        fullName = activity.getNickname()
                .getText()
                .toString().trim();

        activeCode = activity.getInvitationCode()
                .getText()
                .toString().trim();
        password = activity.getPassword()
                .getText()
                .toString().trim();

        if (StringUtil.isEmpty(email)) {
            message = activity.getString(R.string.error_login_email);
            activity.showMessageDialog(title,
                    message, null);
        } else if (!StringUtil.isEmail(email)) {
            message = activity.getString(R.string.error_email);
            activity.showMessageDialog(title,
                    message, null);
        } else if (StringUtil.isEmpty(fullName)) {
            message = activity.getString(R.string.v_nn);
            activity.showMessageDialog(title,
                    message, null);
        } else if (StringUtil.isEmpty(password)) {
            message = activity.getString(R.string.v_password);
            activity.showMessageDialog(title,
                    message, null);
        } else if (password.length() < 6) {
            message = activity.getString(R.string.pswtip);
            activity.showMessageDialog(title,
                    message, null);
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public void onSuccess(String responseString) {
        JSONObject resp;

        try {
            activity.dismissLoading();
            // The body must parse as JSON before the app moves on. A non-JSON body dismisses the
            // dialog and stays on the form.
            resp = new JSONObject(responseString);

            // enter verification code
            Intent intent = new Intent(activity, EmailVerificationActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            activity.startIntentSlideRight(intent);
        } catch (JSONException ignored) {}
    }

    @Override
    public void onFailure(int statusCode, String responseString) {
        activity.dismissLoading();
        String title = activity.getString(R.string.register_fail_msg);
        // Falls back to the raw body as the dialog message when it is not JSON or has no "message"
        // key.
        String message = responseString;

        if (!StringUtil.isEmpty(responseString)) {
            try {
                JSONObject response = new JSONObject(responseString);
                if (response.has("message")) {
                    message = response.getString("message");
                }
            } catch (JSONException ignored) {}
        }
        activity.showMessageDialog(title, message, null);
    }

}
