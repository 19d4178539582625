/*
 * Runs one checkout screen in two modes chosen by the intent action: a course purchase
 * ("buy_course") or a plain wallet recharge. initView2 reads prices and names from intent extras,
 * wires the views and asks PaymentPresenter for the wallet balance. The pay button then either
 * calls NetworkManager.payCourse for the course order or starts a recharge through PayActivity,
 * FenQiLeActivity or the presenter's Alipay/WeChat requests. Completion comes back through
 * onPaySuccess, onActivityResult and EventBus events, which is why the activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.datacenter.model.PayCourseEventBusResult;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.event.WebEvent;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.CourseOrderMesageElement;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.presenter.PaymentPresenter;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.UserUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import rx.Subscription;

public class PaymentActivity extends BaseActivity {

    private Topic topic = null;
    /**
     * Wallet balance from the presenter, later replaced by the "balance" field of a not-yet-paid
     * status reply; compared against cost when the balance box is ticked.
     */
    private double balance = 0;
    private double frozenBalance = 0;
    /**
     * Both start as the "cost" extra; amount is the sum sent to the recharge flows, cost is what
     * the balance must cover for a course purchase.
     */
    private double amount = 0, cost = 0;
    /**
     * Full order price shown as the total, and as the sum still to pay when the balance box is
     * unticked.
     */
    private double orderAmount = 0;
    PaymentPresenter paymentPresenter = null;

    private TextView mName;
    private CheckBox balanceCheckBox;
    private RelativeLayout alipayLayout;
    private CheckBox alipayCheckBox;
    private RelativeLayout wechatLayout;
    private CheckBox wechatCheckBox;
    private RelativeLayout fenqileLayout;
    private CheckBox fenqileCheckBox;
    private RelativeLayout paypalLayout;
    private CheckBox paypalCheckBox;
    private TextView totalText;
    private TextView balanceText;
    private TextView rechargeText;
    private Button payButton;

    private IWXAPI wxApi;

    private boolean isBuyCourse = false;

    private String currencySymbol;

    /**
     * Order number returned by payCourse for the external payment, distinct from the course order
     * number taken from the "order_sn" extra; both are sent to checkBuyState.
     */
    private String payOrderSn;
    private String courseOrderSn;

    private Subscription pollSubscription;

    /**
     * Kept so onDestroy can cancel the delayed status check if the screen closes within the delay.
     */
    private Runnable payCheckRunnable;

    private int payState = 0;//支付状态  1:已支付  2:未支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // The WeChat API is created and registered before any pay click, and getWxApi exposes it
        // for outside use; onDestroy unregisters it.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initView2() {
        // Every branch between course purchase and recharge below keys off this flag.
        isBuyCourse = "buy_course".equals(getIntent().getAction());

        currencySymbol = UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency());
        setToolbarTitle(getString(R.string.title_activity_payment));
        paymentPresenter=new PaymentPresenter(this);
        if (getIntent().hasExtra("topic")) {
            topic = getIntent().getParcelableExtra("topic");
        }
        cost = getIntent().getDoubleExtra("cost", 0);
        amount = cost;
        orderAmount = getIntent().getDoubleExtra("order_amount", 0);
        mName = (TextView) findViewById(R.id.name);
        rechargeText = (TextView) findViewById(R.id.rechange);
        balanceCheckBox = (CheckBox) findViewById(R.id.balanceCheckbox);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay);
        totalText = (TextView) findViewById(R.id.total);
        balanceText = (TextView) findViewById(R.id.balance);
        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckbox);
        wechatLayout = (RelativeLayout) findViewById(R.id.wechat);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckbox);
        fenqileLayout = (RelativeLayout) findViewById(R.id.fenqile);
        fenqileCheckBox = (CheckBox) findViewById(R.id.fenqileCheckbox);
        paypalLayout = (RelativeLayout) findViewById(R.id.paypal);
        paypalCheckBox = (CheckBox) findViewById(R.id.paypalCheckbox);
        payButton = (Button) findViewById(R.id.payBtn);

        String profileName = null;
        if (getIntent().hasExtra("name")) {
            profileName = getIntent().getStringExtra("name");
        }
        if (profileName != null) {
            mName.setText(profileName);
        } else if(topic!=null&&topic.getProfile()!=null){
            mName.setText(topic.getProfile().getFull_name());
        }else {
            // Reached only when there is neither a "name" extra nor a loaded profile; the user is
            // loaded or fetched by id, and on success the profile is cached on the topic before
            // the name is shown.
            ProfileManager.getInstance().loadUserOrFetch("" + topic.getUser_id(), new DataCallBack<User>() {
                @Override
                public void onError(String msg) {

                }

                @Override
                public void onSuccess(User user) {
                    topic.setProfile(user);
                    mName.setText(topic.getProfile().getFull_name());
                }
            });
        }
        // Plain string joining of symbol and double, so 50.0 shows as the symbol followed by
        // "50.0".
        totalText.setText(currencySymbol + orderAmount);
        rechargeText.setText(currencySymbol + cost);

        //获取当前钱包余额
        paymentPresenter.fetchBalance(new PaymentPresenter.MyWallPresenterListener() {
            @Override
            public void onFailure(int ret, String message) {

            }

            @Override
            public void onBalanceLoaded(double balance, double frozenBalance) {
                PaymentActivity.this.balance=balance;
                PaymentActivity.this.frozenBalance=frozenBalance;
                balanceText.setText(currencySymbol +PaymentActivity.this.balance);
                // Alipay is preselected unless a course purchase can be covered by the balance,
                // e.g. cost 100 and balance 120 leaves it unticked, while a balance of exactly 100
                // ticks it because the test is strictly greater.
                if (isBuyCourse && PaymentActivity.this.balance > cost) {
                    alipayCheckBox.setChecked(false);
                } else {
                    alipayCheckBox.setChecked(true);
                }
            }
        });

        // For course purchases only Alipay, WeChat and the wallet are offered, and the wallet is
        // ticked by default.
        if (isBuyCourse) {
            courseOrderSn = getIntent().getStringExtra("order_sn");
            paymentPresenter.setFinishOnSuccess(true);
            findViewById(R.id.fenqile).setVisibility(View.GONE);
            findViewById(R.id.paypal).setVisibility(View.GONE);
            balanceCheckBox.setVisibility(View.VISIBLE);
            balanceCheckBox.setChecked(true);
            balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking the wallet shows cost as the sum to pay and drops Alipay, while
                    // unticking shows the full order amount.
                    if (isChecked) {
                        rechargeText.setText(currencySymbol + cost);
                        alipayCheckBox.setChecked(false);
                    } else {
                        rechargeText.setText(currencySymbol + orderAmount);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alipay:
                // A click on the row does not toggle the box, so its state before clearing is read
                // and then inverted.
                boolean checked = alipayCheckBox.isChecked();
                uncheckAll();
                if (checked) {
                    alipayCheckBox.setChecked(false);
                } else {
                    alipayCheckBox.setChecked(true);
                }
                break;
            case R.id.alipayCheckbox:
                // A click on the box itself has already toggled it, so the new state is saved, all
                // boxes are cleared, and that state is put back.
                boolean checked1 = alipayCheckBox.isChecked();
                uncheckAll();
                if (!checked1) {
                    alipayCheckBox.setChecked(false);
                } else {
                    alipayCheckBox.setChecked(true);
                }
                break;
            case R.id.wechat:
                boolean checked2 = wechatCheckBox.isChecked();
                uncheckAll();
                if (checked2) {
                    wechatCheckBox.setChecked(false);
                } else {
                    wechatCheckBox.setChecked(true);
                }
                break;
            case R.id.wechatCheckbox:
                boolean checked3 = wechatCheckBox.isChecked();
                uncheckAll();
                if (!checked3) {
                    wechatCheckBox.setChecked(false);
                } else {
                    wechatCheckBox.setChecked(true);
                }
                break;
            // These two methods ignore the previous state and always end up ticked.
            case R.id.fenqile:
            case R.id.fenqileCheckbox:
                uncheckAll();
                fenqileCheckBox.setChecked(true);
                break;
            case R.id.paypal:
            case R.id.paypalCheckbox:
                uncheckAll();
                paypalCheckBox.setChecked(true);
                break;
            case R.id.payBtn:
                MobclickAgentEvent.onEvent(this, "course_pay");
                if (isBuyCourse) {
                    // Method code sent to payCourse: 2 for Alipay, 3 for WeChat, 0 for none
                    // chosen.
                    int type = 0;
                    if (alipayCheckBox.isChecked()) {
                        type = 2;
                    } else if (wechatCheckBox.isChecked()) {
                        type = 3;
                    }
                    boolean useBalance = false;
                    if (balanceCheckBox.isChecked()) {
                        useBalance = true;
                    }
                    //余额足够支付，或已选择第三方支付方式
                    if (useBalance && balance >= cost || type != 0) {
                        final int payType = type;
                        // payType is a final copy so the inner subscriber can read the chosen
                        // method.
                        Subscription s = NetworkManager.getInstance().payCourse(type, useBalance ? 1 : 0, courseOrderSn, showLoadingAction, dismissLoadingAction)
                                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                    @Override
                                    public void onSuccess(JsonElement result) {
                                        JsonObject obj = result.getAsJsonObject();
                                        payOrderSn = obj.get("order_sn").getAsString();
                                        // A link means part of the price must still be paid
                                        // outside, so the presenter continues with it; without a
                                        // link the order was settled and the screen closes with
                                        // result 1002.
                                        if (obj.has("link_url")) {
                                            String link = obj.get("link_url").getAsString();
                                            paymentPresenter.startPayment(payType, link, payOrderSn);
                                        }else {
                                            showToast(getResources().getString(R.string.buy_course_success));
                                            setResult(1002);
                                            finish();
                                        }

                                    }
                                });
                        subscriptions.add(s);
                        break;
                    }
                    showToast(getResources().getString(R.string.select_recharge_mode));
                    break;
                }
                // The recharge path goes through the boxes in a fixed order, and with none ticked
                // the click does nothing.
                if (paypalCheckBox.isChecked()) {
                    Intent payPal = new Intent(this, PayActivity.class);
                    // The double is turned into a float by parsing its string form, e.g. 99.5
                    // becomes 99.5f.
                    payPal.putExtra("amount", Float.parseFloat("" + amount));
                    startActivityForResult(payPal, 1);
                } else if (fenqileCheckBox.isChecked()) {
                    Intent fenqile = new Intent(this, FenQiLeActivity.class);
                    fenqile.putExtra("amount", Float.parseFloat("" + amount));
                    startActivityForResult(fenqile, 1);
                }else if(alipayCheckBox.isChecked()){
                    paymentPresenter.requestAlipayOrder(amount);
                } else if (wechatCheckBox.isChecked()) {
                    paymentPresenter.requestWechatOrder(amount);
                }
                break;
        }
    }

    /**
     * Called on payment success during a course purchase; shows a loader, starts the server status
     * request and decides the outcome after a fixed 10 second wait.
     */
    private void checkPaymentStatus() {
        showLoading("");
        alipayCheckBox.postDelayed(payCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Guards the delayed callback in case the view field has been cleared by the time
                // it runs.
                if (PaymentActivity.this.alipayCheckBox == null) {
                    return;
                }
                dismissLoading();
                // If no reply has set payState by the 10 second mark it stays 0, and the loader is
                // only dismissed.
                if (payState == 1) {
                    postPayCourseResult();
                } else if(payState==2){
                    showToast(getResources().getString(R.string.order_buy_tip));
                    setResult(1002);
                    finish();
                }
            }
        }, 10000);
        pollSubscription = NetworkManager.getInstance().checkBuyState(courseOrderSn, payOrderSn).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                int ret = result.getAsJsonObject().get("status").getAsInt();
                if (ret == 1) {
                    payState = 1;
                    // A paid reply stops listening to the status stream, so later replies cannot
                    // change payState back to 2.
                    pollSubscription.unsubscribe();
                } else {
                    payState = 2;
                    // An unpaid reply may carry the refreshed wallet balance, shown at once.
                    if(result.getAsJsonObject().has("balance")){
                        balance=result.getAsJsonObject().get("balance").getAsDouble();
                        balanceText.setText(currencySymbol + balance);
                    }
                }
            }

            @Override
            public void onFailure(ApiException ex) {
                super.onFailure(ex);
                showToast(ex.getMessage());
            }
        });
        subscriptions.add(pollSubscription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 is shared by the PayActivity and FenQiLeActivity launches; the returned
            // "order" becomes the presenter's order number and its poll count is reset to 0 before
            // the result is queried.
            case 1:
                if (data != null) {
                    String order = data.getStringExtra("order");
                    paymentPresenter.setOrder_sn(order);
                    paymentPresenter.setPollCount(0);
                    paymentPresenter.queryPayResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the four payment method boxes; the wallet box keeps its state.
     */
    public void uncheckAll() {
        alipayCheckBox.setChecked(false);
        wechatCheckBox.setChecked(false);
        fenqileCheckBox.setChecked(false);
        paypalCheckBox.setChecked(false);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.unregisterApp();
        EventBus.getDefault().unregister(this);
        if (payCheckRunnable != null) {
            alipayCheckBox.removeCallbacks(payCheckRunnable);
        }
    }

    public void onEventMainThread(WebEvent e) {
        // WebEvent results only drive the recharge flow; course purchases are resolved through the
        // status check and order messages.
        if (e == null || isBuyCourse) {
            return;
        }
        switch (e.getType()) {
            // Type 0 triggers a server query for the result, -1 and -2 show a failure toast, and
            // any other type is ignored.
            case 0:
                paymentPresenter.queryPayResult();
                break;
            case -1:
            case -2:
                Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onEventMainThread(MessageManager.NewMessagesEvent e) {
        for (MessageElement message : e.list) {
            if (message instanceof CourseOrderMesageElement) {
                OrderCourse orderCourse = ((CourseOrderMesageElement) message).getOrderCourse();
                // Only a course order message for this screen's order with pay status 1 counts;
                // the loop stops at the first match so the result is posted once per event.
                if (orderCourse.getOrder_sn().equals(courseOrderSn) && orderCourse.getPay_status() == 1) {
                    postPayCourseResult();
                    break;
                }
            }
        }
    }

    /**
     * Broadcasts the purchase result with the seller id from the "sell_user_id" extra, and can be
     * reached from both the status check and incoming order messages.
     */
    private void postPayCourseResult(){
        PayCourseEventBusResult result = new PayCourseEventBusResult();
        result.setUserId(getIntent().getStringExtra("sell_user_id"));
        EventBus.getDefault().post(result);
    }

    /**
     * A course purchase is not treated as final until the server status is checked; a recharge
     * finishes at once with result code 2 and a "result" extra of 0 on the original intent.
     */
    public void onPaySuccess() {
        if (isBuyCourse) {
            checkPaymentStatus();
        } else {
            Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
            getIntent().putExtra("result", 0);
            setResult(2, getIntent());
            finish();
        }
    }
}
