/*
 * Concrete call action; it adds only a public constructor to BaseAction.
 */
package cc.obnovo.flux.voip;

import android.os.Bundle;

import cc.obnovo.flux.core.BaseAction;

/**
 * 封装事件以及跟事件相关的数据
 *
 */

public class VOIPAction extends BaseAction {
    public VOIPAction(String actionType, Bundle extras) {
        super(actionType, extras);
    }
}
