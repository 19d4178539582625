/*
 * Lists recommended users to follow, with the current user's avatar and name shown at the top. The
 * list loads through MyListView's refresh listener, which calls followWithGetRecoFollows and
 * passes the result to setFriendList, or calls showNetworkError on failure. The retry button runs
 * that same refresh again. The "see news" button sends mData through followWithAsy, clears the
 * per-user "reco_attention" flag on success and opens MainActivity's attention tab. From the third
 * failed attempt onward, it opens the tab without clearing the flag.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.DiscoverFriendAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class RecoAttentionActivity extends BaseActivity {

    private MyListView listView;
    private DiscoverFriendAdapter friendAdapter;
    private View networkErrorLayout;
    /**
     * The adapter is built with this list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<User> mData = new ArrayList<User>();

    /**
     * Counts failed followWithAsy calls for the whole life of the activity and is never reset, so
     * each failure after the third also opens the tab.
     */
    private int failCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reco_attention);
    }

    @Override
    public void initData() {
        friendAdapter = new DiscoverFriendAdapter(this, mData);
        friendAdapter.setAsyAtten(true);
    }

    @Override
    protected boolean navigateUp() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Opens the search screen on tab 1, then still falls through to super.
        case R.id.user_search:
            Intent intent = new Intent(this, TopicLabelOrUserSearchActivity.class);
            intent.putExtra("init_tab", 1);
            startIntentSlideRight(intent);
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView2() {
        findViewById(R.id.vg_self_info).setVisibility(View.VISIBLE);
        User user = LangLandApp.instance.getCurrentUser();
        Glide.with(this).load(user.getAvatar_small()).dontAnimate()
        .error(R.mipmap.default_head).into((ImageView) findViewById(R.id.iv_self));
        ((TextView) findViewById(R.id.tv_name)).setText(user.getFull_name());
        
        getToolbar().setNavigationIcon(null);
        networkErrorLayout = findViewById(R.id.layout_netness);
        findViewById(R.id.btn_try).setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.list);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(friendAdapter);
        // Pull-to-refresh and load-more are both turned off, so a refresh happens only when code
        // calls onLvRefresh, here and in retryLoad.
        listView.setRefreshable(false);
        listView.setIs_load(false);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subscriptions.add(NetworkManager.getInstance().followWithGetRecoFollows().subscribe(new HttpResponseSubscriber() {
                    @Override public void onSuccess(Object o) {
                        // The subscriber is raw, so the result is cast to ListResult<User> here.
                        handleResult((ListResult<User>) o);
                    }

                    public void handleResult(ListResult<User> result) {
                        setFriendList(result.getResp_data());
                    }

                    @Override public void onFailure(ApiException e) {
                        showNetworkError();
                    }
                }));
            }

            @Override public void onLoadingMore() {

            }
        });
        findViewById(R.id.tv_to_see_news).setOnClickListener(this);
        // retryLoad repeats this same setState(REFRESHING) and onLvRefresh pair.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mData == null && listView != null) {
            initView2();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_to_see_news:
            Subscription subcription =
                NetworkManager.getInstance().followWithAsy(mData, showLoadingAction, dismissLoadingAction).subscribe(
                    new HttpResponseSubscriber<JsonElement>() {
                        public void onSuccess(JsonElement data) {
                            SharedPreferencesUtil.putBoolean(LangLandApp.instance,
                                "reco_attention" + LangLandApp.instance.getCurrentUser().getUser_id(), false);
                            openAttentionTab();
                        }

                        @Override public void onFailure(ApiException e) {
                            failCount++;
                            if (failCount >= 3) {
                                openAttentionTab();
                            }
                        }
                    });
            subscriptions.add(subcription);
            break;
        case R.id.btn_try:
            retryLoad();
            break;
        }
    }

    private void openAttentionTab() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
        // including this one, are removed; the action tells it which tab to open.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.setAction("goto_attention");
        startActivity(mainIntent);
    }

    private void retryLoad() {
        try {
            networkErrorLayout.setVisibility(View.GONE);
            listView.setSelection(0);
            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFriendList(List<User> userList) {
        try {
            // A successful load hides the error layout that an earlier failure may have shown.
            if (networkErrorLayout.getVisibility() == View.VISIBLE) {
                networkErrorLayout.setVisibility(View.GONE);
            }
            mData.clear();
            // The refresh is completed before the empty check, so an empty or null result still
            // ends the refreshing state.
            listView.onRefreshComplete();
            if (userList == null || userList.size() == 0) {
                return;
            }
            mData.addAll(userList);
            friendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNetworkError() {
        try {
            // The list is emptied and the adapter notified before the error layout appears, so no
            // stale entries show behind it.
            mData.clear();
            friendAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            networkErrorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
