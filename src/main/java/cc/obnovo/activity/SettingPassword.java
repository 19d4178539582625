/*
 * Lets the user set a password. Both fields are checked locally, then the trimmed password is
 * RSA-encrypted with LLCrypto and sent with the session's access token and user id. Success shows
 * a toast and closes the screen; a server error is shown in a dialog with the exception's message.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.AccountSecurityPresenter;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.StringUtil;

import com.google.gson.JsonElement;

import rx.Subscription;

public class SettingPassword extends BaseActivity {

    private EditText pInput;
    private EditText pcInput;

    /**
     * Overwritten in initData by the "reset_type" extra, which becomes null when the caller sends
     * none.
     */
    private String type = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_password);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void initViewState() {

    }

    @Override
    public void initData() {
        type = getIntent().getStringExtra("reset_type");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.setting_password));
        pInput = (EditText) findViewById(R.id.password);
        pcInput = (EditText) findViewById(R.id.c_password);
    }

    /**
     * Returns true only when the trimmed password is non-empty, the field holds at least 6
     * characters, and both trimmed entries match. Otherwise it shows the matching tip dialog and
     * returns false. For example, "12345" fails the length rule, while "123456" typed in both
     * fields passes.
     */
    private boolean validateInput() {
        boolean valid = false;
        // The length test reads the field's raw length, so spaces around the text count toward the
        // 6 characters even though they are trimmed before comparing and sending.
        if (StringUtil.isEmpty(pInput.getText().toString().trim()) || pInput.length() < 6) {
            showMessageDialog(getString(R.string.tip), getString(R.string.pswtip), null);
        } else if (!pInput.getText().toString().trim().equals(pcInput.getText().toString().trim())) {
            showMessageDialog(getString(R.string.tip), getString(R.string.r_password_fail), null);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                if(validateInput()){
                    // Nothing is sent when validation fails; the request is kept in the base
                    // class's subscriptions.
                    Subscription setpasswordSubscription = NetworkManager.getInstance().setPassword(LLCrypto.rsaEncrypt(pInput.getText().toString().trim()), showLoadingAction, dismissLoadingAction)
                            .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                @Override
                                public void onSuccess(JsonElement data) {
                                    showToast(getString(R.string.set_success));
                                    AccountSecurityPresenter.openAccountEdit(SettingPassword.this, type, true,
                                            LLCrypto.rsaEncrypt(pInput.getText().toString().trim()));
                                    finish();
                                }

                                @Override
                                public void onFailure(ApiException ex) {
                                    showMessageDialog(getString(R.string.tip), ex.getMessage(), null);
                                }
                            });
                    subscriptions.add(setpasswordSubscription);
                }
                break;
        }
    }
}
