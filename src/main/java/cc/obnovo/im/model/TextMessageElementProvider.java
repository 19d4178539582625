/*
 * Shows a TextMessageElement as a single TextView bubble. createView inflates the view and keeps
 * it together with the context. bindView sets the emoji-rendered text, then chooses colour,
 * background and padding by sender.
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

import com.tencent.TIMTextElem;

//@formatter:off
/**
 * 负责显示 TextMessageElement 中的内容，比如文本气泡
 */
//@formatter:on
@MessageElementProviderLayoutRule
public class TextMessageElementProvider implements MessageElementProvider{

    private TextView textView;
    private Context context;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent){
        // The inflated root is the TextView itself, so the cast holds only while the layout's root
        // is a TextView.
        textView = (TextView) inflater.inflate(R.layout.text_message_item, null);
        this.context = context;
        return textView;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate){

        TIMTextElem textElem = (TIMTextElem)messageElement.getElem();
        // The raw text goes through AndroidEmoji.addEmojiSpans before display.
        textView.setText(AndroidEmoji.addEmojiSpans(textElem.getText()));

        if(messageElement.isSelf()) {
            textView.setTextColor(context.getResources().getColor(R.color.msg_text_out));
            textView.setBackgroundResource(R.drawable.msg_out);
            // Outgoing bubbles get 20dp of padding on the right and incoming ones 20dp on the
            // left, with 10dp on the other three sides.
            textView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(20), AndroidUtilities.dp(10));
        } else {
            textView.setBackgroundResource(R.drawable.msg_in);
            textView.setTextColor(context.getResources().getColor(R.color.text_black));
            textView.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));
        }
        // LinkMovementMethod lets clickable spans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
