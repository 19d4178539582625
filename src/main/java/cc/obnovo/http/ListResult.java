/*
 * A generic page of results that holds a typed resp_data list and a next_page string, both read
 * through getters.
 */
package cc.obnovo.http;

import java.util.List;

public class ListResult<T> {
    List<T> resp_data;
    String next_page;

    public List<T> getResp_data() {
        return resp_data;
    }

    public String getNext_page() {
        return next_page;
    }
}
