/*
 * Gives every action a string type and a Bundle payload, both final once constructed; the payload
 * may be null.
 */
package cc.obnovo.flux.core;

import android.os.Bundle;

/**
 * Action 基类
 */
public abstract class BaseAction implements Action {
    // 设计成final
    public final String actionType;
    public final Bundle extras;

    protected BaseAction(String actionType, Bundle extras) {
        this.actionType = actionType;
        this.extras = extras;
    }
}
