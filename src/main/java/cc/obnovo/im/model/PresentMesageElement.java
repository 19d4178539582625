/*
 * Holds a reward message, reading its text and reward id from message_content.op_content when it
 * is constructed, and describes itself with a bracketed localized label.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentMesageElement extends MessageElement {
    private String msg;
    private String rewardId;

    public PresentMesageElement(MessageElementType messageElementType, TIMMessage imMessage,
            JSONObject content) {
        super(messageElementType, imMessage, content);
        // A missing key only prints the error and leaves later fields null. For example, a missing
        // reward_id leaves rewardId null while msg is already set; a missing reward_msg leaves
        // both null.
        try {
            JSONObject sub = content.getJSONObject("message_content").getJSONObject("op_content");
            msg = sub.getString("reward_msg");
            rewardId = sub.getString("reward_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDescription() {
        return "["
                + LangLandApp.instance.getResources().getString(R.string.reward_message_1)
                + "]";
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Lets the provider write a default text back when the message carried none.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRewardId() {
        return rewardId;
    }
}
