/*
 * Lets a logged-in user choose between CNY and USD as their account currency. initView2 fetches
 * the balances with currencyInit, and updateView redraws the check marks, the balance and the
 * converted amount whenever the balances arrive or a currency row is tapped. Submitting first asks
 * for confirmation in a dialog and only then sends currencySet; on success the user moves on to
 * MainActivity. The activity stays registered on the default EventBus from onCreate to onDestroy,
 * so a forced-logout event can send the user back to MainActivity.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import rx.Subscription;

import timber.log.Timber;

/**
 * Description:选择币种
 */
public class CurrencySetActivity extends BaseActivity {

    /**
     * Selected code, either CNY or USD. It stays empty until a row is tapped or updateView
     * preselects CNY, and while it is empty updateView leaves the check marks and the submit
     * button unchanged.
     */
    private String currency = "";
    /**
     * Both balances stay 0 until currencyInit returns an object with balanceUSD and balanceCNY.
     */
    private double balanceUsd;
    private double balanceCny;

    private ImageView ivRmbCheck;
    private ImageView ivSbCheck;
    private Button btnSubmit;
    private TextView tvAccountBalance;
    private TextView tvEqualConversion;// rmb兑换多少人民币
    private TextView tvEqualCurrency;// 币种
    private View balanceInfo;
    private TextView tvExchangeRate;//汇率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_set);

        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rmb_line:
                currency = "CNY";
                updateView();
                break;
            case R.id.sb_line:
                currency = "USD";
                updateView();
                break;
            case R.id.submit:
                if (StringUtil.isEmpty(currency)) {
                    break;
                }
                // Any selection other than USD puts the rb_label currency in the confirmation text.
                String sb = getString(R.string.rb_label);
                if ("USD".equals(currency)) {
                    sb = getString(R.string.sb_label);
                }
                String content = String.format(getString(R.string.cofim_currency), sb);
                showMessageDialogWithButtons(getString(R.string.tip), content, getString(R.string.currency_cancel),
                        getString(R.string.currency_submit), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm() {
                                // The request is sent only from the dialog's confirm button;
                                // cancel does nothing and keeps the selection.
                                requestCurrencySet();
                            }
                        });
                break;
        }
    }

    /**
     * 请求设置币种
     */
    private void requestCurrencySet() {
        Subscription subscription = NetworkManager.getInstance().currencySet(currency, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // Once the currency is saved, checkRecoAttention runs before the user is
                        // sent to MainActivity. A failure shows the server message in a tip dialog
                        // and keeps this screen open.
                        AccountManager.getInstance().checkRecoAttention();
                        startActivitySlideRight(MainActivity.class);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showMessageDialog(getString(R.string.tip), e.getMessage(), null);
                    }
                });
        subscriptions.add(subscription);
    }

    //更新view
    private void updateView() {
        // The first time a positive USD balance is seen while the balance panel is hidden, the
        // panel is shown and CNY is preselected. Once the panel is visible this branch never runs
        // again, so later taps keep their choice.
        if (balanceUsd > 0 && balanceInfo.getVisibility() != View.VISIBLE) {
            balanceInfo.setVisibility(View.VISIBLE);
            currency = "CNY";
        }
        // The account balance line always shows the USD figure. The conversion line shows
        // balanceCny under CNY and balanceUsd under USD: with balances of 10 USD and 65 CNY it
        // shows 65 when CNY is selected and 10 when USD is.
        tvAccountBalance.setText(balanceUsd + "");
        if (!StringUtil.isEmpty(currency)) {
            btnSubmit.setBackgroundResource(R.drawable.corners_min_blue_bg);
            if ("CNY".equals(currency)) {
                ivRmbCheck.setImageResource(R.mipmap.check_on);
                ivSbCheck.setImageResource(R.mipmap.check_off);
                tvEqualConversion.setText(balanceCny + "");
                tvExchangeRate.setText(getString(R.string.exchange_rate_conversion));
                tvEqualCurrency.setText(getString(R.string.rb_label));
            } else {
                ivSbCheck.setImageResource(R.mipmap.check_on);
                ivRmbCheck.setImageResource(R.mipmap.check_off);
                tvEqualConversion.setText(balanceUsd + "");
                tvExchangeRate.setText(getString(R.string.equal_conversion));
                tvEqualCurrency.setText(getString(R.string.sb_label));
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        setBackNavigation(false);
        ivRmbCheck = (ImageView) findViewById(R.id.rmb_check);
        ivSbCheck = (ImageView) findViewById(R.id.sb_check);
        btnSubmit = (Button) findViewById(R.id.submit);
        balanceInfo = findViewById(R.id.balance_info);
        tvAccountBalance = (TextView) findViewById(R.id.account_balance);
        tvEqualConversion = (TextView) findViewById(R.id.equal_conversion);
        tvEqualCurrency = (TextView) findViewById(R.id.equal_currency);
        tvExchangeRate = (TextView) findViewById(R.id.exchange_rat);
        loadCurrencyInfo();
    }

    private void loadCurrencyInfo() {
        Subscription subscription = NetworkManager.getInstance().currencyInit(showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement o) {
                        // A reply that is not a JSON object leaves both balances at 0, and
                        // updateView still runs. A failure is only logged, so the balance panel
                        // stays hidden.
                        if (o instanceof JsonObject) {
                            JsonObject ment = ((JsonObject) o);
                            balanceUsd = ment.get("balanceUSD").getAsDouble();
                            balanceCny = ment.get("balanceCNY").getAsDouble();
                        }

                        updateView();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        Timber.e(e, "CurrencySetActivity");
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * EventBus calls this on the main thread when the refresh token becomes invalid. It shows the
     * logged-out tip and starts MainActivity with CLEAR_TOP, which removes any activities above an
     * existing MainActivity in the task.
     */
    public void onEventMainThread(AccountManager.RefreshTokenInvalidEvent event) {
        showMessageDialog(getString(R.string.already_logout), getString(R.string.login_on_other_device), null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        // Unregisters before super.onDestroy so events stop reaching this finished activity; it
        // pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
