/*
 * Binds course orders to list rows showing the other user's avatar and name, the course title,
 * cover and list price, the amount paid, and a status label. The current user's id is compared
 * with the order's buyer id in three places: to pick which paid amount to show, to decide which
 * action buttons appear, and, in MyOnClick, to pick the conversation peer. The pay status chooses
 * the label text and color and which of the refund and consumption buttons become visible. Each
 * bound row gets one MyOnClick holding its order. That listener opens a conversation with the
 * other party or the order detail screen, depending on the id of the view that was clicked.
 */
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
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.CourseOrderDetailActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OrderCourseAdapter extends BaseAdapter {
    private BaseActivity baseActivity;
    /**
     * The constructor replaces this list with the caller's list, so the adapter reads the caller's
     * list directly and reflects changes made to it.
     */
    private List<OrderCourse> data = new ArrayList<OrderCourse>();
    private LayoutInflater inflater;

    public OrderCourseAdapter(BaseActivity baseActivity, List<OrderCourse> data) {
        this.baseActivity = baseActivity;
        this.data = data;
        inflater = LayoutInflater.from(baseActivity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrderCourse getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the row's views so binding code reaches them through fields instead of repeated
     * lookups.
     */
    public class ListItemView {
        public LinearLayout user_info_line;
        public CircleImageView avatar;
        public TextView user_name;//用户名字
        public TextView order_status_label;//状态
        public TextView title;//课程名
        public TextView amount;//原价
        public TextView real_amount;//实际付金额
        public ImageView cover_url;//封面图
        public View course_info_lin;
        public Button share;//分享
        public Button refuse;//退款
        public Button consumption;//申请消费
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // Declared outside the first try so the second block can bind and attach listeners for the
        // same order.
        OrderCourse data = null;
        try{
            data = getItem(position);
            if (convertView == null || !(convertView.getTag() instanceof ListItemView)) {
                listItemView = new ListItemView();
                convertView = inflater.inflate(R.layout.order_course_item, null);
                listItemView.user_info_line = (LinearLayout) convertView.findViewById(R.id.user_info_line);
                listItemView.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                listItemView.user_name = (TextView) convertView.findViewById(R.id.user_name);
                listItemView.order_status_label = (TextView) convertView.findViewById(R.id.order_status_label);
                listItemView.title = (TextView) convertView.findViewById(R.id.title);
                listItemView.amount = (TextView) convertView.findViewById(R.id.amount);
                listItemView.real_amount = (TextView) convertView.findViewById(R.id.real_amount);
                listItemView.cover_url = (ImageView) convertView.findViewById(R.id.cover_url);
                listItemView.share = (Button) convertView.findViewById(R.id.share);
                listItemView.refuse = (Button) convertView.findViewById(R.id.refuse);
                listItemView.consumption = (Button) convertView.findViewById(R.id.consumption);
                listItemView.course_info_lin = convertView.findViewById(R.id.course_info_lin);
                convertView.setTag(convertView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
        }catch (Exception e){
            // If building the row fails, the error is logged and the view that was passed in is
            // returned without any data bound.
            Timber.e(e,"OrderCourseAdapter");
            return convertView;
        }

        try{
            // All three action buttons start hidden. The pay-status switch below turns on only
            // those that apply to this order and this viewer.
            listItemView.share.setVisibility(View.GONE);
            listItemView.refuse.setVisibility(View.GONE);
            listItemView.consumption.setVisibility(View.GONE);
            // A single listener holding this row's order serves the user area and all three
            // buttons. It tells them apart by view id.
            MyOnClick myOnClick = new MyOnClick(data);
            //点击用户信息一块
            listItemView.user_info_line.setOnClickListener(myOnClick);
            //分享
            listItemView.share.setOnClickListener(myOnClick);
            //退款
            listItemView.refuse.setOnClickListener(myOnClick);
            //申请消费
            listItemView.consumption.setOnClickListener(myOnClick);

            //头像
            listItemView.avatar.setImageResource(R.mipmap.default_head);
            // The default head is set before the load so it shows while the image arrives, and
            // error() puts it back if the load fails.
            Glide.with(baseActivity.getApplicationContext())  .load(data.getProfile().getAvatar_small()).error(R.mipmap.default_head).into(listItemView.avatar);
            //用户名字
            listItemView.user_name.setText(data.getProfile().getFull_name());
            //课程名
            listItemView.title.setText(data.getCourse().getTitle());
            //课程售价，原价
            listItemView.amount.setText(UserUtil.getCurrencySymbol(data.getCourse().getCurrency())+ToolsUtils.roundToTwoDecimals(data.getCourse().getAmount()));
            //课程实际支付价
            if(data.getBuyer_user_id().equals(baseActivity.getLangLandApp().getCurrentUser().getUser_id())){
                // The buyer sees the initiative-side currency and amount, and any other viewer
                // sees the passive side. Both are prefixed with the total_amount1 string.
                listItemView.real_amount.setText(baseActivity.getString(R.string.total_amount1) + UserUtil.getCurrencySymbol(data.getCurrency_initative())+ToolsUtils.roundToTwoDecimals(data.getAmount_initative()));
            }else{
                listItemView.real_amount.setText(baseActivity.getString(R.string.total_amount1)+UserUtil.getCurrencySymbol(data.getCurrency_passive())+ToolsUtils.roundToTwoDecimals(data.getAmount_passive()));
            }

            //封面图片
            Glide.with(baseActivity.getApplicationContext())
                    .load(data.getCourse().getCover_url()).error(R.mipmap.default_head)
                    .into(listItemView.cover_url);


            // Statuses map as follows: 1 is to be consumed, 2 is pending confirmation, 3 is used,
            // 4 is refunding and 5 is money returned. Statuses 1 and 2 use the text_bluec9 color,
            // and the rest use text_color. Any other value leaves the label untouched and all
            // buttons hidden.
            switch (data.getPay_status()) {
                case 1:
                    // Only the buyer gets buttons here. The consumption button always shows, and
                    // the refund button shows unless the course type is 3. For example, a buyer of
                    // a type-3 course sees only the consumption button.
                    if(data.getBuyer_user_id().equals(baseActivity.getLangLandApp().getCurrentUser().getUser_id())){
                        listItemView.consumption.setVisibility(View.VISIBLE);
                        if(3 != data.getCourse().getType()){
                            listItemView.refuse.setVisibility(View.VISIBLE);
                        }
                    }
                    listItemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_bluec9));
                    listItemView.order_status_label.setText(baseActivity.getString(R.string.to_be_consumed));
                    break;
                case 2:
                    // Same buyer rule as status 1, but with no consumption button, so a buyer of a
                    // type-3 course sees no button at all.
                    if (data.getBuyer_user_id().equals(baseActivity.getLangLandApp().getCurrentUser().getUser_id())) {
                        if( 3 != data.getCourse().getType()){
                            listItemView.refuse.setVisibility(View.VISIBLE);
                        }
                    }
                    listItemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_bluec9));
                    listItemView.order_status_label.setText(baseActivity.getString(R.string.pending_confirmation));
                    break;
                case 3:
                    listItemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color));
                    listItemView.order_status_label.setText(baseActivity.getString(R.string.used));
                    break;
                case 4:
                    // While a refund is in progress, the refund button shows for every viewer, not
                    // only the buyer.
                    listItemView.refuse.setVisibility(View.VISIBLE);
                    listItemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color));
                    listItemView.order_status_label.setText(baseActivity.getString(R.string.refunding));
                    break;
                case 5:
                    listItemView.order_status_label.setTextColor(baseActivity.getResources().getColor(R.color.text_color));
                    listItemView.order_status_label.setText(baseActivity.getString(R.string.backed_money));
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            // A failure while filling the row is logged, and the partly filled view is still
            // returned.
            Timber.e(e,"OrderCourseAdapter");
        }
        return convertView;
    }

    /**
     * 点击
     */
    public class MyOnClick implements View.OnClickListener {

        /**
         * The order of the row this listener was created for. Every branch of onClick reads from
         * it.
         */
        private OrderCourse orderCourse;

        public MyOnClick(OrderCourse orderCourse) {
            this.orderCourse = orderCourse;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.user_info_line://点击用户信息一块
                    // An analytics event is recorded before the conversation screen opens.
                    MobclickAgentEvent.onEvent(baseActivity,"course_order_avatar");
                    Intent it = new Intent(baseActivity, ConversationActivity.class);
                    it.putExtra("conversation_type", "C2C");
                    // The peer is the other party of the order: the seller when the current user
                    // is the buyer, otherwise the buyer.
                    if(orderCourse.getBuyer_user_id().equals(baseActivity.getLangLandApp().getCurrentUser().getUser_id())){
                        it.putExtra("peer", orderCourse.getSeller_user_id());
                    }else{
                        it.putExtra("peer", orderCourse.getBuyer_user_id());
                    }
                    baseActivity.startIntentSlideRight(it);
                    break;
                case R.id.share://分享
                    // Tapping share has no effect.
                    break;
                case R.id.refuse://退款
                // Refund and consumption fall through to the same action: both open the order
                // detail screen with the order passed under order_model.
                case R.id.consumption://申请消费
                    Intent intent = new Intent(baseActivity, CourseOrderDetailActivity.class);
                    intent.putExtra("order_model",orderCourse);
                    baseActivity.startIntentSlideRight(intent);
                    break;
                default:
                    // Any other view id also opens the order detail screen with the same extra.
                    Intent intent1 = new Intent(baseActivity, CourseOrderDetailActivity.class);
                    intent1.putExtra("order_model",orderCourse);
                    baseActivity.startIntentSlideRight(intent1);
                    break;
            }
        }
    }
}
