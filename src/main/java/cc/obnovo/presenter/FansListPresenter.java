/*
 * Fetches one page of a user's fans, turns each returned user into a UIContact, caches each parsed
 * user in ProfileManager and hands the list to a LoadDataCallBack. The isRefresh flag chooses both
 * the URL and which callback pair, refreshed or loaded, receives the result or the error.
 */
package cc.obnovo.presenter;

import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.UIContact;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.LoadDataCallBack;
import cc.obnovo.utils.ProfileManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FansListPresenter {
    LoadDataCallBack<List<UIContact>> listCallBack;

    public void loadFans(int page, LoadDataCallBack<List<UIContact>> listCallBack, final boolean isRefresh, String accessToken) {
        this.listCallBack = listCallBack;
        String url = HttpConstants.FANS_LIST_URL + "?access_token=" + accessToken;
        // A refresh sends no page parameter; loading more with page 3 gives FANS_LIST_URL +
        // ?access_token=T&page=3.
        if (!isRefresh) {
            url += "&page=" + page;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONArray response) {
                try {
                    List<UIContact> conList = new ArrayList<>();
                    int count = response.length();
                    Gson gson = GsonManager.getInstance().createGson();
                    for (int i = 0; i < count; i++) {
                        try {
                            JSONObject userObject = response.getJSONObject(i);
                            String json = userObject.toString();
                            User user = gson.fromJson(json, User.class);
                            UIContact contact = new UIContact(0, user.getUser_id(), user.getFull_name(), user.getAvatar_original(), user.getCountry(), user);
                            conList.add(contact);
                            // Users are cached as they are parsed, even if the callback below
                            // turns out to be null.
                            ProfileManager.getInstance().cacheUser(user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad element stops the loop; contacts parsed before it are still
                            // delivered.
                            break;
                        }
                    }
                    // Inside the subscriber this name resolves to the method parameter it
                    // captured, so a null callback passed in drops the results.
                    if (listCallBack == null)
                        return;
                    if (isRefresh) {
                        listCallBack.onDataRefreshed(conList);
                    } else {
                        listCallBack.onDataLoaded(conList);
                    }
                } catch (Exception e) {
                    Timber.e(e, "FansList onSuccess Exception");
                    // Any other exception, such as a null response or a Gson failure, is reported
                    // through onFailure with no error body, so the callback still hears about it.
                    onFailure(statusCode, e, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (listCallBack != null) {
                    if (isRefresh) {
                        listCallBack.onRefreshError(statusCode, error.getMessage());
                    } else {
                        listCallBack.onLoadError(statusCode, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Clears only the stored field; each subscriber already holds its own reference to the
     * callback it was given.
     */
    public void detach() {
        this.listCallBack = null;
    }
}
