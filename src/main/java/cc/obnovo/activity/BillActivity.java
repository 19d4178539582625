/*
 * Shows the bill for one chat order passed in the intent under "order_chat", and lets the user end
 * the order, open the feedback page or ask for a refund. initView2 reads the order, loads the
 * topic image and fills the price line. It then works out the total shown from the topic's pay
 * type and whether the current user is the buyer. onClick sends the finish and refund requests
 * through one shared ChatOperationPresenter. onActivityResult closes this screen when the refund
 * screen, started with request code 0, returns RESULT_OK.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.AlertDialog;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

/**
 * 账单界面
 */
public class BillActivity extends BaseActivity {

    private TextView totalDisplay;
    private TextView orderNoDisplay;
    private TextView orderNoText;
    private ImageView topicAvatar;
    private TextView topicLanguage;
    private TextView topicPrice;
    private TextView totalMoney;
    private Button endButton;
    private TextView complaintView;
    private TextView refundView;
    /**
     * Null until initView2 reads it from the intent; the view setup and every click handler
     * dereference it without a null check, so the intent must carry it.
     */
    private OrderChat orderChat = null;
    private String chatTime = "";
    /**
     * Holds the topic price for the price line first, then is overwritten with the total shown in
     * totalMoney.
     */
    private double amount;

    /**
     * One presenter serves both the end-order and the refund requests.
     */
    private ChatOperationPresenter chatPresenter = new ChatOperationPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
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
        setToolbarTitle(getString(R.string.bill));

        // getParcelableExtra returns null when the extra is absent, and the lines below call
        // methods on the result.
        orderChat = (OrderChat) getIntent().getParcelableExtra("order_chat");

        totalDisplay = (TextView) findViewById(R.id.totaldisplay);
        orderNoDisplay = (TextView) findViewById(R.id.orderNoDisplay);
        orderNoText = (TextView) findViewById(R.id.orderNo);
        topicAvatar = (ImageView) findViewById(R.id.topic_avatar);
        topicLanguage = (TextView) findViewById(R.id.topic_language);
        topicPrice = (TextView) findViewById(R.id.topic_price);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        endButton = (Button) findViewById(R.id.endBtn);
        endButton.setOnClickListener(this);
        complaintView = (TextView) findViewById(R.id.complaint);
        complaintView.setOnClickListener(this);
        refundView = (TextView) findViewById(R.id.refund);
        refundView.setOnClickListener(this);

        orderNoText.setText(orderChat.getOrder_sn());
        // url stays empty for any show type other than 1 or 2; the placeholder drawable is set
        // while Glide loads.
        String url = "";
        if (orderChat.getTopic().getShow_type() == 1) {
            url = orderChat.getTopic().getImage_url();
        } else if (orderChat.getTopic().getShow_type() == 2) {
            url = orderChat.getTopic().getCover_url();
        }
        Glide.with(getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.default_head)
                .into(topicAvatar);

        topicLanguage.setText(AndroidUtilities.getFullNameList(orderChat.getTopic().getLanguage_id()));
        // The buyer id is turned into a string by prefixing "" so it can be compared with the
        // current user's string id; true means the viewer is the buyer.
        boolean isMyOrder = TextUtils.equals(app.getCurrentUser().getUser_id(), "" + orderChat.getBuyer_user_id());

        amount = orderChat.getTopic().getAmount();


        // chatTime becomes the unit after the slash in the price line, e.g. symbol + "10" + "/" +
        // chatTime.
        chatTime= DateUtil.formatChatTime(orderChat.getChat_time());

        // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros: 10.0 shows as
        // "10", 12.5 as "12.5", 3.456 as "3.46".
        topicPrice.setText(UserUtil.getCurrencySymbol(orderChat.getTopic().getCurrency())
                + new DecimalFormat("#.##").format(amount)
                + "/"
                + chatTime);

        switch (orderChat.getTopic().getPay_type()) {
            // No break here, so pay type 1 falls through and is handled exactly like pay type 2.
            case 1:

            case 2:
                if (!isMyOrder) {
                    // For the non-buyer the total is the passive amount times 0.9, e.g. 100
                    // becomes 90.
                    amount = orderChat.getAmount_passive() * 0.9;
                }
                break;
            case 3:
                // Pay type 3 hides the total and both the complaint and refund links.
                totalDisplay.setVisibility(View.GONE);
                totalMoney.setVisibility(View.GONE);
                complaintView.setVisibility(View.GONE);
                refundView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The non-buyer sees the charges tip and the total in the passive currency; with pay type
        // 3 this text is set but stays hidden.
        if (!isMyOrder) {
            findViewById(R.id.tipCharges).setVisibility(View.VISIBLE);
            totalMoney.setText(UserUtil.getCurrencySymbol(orderChat.getCurrency_passive())
                    + new DecimalFormat("#.##").format(amount));
        } else {
            // For the buyer the total is replaced by the initiative amount, so the 0.9 rule above
            // never shows on the buyer's bill.
            amount = orderChat.getAmount_initative();
            totalMoney.setText(UserUtil.getCurrencySymbol(orderChat.getCurrency_initative())
                    + new DecimalFormat("#.##").format(amount));
        }
    }


    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.endBtn:
                // The loading indicator is dismissed in both callbacks; only success closes the
                // bill, and a failure shows nothing.
                showLoading("");
                chatPresenter.finishOrder(orderChat.getOrder_sn(), new ChatOperationPresenter.ChatOperationPresenterListener() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoading();
                    }
                });
                break;
            case R.id.complaint:
                startActivityWithExtra(WebActivity.class, "url", HttpConstants.FEEDBACK_INDEX_URL);
                break;
            case R.id.refund:
                // Same buyer test as in initView2, repeated at click time.
                boolean isMyOrder = TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), "" + orderChat.getBuyer_user_id());
                if (isMyOrder) {
                    // Buyers fill in the refund form; request code 0 is the one onActivityResult
                    // matches.
                    Intent refundIntent = new Intent(this, RefundActivity.class);
                    refundIntent.putExtra("order", orderChat);
                    startActivityForResult(refundIntent, 0);
                } else {
                    // Non-buyers skip the form: after they confirm in the dialog the refund
                    // request goes straight to the presenter.
                    AlertDialog alertDialog = new AlertDialog();
                    alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void confirm() {
                            showLoading("");
                            chatPresenter.refundOrder(orderChat.getOrder_sn(), 6, null, null, new ChatOperationPresenter.ChatOperationPresenterListener() {
                                @Override
                                public void onSuccess() {
                                    dismissLoading();
                                    finish();
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    dismissLoading();
                                    // On failure the server's message is shown and the bill stays
                                    // open.
                                    showToast(message);

                                }
                            });
                        }
                    });
                    alertDialog.setTitle(getString(R.string.alert_dialog_title));
                    alertDialog.setContent(getString(R.string.confirm_a_refund));
                    alertDialog.show(getSupportFragmentManager(), "AlertDialog");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 0 closes the bill; any other result leaves it
        // open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
