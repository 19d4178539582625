/*
 * Tells the user that a verification email was sent to the address from the "email" extra, and
 * offers to resend it, go back to account security or go back and change the address. The
 * SendEmailPresenter is created in onCreate so it exists before any click.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.SendEmailPresenter;

/**
 * 绑定邮箱验证提示界面
 */
public class BindingEmailVerificationActivity extends BaseActivity {
    private String email;
    private TextView tipsView;
    private SendEmailPresenter sendEmailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_emai_verification);
        this.sendEmailPresenter = new SendEmailPresenter(this);
    }

    @Override
    public void prepareInBackground() {
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onInitialized() {
    }

    @Override
    public void initData() {
        email = getIntent().getStringExtra("email");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.email_verification));
        tipsView = (TextView) findViewById(R.id.tips);
        // The email is formatted into the resource string's placeholder; a missing extra would
        // appear as "null".
        String tips = String.format(getString(R.string.verification_email_tips), email);
        tipsView.setText(tips);
    }


    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.back:
                // Back opens the account security screen instead of just closing this one.
                startActivitySlideRight(AccountSecurityActivity.class);
                break;
            case R.id.retransmit:
                // 重新发送邮件
                sendEmailPresenter.sendVerificationEmail(email, "");
                break;
            case R.id.modify_email:
                // 重新绑定邮箱
                navigateUp();
                break;
            default:
                break;
        }
    }
}
