package cc.obnovo.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.BillActivity;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.EvaluationActivity;
import cc.obnovo.activity.PaymentActivity;
import cc.obnovo.activity.RefundActivity;
import cc.obnovo.activity.ShareCommentWebActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.OrderRecordFragment;
import cc.obnovo.http.ApiException;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.util.List;

import timber.log.Timber;

public class OrderListAdapter extends BaseAdapter {

    private double cost, realTotal;
    private List<OrderChat> data;
    private LayoutInflater inflater;
    private BaseActivity context;
    private OrderRecordFragment orderRecordFragment;
    private ChatOperationPresenter operationPresenter;

    public OrderListAdapter(BaseActivity context, List<OrderChat> data,
                            OrderRecordFragment orderRecordFragment) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orderRecordFragment = orderRecordFragment;
        operationPresenter = new ChatOperationPresenter();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrderChat getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // 对ViewHolder进行复用
            ListViewItem viewItem;
            OrderChat chat = data.get(position);
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.order_list_item, null);
                viewItem = new ListViewItem();
                viewItem.user_head_pic = (CircleImageView) view.findViewById(R.id.user_head_pic);
                viewItem.name = (TextView) view.findViewById(R.id.name);
                viewItem.status_label = (TextView) view.findViewById(R.id.status_label);
                viewItem.topic_image = (ImageView) view.findViewById(R.id.topic_image);
                viewItem.language = (TextView) view.findViewById(R.id.language);
                viewItem.amount = (TextView) view.findViewById(R.id.amount);
                viewItem.unit = (TextView) view.findViewById(R.id.unit);
                viewItem.time = (TextView) view.findViewById(R.id.time);
                viewItem.commented = (TextView) view.findViewById(R.id.commented);
                viewItem.comment = (Button) view.findViewById(R.id.comment);
                viewItem.remind = (Button) view.findViewById(R.id.remind);
                viewItem.start = (Button) view.findViewById(R.id.start);
                viewItem.close = (Button) view.findViewById(R.id.close);
                viewItem.refund = (Button) view.findViewById(R.id.refund);
                viewItem.share = (Button) view.findViewById(R.id.share);
                viewItem.settlement = (Button) view.findViewById(R.id.settlement);
                viewItem.accept = (Button) view.findViewById(R.id.accept);
                viewItem.refuse = (Button) view.findViewById(R.id.refuse);
                viewItem.total_price = (TextView) view.findViewById(R.id.total_price);
                viewItem.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
                view.setTag(viewItem);
            } else {
                viewItem = (ListViewItem) view.getTag();
            }
            initView(viewItem);
            initData(viewItem, chat);
            return view;
        } catch (Exception e) {
            Timber.e(e, "OrderListAdapter");
        }
        return view;
    }

    public class ListViewItem {
        public CircleImageView user_head_pic;
        public TextView total_price;
        public TextView name;
        public TextView status_label;
        public ImageView topic_image;
        public TextView language;
        public TextView amount;
        public TextView unit;
        public TextView commented;
        public Button comment;
        public Button remind;
        public Button start;
        public Button close;
        public Button refund;
        public Button share;
        public Button settlement;
        public Button accept;
        public Button refuse;
        public TextView time;
        public LinearLayout linearLayout;
    }

    private void initView(ListViewItem viewItem) {

        if (viewItem != null) {
            viewItem.status_label.setText("");
            viewItem.name.setText("");
            viewItem.user_head_pic.setImageResource(R.mipmap.default_head);
            viewItem.commented.setVisibility(View.GONE);
            viewItem.comment.setVisibility(View.GONE);
            viewItem.remind.setVisibility(View.GONE);
            viewItem.start.setVisibility(View.GONE);
            viewItem.close.setVisibility(View.GONE);
            viewItem.refund.setVisibility(View.GONE);
            viewItem.share.setVisibility(View.GONE);
            viewItem.settlement.setVisibility(View.GONE);
            viewItem.accept.setVisibility(View.GONE);
            viewItem.refuse.setVisibility(View.GONE);
        }
    }

    private void initData(final ListViewItem listViewItem, final OrderChat chat) {

        listViewItem.name.setTag(chat);
        MyOnClick click = new MyOnClick(chat);
        listViewItem.comment.setOnClickListener(click);
        listViewItem.remind.setOnClickListener(click);
        listViewItem.start.setOnClickListener(click);
        listViewItem.close.setOnClickListener(click);
        listViewItem.refund.setOnClickListener(click);
        listViewItem.settlement.setOnClickListener(click);
        listViewItem.accept.setOnClickListener(click);
        listViewItem.share.setOnClickListener(click);
        listViewItem.refuse.setOnClickListener(click);
        listViewItem.linearLayout.setOnClickListener(click);

        // set topic head pic
        if (1 == chat.getTopic().getShow_type()) {
            Glide.with(context.getApplicationContext())
                    .load(chat.getTopic().getImage_url())
                    .error(R.mipmap.default_head).into(listViewItem.topic_image);
        } else if (2 == chat.getTopic().getShow_type()) {
            Glide.with(context.getApplicationContext())
                    .load(chat.getTopic().getCover_url())
                    .error(R.mipmap.default_head).into(listViewItem.topic_image);
        }

        String language_text = "";
        if (!StringUtil.isEmpty(chat.getTopic().getLanguage_id())) {
            String[] language_id = chat.getTopic().getLanguage_id().split(",");
            for (int i = 0; i < language_id.length; i++) {
                String language = language_id[i];
                if (i > 0) {
                    language_text += " / ";
                }
                language_text += FileReadUtil.findLanguageById(context, language).getFull_name();
            }
        }

        listViewItem.language.setText(language_text);

        String amount_text = "";
        switch (chat.getTopic().getPay_type()) {
            case 1:
                amount_text = UserUtil.getCurrencySymbol(chat.getTopic().getCurrency())
                        + chat.getTopic().getAmount();
                break;
            case 2:
                amount_text = UserUtil.getCurrencySymbol(chat.getTopic().getCurrency())
                        + chat.getTopic().getAmount();
                break;
            case 3:
                amount_text = context.getString(R.string.free_charge);
                break;
            default:
                break;
        }

        listViewItem.amount.setText(amount_text);

        String unit_text = DateUtil.formatChatTime(chat.getTopic().getChat_time());
        listViewItem.unit.setText("/" + unit_text);

        String time_text = DateUtil.formatChatTime(chat.getChat_time());
        listViewItem.time.setText(time_text);
        if (1 == orderRecordFragment.getDirection()) {
            listViewItem.total_price.setText(UserUtil.getCurrencySymbol(chat.getCurrency_initative())
                    + " " + chat.getAmount_initative());

            User seller = ProfileManager.getInstance().getCachedUser(
                    "" + chat.getSeller_user_id());
            if (seller != null) {
                listViewItem.name.setText(seller.getFull_name());
                Glide.with(context.getApplicationContext())
                        .load(seller.getAvatar_small()).error(R.mipmap.default_head)
                        .into(listViewItem.user_head_pic);
            } else {
                DataHelper.getInstance().getUser("" + chat.getSeller_user_id(),
                        new DatabaseCallBack<User>() {
                            @Override
                            public void onSuccess(User data) {
                                ProfileManager.getInstance().cacheUser(data);
                                if (listViewItem.name.getTag() != chat) {
                                    return;
                                }
                                listViewItem.name.setText(data.getFull_name());
                                Glide.with(context.getApplicationContext())
                                        .load(data.getAvatar_small())
                                        .error(R.mipmap.default_head)
                                        .into(listViewItem.user_head_pic);
                            }

                            @Override
                            public void onError(String errorMsg) {
                            }
                        });
            }

            // set order status
            if (1 == chat.getFinish_status()) {
                if (3 == chat.getPay_status()
                        || (0 == chat.getPay_status() && 3 == chat.getTopic().getPay_type() && 3 == chat
                        .getOrder_status())) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.order_success));
                    listViewItem.status_label.setText(context.getString(R.string.order_success));
                    if (0 == chat.getBuyer_comment()) {
                        listViewItem.comment.setVisibility(View.VISIBLE);
                    } else {
                        listViewItem.share.setVisibility(View.VISIBLE);
                    }
                } else if (4 == chat.getOrder_status() || 5 == chat.getOrder_status()
                        || 6 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_80));
                    listViewItem.status_label.setText(context.getString(R.string.order_close));
                }
            } else {
                if (1 == chat.getOrder_status() || 5 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_class));
                    if (3 != chat.getTopic().getPay_type() && 1 != chat.getTopic().getPay_type()) {
                        listViewItem.start.setVisibility(View.VISIBLE);
                        listViewItem.close.setVisibility(View.VISIBLE);
                    }
                    if (1 == chat.getTopic().getPay_type()) {
                        listViewItem.accept.setVisibility(View.VISIBLE);
                        listViewItem.refuse.setVisibility(View.VISIBLE);
                    }
                }
                if (2 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_confirm));
                    listViewItem.close.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 1 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.settlement.setVisibility(View.VISIBLE);
                    listViewItem.refund.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 2 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.settlement.setVisibility(View.VISIBLE);
                    listViewItem.refund.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 3 == chat.getTopic().getPay_type()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.settlement.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 4 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_color4));
                    listViewItem.status_label.setText(context.getString(R.string.refunding));
                } else if (3 == chat.getOrder_status() && 5 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_color4));
                    listViewItem.status_label.setText(context.getString(R.string.no_refund));
                } else if ((4 == chat.getOrder_status() || 5 == chat.getOrder_status())
                        && 2 == chat.getTopic().getPay_type()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_class));
                    listViewItem.start.setVisibility(View.VISIBLE);
                    listViewItem.close.setVisibility(View.VISIBLE);
                }
            }
        } else {
            listViewItem.total_price.setText(UserUtil.getCurrencySymbol(chat.getCurrency_passive())
                    + " " + chat.getAmount_passive());

            User buyer = ProfileManager.getInstance().getCachedUser("" + chat.getBuyer_user_id());
            if (buyer != null) {
                listViewItem.name.setText(buyer.getFull_name());
                Glide.with(context.getApplicationContext())
                        .load(buyer.getAvatar_small()).error(R.mipmap.default_head)
                        .into(listViewItem.user_head_pic);
            } else {
                DataHelper.getInstance().getUser("" + chat.getBuyer_user_id(),
                        new DatabaseCallBack<User>() {

                            @Override
                            public void onSuccess(User data) {
                                ProfileManager.getInstance().cacheUser(data);
                                if (listViewItem.name.getTag() != chat) {
                                    return;
                                }
                                listViewItem.name.setText(data.getFull_name());
                                Glide.with(context.getApplicationContext())
                                        .load(data.getAvatar_small())
                                        .error(R.mipmap.default_head)
                                        .into(listViewItem.user_head_pic);
                            }

                            @Override
                            public void onError(String errorMsg) {
                            }
                        });
            }

            // set order status
            if (1 == chat.getFinish_status()) {
                if (3 == chat.getPay_status()
                        || (0 == chat.getPay_status() && 3 == chat.getTopic().getPay_type() && 3 == chat
                        .getOrder_status())) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.order_success));
                    listViewItem.status_label.setText(context.getString(R.string.order_success));
                    if (3 != chat.getTopic().getPay_type()) {
                        listViewItem.refund.setVisibility(View.VISIBLE);
                    } else {
                        listViewItem.refund.setVisibility(View.GONE);
                    }

                    if (0 == chat.getSeller_comment()) {
                        listViewItem.comment.setVisibility(View.VISIBLE);
                    } else {
                        listViewItem.commented.setVisibility(View.VISIBLE);
                    }
                } else if (4 == chat.getOrder_status() || 5 == chat.getOrder_status()
                        || 6 == chat.getOrder_status() || 6 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_80));
                    listViewItem.status_label.setText(context.getString(R.string.order_close));
                }
            } else {
                if (1 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_class));
                    if (1 == chat.getTopic().getPay_type()) {
                        listViewItem.close.setVisibility(View.VISIBLE);
                    } else {
                        listViewItem.refuse.setVisibility(View.VISIBLE);
                    }
                }
                if (5 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_class));
                } else if (2 == chat.getOrder_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.wait_accept));
                    listViewItem.accept.setVisibility(View.VISIBLE);
                    listViewItem.refuse.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 1 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.remind.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 2 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.remind.setVisibility(View.GONE);
                } else if (3 == chat.getOrder_status() && 3 == chat.getTopic().getPay_type()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_blue));
                    listViewItem.status_label.setText(context.getString(R.string.settlementing));
                    listViewItem.remind.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 4 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_color4));
                    listViewItem.status_label.setText(context.getString(R.string.refunding));
                    listViewItem.refund.setVisibility(View.VISIBLE);
                } else if (3 == chat.getOrder_status() && 5 == chat.getPay_status()) {
                    listViewItem.status_label.setTextColor(context.getResources().getColor(
                            R.color.text_color4));
                    listViewItem.status_label.setText(context.getString(R.string.no_refund));
                }
            }
        }
    }

    private class MyOnClick implements View.OnClickListener {

        private OrderChat chat;

        public MyOnClick(OrderChat chat) {
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {

            if (1 == orderRecordFragment.getDirection()) {
                switch (v.getId()) {
                    case R.id.start:
                        // start
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 2,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        Intent conversationIntent = new Intent(context,
                                                ConversationActivity.class);
                                        conversationIntent.putExtra("conversation_type", "C2C");
                                        conversationIntent.putExtra("peer", "" + chat.getSeller_user_id());
                                        context.startIntentSlideRight(conversationIntent);
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.comment:
                        // comment
                        Intent commentIntent = new Intent(context, EvaluationActivity.class);
                        commentIntent.putExtra("show_type", "buyer");
                        commentIntent.putExtra("user_id", "" + chat.getSeller_user_id());
                        commentIntent.putExtra("order", chat);
                        context.startIntentSlideRight(commentIntent);
                        break;
                    case R.id.remind:
                        // finish order

                        context.showLoading("");
                        operationPresenter.finishOrder(chat.getOrder_sn(),
                                new ChatOperationPresenter.ChatOperationPresenterListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setPay_status(3);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int code, String des) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                .getString(R.string.tip), des, null);
                                    }
                                });

                        break;
                    case R.id.share:
                        // share
                        String shareUrl = HttpConstants.ORDER_EVALUATE_WEB_URL
                                + "?id="
                                + context.getLangLandApp().getCurrentUser().getUser_id()
                                + "&order_sn=" + chat.getOrder_sn();
                        Intent shareIntent = new Intent(context,
                                ShareCommentWebActivity.class);
                        shareIntent.putExtra("url", shareUrl);
                        context.startIntentSlideRight(shareIntent);
                        break;
                    case R.id.refund:
                        // refund
                        Intent intent = new Intent(context, RefundActivity.class);
                        intent.putExtra("order", chat);
                        context.startIntentSlideRight(intent);
                        break;
                    case R.id.close:
                        // close
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 6,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setFinish_status(1);
                                        chat.setOrder_status(6);
                                        chat.setPay_status(6);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.settlement:
                        // settlement
                        Intent billIntent = new Intent(context, BillActivity.class);
                        billIntent.putExtra("order_chat", chat);
                        context.startIntentSlideRight(billIntent);
                        break;
                    case R.id.accept:
                        // accept
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 3,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {
                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setOrder_status(3);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        try {
                                            if (error != null) {
                                                if (error.getCode() == 20201) {
                                                    JsonObject json = error.getError()
                                                            .getAsJsonObject();
                                                    cost = json.get("diff_amount")
                                                            .getAsDouble();
                                                    realTotal = json.get("order_amount")
                                                            .getAsDouble();
                                                    recharge();
                                                } else {
                                                    context.showMessageDialog(
                                                            context.getString(R.string.tip),
                                                            error.getMessage(), null);
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                        break;
                    case R.id.refuse:
                        // refuse
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 4,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setFinish_status(1);
                                        chat.setOrder_status(4);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.linearLayout:
                        // 跳转到聊天窗口
                        Intent chatIntent = new Intent(context, ConversationActivity.class);
                        chatIntent.putExtra("conversation_type", "C2C");
                        chatIntent.putExtra("peer", "" + chat.getSeller_user_id());
                        context.startIntentSlideRight(chatIntent);

                        break;
                    default:
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.start:
                        // start
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 2,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        Intent conversationIntent = new Intent(context,
                                                ConversationActivity.class);
                                        conversationIntent.putExtra("conversation_type", "C2C");
                                        conversationIntent.putExtra("peer", "" + chat.getBuyer_user_id());
                                        context.startIntentSlideRight(conversationIntent);
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.comment:
                        // comment
                        Intent commentIntent = new Intent(context, EvaluationActivity.class);
                        commentIntent.putExtra("show_type", "seller");
                        commentIntent.putExtra("user_id", "" + chat.getBuyer_user_id());
                        commentIntent.putExtra("order", chat);
                        context.startIntentSlideRight(commentIntent);
                        break;
                    case R.id.remind:
                        // remind
                        context.showLoading("");
                        operationPresenter.finishOrder(chat.getOrder_sn(),
                                new ChatOperationPresenter.ChatOperationPresenterListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setPay_status(3);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int code, String des) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                .getString(R.string.tip), des, null);
                                    }
                                });

                        break;
                    case R.id.refund:
                        // refund
                        Intent intent = new Intent(context, RefundActivity.class);
                        intent.putExtra("order", chat);
                        context.startIntentSlideRight(intent);
                        break;
                    case R.id.close:
                        // close
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 6,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setFinish_status(1);
                                        chat.setOrder_status(6);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.settlement:
                        // settlement
                        context.showLoading("");
                        operationPresenter.finishOrder(chat.getOrder_sn(),
                                new ChatOperationPresenter.ChatOperationPresenterListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setFinish_status(1);
                                        chat.setPay_status(3);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int code, String des) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                .getString(R.string.tip), des, null);
                                    }
                                });
                        break;
                    case R.id.accept:
                        // accept
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 3,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setOrder_status(3);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.refuse:
                        // refuse
                        context.showLoading("");
                        operationPresenter.invitationHandle(chat.getOrder_sn(), 4,
                                new ChatOperationPresenter.ChatOperationPresenterNewsListener() {

                                    @Override
                                    public void onSuccess() {

                                        context.dismissLoading();
                                        chat.setFinish_status(1);
                                        chat.setOrder_status(4);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException error) {

                                        context.dismissLoading();
                                        context.showMessageDialog(context
                                                        .getString(R.string.tip), error.getMessage(),
                                                null);
                                    }
                                });
                        break;
                    case R.id.linearLayout:
                        // 跳转到聊天窗口
                        Intent chatIntent = new Intent(context, ConversationActivity.class);
                        chatIntent.putExtra("conversation_type", "C2C");
                        chatIntent.putExtra("peer", "" + chat.getBuyer_user_id());
                        context.startIntentSlideRight(chatIntent);

                        break;
                    default:
                        break;
                }
            }
        }

        private void recharge() {

            context.showConfirmDialog(context.getString(R.string.tip),
                    context.getString(R.string.balance_tip_fail),
                    new MessageDialog.MessageDialogListener() {

                        @Override
                        public void confirm() {

                            pay();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        }

        private void pay() {

            DataHelper.getInstance().getUser("" + chat.getSeller_user_id(), new DatabaseCallBack<User>() {

                @Override
                public void onSuccess(User data) {
                    chat.getTopic().setProfile(data);
                    Intent topup = new Intent(context, PaymentActivity.class);
                    topup.putExtra("order_amount", realTotal);
                    topup.putExtra("topic", chat.getTopic());
                    topup.putExtra(	"cost", cost);
                    context.startActivityForResult(topup, 1);
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

}
