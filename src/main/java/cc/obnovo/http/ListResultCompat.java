/*
 * A page of results that keeps resp_data as a raw Gson JsonArray with its next_page string.
 * HttpResponseJSONArrayCompatSubscriber reads this type.
 */
package cc.obnovo.http;

import com.google.gson.JsonArray;

@Deprecated
public class ListResultCompat {
    JsonArray resp_data;
    String next_page;

    public JsonArray getResp_data() {
        return resp_data;
    }

    public String getNext_page() {
        return next_page;
    }
}
