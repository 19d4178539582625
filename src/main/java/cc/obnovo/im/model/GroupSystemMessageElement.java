/*
 * Wraps a group system element from the TIM SDK and uses its subtype to decide whether the message
 * is shown.
 */
package cc.obnovo.im.model;

import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;

public class GroupSystemMessageElement extends MessageElement {
    /**
     * 获取消息Element，参考 {@link TIMElem}
     */
    @Override
    public TIMElem getElem() {
        return getSystemElem();
    }

    public TIMGroupSystemElem getSystemElem() {
        return (TIMGroupSystemElem) super.getElem();
    }

    public TIMGroupSystemElemType getSubtype() {
        return getSystemElem().getSubtype();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHidden() {
        // Only the group-deleted, invited and kicked-off subtypes fall through to return false and
        // are shown. Every other subtype is hidden.
        switch (getSubtype()) {
            case TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE:
                // 被管理员删除群
            case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                // 被邀请加入群
            case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                // 被踢接收
                return false;
            default:
                return true;
        }
    }

    /**
     * Protected, so it can be reached only from subclasses or this package. It passes null for
     * both arguments of the base constructor.
     */
    protected GroupSystemMessageElement() {
        // group system message
        super(null, null);
    }
}
