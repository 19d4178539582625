/*
 * Fills the chat bubble for a course-order message: title, cover, price in the current user's
 * currency, a pay-status label, and a tap that opens the order's detail screen. createView
 * inflates the layout once and keeps the child views in fields that bindView then writes, so
 * createView must run first. The layout rule annotation is applied with its default values.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.CourseOrderDetailActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

@MessageElementProviderLayoutRule
public class CourseMessageElementProvider implements MessageElementProvider {

    private TextView titleView;
    private ImageView coverView;
    private TextView stateView;
    private TextView priceView;
    private View view;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        view = layoutInflater.inflate(R.layout.layout_im_course_order, parent, false);
        coverView = (ImageView) view.findViewById(R.id.iv_cover);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        stateView = (TextView) view.findViewById(R.id.tv_state);
        return view;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate itemDelegate) {
        final OrderCourse orderCourse = ((CourseOrderMesageElement) messageElement).getOrderCourse();
        titleView.setText(orderCourse.getCourse().getTitle());
        String currencySymbol = UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency());
        // Concatenating with "" turns the owner id, whatever its type, into its string form for
        // the equals check below.
        String user_id = orderCourse.getCourse().getUser_id() + "";
        String target_amount = "" + orderCourse.getCourse().getAmount();
        String amount_initative = "";
        // The course owner sees the course's listed amount, and any other user sees the order's
        // amount_initative. For example, with a course amount of 100 and an initiative amount of
        // 80, the owner sees the symbol plus 100 and everyone else sees the symbol plus 80.
        if (user_id.equals(LangLandApp.instance.getCurrentUser().getUser_id())) {
            amount_initative = target_amount;
        } else {
            amount_initative = orderCourse.getAmount_initative() + "";
        }
        priceView.setText(currencySymbol + amount_initative);
        if (messageElement.isSelf()) {
            view.setBackgroundResource(R.drawable.send_file_me);
        } else {
            view.setBackgroundResource(R.drawable.send_file_ta);
        }
        // If the cover fails to load, the default head image is shown instead.
        Glide.with(view.getContext()).load(orderCourse.getCourse().getCover_small_url()).error(R.mipmap.default_head).into(coverView);
        String text = "";
        // Maps pay_status 1 to 5 to a label, and any other value leaves the text empty. Code 2
        // uses pending_confirmation here, while the element's own description uses confirm_consume
        // for the same code.
        switch (orderCourse.getPay_status()) {
            case 1:
                text = view.getContext().getResources().getString(R.string.payed);
                break;
            case 2:
                text = view.getContext().getResources().getString(R.string.pending_confirmation);
                break;
            case 3:
                text = view.getContext().getResources().getString(R.string.used);
                break;
            case 4:
                text = view.getContext().getResources().getString(R.string.backing_money);
                break;
            case 5:
                text = view.getContext().getResources().getString(R.string.backed_money);
                break;
            default:
                break;
        }
        // The space is appended in every case, so an unknown status shows " " rather than an empty
        // string.
        text += " ";
        stateView.setText(text);
        // The listener captures this bind's orderCourse, and each bind replaces the previous
        // listener, so a tap opens the order bound last.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CourseOrderDetailActivity.class);
                intent.putExtra("order_sn", orderCourse.getOrder_sn());
                view.getContext().startActivity(intent);
            }
        });
    }
}
