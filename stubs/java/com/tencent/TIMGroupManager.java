/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the logged-in user's
 * receive option per group (default ReceiveAndNotify), kept by the in-process service.
 */
package com.tencent;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMLocalService.answer(cb, null, 6014, "not logged in");
            return;
        }
        TIMLocalService.answer(cb, new TIMGroupSelfInfo(TIMLocalService.recvOpt(me, groupId, null)), 0, null);
    }

    public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMLocalService.answer(cb, 6014, "not logged in");
            return;
        }
        TIMLocalService.recvOpt(me, groupId, opt);
        TIMLocalService.answer(cb, 0, null);
    }
}
