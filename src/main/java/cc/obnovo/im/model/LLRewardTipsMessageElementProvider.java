/*
 * Shows a reward tip as a bare tip row with no name, status or time, taking from the element's
 * "content" JSON the text keyed by the current user's id. If that text is empty, or any step
 * throws, the row is hidden, so each user sees only the line addressed to them.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import org.json.JSONObject;

@MessageElementProviderLayoutRule(showName = false, showStatus = false, showTips = true, showTime = false)
public class LLRewardTipsMessageElementProvider implements MessageElementProvider {
    private TextView tipsView;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        tipsView = (TextView) inflater.inflate(R.layout.tips_message_item, viewGroup, false);

        return tipsView;
    }

    @Override
    public void bindView(MessageElement messageElement, ConversationDelegate delegate) {
        // Reset to visible first, because a reused view may have been hidden by an earlier bind.
        tipsView.setVisibility(View.VISIBLE);

            LLRewardTipsMessageElement element = (LLRewardTipsMessageElement) messageElement;

            try {
                String content = element.getContent();
                // content is itself a JSON string, e.g. {"42":"You received a reward"}; for user
                // id 42 the id is turned into the key "42" and "You received a reward" is shown,
                // while a missing key throws and lands in the catch.
                String result = new JSONObject(content).getString(LangLandApp.instance.getCurrentUser().getUser_id() + "");
                if (TextUtils.isEmpty(result)) {
                    tipsView.setVisibility(View.GONE);
                } else {
                    // Both branches set the same text, so sender and receiver see identical
                    // output.
                    if (messageElement.isSelf()) {
                        tipsView.setText(result);
                    } else {
                        tipsView.setText(result);
                    }
                }
            } catch (Exception e) {
                tipsView.setVisibility(View.GONE);
            }
    }
}
