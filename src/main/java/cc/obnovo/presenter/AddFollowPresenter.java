/*
 * Holds the activity and a SparseArray of follow listeners until release() drops both.
 */
package cc.obnovo.presenter;

import android.util.SparseArray;

import cc.obnovo.activity.base.BaseActivity;

/**
 * 添加关注管理
 *
 */
public class AddFollowPresenter {

    private BaseActivity activity;

    // 添加关注管理
    private SparseArray<AddFollowListener> followListeners = new SparseArray<>();

    public AddFollowPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 添加关注监听
     *
     */
    public interface AddFollowListener {
    }

    /**
     * After release both fields are null, so the presenter must not be used or released again.
     */
    public void release() {
        activity = null;
        followListeners.clear();
        followListeners = null;
    }

}
