/*
 * Confirms a course purchase: it shows the course total, converting it when the course currency
 * differs from the user's, checks the buyer's name and phone, and requests an order. initData
 * reads the course id, total and currency from the launching intent, and initView2 then shows the
 * total or first fetches exchange rates. A successful order opens PaymentActivity, and result code
 * 1002 from it closes this screen.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.CourseBuyResult;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.UserUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Subscription;

public class BuyCourseConfirmActivity extends BaseActivity{

    private EditText nameEdit;
    private EditText phoneEdit;

    private TextView totalText;
    private double totalPrice;

    private String currency = "CNY";
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_course_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                // 1. track event
                MobclickAgentEvent.onEvent(this, "course_input_order");

                // 2. validate
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();

                // An empty name or phone shows a toast and breaks out before any request; the name
                // is checked first, so only one message appears.
                if (StringUtil.isEmpty(name)) {
                    showToast(getResources().getString(R.string.error_name_msg));
                    break;
                }
                if (StringUtil.isEmpty(phone)) {
                    showToast(getResources().getString(R.string.error_phone_msg));
                    break;
                }

                // 3. call api
                Subscription s = NetworkManager.getInstance().buyCourse(name, phone, courseId, showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object response) {
                        // The untyped subscriber hands over an Object, so it is cast to
                        // CourseBuyResult before its fields go to the payment page.
                        openPaymentPage(((CourseBuyResult)response));
                    }
                });
                subscriptions.add(s);
                break;
            default:
                break;
        }
    }

    public void openPaymentPage(CourseBuyResult response) {
        Intent intent = new Intent(this,
                PaymentActivity.class);
        intent.putExtra("cost", response.getDiff_amount());
        intent.putExtra("order_amount", response.getOrder_amount());
        intent.putExtra("name", response.getFull_name());
        intent.putExtra("order_sn", response.getOrder_sn());
        // Concatenating onto an empty string sends the seller id as a String extra.
        intent.putExtra("sell_user_id", ""+response.getSeller_user_id());
        intent.setAction("buy_course");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is not checked; only result code 1002 finishes this screen.
        if(resultCode == 1002){
            finish();
        }
    }

    @Override
    public void initData() {
        courseId = getIntent().getStringExtra("course_id");
        // The total arrives as a string under the key "toal"; a missing or non-numeric value makes
        // Double.parseDouble throw.
        totalPrice = Double.parseDouble(getIntent().getStringExtra("toal"));
        currency = getIntent().getStringExtra("currency");
    }

    @Override
    public void initView2() {
        findViewById(R.id.confirm).setOnClickListener(this);
        nameEdit = (EditText)findViewById(R.id.name);
        phoneEdit = (EditText)findViewById(R.id.phone_number);
        totalText = (TextView) findViewById(R.id.tv_total);

        // The comparison ignores case; when the currencies match, the stored total is shown with
        // that currency's symbol and no conversion.
        if(!currency.equalsIgnoreCase(app.getCurrentUser().getCurrency())){
            fetchExchangeRate();
        }else{
            String symbol = UserUtil.getCurrencySymbol(currency);
            totalText.setText(symbol + totalPrice);
        }
    }

    private double lowRate;
    private double highRate;

    private void fetchExchangeRate() {
        Subscription subscription = NetworkManager.getInstance().exchangeRate(showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement response) {
                // Only the USDCNY entry is read; a response without it, or without low_pic or
                // high_pic, makes this code throw.
                JsonObject jsonObject = response.getAsJsonObject().get("USDCNY").getAsJsonObject();
                BuyCourseConfirmActivity.this.lowRate = jsonObject.get("low_pic").getAsDouble();
                BuyCourseConfirmActivity.this.highRate = jsonObject.get("high_pic").getAsDouble();
                updateTotal();
            }

            @Override
            public void onFailure(ApiException e) {
                showToast(e.getMessage());
                // On failure the total is shown unconverted, with the course currency's symbol.
                totalText.setText(UserUtil.getCurrencySymbol(currency) + totalPrice);
            }
        });
        subscriptions.add(subscription);
    }

    private void updateTotal() {
        // For example a USD total of 100 with highRate 6.5 shows the user's symbol and 650; a CNY
        // total of 650 with lowRate 6.5 shows 650 / 6.5 to two places, 100. Any other course
        // currency leaves the text unset.
        if("USD".equalsIgnoreCase(currency)){
            totalText.setText(UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.roundToTwoDecimals(totalPrice * highRate));
        }else if("CNY".equalsIgnoreCase(currency)){
            totalText.setText(UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.divide(totalPrice, lowRate, 2));
        }
    }
}
