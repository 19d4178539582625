/*
 * Shows a bar at the top of a one-to-one chat that reflects either an order tied to the
 * conversation or a pager of the peer's topics. A ConversationDelegate supplies all of the data:
 * setConversationDelegate stores it and calls updateTopContainer, which takes either the order
 * path (order and timer panels) or the topic path (ViewPager plus indicator). The order path may
 * leave two delayed runnables pending, the minute timer and the end-button reveal, and each
 * rebuild and each detach from the window cancels both. While attached, the view listens on the
 * default EventBus for order status events, writes the new order back into the delegate and
 * rebuilds.
 */
package cc.obnovo.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.adapter.IMTopicViewPagerAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.ApiException;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.presenter.IMTopicsPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.OrderChatManager;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversationType;
import com.viewpagerindicator.IconPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConversationTopContainer extends FrameLayout {
    /**
     * Caps how many topics are requested for the peer and how many stay in the pager once the
     * current topic is put first.
     */
    private static final int MAX_SHONW_TOPICS_COUNT = 3;

    private ViewPager mIMTopicViewPager;
    private IMTopicViewPagerAdapter mIMTopicViewPagerAdapter;
    private IconPageIndicator mIMTopicPagerIndicator;

    /**
     * 聊天业务面板
     */
    private ConversationDelegate mConversationDelegate;

    private RelativeLayout mOrderContainer;
    private ImageView order_avatar;
    private TextView order_topic_language;
    private TextView order_price;
    private Button order_start;

    private LinearLayout mTimeContainer;
    private TextView time_text;
    private Button order_end;

    /**
     * Re-reads the order from the delegate on each tick instead of keeping one, so a tick after
     * setOrderChat uses the newer accept time and chat time; updateTime schedules it again while
     * the service has not run out.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            OrderChat chat = mConversationDelegate.getOrderChat();
            updateTime(chat);
        }
    };
    /**
     * Posted once, with a delay, to reveal the end button when the first three minutes after
     * acceptance are over; it is cancelled together with mTimer on each rebuild and on detach.
     */
    private Runnable mSetOrderEndButtonVisible = new Runnable() {
        @Override
        public void run() {
            order_end.setVisibility(View.VISIBLE);
        }
    };

    public ConversationTopContainer(Context context) {
        super(context);
    }

    public ConversationTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationTopContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every view field is looked up here, so all of them are null until inflation finishes;
        // setConversationDelegate reaches them through updateTopContainer and must therefore be
        // called after this.
        mIMTopicViewPager = (ViewPager) findViewById(R.id.topic_viewpager);
        mIMTopicPagerIndicator = (IconPageIndicator) findViewById(R.id.topic_viewpager_indicator);

        mOrderContainer = (RelativeLayout) this.findViewById(R.id.order_container);
        order_avatar = (ImageView) this.findViewById(R.id.order_avatar);
        order_start = (Button) findViewById(R.id.order_start);
        order_topic_language = (TextView) this.findViewById(R.id.order_topic_language);
        order_price = (TextView) this.findViewById(R.id.order_price);
        mTimeContainer = (LinearLayout) this.findViewById(R.id.time_container);
        time_text = (TextView) this.findViewById(R.id.time_text);
        order_end = (Button) this.findViewById(R.id.order_end);
    }

    /**
     * Needs a non-null delegate, because updateTopContainer reads its conversation type straight
     * away; calling it again with another delegate rebuilds the whole bar.
     */
    public void setConversationDelegate(ConversationDelegate conversationDelegate) {
        mConversationDelegate = conversationDelegate;
        updateTopContainer();
    }

    private void updateTopContainer() {
        // Callbacks pending from the previous build are cleared first, so an old timer tick or
        // end-button reveal does not act on a bar that now shows another order or the topics.
        AndroidUtilities.cancelOnUIThread(mTimer);
        AndroidUtilities.cancelOnUIThread(mSetOrderEndButtonVisible);

        // The bar is shown only when the session id equals the name of the C2C conversation type;
        // for any other session it is hidden and nothing else is updated. When the order chat is
        // null, the bar shows the peer's topics instead.
        if (TIMConversationType.C2C.name().equals(mConversationDelegate.getConversationTypeName())) {
            this.setVisibility(View.VISIBLE);
            final OrderChat orderChat = mConversationDelegate.getOrderChat();
            if (orderChat != null)
                updateOrderAndTimeContainer(orderChat);
            else
                updateIMTopicViewPager();
        } else {
            this.setVisibility(View.GONE);
        }
    }

    private void updateOrderAndTimeContainer(final OrderChat orderChat) {
        // All four panels are hidden first so that each order status below only turns on what it
        // needs; a status outside 1 to 5 leaves both order panels and the topic pager hidden.
        mIMTopicViewPager.setVisibility(GONE);
        mIMTopicPagerIndicator.setVisibility(GONE);

        mTimeContainer.setVisibility(View.GONE);
        mOrderContainer.setVisibility(View.GONE);

        // Statuses 1, 4 and 5 share the first branch. With pay type 2 they show the start panel
        // and stop there; any other pay type drops into the case 2 block, where 4 and 5 hide the
        // order panel again and 1 goes on to the pay type switch. For example, status 1 with pay
        // type 1 ends up showing the buyer's pay button.
        switch (orderChat.getOrder_status()) {
            case 1:
            case 4:
            case 5:
                mOrderContainer.setVisibility(View.VISIBLE);

                if ((orderChat.getTopic()).getPay_type() == 2) {
                    showOrderInfo(orderChat);

                    // Ids are compared as strings: the order's buyer id gets + "" so it can match
                    // the current user's string id. Only the buyer may start the service here; the
                    // other side sees a disabled pending button.
                    if (TextUtils.equals(orderChat.getBuyer_user_id() + "", LangLandApp.instance.getCurrentUser().getUser_id())) {
                        order_topic_language.setText(R.string.click_start_to_apply_service);
                        order_start.setEnabled(true);
                        order_start.setText((getContext().getString(R.string.start_payed_chat)));
                        order_start.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Loading is shown before the request and dismissed in both
                                // callbacks; success does nothing more here, while failure also
                                // shows a toast, where + "" turns a null message into the text
                                // null.
                                ChatOperationPresenter chatOperationPresenter = new ChatOperationPresenter();
                                mConversationDelegate.showLoading("");
                                chatOperationPresenter.invitationHandle(orderChat.getOrder_sn(), 2, new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {
                                        mConversationDelegate.dismissLoading();
                                    }

                                    @Override
                                    public void onFailure(ApiException msg) {
                                        mConversationDelegate.dismissLoading();
                                        mConversationDelegate.showToast(msg.getMessage() + "");
                                    }
                                });
                            }
                        });
                    } else {
                        order_topic_language.setText(R.string.other_not_apply_service);
                        order_start.setEnabled(false);
                        order_start.setText((getContext().getString(R.string.pending_process)));
                    }
                    break;
                }
                // other pay types fall through to case 2
            case 2:
                // Reached for status 2 directly, or by falling through from 1, 4 or 5 with a pay
                // type other than 2; for 4 and 5 the panel is hidden again, so they show nothing
                // on this path.
                if ((orderChat.getOrder_status() == 4 || orderChat.getOrder_status() == 5) && orderChat.getTopic().getPay_type() != 2)
                    mOrderContainer.setVisibility(View.GONE);
                else {
                    mOrderContainer.setVisibility(View.VISIBLE);

                    showOrderInfo(orderChat);
                    // Pay type 1 lets the buyer act and pay type 2 lets the seller act, while the
                    // other side gets a disabled pending button. Other pay types leave
                    // order_topic_language and order_start as they were.
                    switch ((orderChat.getTopic()).getPay_type()) {
                        case 1:
                            if (TextUtils.equals(orderChat.getBuyer_user_id() + "", LangLandApp.instance.getCurrentUser().getUser_id())) {
                                order_topic_language.setText(R.string.other_apply_reward);
                                order_start.setEnabled(true);
                                order_start.setText((getContext().getString(R.string.pay)));
                                order_start.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The order goes to the dialog as a Parcelable under the
                                        // key order; both branches open the same
                                        // INVITATION_OPTIONS dialog and differ only in who may
                                        // press the button.
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("order", orderChat);
                                        SelectionDialog.newInstance(ConversationActivity.INVITATION_OPTIONS, 0, bundle,false)
                                                .show(mConversationDelegate.getSupportFragmentManager(), SelectionDialog.TAG);
                                    }
                                });
                            } else {
                                order_topic_language.setText(R.string.waiting_for_response);
                                order_start.setEnabled(false);
                                order_start.setText((getContext().getString(R.string.pending_process)));
                            }
                            break;

                        case 2:
                            if (TextUtils.equals(orderChat.getSeller_user_id() + "", LangLandApp.instance.getCurrentUser().getUser_id())) {
                                order_topic_language.setText(R.string.other_apply_service);
                                order_start.setEnabled(true);
                                order_start.setText((getContext().getString(R.string.process_operation)));
                                order_start.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("order", orderChat);
                                        SelectionDialog.newInstance(ConversationActivity.INVITATION_OPTIONS,0, bundle,false)
                                                .show(mConversationDelegate.getSupportFragmentManager(), SelectionDialog.TAG);
                                    }
                                });
                            } else {
                                order_topic_language.setText(R.string.waiting_for_response);
                                order_start.setEnabled(false);
                                order_start.setText((getContext().getString(R.string.pending_process)));
                            }

                            break;
                    }
                }
                break;
            case 3:
                // Status 3 shows the timer panel; updateTime fills time_text and starts the minute
                // timer, but the pay status branches below may replace that text.
                mTimeContainer.setVisibility(View.VISIBLE);
                order_end.setEnabled(true);
                updateTime(orderChat);
                // Pay statuses outside 0, 1, 2, 4 and 5 do nothing to order_end here beyond
                // enabling it.
                switch (orderChat.getPay_status()) {
                    case 0:
                    case 1:
                        // Example: if the order was accepted 60 s ago, 60 000 < 180 000, so the
                        // button is hidden and its reveal is scheduled 180 000 - 60 000 = 120 000
                        // ms later. From three minutes on it is visible at once.
                        long startTime = DateUtil.parseDateTime(orderChat.getAccept_time()).getTime();
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - startTime < 1000F * 60 * 3) {
                            order_end.setVisibility(View.INVISIBLE);
                            AndroidUtilities.runOnUIThread(mSetOrderEndButtonVisible, 1000 * 60 * 3 - (currentTime - startTime));
                        } else
                            order_end.setVisibility(View.VISIBLE);
                        order_end.setText(R.string.order_end);
                        order_end.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mConversationDelegate.openBill(orderChat);
                            }
                        });
                        break;
                    case 2:
                    case 5:
                        // Pay statuses 2 and 5 both open the bill. The buyer, or either user when
                        // the status is 5, gets an active button; only the seller at status 2 sees
                        // a disabled pending one, although the listener is still attached.
                        order_end.setVisibility(View.VISIBLE);
                        order_end.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mConversationDelegate.openBill(orderChat);
                            }
                        });
                        if (TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), orderChat.getBuyer_user_id() + "")
                                || orderChat.getPay_status() != 2) {
                            time_text.setText(R.string.service_wait_for_checkout);
                            order_end.setText(R.string.process_operation);
                        } else {
                            time_text.setText(R.string.waiting_for_response);
                            order_end.setEnabled(false);
                            order_end.setText(R.string.pending_process);
                        }
                        break;
                    case 4:
                        // At pay status 4 the buyer keeps the timer text from updateTime and can
                        // open the bill, while the seller sees the refund prompt and opens the
                        // refund screen instead.
                        order_end.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), orderChat.getBuyer_user_id() + "")) {
                            order_end.setText(R.string.order_end);
                            order_end.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mConversationDelegate.openBill(orderChat);
                                }
                            });
                        } else {
                            time_text.setText(R.string.handle_refund);
                            order_end.setText(R.string.process_operation);
                            order_end.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mConversationDelegate.openRefund(orderChat);
                                }
                            });
                        }
                        break;
                }
                break;
        }
    }

    private void updateTime(OrderChat orderChat) {
        // Elapsed time since acceptance is compared with the order's chat time read as hours: a
        // chat time of 2 gives 2 × 60 × 60 × 1000 = 7 200 000 ms. Past that limit the text turns
        // red and the timer is not scheduled again; otherwise it shows the start time in black and
        // runs again in one minute, so the timeout text appears at most about a minute after the
        // limit.
        long startTime = DateUtil.parseDateTime(orderChat.getAccept_time()).getTime();
        if (System.currentTimeMillis() - startTime > orderChat.getChat_time() * 60.0 * 60.0 * 1000.0)
        {//超时
            time_text.setText(R.string.current_service_timeout);
            time_text.setTextColor(getResources().getColor(R.color.red));
        } else {
            time_text.setText(getContext().getString(R.string.start_time, DateUtil.formatTimestamp(startTime)));
            time_text.setTextColor(getResources().getColor(R.color.im_top_container_text_black));
            AndroidUtilities.runOnUIThread(mTimer, 60 * 1000);
        }
    }

    private void updateIMTopicViewPager() {
        // Builds the pager in two steps: first with only the current topic, if there is one, so
        // something shows at once, and then with the loaded list. Until the load answers, the
        // bar's visibility follows the current topic; a failed load leaves it that way, since
        // onError does nothing.
        mOrderContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(GONE);

        final List<Topic> topics = new ArrayList<>();
        final Topic topic = mConversationDelegate.getTopic();
        final IMTopicsPresenter topicsPresenter = mConversationDelegate.getTopicsPresenter();
        if (topic != null) {
            topics.add(topic);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        mIMTopicViewPager.setVisibility(VISIBLE);
        // A new adapter is made on every rebuild and bound to the pager, and the indicator is then
        // bound to that pager; the indicator stays hidden until there is more than one page.
        mIMTopicViewPagerAdapter = new IMTopicViewPagerAdapter(getContext(), topics, mConversationDelegate);
        mIMTopicViewPager.setAdapter(mIMTopicViewPagerAdapter);

        mIMTopicPagerIndicator.setViewPager(mIMTopicViewPager);
        mIMTopicPagerIndicator.setVisibility(GONE);
        topicsPresenter.loadUserTopics(mConversationDelegate.getPeer(), MAX_SHONW_TOPICS_COUNT, new DataCallBack<List<Topic>>() {
            @Override
            public void onSuccess(List<Topic> data) {
                // The current topic is moved to the front, matched by id, and only the first match
                // is removed. If it was in the loaded list, the size stays the same; if not,
                // adding it may exceed the cap and the tail is cut. Example: three loaded topics
                // without the current one become four, and one pass removes the entry at index 3,
                // leaving three.
                if (topic != null) {
                    boolean removeCurrentTopic = false;
                    for (Topic t : data) {
                        if (t.getId() == topic.getId()) {
                            removeCurrentTopic = data.remove(t);
                            break;
                        }
                    }
                    //将当前话题放到最前面
                    data.add(0, topic);
                    int size = data.size();
                    if (!removeCurrentTopic && size > MAX_SHONW_TOPICS_COUNT) {
                        // Each pass removes the entry at index MAX_SHONW_TOPICS_COUNT, so size
                        // minus the cap entries are dropped from the tail while the indices of the
                        // kept ones stay fixed.
                        for (int i = MAX_SHONW_TOPICS_COUNT; i < size; i++) {
                            data.remove(MAX_SHONW_TOPICS_COUNT);
                        }
                    }
                }
                mIMTopicViewPagerAdapter.setTopics(data);
                // More than one page shows the indicator and the bar, an empty list hides the
                // whole bar, and exactly one page shows the bar without the indicator.
                if (mIMTopicViewPagerAdapter.getCount() > 1) {
                    mIMTopicPagerIndicator.setVisibility(View.VISIBLE);
                    mIMTopicPagerIndicator.notifyDataSetChanged();
                    setVisibility(VISIBLE);
                } else if (mIMTopicViewPagerAdapter.getCount() < 1) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Fills the avatar and the price for the order's topic. Show type 1 loads image_url and show
     * type 2 loads cover_url, with default_head as the placeholder; any other show type uses
     * default_head as the image itself.
     */
    private void showOrderInfo(OrderChat orderChat) {
        Topic topic = orderChat.getTopic();
        int showType = topic.getShow_type();
        int payType = topic.getPay_type();
        String time = DateUtil.formatChatTime(orderChat.getChat_time());

        switch (showType) {
            case 1:
                Glide.with(getContext())
                        .load(topic.getImage_url())
                        .placeholder(R.mipmap.default_head)
                        .into(order_avatar);
                break;
            case 2:
                Glide.with(getContext())
                        .load(topic.getCover_url())
                        .placeholder(R.mipmap.default_head)
                        .into(order_avatar);
                break;
            default:
                order_avatar.setImageResource(R.mipmap.default_head);
                break;
        }

        // Both strings are built before the pay type is checked. Example: with the symbol $ and an
        // amount of 10, the part is $10/ followed by the formatted chat time, placed into the
        // im_topic_pay or im_topic_get format.
        String price_self = getContext().getString(R.string.im_topic_pay,
                UserUtil.getCurrencySymbol(orderChat.getCurrency_initative()) + orderChat.getAmount_initative() + "/" + time);
        String price_other = getContext().getString(R.string.im_topic_get,
                UserUtil.getCurrencySymbol(orderChat.getCurrency_passive()) + orderChat.getAmount_passive() + "/" + time);

        switch (payType) {
            case 1:
            case 2:
                // The buyer sees the _initative amount as a payment, and any other user sees the
                // _passive amount as earnings; pay type 3 shows the free text, and other pay types
                // leave order_price unchanged.
                order_price.setText(TextUtils.equals(orderChat.getBuyer_user_id() + "", LangLandApp.instance.getCurrentUser().getUser_id())
                        ? price_self : price_other
                );
                break;
            case 3:
                order_price.setText(R.string.im_topic_free);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pairs with the unregister call in onDetachedFromWindow, so status events reach this view
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both delayed runnables are cancelled here, just as at the start of each rebuild, before
        // the view stops listening for events.
        AndroidUtilities.cancelOnUIThread(mTimer);
        AndroidUtilities.cancelOnUIThread(mSetOrderEndButtonVisible);

        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * EventBus calls this on the main thread for each order status event. The delegate's order is
     * replaced only when the event's buyer and seller are this peer and the current user, in
     * either order; a finish status other than 0 sets it to null, so the rebuild falls back to the
     * topic pager.
     */
    public void onEventMainThread(OrderChatManager.UpdateOrderStatusEvent updateOrderStatusEvent) {
        if (mConversationDelegate != null) {
            if (TIMConversationType.C2C.name().equals(mConversationDelegate.getConversationTypeName())
                    && ((TextUtils.equals(mConversationDelegate.getPeer(), updateOrderStatusEvent.chat.getBuyer_user_id() + "")
                    && TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(),
                    updateOrderStatusEvent.chat.getSeller_user_id() + ""))
                    || (TextUtils.equals(mConversationDelegate.getPeer(), updateOrderStatusEvent.chat.getSeller_user_id() + "")
                    && TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(),
                    updateOrderStatusEvent.chat.getBuyer_user_id() + "")))) {
                mConversationDelegate.setOrderChat(updateOrderStatusEvent.chat.getFinish_status() == 0 ? updateOrderStatusEvent.chat : null);
            }
            // Once a conversation is set, the bar is rebuilt on every order status event, even
            // when the event belongs to another conversation.
            updateTopContainer();
        }
    }
}
