/*
 * Collects an email address and, depending on the "reset_type" extra, either binds it to the
 * account or replaces the existing one, using the password passed in the intent. onClick checks
 * that the field is not empty and then that the trimmed text is an email before calling the
 * matching presenter. next() forwards the email and password to the verification screen.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.AccountBindingPresenter;
import cc.obnovo.presenter.ModifyAccountPresenter;
import cc.obnovo.utils.StringUtil;

/**
 * 绑定邮箱界面
 */
public class BindingEmailActivity extends BaseActivity {
    private EditText emailInput;
    private String password;
    /**
     * Starts as "binding", but initData overwrites it with the extra; getStringExtra gives null
     * when it is absent, and then neither branch in onClick runs.
     */
    private String type = "binding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_email);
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
        password = getIntent().getStringExtra("password");
        type = getIntent().getStringExtra("reset_type");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.binding_email));
        emailInput = (EditText) findViewById(R.id.email);
    }

    /**
     * 下一步
     */
    public void next() {
        // Passes the trimmed email and the password on to the verification screen.
        Intent intent = new Intent(this,
                BindingEmailVerificationActivity.class);
        intent.putExtra("email", emailInput.getText().toString().trim());
        intent.putExtra("password", password);
        startIntentSlideRight(intent);
    }


    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.next:
                // The empty test uses the raw text, while the email test and the request use the
                // trimmed text.
                if (StringUtil.isEmpty(emailInput.getText().toString())) {
                    showMessageDialog(getString(R.string.tip),
                            getString(R.string.error_login_email), null);
                } else if (!StringUtil.isEmail(emailInput.getText().toString()
                        .trim())) {
                    showMessageDialog(getString(R.string.tip),
                            getString(R.string.error_email), null);
                } else {
                    // Only "binding" and "modify" trigger a request; any other type does nothing
                    // after validation passes.
                    if ("binding".equals(type)) {
                        // A new presenter is built on each click and given this activity.
                        new AccountBindingPresenter(this).bindAccount(
                                2, password, emailInput.getText().toString().trim(),
                                "", "");
                    } else if ("modify".equals(type)) {
                        new ModifyAccountPresenter(this).modifyAccount(
                                2, password, emailInput.getText().toString().trim(),
                                "", "");
                    }
                }
                break;
            default:
                break;
        }
    }
}
