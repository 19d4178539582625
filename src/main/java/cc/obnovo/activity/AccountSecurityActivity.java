/*
 * Account security: shows whether phone, email, WeChat and Facebook are bound and hands each row's
 * click to AccountSecurityPresenter (bind, change or unbind); also leads to changing the login
 * password. The bind and unbind presenters report the new status through updateAccountStatus.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.AccountStatus;
import cc.obnovo.presenter.AccountSecurityPresenter;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseActivity {

    private AccountSecurityPresenter presenter;
    private AccountStatus accountStatus;

    private TextView phoneStatus;
    private TextView emailStatus;
    private TextView wechatStatus;
    private TextView facebookStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void initData() {
        presenter = new AccountSecurityPresenter(this);
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.account_security));
        phoneStatus = (TextView) findViewById(R.id.phone_status);
        emailStatus = (TextView) findViewById(R.id.email_status);
        wechatStatus = (TextView) findViewById(R.id.wechat_status);
        facebookStatus = (TextView) findViewById(R.id.facebook_status);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.email_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);
        findViewById(R.id.facebook_layout).setOnClickListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到本页都刷新绑定状态
        if (presenter != null) {
            showLoading("");
            presenter.loadAccountStatus();
        }
    }

    /**
     * 刷新绑定状态
     */
    public void updateAccountStatus(AccountStatus status) {
        if (status == null) {
            return;
        }
        accountStatus = status;
        presenter.setAccountStatus(status);
        phoneStatus.setText(statusText(status.getTelephone().getStatus()));
        emailStatus.setText(statusText(status.getEmail().getStatus()));
        wechatStatus.setText(statusText(status.getWechat().getStatus()));
        facebookStatus.setText(statusText(status.getFacebook().getStatus()));
    }

    /**
     * 0 未绑定, 2 待验证 (email), otherwise bound.
     */
    private String statusText(int status) {
        if (0 == status) {
            return getString(R.string.not_bound);
        } else if (2 == status) {
            return getString(R.string.to_be_verified);
        }
        return getString(R.string.bound);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_password) {
            startActivitySlideRight(UpdatePasswordActivity.class);
            return;
        }
        // 状态未加载前不处理
        if (accountStatus == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.phone_layout:
                presenter.onPhoneClicked();
                break;
            case R.id.email_layout:
                presenter.onEmailClicked();
                break;
            case R.id.wechat_layout:
                presenter.onWechatClicked();
                break;
            case R.id.facebook_layout:
                presenter.onFacebookClicked();
                break;
            default:
                break;
        }
    }
}
