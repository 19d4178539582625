/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: the
 * JSONSupport made with Jackson's ObjectMapper (served by Maven).
 */
package com.duanqu.qupai.jackson;

import com.duanqu.qupai.json.JSONSupport;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONSupportImpl implements JSONSupport {
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public String writeValue(Object value) throws Exception {
        return mapper.writeValueAsString(value);
    }
}
