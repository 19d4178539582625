/*
 * Searches users by name and passes one page of results to a callback. search() picks the guest
 * endpoint or the one with the access token, adds last_id for later pages and sets firstPage.
 * onSuccess() parses the array into users and calls showResults with the construction-time index
 * for the first page, or appendResults otherwise. Name encoding reuses
 * SearchPresenter.encodeParam.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class SearchUserPresenter extends HttpResponseJSONArrayCompatSubscriber<ListResultCompat> {
    private BaseActivity activity;
    /**
     * Returned only with showResults; appendResults receives no index.
     */
    private int index = 0;
    private SearchCallBack callback;
    /**
     * Set when a search is sent with last_id of zero or less, and cleared when a later page is
     * asked for.
     */
    private boolean firstPage = false;

    public interface SearchCallBack {
        void appendResults(List<User> users);

        void showResults(List<User> users, int search_index);
    }

    public SearchUserPresenter(BaseActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * 查询用户
     *
     * @param search
     * @param last_id 最后一个用户id
     * @param back
     */
    public void search(String search, int last_id, SearchCallBack back) {
        callback = back;
        String url;
        if (activity.getLangLandApp().getCacheData() == null) {
            url = HttpConstants.SEARCH_ALT_URL + "?name=" + SearchPresenter.encodeParam(search);
        } else {
            url = HttpConstants.SEARCH_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&name=" + SearchPresenter.encodeParam(search);
        }
        // last_id 40 adds "&last_id=40" and sends the reply to appendResults, while 0 sends no
        // last_id and sends the reply to showResults.
        if (last_id > 0) {
            url += "&last_id=" + last_id;
            firstPage = false;
        } else {
            firstPage = true;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, this);
    }

    @Override
    public void onSuccess(int statusCode, String responseBody, JSONArray responseList) {
        try {
            List<User> users = JsonUtils.parseList(responseList.toString(), User.class);
            if (firstPage) {
                callback.showResults(users, index);
            } else {
                callback.appendResults(users);
            }
        } catch (Exception e) {
            // Parse failures are only logged; neither callback runs.
            Timber.e(e, "SearchUserPresenter decode json error");
        }
    }

    /**
     * Request failures produce no callback.
     */
    @Override
    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

    }

}
