/*
 * Second step of recovering a password for an account with a bound phone. On start it asks the
 * server for the account status. When the phone is bound, the zone goes to the prefix label, a
 * masked copy of the number fills a locked input, and the split parts stay in accountParts.
 * PhoneGetCodePresenter drives the country picker, the code button and both inputs. The code
 * request and the final retrievePassword call both use the unmasked number from accountParts, and
 * success opens SettingPassword.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.AccountStatue;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.PhoneGetCodePresenter;

import com.google.gson.JsonElement;

public class RetrievePasswordActivity extends BaseActivity {
    private Button getCodeButton;
    private Button loginButton;
    private TextView countryNameView;
    private TextView telPrefixView;
    private String[] accountParts;
    private PhoneGetCodePresenter phoneGetCodePresenter;
    private EditText phoneInput;
    private EditText codeInput;
    private String fullAccount;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_retrieve_password);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        setTitle(R.string.retrieve_account_password);
        NetworkManager.getInstance().getAccountStatus(this.showLoadingAction, this.dismissLoadingAction).subscribe(new HttpResponseSubscriber<AccountStatue>() {
            @Override
            public void onSuccess(AccountStatue accountStatue) {
                applyAccountStatus(accountStatue);
            }

            public void applyAccountStatus(AccountStatue accountStatue) {
                // Only status 1 fills the field; otherwise accountParts stays null and the login and
                // getCode clicks ask the user to bind a phone first.
                if (accountStatue.getTelephone().getStatus() == 1) {
                    RetrievePasswordActivity.this.fullAccount = accountStatue.getTelephone().getAccount();
                    // The account is expected as "zone-number"; accountParts[0] is the zone and
                    // accountParts[1] the local number.
                    RetrievePasswordActivity.this.accountParts = RetrievePasswordActivity.this.fullAccount.split("-");
                    RetrievePasswordActivity.this.telPrefixView.setText("+ " + RetrievePasswordActivity.this.accountParts[0]);
                    // Mask the middle digits of the phone number
                    String acc = RetrievePasswordActivity.this.accountParts[1].substring(0, 3) + "****" + RetrievePasswordActivity.this.accountParts[1].substring(7);
                    RetrievePasswordActivity.this.phoneInput.setText(acc);
                    // The field only displays the masked text and is locked against editing; the
                    // real number is always read from accountParts, never from this field.
                    RetrievePasswordActivity.this.phoneInput.setEnabled(false);
                    RetrievePasswordActivity.this.phoneInput.setFocusable(false);
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // The superclass handler runs first, then the server message is shown as a toast.
                super.onFailure(e);
                showToast(e.getMessage());
            }
        });
        this.countryNameView = (TextView) findViewById(R.id.countryName);
        this.telPrefixView = (TextView) findViewById(R.id.telPrefix);
        this.getCodeButton = (Button) findViewById(R.id.getCode);
        this.loginButton = (Button) findViewById(R.id.login);
        this.phoneInput = (EditText) findViewById(R.id.phone);
        this.codeInput = (EditText) findViewById(R.id.vCode);
        // The presenter receives every view it drives and is released in onDestroy.
        this.phoneGetCodePresenter = new PhoneGetCodePresenter(this, this.countryNameView, this.telPrefixView, this.getCodeButton, phoneInput, codeInput);
        this.getCodeButton.setVisibility(View.VISIBLE);
        // The login button doubles as the submit button, and the code field is switched to plain
        // text with a code hint and cleared.
        this.loginButton.setText(getString(R.string.submit));
        this.codeInput.setHint(getString(R.string.hint_code));
        this.codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.codeInput.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (accountParts == null) {
                    showToast(getString(R.string.bind_phone));
                    return;
                }
                // Rebuilds the account in the same "zone-number" form the status response used,
                // from the zone the presenter currently holds and the stored local number.
                String acc = phoneGetCodePresenter.getCode() + "-" + accountParts[1];
                String code = codeInput.getText().toString().trim();
                // The code is sent trimmed; an empty code is still sent, and the server's answer
                // decides.
                NetworkManager.getInstance().retrievePassword(acc, code, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        // Finishing right after opening SettingPassword means Back from there does
                        // not return to this screen.
                        startActivitySlideRight(SettingPassword.class);
                        finish();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast(e.getMessage());
                    }
                });
                return;
            case R.id.view_cant_receive:
                // For users who get no code: opens a one-to-one conversation with a fixed peer
                // instead of making any reset request.
                Intent intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("conversation_type", "C2C");
                intent.putExtra("peer", "10004");
                startIntentSlideRight(intent);
                return;
            case R.id.getCode:
                if (accountParts == null) {
                    showToast(getString(R.string.bind_phone));
                    return;
                }
                // The presenter gets the unmasked local number, since the input holds only the
                // masked form.
                phoneGetCodePresenter.requestCodeForPhone(accountParts[1]);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it holds once the base class has torn down.
        phoneGetCodePresenter.onDestroy();
    }
}
