/*
 * Shows a chat invitation for a topic and lets the user start, accept or pay for it. onCreate
 * takes either an OrderChat from the "order" extra (fromOrder 1) or a bare Topic from the "topic"
 * extra (fromOrder 0), binds the topic owner's profile, and sets the cost labels and button text
 * by pay type 1, 2 or 3. When the current user's currency differs from the topic's, an exchange
 * rate is fetched and an equivalent amount is shown. The pay button submits either a new
 * invitation or an order response. An error with code 20201 stores amounts from its payload and
 * offers PaymentActivity, whose result resubmits the same request.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.UserLanguagesAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.LanguagerManager;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.SelectTimeDialog;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Subscription;

public class ConversationInvitationActivity extends BaseActivity implements SelectTimeDialog.SelectTimeListener {

    private Topic topic;
    private Button payButton;
    private TextView practiceText;
    private TextView totalCostText;
    private TextView equivalentText;
    private CircleImageView avatarView;
    private CircleImageView countryView;
    private TextView nameText;
    private RecyclerView languagesView;
    private TextView topic_language;
    private TextView platformFeeText;
    private TextView totalCostLabel;
    /**
     * Chat length in hours: taken from the topic, then replaced by OnSelectTime. It is also what
     * submitInvitation sends.
     */
    private double chatTime;
    /**
     * Amount shown in the topic's currency. For pay type 1 from a bare topic it is 90% of the
     * amount, and for pay type 2 updateCost rescales it by the chosen time.
     */
    private double cost = 0;
    private LinearLayout costLayout;
    private ImageView practiceArrow;
    private OrderChat orderChat;

    private double order_amount = 0;
    /**
     * Both values come from the payload of a 20201 error and are passed to PaymentActivity as
     * "cost" and "order_amount".
     */
    private double diff_amount;
    private double realTotal;

    private ChatOperationPresenter chatPresenter = new ChatOperationPresenter();
    /**
     * Stored by loadWallet's callback; starts at 0 until the wallet request returns.
     */
    private double walletBalance = 0;
    private double walletPending = 0;
    /**
     * Read from the "USDCNY" object of the exchange-rate response; these stay 0 until that request
     * succeeds.
     */
    private double lowRate;
    private double highRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_invitation);
        // An order extra takes precedence. Its embedded topic is used, and fromOrder switches the
        // pay button to submitOrderPayment.
        orderChat = getIntent().getParcelableExtra("order");
        if (orderChat == null) {
            topic = getIntent().getParcelableExtra("topic");
            fromOrder = 0;
        } else {
            topic = orderChat.getTopic();
            fromOrder = 1;
        }
        // One of the two extras must provide a topic, since it is dereferenced here with no check.
        cost = topic.getAmount();
        order_amount = topic.getAmount();
        payButton = (Button) findViewById(R.id.pay_for_invitation);
        payButton.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.topic_user_avatar);
        countryView = (CircleImageView) findViewById(R.id.topic_user_country);
        nameText = (TextView) findViewById(R.id.topic_user_name);
        languagesView = (RecyclerView) findViewById(R.id.topic_user_languages);
        User user = topic.getProfile();
        // The profile comes from the topic, then the ProfileManager cache, then a fetch. If the
        // fetch fails, the header is left unbound.
        if (user == null) {
            user = ProfileManager.getInstance()
                    .getCachedUser("" + topic.getUser_id());
        }
        if (user != null) {
            bindUser(user);
        } else {
            ProfileManager.getInstance().loadUserOrFetch("" + topic.getUser_id(), new DataCallBack<User>() {
                @Override
                public void onSuccess(User data) {
                    bindUser(data);
                }

                @Override
                public void onError(String message) {

                }
            });
        }
        topic_language = (TextView) findViewById(R.id.topic_language);
        topic_language.setText(AndroidUtilities.getFullNameList(topic.getLanguage_id()));
        practiceText = (TextView) findViewById(R.id.topic_practice);
        chatTime = topic.getChat_time();
        totalCostText = (TextView) findViewById(R.id.topic_total_cost_text);
        totalCostLabel = (TextView) findViewById(R.id.total_cost_text);
        platformFeeText = (TextView) findViewById(R.id.platform_fee);
        equivalentText = (TextView) findViewById(R.id.yuehe);
        costLayout = (LinearLayout) findViewById(R.id.topic_cost);
        practiceArrow = (ImageView) findViewById(R.id.topic_practice_arrow);
        // Pay type 2 shows the full amount and allows changing the time; type 1 shows either
        // income or cost depending on the source; type 3 hides the cost block. Any other value
        // leaves the layout defaults.
        switch (topic.getPay_type()) {
            case 2:
                practiceArrow.setVisibility(View.VISIBLE);
                costLayout.setVisibility(View.VISIBLE);
                totalCostText.setText(UserUtil.getCurrencySymbol(topic.getCurrency()) + topic.getAmount());
                platformFeeText.setVisibility(View.GONE);
                totalCostLabel.setText(R.string.total_cost_text);
                payButton.setText(R.string.pay_for_invitation);
                break;
            case 1:
                practiceArrow.setVisibility(View.INVISIBLE);
                costLayout.setVisibility(View.VISIBLE);
                if (fromOrder == 0) {
                    payButton.setText(R.string.free_invitation);
                    totalCostLabel.setText(R.string.reward_income);
                    // For a bare topic of pay type 1 the user sees 90% of the amount as income;
                    // amount 100 shows 90.00.
                    cost = topic.getAmount() * 0.9;
                    totalCostText.setText(UserUtil.getCurrencySymbol(topic.getCurrency()) + ToolsUtils.roundToTwoDecimals(cost));
                    platformFeeText.setVisibility(View.VISIBLE);
                } else {
                    payButton.setText(R.string.accept_invitation);
                    totalCostLabel.setText(R.string.total_cost_text);
                    totalCostText.setText(UserUtil.getCurrencySymbol(topic.getCurrency()) + topic.getAmount());
                    platformFeeText.setVisibility(View.GONE);
                }
                break;
            case 3:
                practiceArrow.setVisibility(View.INVISIBLE);
                costLayout.setVisibility(View.INVISIBLE);
                payButton.setText(R.string.free_invitation);
                break;
        }
        showChatTime(chatTime);
        // The rate request is made only when currencies differ, so equivalentText stays in its
        // layout state otherwise.
        if (!LangLandApp.instance.getCurrentUser().getCurrency().equals(topic.getCurrency())) {
            loadExchangeRate();
        }
    }

    private void loadExchangeRate() {
        Subscription exchangeSubscription = NetworkManager.getInstance().exchangeRate(showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // The rate object is expected under "USDCNY" with "low_pic" and "high_pic";
                // equivalentText is made visible only after both are read.
                JsonObject jsonObject = result.getAsJsonObject().get("USDCNY").getAsJsonObject();
                lowRate = jsonObject.get("low_pic").getAsDouble();
                highRate = jsonObject.get("high_pic").getAsDouble();
                equivalentText.setVisibility(View.VISIBLE);
                updateEquivalent();
            }

            @Override
            public void onFailure(ApiException e) {

            }
        });
        subscriptions.add(exchangeSubscription);
    }

    /**
     * Pay type 1 converts with lowRate for USD amounts and highRate for CNY amounts, and other
     * types swap the rates. Example: type 1, cost 90 USD, lowRate 6.8 gives 90 × 6.8 = 612. A
     * topic currency other than USD or CNY leaves the text unchanged.
     */
    private void updateEquivalent() {
        if (1 == topic.getPay_type()) {
            if ("USD".equals(topic.getCurrency())) {
                equivalentText.setText("(" + getString(R.string.equivalent) + UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.roundToTwoDecimals(cost * lowRate) + ")");
            } else if ("CNY".equals(topic.getCurrency())) {
                equivalentText.setText("(" + getString(R.string.equivalent) + UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.divide(cost, highRate, 2) + ")");
            }
        } else {
            if ("USD".equals(topic.getCurrency())) {
                equivalentText.setText("(" + getString(R.string.equivalent) + UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.roundToTwoDecimals(cost * highRate) + ")");
            } else if ("CNY".equals(topic.getCurrency())) {
                equivalentText.setText("(" + getString(R.string.equivalent) + UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + ToolsUtils.divide(cost, lowRate, 2) + ")");
            }
        }
    }

    private void bindUser(User user) {
        Glide.with(getApplicationContext())
                .load(user.getAvatar_original())
                .dontAnimate()
                .placeholder(R.mipmap.default_head)
                .into(avatarView);

        // The badge is set only when the user has a country; otherwise countryView keeps whatever
        // it showed before.
        if(user.getCountry() != null) {
            UserUtil.setAuthBadge(this.getApplicationContext(),user, countryView);
        }

        nameText.setText(user.getFull_name());
        UserLanguagesAdapter languagesAdapter = new UserLanguagesAdapter(this, user.getUser_language());
        LanguagerManager layoutManager = new LanguagerManager(this, LanguagerManager.HORIZONTAL, false);
        languagesView.setAdapter(languagesAdapter);
        languagesView.setLayoutManager(layoutManager);
        languagesView.setItemAnimator(null);
        // Storing the profile on the topic means the topic passed to PaymentActivity in pay()
        // carries the bound user.
        topic.setProfile(user);
    }

    private int fromOrder = 0;

    @Override
    public void initData() {
        // Starts the wallet balance request; its callback only stores the two amounts.
        loadWallet();
    }

    private void loadWallet() {
        chatPresenter.loadWalletBalance(new ChatOperationPresenter.MyWallPresenterListener() {
            @Override
            public void onBalanceLoaded(double balance, double pending_balance) {
                walletBalance = balance;
                walletPending = pending_balance;
            }

            @Override
            public void onFailure(int errorCode, String message) {

            }
        });
    }

    @Override
    public void initView2() {

    }

    private void submitInvitation() {
        showLoading("");

        // Sends the topic id and chatTime in hours, which reflects any time chosen in the dialog.
        chatPresenter.openInvitation(topic.getId(), chatTime, new ChatOperationPresenter.ChatOperationPresenterNewsListener() {
            @Override
            public void onSuccess() {
                dismissLoading();
                // The success toast appears only for pay type 2; every success closes the screen.
                if (topic.getPay_type() == 2) {
                    showToast(getString(R.string.recharge_sucess));
                }
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                dismissLoading();
                try {
                    // A null exception ends handling after the loading indicator is dismissed, and
                    // no dialog is shown.
                    if (e == null) return;
                    if (e.getCode() == 20201) {
                        JsonObject json = e.getError()
                                .getAsJsonObject();
                        // The payload values are saved before recharge so that pay() can pass them
                        // on. Any parse failure is caught, and the user then sees no dialog.
                        diff_amount = json.get("diff_amount").getAsDouble();
                        realTotal = json.get("order_amount").getAsDouble();
                        recharge();
                    } else {
                        showMessageDialog(getString(R.string.fail_msg), e.getMessage(), null);
                    }
                } catch (Exception e1) {

                }

            }
        });

    }

    private void recharge() {
        showConfirmDialog(getString(R.string.tip),
                getString(R.string.balance_tip_fail), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        pay();
                    }

                    @Override
                    public void cancel() {

                    }
                });

    }

    private void submitOrderPayment() {
        showLoading("");
        
        // Responds to the existing order by its order_sn. A success always shows the toast and
        // closes the screen, whatever the pay type.
        chatPresenter.invitationHandle(orderChat.getOrder_sn(), 3, new ChatOperationPresenter.ChatOperationPresenterNewsListener() {
            @Override
            public void onSuccess() {
                dismissLoading();
                showToast(getString(R.string.recharge_sucess));
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                dismissLoading();
                try {
                    // This path reads e.getCode() without a null check; a thrown exception is
                    // swallowed by the catch below.
                    if (e.getCode() == 20201) {
                        JsonObject json = e.getError()
                                .getAsJsonObject();
                        diff_amount = json.get("diff_amount").getAsDouble();
                        realTotal = json.get("order_amount").getAsDouble();
                        recharge();
                    } else {
                        showMessageDialog(getString(R.string.fail_msg), e.getMessage(), null);
                    }
                } catch (Exception e1) {

                }
            }
        });


    }

    /**
     * Request code 1 is what onActivityResult matches to resubmit.
     */
    private void pay() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("cost", diff_amount);
        intent.putExtra("order_amount", realTotal);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only pay type 2 lets the user change the chat length; other types ignore taps here.
            case R.id.selecttime:
                if (topic.getPay_type() == 2) {
                    SelectTimeDialog dialog = new SelectTimeDialog();
                    dialog.setSelectTimeListener(this);
                    dialog.show(getSupportFragmentManager(), "selectTimeDialog");
                }
                break;
            case R.id.pay_for_invitation:
                if (fromOrder == 0) {
                    submitInvitation();
                } else {
                    submitOrderPayment();
                }
                break;
        }
    }

    private void showChatTime(double chatTime) {
        String chatTimeText = DateUtil.formatChatTime(chatTime);
        practiceText.setText(chatTimeText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Resubmits only when the returned data has a "result" extra equal to 0. A missing
                // extra reads as -1, and resultCode is not checked.
                if (data != null && data.getIntExtra("result", -1) == 0) {
                    if (fromOrder == 0) {
                        submitInvitation();
                    } else {
                        submitOrderPayment();
                    }
                }
                break;
        }
    }

    @Override
    public void OnSelectTime(long chatMinutes) {
        // The dialog gives minutes; chatTime is kept in hours, e.g. 90 becomes 1.5.
        float chatHour = (float) chatMinutes / 60;
        chatTime = chatHour;
        showChatTime(chatTime);
        updateCost(chatMinutes);
    }

    public void updateCost(long minutes) {
        switch (topic.getPay_type()) {
            case 2:
                // minutes / 15 is long division, so time counts in whole 15-minute blocks. Example:
                // amount 100, chat_time 1 (hour), minutes 30 gives 2 / 4 × 100 = 50; minutes 40
                // also gives 50.
                cost = topic.getAmount() * (minutes / 15) / (topic.getChat_time() * 60.0 / 15.0);
                // The rounded cost is also stored as order_amount, so both stay equal after a time
                // change.
                cost = ToolsUtils.roundToTwoDecimals(cost);
                order_amount = cost;
                totalCostText.setText(UserUtil.getCurrencySymbol(topic.getCurrency()) + cost);
                // The equivalent is refreshed only when the currencies differ, which is the only
                // case where the rates were requested.
                if (!LangLandApp.instance.getCurrentUser().getCurrency().equals(topic.getCurrency())) {
                    updateEquivalent();
                }
                break;

        }
    }
}
