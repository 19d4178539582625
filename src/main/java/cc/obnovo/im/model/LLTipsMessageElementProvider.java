/*
 * Shows an LLTipsMessageElement's tip text in a bare tip row with no name, status or time, and
 * hides the row when there is no text.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;

@MessageElementProviderLayoutRule(showName = false, showStatus = false, showTips = true, showTime = false)
public class LLTipsMessageElementProvider implements MessageElementProvider {
    private TextView tipsView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        tipsView = (TextView) inflater.inflate(R.layout.tips_message_item, viewGroup, false);

        return tipsView;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        // Made visible first, so a view hidden for an earlier empty tip shows again.
        tipsView.setVisibility(View.VISIBLE);

            LLTipsMessageElement element = (LLTipsMessageElement) messageElement;

            try {
                String content = element.getTips();
                // Covers both null tips from an unrecognised op and the "" that an update_order
                // tip returns for users without an entry.
                if (TextUtils.isEmpty(content)) {
                    tipsView.setVisibility(View.GONE);
                } else {
                    tipsView.setText(content);
                }
            } catch (Exception e) {
                tipsView.setVisibility(View.GONE);
            }
    }
}
