package com.duanqu.qupaicustomui.engine.session;

import android.content.Context;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupaicustomui.QuPaiManager;

import java.io.Serializable;

/**
 * Every recorder screen gets the one shared client of QuPaiManager; the request data is not used.
 */
public class VideoSessionClientFactoryImpl implements SessionClientFactory {

    @Override
    public VideoSessionClient createSessionClient(Context context, Serializable data) {
        return QuPaiManager.getInstance().getVideoSessionClient(context);
    }
}
