/*
 * Binds a phone number to the logged-in account or registers a new account by phone, chosen by the
 * "show_type" extra. A text watcher asks the server about an 11-digit number and sets check;
 * updateView enables the code and password fields only while check is true. The next button needs
 * check and validateInput, then runs bindPhone or registerWithPhone. Both send the RSA-encrypted
 * password and a fresh random 16-character key, and the reply is decrypted with that key. Going up
 * logs out and returns to login.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.AccountStatus;
import cc.obnovo.datacenter.model.EncryptedTokenInfo;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.PhoneGetCodePresenter;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/***
 * 绑定手机界面
 */
public class BindingPhoneActivity extends BaseActivity {
    private TextView countryNameView;
    private TextView telPrefixView;
    private TextView agreementView;
    private EditText passwordInput;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private ImageView statusIcon;
    private TextView tipsView;
    private Button getCodeButton;
    private Button nextButton;
    private PhoneGetCodePresenter phoneCodePresenter;
    /**
     * Made anew for each request and kept in a field so the response callback decrypts with the
     * same key; a second request replaces it.
     */
    private String secretKey;
    /**
     * Left at its default of 0, which registerWithPhone passes as a string.
     */
    private int type;
    // 是否检查过手机号
    private boolean check = false;
    // 0:绑定手机号 其他:手机号注册
    private int showType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_phone_activity);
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
        // phoneCodePresenter is created in initView2, so that must have run before this call.
        phoneCodePresenter
                .registerSmsEventHandler();
    }

    @Override
    public void initData() {
        // 0, the default, means binding; any other value means registration.
        showType = getIntent().getIntExtra("show_type", 0);
    }

    @Override
    public void initView2() {
        // The guard makes the view lookups and presenter creation happen once; a rerun from
        // onActivityResult only refreshes texts and state.
        if (countryNameView == null) {
            countryNameView = (TextView) findViewById(R.id.countryName);
            telPrefixView = (TextView) findViewById(R.id.telPrefix);
            agreementView = (TextView) findViewById(R.id.xieyi);
            tipsView = (TextView) findViewById(R.id.tips);
            passwordInput = (EditText) findViewById(R.id.login_pws);
            getCodeButton = (Button) findViewById(R.id.getCode);
            nextButton = (Button) findViewById(R.id.next);
            phoneInput = (EditText) findViewById(R.id.phone);
            verifyCodeInput = (EditText) findViewById(R.id.vCode);
            statusIcon = (ImageView) findViewById(R.id.status_icon);
            statusIcon.setOnClickListener(this);

            phoneCodePresenter = new PhoneGetCodePresenter(this, countryNameView, telPrefixView, getCodeButton, phoneInput, verifyCodeInput);
        }

        if (showType == 0) {
            setToolbarTitle(getString(R.string.binding_mobile));
            nextButton.setText(getString(R.string.binding));
        } else {
            setToolbarTitle(getString(R.string.phone_register));
            nextButton.setText(getString(R.string.register));
        }

        // The code and password fields stay disabled until the phone check succeeds.
        verifyCodeInput.setEnabled(false);
        passwordInput.setEnabled(false);

        countryNameView.setText(phoneCodePresenter.getName());
        // Shows the country code with a "+ " prefix, e.g. code 86 gives "+ 86".
        telPrefixView.setText("+ " + phoneCodePresenter.getCode());
        agreementView.setOnClickListener(this);

        String t1 = getString(R.string.read_xieyi);
        String t3 = getString(R.string.langland_agreement);
        agreementView.setText(Html.fromHtml(t1 + "<u><font color='#178cd9'>"
                + t3 + "</font></u>"));
        phoneInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only a trimmed length of exactly 11 starts a server check; any other length
                // resets check and shows the length error, e.g. 10 digits.
                if (phoneInput.getText().toString().trim().length() == 11) {
                    final String checkedPhone = phoneInput.getText().toString();
                    // The status query always uses the "86-" prefix, whatever country was picked.
                    Subscription subscription = NetworkManager.getInstance().getPhoneStatus("86-" + checkedPhone, 3)
                            .subscribe(new HttpResponseSubscriber<Map<String, Integer>>() {
                                @Override
                                public void onSuccess(Map<String, Integer> stringIntegerMap) {
                                    // Replies for a number the user has since edited are ignored,
                                    // because checkedPhone no longer matches the field.
                                    if (stringIntegerMap != null && checkedPhone.equals(phoneInput.getText().toString())) {
                                        // Status 1 marks the number as usable; any other status
                                        // shows the failure icon and tip.
                                        if (1 == stringIntegerMap.get("status")) {
                                            check = true;
                                            updateView();
                                        } else {
                                            statusIcon.setVisibility(View.VISIBLE);
                                            statusIcon.setImageResource(R.mipmap.login_image_phone_fail);
                                            tipsView.setText(getString(R.string.phone_tips));
                                        }
                                    }
                                }
                            });
                    subscriptions.add(subscription);
                } else {

                    check = false;
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.mipmap.login_image_phone_fail);
                    tipsView.setText(getString(R.string.phone_num_error_tips));
                    updateView();
                }
            }
        });
    }


    private void updateView() {

        // True enables the inputs and shows the success icon; false disables them and shows the
        // tip text.
        if (check) {
            tipsView.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.mipmap.login_image_phone_right);
            getCodeButton.setBackgroundResource(R.drawable.corners_min_blue_bg);
            nextButton.setBackgroundResource(R.drawable.corners_min_radius_bg);
            verifyCodeInput.setEnabled(true);
            passwordInput.setEnabled(true);
        } else {
            getCodeButton.setBackgroundResource(R.drawable.corners_bg_8);
            nextButton.setBackgroundResource(R.drawable.corners_bg_8);
            verifyCodeInput.setEnabled(false);
            passwordInput.setEnabled(false);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.next:
                MobclickAgentEvent.onEvent(this, "bind_phone");
                // With && the input dialogs only appear once the phone check has passed.
                if (check && validateInput()) {
                    if (showType == 0) {
                        bindPhone();
                    } else {
                        registerWithPhone();
                    }
                }
                break;
            case R.id.xieyi:
                String url = getString(R.string.label_langland_url);
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startIntentSlideRight(intent);
                break;
            case R.id.status_icon:
                // Tapping the failure icon clears the phone field; it does nothing once the number
                // is accepted.
                if (!check)
                    phoneInput.setText("");
                break;
            case R.id.getCode:
                // The code request is sent only after the number is accepted.
                if (check)
                    phoneCodePresenter.onGetCodeClicked();
                break;
            default:
                break;
        }
    }

    private void bindPhone() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_code", verifyCodeInput.getText().toString().trim());
        // The account is the selected country code, a dash, then the trimmed number, e.g. "86-"
        // followed by the digits.
        params.put("phone_account", phoneCodePresenter.getCode() + "-" + phoneInput.getText().toString().trim());
        params.put("password", LLCrypto.rsaEncrypt(passwordInput.getText().toString()));
        // The random key is sent RSA-encrypted as "s"; the reply's own "s" is RSA-decrypted and
        // used with this key to AES-decrypt "d".
        secretKey = ToolsUtils.randomString(16);
        params.put("s", LLCrypto.rsaEncrypt(secretKey));
        Subscription subscription = NetworkManager.getInstance().bindPhone(params, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<EncryptedTokenInfo>() {
            @Override
            public void onSuccess(EncryptedTokenInfo encryptedTokenInfo) {
                Gson gson = GsonManager.getInstance().createGson();
                String s = encryptedTokenInfo.getS();
                String secretDecrypt = LLCrypto.rsaDecrypt(s);
                String decrptyd = LLCrypto.decryptAes(encryptedTokenInfo.getD(), secretDecrypt, secretKey);
                // The decrypted text is JSON for AccountStatus.
                AccountStatus accountStatus = gson.fromJson(decrptyd, AccountStatus.class);
                // Only telephone status 1 continues; any other status leaves the screen open with
                // no message.
                if (accountStatus.getTelephone().getStatus() == 1) {
                    // 状态改变 需要完善用户资料
                    getLangLandApp().getCurrentUser().setPerfect_status("need_perfect_profile");
                    DataHelper.getInstance().insertUser(
                            getLangLandApp().getCurrentUser());
                    startActivitySlideRight(PerfectUserInfo.class);
                    showToast(getString(R.string.binding_success));
                    finish();
                }


            }

            @Override
            public void onFailure(ApiException e) {
                if (e != null) {
                    showMessageDialog(getString(R.string.tip),
                            e.getMessage(), null);
                }
            }
        });
        subscriptions.add(subscription);

    }

    /**
     * 手机号注册
     */
    private void registerWithPhone() {
        Map<String, String> map = new HashMap<>();
        // Registration always uses zone 86 for the account and phone_zone.
        map.put("account", "86" + "-"
                + phoneInput.getText().toString().trim());
        map.put("type", "1");
        map.put("phone_zone", "86");
        map.put("phone_code", verifyCodeInput.getText().toString().trim());
        map.put("client_id", getLangLandApp().getClientId());
        map.put("client_secret", getLangLandApp().getClientSecret());
        map.put("grant_type", "password");
        map.put("skip_code", "1");
        map.put("client_secret", getLangLandApp().getClientSecret());
        map.put("password", LLCrypto.rsaEncrypt(passwordInput.getText()
                .toString()));
        secretKey = ToolsUtils.randomString(16);
        map.put("s", LLCrypto.rsaEncrypt(secretKey));
        Subscription subscription = NetworkManager.getInstance().phoneReg(map, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<EncryptedTokenInfo>() {
            @Override
            public void onSuccess(EncryptedTokenInfo encryptedTokenInfo) {
                //注册成功
                AccountManager.getInstance()
                        .handleLoginResponse(false, encryptedTokenInfo, secretKey, "", String.valueOf(type));
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                if (e != null) {
                    showMessageDialog(getString(R.string.tip),
                            e.getMessage(), null);
                }
            }
        });
        subscriptions.add(subscription);

    }

    private boolean validateInput() {
        String title = getString(R.string.tip);
        // Checks run in order: phone, code, password present, then password length; the first
        // failure shows its dialog and returns false.
        if (StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
            showMessageDialog(title,
                    getString(R.string.smssdk_write_mobile_phone), null);
            return false;
        } if (StringUtil.isEmpty(verifyCodeInput.getText().toString().trim())) {
            showMessageDialog(title,
                    getString(R.string.v_code), null);
            return false;
        } else if (StringUtil.isEmpty(passwordInput.getText().toString().trim())) {
            showMessageDialog(title,
                    getString(R.string.login_psw_tips), null);
            return false;
        } else if (passwordInput.getText().toString().length() < 6) {
            showMessageDialog(title,
                    getString(R.string.pswtip), null);
            return false;
        }
        return true;

    }

    @Override
    protected boolean navigateUp() {
        // Leaving this screen logs the user out and sends them to login.
        AccountManager.getInstance()
                .logout();
        startActivitySlideRight(LoginActivity.class);
        finish();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is the value of RESULT_CANCELED; the picked country arrives in the "data"
        // extra as a map.
        if (data != null && resultCode == 0) {
            @SuppressWarnings("unchecked")
            Map<String, Object> countryMap = (Map<String, Object>) data.getExtras().get("data");
            phoneCodePresenter.setCountryRules((HashMap<String, String>) countryMap.get("rules"));
            phoneCodePresenter.setName((String) countryMap.get("name"));
            phoneCodePresenter.setCode((String) countryMap.get("code"));
            phoneCodePresenter.setId((String) countryMap.get("id"));
            // Rerunning initView2 shows the new country name and code.
            initView2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class's own teardown.
        phoneCodePresenter.onDestroy();
    }
}
