/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: a group tips element
 * (who joined); made by the in-process service when a member is added to a group.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final List<String> userList;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, List<String> userList) {
        type = TIMElemType.GroupTips;
        this.tipsType = tipsType;
        this.userList = new ArrayList<String>(userList);
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public List<String> getUserList() {
        return userList;
    }
}
