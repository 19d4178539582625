/*
 * Collects the account that withdrawals are paid to, either Alipay (type 2, which needs a real
 * name) or PayPal (type 1, account only). As the fields change, the TextWatcher recomputes
 * isSubmitEnabled and the submit button background. Submit sends the form to one of two endpoints,
 * chosen by the "auth_account" extra, and returns the type, plus the account on the second path,
 * under result codes 11 or 12. Choosing a type in ReceiverTypeDialog changes type and resets the
 * form through initView.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.ReceiverTypeDialog;
import cc.obnovo.datacenter.model.ReceiverType;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class WithdrawCashActivity extends BaseActivity implements TextWatcher, ReceiverTypeDialog.ReceiverTypeListener {

    private View realNameLayout;
    /**
     * Also guards against double submits: it is cleared on click and set again when the request
     * succeeds or fails.
     */
    boolean isSubmitEnabled = false;
    private EditText accountEdit;
    private EditText nameEdit;
    private View lineView;
    private TextView accountTypeLabel;
    private Button submitButton;
    /**
     * 2 is Alipay and 1 is PayPal, matching the entries built in initData.
     */
    private int type = 2;
    private boolean isAuthAccount = false;
    private boolean isChangeAccount = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash);

    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                if (isSubmitEnabled) {
                    isSubmitEnabled = false;
                    Subscription subscription = null;
                    if (!isAuthAccount) {
                        // Unverified accounts use receiverAccount and return code 11 with only the
                        // type.
                        subscription = NetworkManager.getInstance().receiverAccount(accountEdit.getText().toString(), type, nameEdit.getText().toString(), showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement object) {
                                isSubmitEnabled = true;
                                Intent data = new Intent();
                                data.putExtra("type", type);
                                setResult(11, data);
                                finish();
                            }

                            @Override
                            public void onFailure(ApiException exception) {
                                isSubmitEnabled = true;
                            }
                        });
                    } else {
                        // Verified accounts use receiverJiGouAccount and return code 12 with the
                        // type and account, the extras WebActivity reads for request code 2.
                        subscription = NetworkManager.getInstance().receiverJiGouAccount(accountEdit.getText().toString(), type, nameEdit.getText().toString(), showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement object) {
                                isSubmitEnabled = true;
                                Intent data = new Intent();
                                data.putExtra("type", type);
                                data.putExtra("account", accountEdit.getText().toString());
                                setResult(12, data);
                                finish();
                            }

                            @Override
                            public void onFailure(ApiException exception) {
                                isSubmitEnabled = true;
                            }
                        });
                    }

                    subscriptions.add(subscription);
                }
                break;
            case R.id.cash_type:
                // The type picker opens only for unverified accounts whose user currency is not
                // CNY, so everyone else stays on Alipay.
                if (!isAuthAccount && !"CNY".equals(getLangLandApp().getCurrentUser().getCurrency())) {
                    ReceiverTypeDialog receiverTypeDialog = new ReceiverTypeDialog();
                    receiverTypeDialog.setActivity(this);
                    receiverTypeDialog.setReceiverTypes(receiverTypes);
                    receiverTypeDialog.setReceiverTypeListener(this);
                    receiverTypeDialog.show(getSupportFragmentManager(), "ReceiverTypeDialog");
                }
                break;


        }
    }

    @Override
    public void initData() {

        isAuthAccount = getIntent().getBooleanExtra("auth_account", false); //是否已经认证
        isChangeAccount = getIntent().getBooleanExtra("change", false);  //是否更改账户

        // Offered in this order: Alipay first, then PayPal.
        ReceiverType receiverType = new ReceiverType();
        receiverType.setType(2);
        receiverType.setName(getString(R.string.alipay_label));
        receiverTypes.add(receiverType);
        ReceiverType receiverType2 = new ReceiverType();
        receiverType2.setType(1);
        receiverType2.setName(getString(R.string.paypal));
        receiverTypes.add(receiverType2);
        // A verified account is fixed to Alipay.
        if(isAuthAccount){
            type = 2;
        }
    }
    /**
     * Filled by initData; the field initializer runs at construction, so the list exists before
     * initData adds to it.
     */
    List<ReceiverType> receiverTypes = new ArrayList<>();
    @Override
    public void initView2() {
        if(isChangeAccount){
            setToolbarTitle(getString(R.string.change_account));
        }
        accountEdit = (EditText) findViewById(R.id.receiver_account);
        nameEdit = (EditText) findViewById(R.id.receiver_name);
        accountEdit.addTextChangedListener(this);
        submitButton = (Button) findViewById(R.id.submit);

        nameEdit.addTextChangedListener(this);
        realNameLayout = findViewById(R.id.real_name);
        lineView = findViewById(R.id.line);
        accountTypeLabel = (TextView) findViewById(R.id.account_type_label);
        initView();
    }


    private void initView() {
        // Clearing the text fires afterTextChanged, because the watchers are already attached,
        // which turns isSubmitEnabled off.
        accountEdit.setText("");
        nameEdit.setText("");
        submitButton.setBackgroundResource(R.drawable.corners_bg_8);
        // A type other than 1 or 2 keeps the previous layout and label.
        switch (type) {
            case 2:
                realNameLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                accountTypeLabel.setText(getString(R.string.alipay_label));

                break;
            case 1:
                realNameLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                accountTypeLabel.setText(getString(R.string.paypal_label));

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, type 1 with account "x" and an empty name enables submit, while type 2 also
        // needs a name.
        if (1 == type && !StringUtil.isEmpty(accountEdit.getText().toString())) {
            isSubmitEnabled = true;
        } else if (2 == type && !StringUtil.isEmpty(accountEdit.getText().toString()) && !StringUtil.isEmpty(nameEdit.getText().toString())) {
            isSubmitEnabled = true;
        } else {
            isSubmitEnabled = false;
        }

        if (isSubmitEnabled) {
            submitButton.setBackgroundResource(R.drawable.corners_min_blue_bg);
        } else {
            submitButton.setBackgroundResource(R.drawable.corners_bg_8);
        }
    }

    @Override
    public void selectReceiverType(ReceiverType receiverType) {
        if(receiverType != null){
            // Switching type clears both fields, so the user must fill in the form again.
            type = receiverType.getType();
            initView();
        }
    }
}
