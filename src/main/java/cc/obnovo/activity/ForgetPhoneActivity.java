/*
 * Phone-number screen shared by three flows chosen through the "reset_type" extra: resetting a
 * forgotten password, binding a phone number and changing it. PhoneGetCodePresenter owns the
 * country choice, dialing code and SMS code request. This activity checks that the phone, code and
 * password fields are filled in, then sends them to ForgetPhonePresenter, AccountBindingPresenter
 * or ModifyAccountPresenter according to the mode. A country picked elsewhere comes back through
 * onActivityResult, which updates the presenter and redraws the country labels.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.AccountBindingPresenter;
import cc.obnovo.presenter.ForgetPhonePresenter;
import cc.obnovo.presenter.ModifyAccountPresenter;
import cc.obnovo.presenter.PhoneGetCodePresenter;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPhoneActivity extends BaseActivity {
    private EditText passwordInput;
    private Button getCodeButton;
    private EditText phoneInput;
    private EditText vCodeInput;
    private Button nextButton;
    private TextView countryNameView;
    private TextView telPrefixView;
    /**
     * Falls back to "forget" when the extra is missing or empty; any other unrecognised value
     * makes the next button do nothing.
     */
    private String type = "forget";
    /**
     * Caller-supplied password, sent by the binding and modify flows in place of the typed one.
     */
    private String password;

    private ForgetPhonePresenter forgetPresenter;
    private PhoneGetCodePresenter phoneCodePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_phone_activity);
        forgetPresenter = new ForgetPhonePresenter(this);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }


    @Override
    public void prepareInBackground() {
        // phoneCodePresenter is created in initView2, so this needs initView2 to have run first.
        phoneCodePresenter.registerSmsEventHandler();
    }

    @Override
    protected void onInitialized() {

    }

    @Override
    public void initData() {
        type = getIntent().getStringExtra("reset_type");
        password = getIntent().getStringExtra("password");
        if (TextUtils.isEmpty(type))
            type = "forget";
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.reset_password));
        // Views and the code presenter are built once, so the presenter keeps its state. Later
        // calls, such as the one from onActivityResult, only refresh the labels and the mode
        // texts.
        if (countryNameView == null) {
            countryNameView = (TextView) findViewById(R.id.countryName);
            telPrefixView = (TextView) findViewById(R.id.telPrefix);
            getCodeButton = (Button) findViewById(R.id.getCode);
            nextButton = (Button) findViewById(R.id.next);
            phoneInput = (EditText) findViewById(R.id.phone);
            vCodeInput = (EditText) findViewById(R.id.vCode);
            passwordInput = (EditText) findViewById(R.id.login_pws);
            phoneCodePresenter = new PhoneGetCodePresenter(this, countryNameView, telPrefixView, getCodeButton, phoneInput, vCodeInput);
        }

        nextButton.setOnClickListener(this);
        countryNameView.setText(phoneCodePresenter.getName());
        telPrefixView.setText("+ " + phoneCodePresenter.getCode());
        getCodeButton.setBackgroundResource(R.drawable.corners_min_blue_bg);
        nextButton.setBackgroundResource(R.drawable.corners_min_radius_bg);
        if ("binding".equals(type)) {
            setToolbarTitle(getString(R.string.binding_mobile));
            nextButton.setText(getString(R.string.action_submit));
        } else if ("modify".equals(type)) {
            setToolbarTitle(getString(R.string.modify_mobile));
            nextButton.setText(getString(R.string.action_submit));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                if ("forget".equals(type))
                    this.next();
                else if ("binding".equals(type)) {
                    // Binding and modify still require the password field to be filled in,
                    // although they send the caller's password extra.
                    if (validateInput()) {
                        (new AccountBindingPresenter(this)).bindAccount(1, password, phoneInput.getText().toString().trim(), phoneCodePresenter.getCode(), vCodeInput.getText().toString().trim());
                    }
                } else if ("modify".equals(type)) {
                    if (validateInput()) {
                        (new ModifyAccountPresenter(this)).modifyAccount(1, password, phoneInput.getText().toString().trim(), phoneCodePresenter.getCode(), vCodeInput.getText().toString().trim());
                    }
                }
                break;
            case R.id.getCode:
                phoneCodePresenter.onGetCodeClicked();
                break;
        }
    }

    private boolean validateInput() {
        // Checks phone, then code, then password, and shows a dialog only for the first blank one;
        // it returns true only when all three are non-blank after trimming.
        boolean isCorrect = false;
        String tips = this.getString(R.string.tip);
        if (StringUtil.isEmpty(phoneInput.getText().toString().trim()))
            showMessageDialog(tips, getString(R.string.smssdk_write_mobile_phone), null);
        else if (StringUtil.isEmpty(vCodeInput.getText().toString().trim()))
            showMessageDialog(tips, getString(R.string.v_code), null);
        else if (StringUtil.isEmpty(passwordInput.getText().toString().trim()))
            showMessageDialog(tips, getString(R.string.login_psw_tips), null);
        else
            isCorrect = true;
        return isCorrect;
    }

    private void next() {
        if (validateInput()) {
            // Phone and code are trimmed, but the password is sent untrimmed and fills both of the
            // last two arguments.
            forgetPresenter.resetPasswordByPhone(phoneInput.getText().toString().trim(),
                    vCodeInput.getText().toString().trim(),
                    phoneCodePresenter.getCode(),
                    passwordInput.getText().toString(),
                    passwordInput.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with code 0 and an Intent is read. Its "data" extra must be a map holding
        // rules, name, code and id.
        if (data != null && resultCode == 0) {
            Bundle bundle = data.getExtras();
            @SuppressWarnings({"unchecked"})
            Map<String, Object> countryMap = (Map<String, Object>) bundle.get("data");
            phoneCodePresenter.setCountryRules((HashMap) countryMap.get("rules"));
            phoneCodePresenter.setName((String) countryMap
                    .get("name"));
            phoneCodePresenter.setCode((String) countryMap
                    .get("code"));
            phoneCodePresenter.setId((String) countryMap
                    .get("id"));
            // Re-running initView2 shows the new country name and dialing prefix without
            // rebuilding the presenter.
            initView2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSmsEventHandler in prepareInBackground and hands teardown to the code
        // presenter.
        phoneCodePresenter.onDestroy();
    }
}
