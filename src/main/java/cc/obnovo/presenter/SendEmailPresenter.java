/*
 * Asks the server to email a verification link for an account and opens the email verification
 * screen on success. sendVerificationEmail() keeps the account and password in fields and posts
 * only the account; onSuccess() reads both back for the intent extras.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.BindingEmailVerificationActivity;
import cc.obnovo.activity.EmailVerificationActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class SendEmailPresenter extends HttpCallBack {
    private BaseActivity baseActivity;
    private String account,password;
    public SendEmailPresenter(BaseActivity activity){
        baseActivity = activity;
    }

    public void sendVerificationEmail(String account,String password){
        this.account = account;
        this.password = password;
        // The loading indicator is dismissed when the request completes.
        baseActivity.showLoading("");
        Map<String,String> element = new HashMap<>();
        element.put("account",account);
        NetworkManager.getInstance().compatAsyncHttpPostText(HttpConstants.SEND_EMAIL_LINK_URL,element,SendEmailPresenter.this);
    }

    @Override
    public void onSuccess(String response) {
        baseActivity.dismissLoading();
        // On either verification screen (for example when resending), no new screen is opened.
        if (!(baseActivity instanceof EmailVerificationActivity) && !(baseActivity instanceof BindingEmailVerificationActivity)) {
            Intent intent = new Intent(baseActivity, EmailVerificationActivity.class);
            // Handed on to the verification screen; the password is not sent in this request.
            intent.putExtra("email", account);
            intent.putExtra("password", password);
            baseActivity.startIntentSlideRight(intent);
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {
        baseActivity.dismissLoading();
        // Every failure shows the same send_fail text, whatever the status code or message.
        baseActivity.showToast(baseActivity.getString(R.string.send_fail));
    }
}
