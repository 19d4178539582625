/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: makes the
 * app's VideoSessionClient for a recorder screen. It travels inside a SessionPageRequest, so it is
 * Serializable.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public interface SessionClientFactory extends Serializable {
    VideoSessionClient createSessionClient(Context context, Serializable data);
}
