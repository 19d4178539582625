/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: the logged-in user's
 * blacklist, kept by the in-process service. A blacklisted user's C2C messages to this user fail.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps each logged-in user's blacklist in process memory through TIMLocalService, where the
 * Tencent IM SDK stores it on its server; every listed user comes back as a result, with no
 * per-user failure.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void addBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        change(users, true, cb);
    }

    public void delBlackList(List<String> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        change(users, false, cb);
    }

    public void getBlackList(TIMValueCallBack<List<String>> cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMLocalService.answer(cb, null, 6014, "not logged in");
            return;
        }
        List<String> list;
        synchronized (TIMLocalService.LOCK) {
            list = new ArrayList<String>(TIMLocalService.blackList(me));
        }
        TIMLocalService.answer(cb, list, 0, null);
    }

    private void change(List<String> users, boolean add, TIMValueCallBack<List<TIMFriendResult>> cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMLocalService.answer(cb, null, 6014, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        synchronized (TIMLocalService.LOCK) {
            Set<String> black = TIMLocalService.blackList(me);
            for (String u : users) {
                if (add) {
                    black.add(u);
                } else {
                    black.remove(u);
                }
                results.add(new TIMFriendResult(u));
            }
        }
        TIMLocalService.answer(cb, results, 0, null);
    }
}
