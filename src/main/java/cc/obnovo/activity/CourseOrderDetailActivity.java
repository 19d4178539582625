/*
 * Shows one course order and lets the current user act on it according to its pay status.
 * initView2 binds the views and gets the OrderCourse, either straight from the launching intent or
 * by fetching it with an order number. fillOrderInfo then writes the order's fields and reveals
 * the bottom panels that match both the pay status and whether the viewer is the buyer. onClick
 * sends the send-code, refund or confirm request for the loaded order and closes the screen on
 * success, so the order field must be filled before those buttons are used.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.MobclickAgentEvent;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import rx.Subscription;

/**
 * Description:订单详情页
 */
public class CourseOrderDetailActivity extends BaseActivity {

    private ImageView ivOrderState;
    private ImageView ivCover;
    private TextView tvOrderState;
    private TextView tvOrderSn;
    private TextView tvOrderCreateTime;
    private TextView tvAllPrice;
    private TextView tvState;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvCourseTitle;
    private TextView tvPrice;
    private TextView tvCode;
    private TextView tvApplyForBack;// 申请退款
    private ViewGroup vgBottom;// 底部信息（底部根据状态变化）
    private ViewGroup vgBuySuccess;// 买家购买成功
    private ViewGroup vgBacking;// 退款中
    private ViewGroup vgBackSuccess;// 退款成功
    private ViewGroup vgConfirmConsume;// 待确认消费
    private ViewGroup vgVerify;// 待中心验证课程消费码
    private ViewGroup vgApplyForBack;// 申请退款

    /**
     * Order shown on this screen. It is null until it comes from the order_model extra or from the
     * fetch in initView2, and every click handler and fillOrderInfo read it, so it must be set
     * before they run.
     */
    private OrderCourse orderCourse;
    /**
     * Order number taken from the order_sn extra; it is used only to fetch the order when no
     * parcelable model was passed.
     */
    private String orderSn;
    private Button btnSendCode;// 发送消费码
    private Button btnConfirmConsume;// 确认消费
    private Button btnVerifyConsume;// 中心验证消费码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_order_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                MobclickAgentEvent.onEvent(this, "course_consume");
                // All three requests send the loaded order's number with the base class's loading
                // dialog and listener. On success a toast joins the action label with the shared
                // success text, and finish() closes the detail screen.
                Subscription subscription = NetworkManager.getInstance()
                        .sendConsumeCode(orderCourse.getOrder_sn(), showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement jsonElement) {
                                showToast(getResources().getString(R.string.send_code)
                                        + getResources().getString(R.string.onlineSuccess));
                                finish();
                            }
                        });
                // The subscription is kept in the base class's subscriptions collection, as every
                // request on this screen is.
                subscriptions.add(subscription);
                break;
            case R.id.tv_apply_for_back:
                MobclickAgentEvent.onEvent(this, "course_refund");
                subscription = NetworkManager.getInstance()
                        .applyForBack(orderCourse.getOrder_sn(), showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement jsonElement) {
                                showToast(getResources().getString(R.string.apply_for_back)
                                        + getResources().getString(R.string.onlineSuccess));
                                finish();
                            }
                        });
                subscriptions.add(subscription);
                break;
            case R.id.btn_confirm_consume:
                // Confirming consumption follows the same pattern as the two requests above: it
                // sends the order number and closes the screen on success.
                subscription = NetworkManager.getInstance().confirmCode(orderCourse.getOrder_sn(), showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement jsonElement) {
                                showToast(getResources().getString(R.string.confirm_consume)
                                        + getResources().getString(R.string.onlineSuccess));
                                finish();
                            }
                        });
                subscriptions.add(subscription);
                break;
            case R.id.btn_verify_consume:
                // Verification makes no request here. It only posts a CheckCode event on the
                // default EventBus, and the screen stays open.
                EventBus.getDefault().post(new OrderCourseListActivity.CheckCode());
                break;
            case R.id.course_info:
                if (orderCourse == null) {
                    break;
                }
                Intent webIntent = new Intent(CourseOrderDetailActivity.this, WebActivity.class);
                // The course page URL already carries a query string, so the token is joined with
                // &. For course id 42 with cached login data it becomes
                // COURSE_DETAILS_URL/42?mode=app&access_token=<token>; without cached data the
                // token part is left off.
                final String url = HttpConstants.COURSE_DETAILS_URL + "/"
                        + orderCourse.getCourse().getId() + "?mode=app";
                webIntent.putExtra("url", LangLandApp.instance.getCacheData() !=
                        null ? url + "&access_token=" + LangLandApp.instance
                        .getCacheData().getAccessToken() : url);
                startIntentSlideRight(webIntent);
                break;
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {
        // 底部按钮
        btnSendCode = (Button) findViewById(R.id.send_code);
        btnConfirmConsume = (Button) findViewById(R.id.btn_confirm_consume);
        btnVerifyConsume = (Button) findViewById(R.id.btn_verify_consume);
        btnSendCode.setOnClickListener(this);
        btnConfirmConsume.setOnClickListener(this);
        btnVerifyConsume.setOnClickListener(this);
        findViewById(R.id.course_info).setOnClickListener(this);

        ivOrderState = (ImageView) findViewById(R.id.iv_order_state);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvOrderState = (TextView) findViewById(R.id.tv_order_state);
        tvOrderSn = (TextView) findViewById(R.id.tv_order_sn);
        tvOrderCreateTime = (TextView) findViewById(R.id.tv_order_create_time);
        tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCourseTitle = (TextView) findViewById(R.id.tv_course_title);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvCode = (TextView) findViewById(R.id.tv_code);

        tvApplyForBack = (TextView) findViewById(R.id.tv_apply_for_back);
        tvApplyForBack.setOnClickListener(this);
        vgBottom = (ViewGroup) findViewById(R.id.vg_bottom);
        vgBuySuccess = (ViewGroup) findViewById(R.id.vg_buy_success);
        vgBackSuccess = (ViewGroup) findViewById(R.id.vg_back_success);
        vgConfirmConsume = (ViewGroup) findViewById(R.id.vg_confirm_consume);
        vgVerify = (ViewGroup) findViewById(R.id.vg_verify);
        vgBacking = (ViewGroup) findViewById(R.id.vg_backing);
        vgApplyForBack = (ViewGroup) findViewById(R.id.vg_apply_for_back);
        // The order_sn extra wins: if both extras are present, the parcelable model is ignored and
        // the order is fetched. If neither is present, orderSn stays null and the fetch below is
        // still made with it.
        if (getIntent().hasExtra("order_sn")) {
            orderSn = getIntent().getStringExtra("order_sn");
        } else if (getIntent().hasExtra("order_model")) {
            orderCourse = getIntent().getParcelableExtra("order_model");
            fillOrderInfo();
        }
        // Reached both when only a number was given and when the model extra came back null. On
        // success the fetched order replaces the field before fillOrderInfo runs, so the click
        // handlers can use it afterwards.
        if (orderCourse == null) {
            // 请求网络拿数据
            Subscription subscription = NetworkManager.getInstance()
                    .getOrderCourseInfo(orderSn, showLoadingAction, dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<OrderCourse>() {
                        @Override
                        public void onSuccess(OrderCourse orderCourse) {
                            CourseOrderDetailActivity.this.orderCourse = orderCourse;
                            fillOrderInfo();
                        }

                        // Adds nothing to the default failure handling, and fillOrderInfo is not
                        // called, so the order views are left unfilled.
                        @Override
                        public void onFailure(ApiException e) {
                            super.onFailure(e);
                        }
                    });
            subscriptions.add(subscription);

        }

    }

    /**
     * 填充订单信息
     */
    private void fillOrderInfo() {

        // Writes the loaded order into the views; the caller must have set orderCourse first.
        tvOrderSn.setText(orderCourse.getOrder_sn());
        tvOrderCreateTime.setText(orderCourse.getCreated_at());
        String userId = LangLandApp.instance.getCurrentUser().getUser_id();
        String price;
        // The total comes from the buyer-side (initative) fields when the current user is the
        // buyer and from the passive fields otherwise. Only the exact code USD gives $ and
        // anything else gives ￥, so USD with amount 10 shows $10, while a null currency shows ￥
        // before the amount.
        if (userId != null && userId.equals(orderCourse.getBuyer_user_id())) {
            price = ("USD".equals(orderCourse.getCurrency_initative()) ? "$" : "￥") + orderCourse.getAmount_initative();
        } else {
            price = ("USD".equals(orderCourse.getCurrency_passive()) ? "$" : "￥") + orderCourse.getAmount_passive();
        }
        tvAllPrice.setText(price);
        tvName.setText(orderCourse.getTrue_name());
        tvPhone.setText(orderCourse.getPhone_num());
        tvCourseTitle.setText(orderCourse.getCourse().getTitle());
        // The course list price uses the opposite default: only the exact code CNY gives ￥, and
        // any other value, null included, gives $.
        String currencySymbol = "CNY".equals(orderCourse.getCourse().getCurrency()) ? "￥" : "$";
        tvPrice.setText(currencySymbol + orderCourse.getCourse().getAmount());
        Glide.with(this).load(orderCourse.getCourse().getCover_small_url())
                .error(R.mipmap.default_head)
                .into(ivCover);
        // Panels are only ever switched to visible here, or the whole bottom is hidden, so the
        // layout decides which ones start hidden. A pay status outside 1 to 5 changes none of the
        // state views.
        switch (orderCourse.getPay_status()) {
            case 1:
                // 待消费
                ivOrderState.setImageResource(R.drawable.success_pic);
                tvOrderState.setText(getResources().getString(R.string.buy_success));
                tvState.setText(getResources().getString(R.string.to_be_consumed));
                // The buyer sees the purchase panel with the consumption code; anyone else viewing
                // the order gets the panel that verifies that code.
                if (LangLandApp.instance.getCurrentUser().getUser_id().equals(orderCourse.getBuyer_user_id())) {
                    vgBuySuccess.setVisibility(View.VISIBLE);
                    tvCode.setText(orderCourse.getConsumer_code());
                    // For a course of type 3, the refund row inside the buyer panel is hidden.
                    if (orderCourse.getCourse().getType() == 3) {
                        vgApplyForBack.setVisibility(View.GONE);
                    }
                } else {
                    vgVerify.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // 待确认
                ivOrderState.setImageResource(R.drawable.success_pic);
                tvOrderState.setText(getResources().getString(R.string.buy_success));
                tvState.setText(getResources().getString(R.string.pending_confirmation));
                if (LangLandApp.instance.getCurrentUser().getUser_id().equals(orderCourse.getBuyer_user_id())) {
                    vgBuySuccess.setVisibility(View.VISIBLE);
                    tvCode.setText(orderCourse.getConsumer_code());
                    if (orderCourse.getCourse().getType() == 3) {
                        vgApplyForBack.setVisibility(View.GONE);
                    }
                } else {
                    // While the order awaits confirmation, the non-buyer gets the confirm-consume
                    // panel instead of the verify panel.
                    vgConfirmConsume.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // 已消费
                ivOrderState.setImageResource(R.drawable.success_pic);
                tvOrderState.setText(getResources().getString(R.string.used));
                tvState.setText(getResources().getString(R.string.used));
                // A consumed order offers no further action, so the whole bottom area is removed.
                vgBottom.setVisibility(View.GONE);
                break;
            case 4:
                // 退款中
                ivOrderState.setImageResource(R.drawable.review_pic);
                tvOrderState.setText(getResources().getString(R.string.back_money_received));
                tvState.setText(getResources().getString(R.string.back_money_received));
                // Both refund states show their own panel regardless of who is viewing.
                vgBacking.setVisibility(View.VISIBLE);
                break;
            case 5:
                // 退款成功
                ivOrderState.setImageResource(R.drawable.success_pic);
                tvOrderState.setText(getResources().getString(R.string.back_money_success));
                tvState.setText(getResources().getString(R.string.backed_money));
                vgBackSuccess.setVisibility(View.VISIBLE);
                break;
        }
    }
}
