/*
 * Wraps a TIM group-tips element, exposes its tips type and user list, and hides itself unless the
 * tip is a join.
 */
package cc.obnovo.im.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMMessage;

import java.util.List;

public class GroupTipsMessageElement extends MessageElement {
    public GroupTipsMessageElement(MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    /**
     * 获取消息Element，参考 {@link TIMElem}
     */
    @Override
    public TIMElem getElem() {
        return getTipsElem();
    }

    public TIMGroupTipsElem getTipsElem() {
        return (TIMGroupTipsElem) super.getElem();
    }

    public TIMGroupTipsType getTipsType() {
        return getTipsElem().getTipsType();
    }

    /**
     * GroupTipsMessageElementProvider sorts the list returned here with Collections.sort before
     * building its text.
     */
    public List<String> getUserList() {
        return getTipsElem().getUserList();
    }

    @Override
    public boolean isHidden() {
        switch (getTipsType()) {
            case Join:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns the same localized text for every tips type, whether the tip is hidden or not.
     */
    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.grouptips_notification);
    }
}
