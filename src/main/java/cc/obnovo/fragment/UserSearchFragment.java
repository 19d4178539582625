/*
 * Shows a list of users that starts with recommended users and switches to paged search results
 * when a key is given. The first time the view is created, the recommended users come from
 * CrashData.userList or are fetched over HTTP, saved to the database and added after a placeholder
 * entry with id "-1". search() bumps a request counter and asks SearchUserPresenter for the first
 * page. Results arrive through showResults, which drops replies with an old counter, and through
 * appendResults for later pages. setBaseActivity must be called before the view is created,
 * because initData and the adapter both use baseActivity.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.UserListAdapter;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MyListView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.SearchUserPresenter;
import cc.obnovo.utils.JsonUtils;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchUserPresenter.SearchCallBack {
    /**
     * Kept between view creations, so onCreateView returns the same inflated layout instead of
     * inflating a new one.
     */
    private View rootView;
    private BaseActivity baseActivity;

    private MyListView listView;
    private UserListAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place, so notifyDataSetChanged picks
     * up every change, and each new adapter built in onViewCreated wraps this same list.
     */
    private List<User> data = new ArrayList<User>();

    private String searchKey;
    /**
     * Incremented by every search() call, including clearing the key. For example, typing "a"
     * makes the counter 1 and then "ab" makes it 2, so a late reply tagged 1 is ignored by
     * showResults.
     */
    private int searchRequestId = 0;
    /**
     * getId() of the last user on the latest page. It is 0 for a first page and is passed to the
     * presenter as the paging position for load-more.
     */
    private int lastUserId = 0;

    /**
     * Makes initData run once per fragment instance, so a second onViewCreated does not fetch or
     * add the recommended users again.
     */
    private boolean firstCreate = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.user_search_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (firstCreate) {
            firstCreate = false;
            initData();
        }
        listView = (MyListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh stays off, and load-more stays off until showResults turns it on after
        // the first search page.
        listView.setRefreshable(false);
        listView.setIs_load(false);
        adapter = new UserListAdapter(baseActivity, data);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            // Asks for the page after lastUserId for the current key, tagged with the current
            // request id. appendResults does not check that id.
            @Override
            public void onLoadingMore() {
                new SearchUserPresenter(baseActivity, searchRequestId)
                        .search(searchKey, lastUserId, UserSearchFragment.this);
            }
        });
    }

    /**
     * Reuses users already in CrashData.userList, or otherwise fetches recommended users, adding
     * the access token only when cached login data exists.
     */
    private void initData() {
        if (CrashData.userList.size() > 0) {
            prependCachedUsers();
        } else {
            String url = HttpConstants.RECOMMEND_USER_URL;
            if (baseActivity.getLangLandApp().getCacheData() != null)
                url = url + "?access_token="
                        + baseActivity.getLangLandApp().getCacheData()
                        .getAccessToken();
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,
                    new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                        @Override
                        public void onSuccess(int statusCode, String next_page, JSONArray response) {
                            try {
                                // A parsed list that is null or empty leaves everything unchanged.
                                // Parse errors are caught silently.
                                List<User> list = JsonUtils.parseList(response.toString(), User.class);
                                if (list != null && list.size() > 0) {
                                    // The users are added to the shared cache and saved to the
                                    // database before being shown, so the next initData call can
                                    // reuse them without a request.
                                    CrashData.userList.addAll(list);
                                    for (User user : list) {
                                        DataHelper.getInstance().insertUser(user);
                                    }
                                    prependCachedUsers();
                                    // Guarded because initData runs in onViewCreated before the
                                    // adapter is built.
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {

                        }
                    });
        }
    }

    /**
     * Adds a placeholder user with id "-1" followed by every cached user to the end of data, and
     * adds nothing when the cache is empty. search() clears data first, so in that case the block
     * starts the list.
     */
    private void prependCachedUsers() {
        if (CrashData.userList.size() > 0) {
            User user = new User();
            user.setUser_id("-1");
            data.add(user);
            data.addAll(CrashData.userList);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = (User) parent.getAdapter().getItem(position);
        // Clicks on the "-1" placeholder row are ignored.
        if (user == null || "-1".equals(user.getUser_id())) return;
        // User ids are compared as strings. Clicking yourself opens profile editing with the user
        // as a Parcelable, and clicking anyone else opens a C2C conversation with that user's id
        // as peer.
        if (baseActivity.getLangLandApp().getCacheData() != null &&
                TextUtils.equals(user.getUser_id(), "" + baseActivity.getLangLandApp().getCacheData().getUserId())) {
            Intent intent = new Intent(baseActivity, UserInfoEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            intent.putExtras(bundle);
            baseActivity.startIntentSlideRight(intent);
        } else {
            Intent intent = new Intent(baseActivity, ConversationActivity.class);
            intent.putExtra("conversation_type", "C2C");
            intent.putExtra("peer", user.getUser_id());
            // With CLEAR_TOP, an existing ConversationActivity in the task is brought forward and
            // the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            baseActivity.startIntentSlideRight(intent);
        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    /**
     * Does nothing before the view has been inflated. An empty key goes back to the recommended
     * list without a network call and still bumps the counter, so a search reply still in flight
     * is discarded. A non-empty key resets paging and requests the first page.
     */
    public void search(String key) {
        if (null == rootView) return;
        if (StringUtil.isEmpty(key)) {
            ++searchRequestId;
            lastUserId = 0;
            data.clear();
            prependCachedUsers();
            adapter.notifyDataSetChanged();
        } else {
            this.searchKey = key;
            ++searchRequestId;
            lastUserId = 0;
            new SearchUserPresenter(baseActivity, searchRequestId)
                    .search(searchKey, lastUserId, this);
        }
    }

    @Override
    public void showResults(List<User> results, int searchRequestId) {
        // Only the reply to the latest search() is shown. The placeholder and cached users are
        // cleared, so an empty result leaves the list empty.
        if (searchRequestId == this.searchRequestId) {
            listView.setIs_load(true);
            data.clear();
            if (null != results && results.size() > 0) {
                // The numeric getId() is used for paging, not the string user id.
                lastUserId = results.get(results.size() - 1).getId();
                data.addAll(results);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendResults(List<User> results) {
        // The loading footer is hidden even when the page is empty. In that case lastUserId keeps
        // its old value.
        listView.hideFooterView();
        if (null != results && results.size() > 0) {
            lastUserId = results.get(results.size() - 1).getId();
            data.addAll(results);
            adapter.notifyDataSetChanged();
        }
    }
}
