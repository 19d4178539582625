/*
 * Final screen of a password reset. It reads the reset mode, email, phone, verification code and
 * phone zone from the launching Intent. In phone mode, the submit click hands the stored phone,
 * code and zone, plus both password entries, to ForgetPhonePresenter, which is created in
 * onCreate. In every other mode, the submit click opens LoginActivity, and email mode also shows a
 * tip naming the address.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.ForgetPhonePresenter;

public class ResetPasswordActivity extends BaseActivity {

    private String type;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private ForgetPhonePresenter presenter;
    private String email;
    private String phone;
    private String code;
    private View phoneLayout;
    private View emailLayout;
    private String phoneZone;
    private TextView emailTipsView;

    public ResetPasswordActivity() {
        // Empty only until initData replaces it with the intent extra, which is null when no
        // "reset_type" was passed; null matches neither "email" nor "phone" below.
        this.type = "";
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        this.presenter = new ForgetPhonePresenter(this);
    }

    @Override
    protected void onInitialized() {
    }

    @Override
    public void prepareInBackground() {
    }

    @Override
    public void initData() {
        this.type = getIntent().getStringExtra("reset_type");
        this.email = getIntent().getStringExtra("email");
        this.phone = getIntent().getStringExtra("phone");
        this.code = getIntent().getStringExtra("code");
        this.phoneZone = getIntent().getStringExtra("phone_zone");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.reset_password));
        this.phoneLayout = findViewById(R.id.rel1);
        this.emailLayout = findViewById(R.id.rel2);
        this.emailTipsView = (TextView) findViewById(R.id.reset_email_tips);
        this.passwordInput = (EditText) findViewById(R.id.password);
        this.repeatPasswordInput = (EditText) findViewById(R.id.password_rep);
        // Email mode hides both input layouts and shows only the tip, with the address filled into
        // the string's format placeholder; any other mode leaves the layouts as inflated.
        if ("email".equals(this.type)) {
            this.phoneLayout.setVisibility(View.GONE);
            this.emailLayout.setVisibility(View.GONE);
            this.emailTipsView.setVisibility(View.VISIBLE);
            this.emailTipsView.setText(String.format(getString(R.string.reset_email_tips), new Object[]{this.email}));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if ("phone".equals(this.type)) {
                    // Both entries are trimmed before the presenter gets them, so leading or
                    // trailing spaces never become part of the password.
                    this.presenter.resetPasswordByPhone(this.phone, this.code, this.phoneZone, this.passwordInput.getText().toString().trim(), this.repeatPasswordInput.getText().toString().trim());
                    return;
                } else {
                    // Reached for "email" and for a missing or unknown type alike; no password is
                    // sent, and this activity is not finished here.
                    startActivitySlideRight(LoginActivity.class);
                    return;
                }
            default:
                return;
        }
    }
}
