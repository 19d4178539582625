/*
 * Shows a new-auth message as emoji-aware text in a chat bubble styled by direction, with tappable
 * links. createView keeps the TextView and the Context that bindView later uses for colours, so it
 * must run first.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.utils.AndroidEmoji;
import cc.obnovo.utils.AndroidUtilities;

@MessageElementProviderLayoutRule
public class NewAuthMessageElementProvider implements MessageElementProvider {
    private TextView textView;
    private Context context;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        textView = (TextView) inflater.inflate(R.layout
                .text_message_item, viewGroup, false);
        this.context = context;
        return textView;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        // The cast requires that only NewAuthMessageElement instances are bound to this provider.
        textView.setText(AndroidEmoji.addEmojiSpans(((NewAuthMessageElement) messageElement).getText()));
        // Own messages get outgoing colours with the wider 20dp padding on the right, others get
        // incoming colours with it on the left; dp converts the values to pixels for the screen
        // density.
        if (messageElement.isSelf()) {
            textView.setTextColor(context.getResources().getColor(R.color.msg_text_out));
            textView.setBackgroundResource(R.drawable.msg_out);
            textView.setPadding(AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(20.0F),
                    AndroidUtilities.dp(10.0F));
        } else {
            textView.setBackgroundResource(R.drawable.msg_in);
            textView.setTextColor(context.getResources().getColor(R.color.text_black));
            textView.setPadding(AndroidUtilities.dp(20.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F),
                    AndroidUtilities.dp(10.0F));
        }
        // Needed for link spans in the text to respond to taps; it is set again on every bind.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
