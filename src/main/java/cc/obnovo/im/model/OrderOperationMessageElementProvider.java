/*
 * Renders an order operation message as a card in the conversation list. createView must run
 * first: it inflates order_operation_item and caches the item view and its three text views in
 * fields, and bindView then fills those same views for each message. bindView turns the op string
 * into an internal code and picks the background and texts for that case. For some cases it also
 * attaches a click listener that reads the delegate's current order before opening a dialog, a
 * screen or a delegate action. Unknown ops and any exception during binding hide the card.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.EvaluationActivity;
import cc.obnovo.activity.OrderInfoActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.UserUtil;

@MessageElementProviderLayoutRule
public class OrderOperationMessageElementProvider implements MessageElementProvider {

    /**
     * Each createView call replaces these references, so a provider instance binds only the views
     * it created most recently.
     */
    private View itemView;

    private TextView languageView;

    private TextView costView;

    private TextView titleView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        itemView = inflater.inflate(R.layout.order_operation_item, parent, false);
        languageView = (TextView) itemView.findViewById(R.id.topic_language_name);
        costView = (TextView) itemView.findViewById(R.id.topic_cost_info);
        titleView = (TextView) itemView.findViewById(R.id.order_operation_title);
        return itemView;
    }

    @Override
    public void bindView(final MessageElement msg, final ConversationDelegate delegate) {
        // Visibility and the click listener are reset first because the view is reused. Without
        // this, an earlier bind could leave the row hidden or keep a listener attached for a
        // message that should not be clickable.
        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(null);
        final OrderOperationMessageElement orderElement = (OrderOperationMessageElement) msg;
        try {
            String operation = orderElement.getOperation();
            // Maps op to a code whose values do not follow the order of the cases: invite 0,
            // finish 1, settleup 2, refund 3. Any other op keeps -1 and reaches default. A null
            // operation makes the string switch throw NullPointerException, which the outer catch
            // turns into a hidden row.
            int code = -1;
            switch (operation) {
            case "invite":
                code = 0;
                break;
            case "settleup":
                code = 2;
                break;
            case "finish":
                code = 1;
                break;
            case "refund":
                code = 3;
                break;
            }
            switch (code) {
            case 0:
                // Only invitations from the other side are clickable; the user's own invitation
                // just gets the sender background.
                if (msg.isSelf()) {
                    itemView.setBackgroundResource(R.mipmap.open_invitation_me);
                } else {
                    itemView.setBackgroundResource(R.mipmap.open_invitation_ta);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the delegate's order as it is at click time rather than the
                            // copy inside the message, so the status check sees the latest state.
                            OrderChat orderChat = delegate.getOrderChat();
                            if (orderChat != null) {
                                Topic topic = orderChat.getTopic();
                                // Options open only while the order is still actionable. For paid
                                // topics the status must be ORDER_STATUS_START; for any other pay
                                // type it must be ORDER_STATUS_INVITE. Every other combination
                                // ignores the click.
                                if ((topic.getPay_type() == Topic.PAY_TYPE_PAY
                                        && orderChat.getOrder_status() == OrderChat.ORDER_STATUS_START) || (
                                        topic.getPay_type() != Topic.PAY_TYPE_PAY && orderChat
                                                .getOrder_status() == OrderChat.ORDER_STATUS_INVITE)) {
                                    Bundle bundle = new Bundle();
                                    // The dialog receives the order decoded from this message, not
                                    // the delegate order checked above.
                                    bundle.putParcelable("order", orderElement.getOrder());
                                    SelectionDialog.newInstance(ConversationActivity.INVITATION_OPTIONS,
                                            0, bundle, false)
                                            .show(delegate.getSupportFragmentManager(),
                                                    SelectionDialog.TAG);
                                }
                            }
                        }
                    });
                }
                titleView.setText(R.string.service_invitation);
                languageView.setText(AndroidUtilities
                        .getFullNameList(orderElement.getOrder().getTopic().getLanguage_id()));
                // The buyer sees the initiative currency and amount, and everyone else sees the
                // passive ones. The text is the currency symbol, the amount, a slash and the
                // formatted chat time.
                if (LangLandApp.instance.getCurrentUser().getUser_id()
                        .equals(orderElement.getBuyer_user_id())) {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_initative())).append(
                            orderElement.getOrder().getAmount_initative()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                } else {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_passive())).append(
                            orderElement.getOrder().getAmount_passive()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                }
                break;
            case 2:
                // The comparison is done on strings, so the numeric buyer id is turned into text
                // with + "" before matching the current user id.
                final boolean isBuyer = TextUtils
                        .equals(LangLandApp.instance.getCurrentUser().getUser_id(),
                                orderElement.getOrder().getBuyer_user_id() + "");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On click, the order is looked up in the local database by its serial
                        // number. onError is empty, so a failed lookup does nothing visible.
                        DataHelper.getInstance()
                                .getOrderChatBySn(orderElement.getOrder().getOrder_sn(),
                                        new DatabaseCallBack() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                handleOrderChat((OrderChat) object);
                                            }

                                            @Override
                                            public void onError(String message) {

                                            }

                                            public void handleOrderChat(OrderChat orderChat) {
                                                // Reads the current user's own comment field. Zero
                                                // means this side has not reviewed yet and opens the
                                                // evaluation screen; any other value opens the order
                                                // details.
                                                int comment = isBuyer ?
                                                        orderChat.getBuyer_comment() :
                                                        orderChat.getSeller_comment();
                                                if (comment == 0) {
                                                    Intent intent = new Intent(itemView.getContext(),
                                                            EvaluationActivity.class);
                                                    intent.putExtra("show_type",
                                                            isBuyer ? "buyer" : "seller");
                                                    // The user to rate is the counterparty: a buyer
                                                    // rates the seller, and a seller rates the buyer.
                                                    intent.putExtra("user_id",
                                                            isBuyer ?
                                                                    orderChat.getSeller_user_id() +
                                                                            "" :
                                                                    orderChat.getBuyer_user_id() +
                                                                            "");
                                                    intent.putExtra("order", orderChat);
                                                    itemView.getContext().startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(itemView.getContext(),
                                                            OrderInfoActivity.class);
                                                    intent.putExtra("order", orderChat);
                                                    itemView.getContext().startActivity(intent);
                                                }
                                            }
                                        });
                    }
                });
                // Unlike the other cases, settleup is clickable for both sides, and the background
                // only marks who sent it.
                if (msg.isSelf()) {
                    itemView.setBackgroundResource(R.drawable.settlement_out);
                } else {
                    itemView.setBackgroundResource(R.drawable.settlement_in);
                }
                // Settleup shows fixed strings instead of the order's language and cost.
                costView.setText(R.string.click_to_review);
                titleView.setText(R.string.service_finished);
                languageView.setText(R.string.pay_status_settleup);
                break;
            case 1:
                if (msg.isSelf()) {
                    itemView.setBackgroundResource(R.drawable.settlement_out);
                } else {
                    itemView.setBackgroundResource(R.drawable.settlement_in);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderChat orderChat = delegate.getOrderChat();
                            // Acts only when the delegate's order has the same serial number as
                            // this message's order, so a tap on an older message about another
                            // order does nothing.
                            if (orderChat != null && TextUtils
                                    .equals(orderChat.getOrder_sn(), orderElement.getOrder()
                                            .getOrder_sn())) {
                                // The bill opens only while finish_status is 0; other values
                                // ignore the tap.
                                if (orderChat.getFinish_status() == 0) {
                                    delegate.openBill(orderElement.getOrder());
                                }
                            }
                        }
                    });
                }
                titleView.setText(R.string.service_finished);
                languageView.setText(AndroidUtilities
                        .getFullNameList(orderElement.getOrder().getTopic().getLanguage_id()));
                // Uses the same buyer-versus-other split of initiative and passive amounts as the
                // invitation case.
                if (LangLandApp.instance.getCurrentUser().getUser_id()
                        .equals(orderElement.getBuyer_user_id())) {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_initative())).append(
                            orderElement.getOrder().getAmount_initative()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                } else {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_passive())).append(
                            orderElement.getOrder().getAmount_passive()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                }
                break;
            case 3:
                if (msg.isSelf()) {
                    itemView.setBackgroundResource(R.drawable.settlement_out);
                } else {
                    itemView.setBackgroundResource(R.drawable.settlement_in);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderChat orderChat = delegate.getOrderChat();
                            // Uses the same serial-number check as the finish case, and opens the
                            // refund view only while the order's pay status is the refund
                            // application.
                            if (orderChat != null && TextUtils
                                    .equals(orderChat.getOrder_sn(), orderElement.getOrder()
                                            .getOrder_sn())) {
                                // 4: refund has been applied for
                                if (orderChat.getPay_status() == OrderChat.PAY_STATUS_REFUND_APPLICATION) {
                                    delegate.openRefund(orderElement.getOrder());
                                }
                            }
                        }
                    });
                }
                titleView.setText(R.string.service_finished);
                // Shows the refund-application label in place of the order language; the cost line
                // still follows the buyer split.
                languageView.setText(R.string.pay_status_refund_application);
                if (LangLandApp.instance.getCurrentUser().getUser_id()
                        .equals(orderElement.getBuyer_user_id())) {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_initative())).append(
                            orderElement.getOrder().getAmount_initative()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                } else {
                    costView.setText(new StringBuilder(UserUtil.getCurrencySymbol(
                            orderElement.getOrder().getCurrency_passive())).append(
                            orderElement.getOrder().getAmount_passive()).append("/")
                            .append(DateUtil.formatChatTime(orderElement.getOrder().getChat_time())).toString());
                }
                break;
            default:
                // Reached for code -1, meaning any op not listed above.
                itemView.setVisibility(View.GONE);
                break;
            }
        } catch (Exception e) {
            // Also covers a null order left by an unsupported version, or a null topic, because
            // dereferencing either one throws in the cases above.
            itemView.setVisibility(View.GONE);
        }
    }
}
