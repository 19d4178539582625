/*
 * Phone-number login: hands the number and password from the form to LoginPresenter and links to
 * password recovery.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.LoginPresenter;

public class PhoneLoginActivity extends BaseActivity{
    private EditText phoneEdit;
    private EditText passwordEdit;
    private LoginPresenter loginPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        phoneEdit = (EditText)findViewById(R.id.phone);
        passwordEdit = (EditText)findViewById(R.id.login_pws);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_password:
                startActivitySlideRight(ForgetPhoneActivity.class);
                break;
            case R.id.next:
                // The number always gets the "86-" prefix, so "12345" is sent as "86-12345". The
                // password is sent untrimmed, and the last argument is the fixed value "1".
                loginPresenter.login("86-"+phoneEdit.getText().toString(),passwordEdit.getText().toString(),
                        "1");
                break;
            default:
                break;
        }
    }

}
