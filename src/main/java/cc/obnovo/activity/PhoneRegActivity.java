/*
 * Registers a new account with a phone number and an SMS code. PhoneGetCodePresenter owns the
 * country choice and the code request, and is created once, on the first initView2, with the
 * widgets it drives. PhoneRegisterPresenter, created in onCreate, sends the finished form. A
 * country chosen in SelectCountryActivity comes back through onActivityResult into
 * getCodePresenter, and initView2 then redraws the country name and dial prefix. The form is
 * checked locally before any request is sent.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.PhoneGetCodePresenter;
import cc.obnovo.presenter.PhoneRegisterPresenter;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PhoneRegActivity extends BaseActivity{
    private PhoneGetCodePresenter getCodePresenter;
    private PhoneRegisterPresenter registerPresenter;

    private View codeLayout;
    private EditText phoneEdit;
    private EditText vCodeEdit;
    private TextView countryNameText;
    private TextView telPrefixText;
    private Button getCodeButton;
    private EditText nicknameEdit;
    private EditText passwordEdit;
    private EditText invitationEdit;
    /**
     * Whether the collapsible codeRel panel is currently expanded; toggled by the showCode click.
     */
    private boolean codePanelShown = false;
    /**
     * Whether the password field currently shows plain text.
     */
    private boolean passwordVisible = false;
    private ImageView moreIcon;
    private ImageView showPwdIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_reg_activity);

        registerPresenter = new PhoneRegisterPresenter(this);
    }

    @Override
    protected boolean allowsSwipeBack() {
        return true;
    }

    @Override
    protected void onInitialized() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data and resultCode 0 (the value of RESULT_CANCELED) are read;
        // requestCode is not checked. The "data" extra must hold a map with rules, name, code and
        // id.
        if(data!=null&&resultCode==0){
            Bundle bundle = data.getExtras();
            Map<String, Object> countryMap =(Map<String, Object>) bundle.get("data");
            getCodePresenter.setCountryRules((HashMap<String, String>)countryMap.get("rules"));
            getCodePresenter.setName((String)countryMap.get("name"));
            getCodePresenter.setCode((String)countryMap.get("code"));
            getCodePresenter.setId((String)countryMap.get("id"));
            // codeLayout is already set by now, so this call only refreshes the country name and
            // prefix.
            initView2();
        }
    }

    @Override
    public void prepareInBackground(){
        // Re-registers the presenter's SMS event handler.
        getCodePresenter.registerSmsEventHandler();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getCodePresenter is created in initView2, so this call depends on initView2 having run.
        getCodePresenter.onDestroy();
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.phone_register));
        // codeLayout doubles as an "already set up" flag. The first call finds the views and
        // creates getCodePresenter once, and later calls go straight to refreshing the country
        // text.
        if(codeLayout==null){
            codeLayout = findViewById(R.id.codeRel);
            countryNameText = (TextView)findViewById(R.id.countryName);
            telPrefixText = (TextView)findViewById(R.id.telPrefix);
            getCodeButton = (Button)findViewById(R.id.getCode);
            phoneEdit = (EditText) findViewById(R.id.phone);
            vCodeEdit = (EditText) findViewById(R.id.vCode);
            nicknameEdit = (EditText) findViewById(R.id.nickname);
            passwordEdit = (EditText) findViewById(R.id.password);
            invitationEdit = (EditText)findViewById(R.id.invitation_code);
            moreIcon = (ImageView)findViewById(R.id.icon_tomore);
            showPwdIcon = (ImageView)findViewById(R.id.showPwdIm);

            getCodePresenter = new PhoneGetCodePresenter(this, countryNameText, telPrefixText,
                    getCodeButton, phoneEdit, vCodeEdit);
        }

        countryNameText.setText(getCodePresenter.getName());
        // The prefix is shown as "+ " followed by the code, so code "44" appears as "+ 44".
        telPrefixText.setText("+ " + getCodePresenter.getCode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.showPwdIm:
                // Hidden text switches to plain text through HideReturnsTransformationMethod and
                // the icon changes to "open", or the reverse. The flag is flipped only after the
                // switch.
                if(passwordVisible){
                    showPwdIcon.setImageResource(R.mipmap.close);
                   passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    showPwdIcon.setImageResource(R.mipmap.open);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordEdit.postInvalidate();
                passwordVisible = !passwordVisible;
                break;
            case R.id.telPrefix:
                // Cached country rules go to the picker under "rules". Request code 0 is the one
                // onActivityResult accepts.
                if(getCodePresenter.getCountryRules() != null){
                    startActivityWithRequestCodeAndExtra(SelectCountryActivity.class,0,"rules",getCodePresenter.getCountryRules());
                }
                else{
                    startActivityWithRequestCode(SelectCountryActivity.class,0);
                }
                break;
            case R.id.showCode:
                if(!codePanelShown){
                    codeLayout.setVisibility(View.VISIBLE);
                    moreIcon.setImageResource(R.mipmap.icon_up);
                }else{
                    codeLayout.setVisibility(View.GONE);
                    moreIcon.setImageResource(R.mipmap.icon_tomore);
                }
                codePanelShown = !codePanelShown;
                break;
            case R.id.getCode:
                getCodePresenter.onGetCodeClicked();
                break;
            case R.id.register:
                submitRegistration();
                break;
            default:
                break;
        }
    }


    private void submitRegistration(){
        // The first failing check shows an alert with the registration-failed title and stops. All
        // checks use trimmed text: phone, code, nickname, password, then a minimum length of 6.
        // "abc12" fails, while " abc123 " trims to 6 characters and passes.
        boolean canSubmit = false;
        String dialogTitle = getString(R.string.register_fail_msg);
        if(StringUtil.isEmpty(phoneEdit.getText().toString().trim())){
            showMessageDialog(dialogTitle,getString(R.string.smssdk_write_mobile_phone),null);
        }else if(StringUtil.isEmpty(vCodeEdit.getText().toString().trim())){
            showMessageDialog(dialogTitle,getString(R.string.v_code),null);
        }else if(StringUtil.isEmpty(nicknameEdit.getText().toString().trim())){
            showMessageDialog(dialogTitle,getString(R.string.v_nn),null);
        }else if(StringUtil.isEmpty(passwordEdit.getText().toString().trim())){
            showMessageDialog(dialogTitle,getString(R.string.v_password),null);
        }else if(passwordEdit.getText().toString().trim().length()<6){
            showMessageDialog(dialogTitle,getString(R.string.pswtip),null);
        }else{
            canSubmit = true;
        }

        if(canSubmit){
            // Arguments go in this order: SMS code, country code from the presenter, phone,
            // password, invitation code (may be empty), nickname.
            registerPresenter.register(vCodeEdit.getText().toString().trim(),getCodePresenter.getCode(),
                    phoneEdit.getText().toString().trim(),passwordEdit.getText().toString().trim(),
                    invitationEdit.getText().toString().trim(),nicknameEdit.getText().toString().trim()
            );
        }
    }
}
