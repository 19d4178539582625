/*
 * Stand-in for the Meipai share SDK, written from the app's callers: asks the Meipai app to share
 * a message (command 1).
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;

public class MeipaiSendMessageRequest extends BaseRequest {
    private MeipaiMessage message;
    private int scene;

    public void setMessage(MeipaiMessage message) {
        this.message = message;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    @Override
    public boolean checkArgs() {
        return message != null && message.checkArgs();
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putInt("mp_scene", scene);
        message.toBundle(bundle);
    }

    @Override
    protected int getType() {
        return 1;
    }
}
