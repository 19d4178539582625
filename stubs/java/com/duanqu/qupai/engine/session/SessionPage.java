/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: a
 * recorder screen started by a SessionPageRequest.
 */
package com.duanqu.qupai.engine.session;

public interface SessionPage {
    SessionPageRequest getPageRequest();
}
