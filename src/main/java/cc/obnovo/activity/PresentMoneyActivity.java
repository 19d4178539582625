/*
 * Sends a money reward to the user passed in the "user" extra. The typed amount is limited to one
 * decimal place as it is typed. On pay, it is checked for digits and for a minimum, then sent with
 * the optional message through presentMoney; success closes the screen. If the request fails with
 * code 20201, the reported diff_amount is offered as a top-up through PaymentActivity (request 1).
 * A returned "result" of 0 then runs sendReward again, reading the amount field afresh.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import rx.Subscription;

public class PresentMoneyActivity extends BaseActivity {

    public String recipientName;
    public String recipientAvatar;
    public String recipientId;
    private EditText amountEdit;
    private EditText messageEdit;
    /**
     * Set by sendReward before each request; the top-up path sends it as order_amount, and that
     * path only starts from sendReward's failure handler, so it is already set by then.
     */
    private Float amount;
    /**
     * Chosen in initView2: every currency except "CNY" counts as USD mode, with a minimum of 0.1
     * instead of 1.
     */
    private boolean usdMode;
    /**
     * Holds the text the watcher last wrote back; comparing against it keeps the setText inside
     * onTextChanged from trimming again when it fires a second time.
     */
    private String lastText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_money);
    }

    @Override
    public void initData() {
        User user = getIntent().getParcelableExtra("user");
        recipientName = user.getFull_name();
        recipientAvatar = user.getAvatar_small();
        recipientId = user.getUser_id();

    }

    private void showBalanceTip(final double balanceDiff) {
        // Confirm starts payment for the shortfall; cancel only closes the dialog.
        showConfirmDialog(getString(R.string.tip), getString(R.string.balance_tip_fail), new MessageDialog.MessageDialogListener() {
            @Override
            public void confirm() {
                startPaymentActivity(balanceDiff);
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // Only a result of 0 retries; a missing extra defaults to -1 and is ignored.
            if (data != null && data.getIntExtra("result", -1) == 0) {
                sendReward();
            }

            break;
        default:
            break;
        }
    }

    private void startPaymentActivity(double balanceDiff) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("cost", balanceDiff);
        intent.putExtra("order_amount", amount);
        intent.putExtra("name", recipientName);
        startActivityForResult(intent, 1);
    }

    @Override
    public void initView2() {
        ImageView avatarView = (ImageView) findViewById(R.id.iv_user_head);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        amountEdit = (EditText) findViewById(R.id.et_content);
        if ("CNY".equals(LangLandApp.instance.getCurrentUser().getCurrency())) {
            usdMode = false;
            // String.replace changes nothing if the hint does not contain "0.1USD".
            amountEdit.setHint(amountEdit.getHint().toString().replace("0.1USD", "1 RMB"));
        } else {
            usdMode = true;
        }
        messageEdit = (EditText) findViewById(R.id.et_text_content);
        TextView nameView = (TextView) findViewById(R.id.nameFrom);
        nameView.setText(recipientName);
        Glide.with(getApplicationContext()).load(recipientAvatar).dontAnimate().error(R.mipmap.default_head)
                .into(avatarView);
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Keeps one digit after the point: "12.345" becomes "12.3" with the cursor at
                    // the end. For "12.", split drops the trailing empty part, index 1 throws, and
                    // the catch leaves the text as typed until a digit follows.
                    if (s.toString().contains(".")) {
                        if (!lastText.equals(s.toString())) {
                            String numText = s.toString().split("\\.")[0];
                            String digitText = s.toString().split("\\.")[1];
                            lastText = numText + "." + digitText.substring(0, 1);
                            // This setText fires onTextChanged again, but the text then equals
                            // lastText, so the branch is skipped.
                            amountEdit.setText(lastText);
                            amountEdit.setSelection(lastText.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Accepts digits and any number of '.' characters; an input such as "1.2.3" passes here and
     * then fails in Float.valueOf, and sendReward catches that exception and shows the digit input
     * tip.
     */
    public static boolean isDigitsOnly(CharSequence str) {
        final int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(str.charAt(i)) && str.charAt(i) != '.') {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_pay:
            sendReward();
        }

    }

    private void sendReward() {
        try {
            String s = amountEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(this, getResources().getString(R.string.reward_input_tip),
                        Toast.LENGTH_SHORT).show();
            } else if (!(isDigitsOnly(s))) {
                Toast.makeText(this, getResources().getString(R.string.digit_input_tip),
                        Toast.LENGTH_SHORT).show();
            } else {
                amount = Float.valueOf(s);
                // In USD mode, 0.05 is rejected; in CNY mode, 0.5 is rejected because the minimum
                // is 1.
                if (usdMode) {
                    if (amount < 0.1f) {
                        Toast.makeText(this, getResources().getString(R.string.min_reward_tip),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (amount < 1f) {
                    // The CNY message reuses the USD tip string with "0.1USD" replaced by "1 CNY".
                    Toast.makeText(this,
                            getResources().getString(R.string.min_reward_tip).replace("0.1USD",
                                    "1 CNY"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String message = messageEdit.getText().toString();

                showLoading("");
                Subscription subscription = NetworkManager.getInstance()
                        .presentMoney(recipientId, amount, message, showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {

                            @Override
                            public void onSuccess(JsonElement data) {
                                finish();
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                try {
                                    // 余额不足
                                    if (e.getCode() == 20201) {
                                        double diff = e.getError().getAsJsonObject()
                                                .get("diff_amount").getAsDouble();
                                        showBalanceTip(diff);
                                    } else {
                                        showMessageDialog(getString(R.string.fail_msg), e.getMessage(), null);
                                    }
                                } catch (Exception ex) {
                                    e.printStackTrace();
                                }
                            }
                        });
                subscriptions.add(subscription);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.digit_input_tip),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
