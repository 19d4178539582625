/*
 * Collects a nickname, email, password and optional invitation code for an email sign-up, and
 * hands the work to EmailRegisterPresenter. The presenter is built with this activity in onCreate.
 * It reads the inputs through the public getters when the next button calls register, so initView2
 * must have bound the fields first. onClick also toggles the invitation code row and the password
 * masking.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.EmailRegisterPresenter;

public class EmailRegActivity extends BaseActivity {

    private EditText etNickname;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etInvitationCode;
    private View codeRel;
    private ImageView ivToMore, ivShowPwd;
    private EmailRegisterPresenter presenter;

    private boolean codeVisible = false;
    private boolean pwdVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_reg_activity);
        presenter = new EmailRegisterPresenter(this);
    }

    @Override
    protected boolean allowsSwipeBack() {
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
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.email_register));
        // The null check makes repeated calls bind the views only once.
        if (etEmail == null) {
            codeRel = findViewById(R.id.codeRel);
            etEmail = (EditText) findViewById(R.id.email);
            etNickname = (EditText) findViewById(R.id.nickname);
            etPassword = (EditText) findViewById(R.id.password);
            etInvitationCode = (EditText) findViewById(R.id.invitation_code);
            ivToMore = (ImageView) findViewById(R.id.icon_tomore);
            ivShowPwd = (ImageView) findViewById(R.id.showPwdIm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showCode:
                // codeVisible records whether the invitation code row is open. Each tap flips the
                // row and its arrow icon, and then the flag.
                if (!codeVisible) {
                    codeRel.setVisibility(View.VISIBLE);
                    ivToMore.setImageResource(R.mipmap.icon_up);
                } else {
                    codeRel.setVisibility(View.GONE);
                    ivToMore.setImageResource(R.mipmap.icon_tomore);
                }
                codeVisible = !codeVisible;
                break;
            case R.id.showPwdIm:
                // When the password is shown, the tap masks it again and sets the closed icon;
                // otherwise it reveals the text with the open icon. postInvalidate requests a
                // redraw, and the flag is flipped afterwards.
                if (pwdVisible) {
                    ivShowPwd.setImageResource(R.mipmap.close);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivShowPwd.setImageResource(R.mipmap.open);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                etPassword.postInvalidate();
                pwdVisible = !pwdVisible;
                break;

            case R.id.next:
                presenter.register();
                break;
        }
    }

    /**
     * These getters let the presenter read the raw input fields. They return null until initView2
     * has run.
     */
    public EditText getPassword() {
        return etPassword;
    }

    public EditText getNickname() {
        return etNickname;
    }

    public EditText getEmail() {
        return etEmail;
    }

    public EditText getInvitationCode() {
        return etInvitationCode;
    }
}
