/*
 * Shows an element as a single tip line. createView inflates the tip layout and keeps its
 * TextView, and bindView fills that view, so bindView must follow createView on the same instance.
 * The layout rule hides name, status and time.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;

/**
 * Shows an UnknownMessageElement as a tip line saying the message cannot be shown.
 */
@MessageElementProviderLayoutRule(showName = false, showStatus = false, showTips = true, showTime = false)
public class UnknownMessageElementProvider implements MessageElementProvider {
    private TextView tipsView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        tipsView = (TextView) inflater.inflate(R.layout.tips_message_item, viewGroup, false);
        return tipsView;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        // The cast assumes only UnknownMessageElement reaches this provider; getText supplies a
        // default string when the element has no text.
        tipsView.setText(((UnknownMessageElement) messageElement).getText());
    }
}
