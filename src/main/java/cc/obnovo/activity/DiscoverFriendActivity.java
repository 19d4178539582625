/*
 * Lists users in two tabs, fetched page by page with discoverFriend. Changing tabs sets the type
 * filter and starts a list refresh, and the list's refresh and load-more callbacks call the
 * server. onDataLoaded or onLoadFailed then update the shared mData list that the adapter shows.
 * refreshTime is the paging cursor: a refresh clears it, and each loaded page sets it from the
 * last user, so load-more continues after that user. A retry panel appears when a refresh fails,
 * and its button starts the refresh again.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.DiscoverFriendAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.MobclickAgentEvent;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFriendActivity extends BaseActivity implements MyTabHost.OnTabChangedListener {

    private MyListView listView;
    private DiscoverFriendAdapter adapter;
    /**
     * Type filter sent with each request. It is 0 until the first tab change, then 2 for tab 0 and
     * 1 for tab 1.
     */
    private int type = 0;//1:机构 2:人才
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * must be notified after each change.
     */
    private List<User> mData = new ArrayList<>();
    /**
     * Paging cursor: null asks for the first page; otherwise it holds the auth refresh time of the
     * last user loaded.
     */
    private String refreshTime;
    private MyTabHost tabHost;
    private View layoutNetness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_friend);
    }

    @Override
    public void initData() {
        adapter = new DiscoverFriendAdapter(this, mData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_search:
                Intent intent = new Intent(this, TopicLabelOrUserSearchActivity.class);
                intent.putExtra("init_tab", 1);// 搜索用户
                startIntentSlideRight(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView2() {
        layoutNetness = findViewById(R.id.layout_netness);
        findViewById(R.id.btn_try).setOnClickListener(this);
        tabHost = (MyTabHost) findViewById(R.id.my_tab_host);
        tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
        tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setOnTabChangedListener(this);

        listView = (MyListView) findViewById(R.id.list);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the refresh start from the first page of the current
                // type.
                refreshTime = null;
                NetworkManager.getInstance()
                        .discoverFriend(refreshTime, type)
                        .subscribe(new HttpResponseSubscriber<List<User>>() {
                            @Override
                            public void onSuccess(List<User> users) {
                                onDataLoaded(users, true);
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                super.onFailure(e);
                                onLoadFailed(true);
                            }
                        });
            }

            @Override
            public void onLoadingMore() {
                NetworkManager.getInstance()
                        .discoverFriend(refreshTime, type)
                        .subscribe(new HttpResponseSubscriber<List<User>>() {
                            @Override
                            public void onSuccess(List<User> users) {
                                onDataLoaded(users, false);
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                super.onFailure(e);
                                onLoadFailed(false);
                            }

                            // Load-more failures are silent: the toast is suppressed and the rows
                            // already shown are kept.
                            @Override
                            protected boolean isShowToast() {
                                return false;
                            }
                        });
            }
        });
        tabHost.addTitle(getString(R.string.discover_tab0));
        tabHost.addTitle(getString(R.string.discover_tab2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows with the current data each time the screen resumes; the adapter is
        // null-checked because initData creates it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try:
                reloadData();
                break;
        }
    }

    @Override
    public void onTabChanged(int position) {
        // Tapping the tab that is already active returns early, so no duplicate request is sent.
        if (position == 0) {
            if (type == 2) {
                return;
            }
            MobclickAgentEvent.onEvent(this, "discover_user_talent");
            type = 2;
        } else if (position == 1) {
            if (type == 1) {
                return;
            }
            MobclickAgentEvent.onEvent(this, "discover_user_organization");
            type = 1;
        }
        // The refresh is only started here, and its response arrives later. Clearing mData right
        // after empties the list in the meantime, and the refresh response clears it again before
        // adding the new page.
        reloadData();
        mData.clear();
        adapter.notifyDataSetChanged();
    }

    private void reloadData() {
        // Hides the retry panel, scrolls to the top and asks the list to start a refresh.
        layoutNetness.setVisibility(View.GONE);
        listView.setSelection(0);
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
    }

    public void onDataLoaded(List result, boolean isRefresh) {
        try {
            if (layoutNetness.getVisibility() == View.VISIBLE) {
                layoutNetness.setVisibility(View.GONE);
            }

            // A refresh replaces the list and a load-more appends to it. A null or empty page adds
            // nothing and leaves the cursor unchanged.
            if (isRefresh) {
                mData.clear();
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                listView.hideFooterView();
            }

            if (result != null && result.size() != 0) {
                mData.addAll(result);
                // After a page of 20 users, for example, the cursor becomes the auth refresh time
                // of the twentieth user, and the next load-more sends that value.
                refreshTime = mData.get(mData.size() - 1).getAuth_refresh_time();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoadFailed(boolean isRefresh) {
        // A failed refresh empties the list and shows the retry panel; a failed load-more only
        // hides the footer.
        if (isRefresh) {
            mData.clear();
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            layoutNetness.setVisibility(View.VISIBLE);
        } else {
            listView.hideFooterView();
        }

    }

}
