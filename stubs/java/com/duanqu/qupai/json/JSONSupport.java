/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: turns a
 * scene description into JSON text; com.duanqu.qupai.jackson.JSONSupportImpl does it with Jackson.
 */
package com.duanqu.qupai.json;

public interface JSONSupport {
    String writeValue(Object value) throws Exception;
}
