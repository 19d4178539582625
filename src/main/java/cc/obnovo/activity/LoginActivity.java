/*
 * Sign-in hub: logs in with email and password through LoginPresenter and leads to phone login,
 * phone or email registration, WeChat/Facebook sign-in and password recovery.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.LoginPresenter;

/**
 * 登录入口
 */
public class LoginActivity extends BaseActivity {

    private EditText emailEdit;
    private EditText passwordEdit;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.login));
        emailEdit = (EditText) findViewById(R.id.login_email);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.phone_login).setOnClickListener(this);
        findViewById(R.id.phone_register).setOnClickListener(this);
        findViewById(R.id.email_register).setOnClickListener(this);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // 邮箱登录, type "2"
                loginPresenter.login(emailEdit.getText().toString().trim(), passwordEdit.getText().toString(), "2");
                break;
            case R.id.forget_password:
                startActivitySlideRight(ForgetPasswordActivity.class);
                break;
            case R.id.phone_login:
                startActivitySlideRight(PhoneLoginActivity.class);
                break;
            case R.id.phone_register:
                startActivitySlideRight(PhoneRegActivity.class);
                break;
            case R.id.email_register:
                startActivitySlideRight(EmailRegActivity.class);
                break;
            case R.id.wechat:
                startActivityWithExtra(OtherLoginActivity.class, "other_type", "wechat");
                break;
            case R.id.facebook:
                startActivityWithExtra(OtherLoginActivity.class, "other_type", "facebook");
                break;
            default:
                break;
        }
    }
}
