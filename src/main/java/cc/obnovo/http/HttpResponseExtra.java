/*
 * Exposes intimacy_info through a getter only. There is no setter, so the value is set by the code
 * that builds the object.
 */
package cc.obnovo.http;

import cc.obnovo.datacenter.model.IntimacyInfo;

/**
 * HTTP响应的额外数据
 */
public class HttpResponseExtra {
    private IntimacyInfo intimacy_info;

    public IntimacyInfo getIntimacy_info() {
        return intimacy_info;
    }
}
