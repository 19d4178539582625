/*
 * Shows a verification tip for the email passed in the launching intent, then either moves on to
 * MainActivity or logs in through LoginPresenter. The login uses the email and password carried in
 * that same intent. initData reads both extras and initView2 formats the email into the tips text,
 * so the tip depends on the email having been read first. The two buttons are told apart in
 * onClick by view id.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.LoginPresenter;

public class EmailVerificationActivity extends BaseActivity {

    private LoginPresenter presenter;
    private String email;
    private String password;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emai_verification);
        presenter = new LoginPresenter(this);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void prepareInBackground() {

    }

    @Override
    protected void onInitialized() {
    }

    @Override
    public void initData() {
        // A missing extra leaves the field null; String.format then prints "null" in the tip, and
        // the login call receives null.
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.email_verification));
        tipsView = (TextView) findViewById(R.id.tips);
        String s = String.format(getString(R.string.verification_email_tips), email);
        tipsView.setText(s);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                startActivitySlideRight(MainActivity.class);
                break;
            case R.id.login:
                // The remember-account flag is set on the presenter before login is called; the
                // literal "2" is passed to login unchanged.
                presenter.setRememberAccount(true);
                presenter.login(email, password, "2");
                break;
            default:
                break;
        }
    }

}
