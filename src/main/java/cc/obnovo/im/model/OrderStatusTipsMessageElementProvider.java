/*
 * Shows an order-status tip as a single line of text, with no name, time or status, as its layout
 * rule specifies. createView caches the inflated TextView in a field, and bindView then fills it
 * for each message.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;

@MessageElementProviderLayoutRule(showName = false, showTime = false, showTips = true, showStatus = false)
public class OrderStatusTipsMessageElementProvider implements MessageElementProvider {
    private TextView tipsView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        tipsView = (TextView) inflater.inflate(R.layout.tips_message_item, parent, false);
        return tipsView;
    }

    @Override
    public void bindView(MessageElement msg, final ConversationDelegate delegate) {
        // Visibility is reset first because a reused view may have been hidden by an earlier bind.
        tipsView.setVisibility(View.VISIBLE);
        final OrderStatusTipsMessageElement orderElement = (OrderStatusTipsMessageElement) msg;
        try {
            String tips = orderElement.getTips();
            // Null or empty tips, such as those from ops other than update_order, hide the row
            // instead of leaving a blank line.
            if (TextUtils.isEmpty(tips)) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(tips);
            }
        } catch (Exception e) {
            tipsView.setVisibility(View.GONE);
        }
    }

}
