/*
 * Shows the current user's collected topics in a pull-to-refresh list that loads more pages as the
 * user scrolls. A refresh calls loadCollectTopics, and a load-more calls loadMoreCollectTopics
 * with the saved nextPage token. Both hand the returned topics to showTopics, or an empty list
 * when the result is null or the request fails. showTopics asks DataHelper for the user's hidden
 * topics, and TopicFilterCallback then merges the page into data, drops the hidden entries and
 * notifies the adapter. The refreshing flag, set by the list listener and cleared in the callback,
 * decides whether the merge replaces or appends.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 我收藏的动态
 */
public class MyCollectActivity extends BaseActivity implements MyListView.OnMyListScroll {

    /**
     * Empty-state view, shown only when a load brings no topics and data is also empty.
     */
    private View blankPage;
    private MyListView listView;
    private TopicAdapter adapter;
    /**
     * Backing list handed to TopicAdapter in initView2, so loads change it in place and then call
     * notifyDataSetChanged.
     */
    private List<Parcelable> data = new ArrayList<Parcelable>();//数据源
    private boolean refreshing = false;//判断是否刷新操作
    /**
     * Token from the last response for the next load-more request; it is null once the server
     * reports no further page.
     */
    private String nextPage;//获取下一页参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
    }

    /**
     * 时候显示新的动态
     *
     * @param list
     */
    private void showTopics(List<Topic> list) {
        // The blank page is hidden first; TopicFilterCallback shows it again only when nothing is
        // left to display.
        blankPage.setVisibility(View.GONE);
        // The merge into data happens asynchronously in TopicFilterCallback, after the
        // hidden-topic lookup for the current user returns.
        DataHelper.getInstance().getHideTopics(getLangLandApp().getCurrentUser().getUser_id(), new TopicFilterCallback(list));//通过这个查找隐藏的topic
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {
            // The list's header count goes to the adapter together with the visible range; any
            // exception thrown there is discarded.
            adapter.onScroll(firstVisibleItem, visibleItemCount, listView.getHeaderViewsCount());
        } catch (Exception e) {
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;
        int selectedId = item.getItemId();
        if (selectedId == R.id.action_settings) {//选择语言
            Intent intent = new Intent(this, FilterLanguageActivity.class);
            // Request code 2000 starts the language filter; onActivityResult here acts only on
            // code 13, so a result for 2000 changes nothing on this screen.
            startActivityForResult(intent, 2000);
            rtn = true;

        } else {
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;

    }

    @Override
    public void initView2() {
        blankPage = findViewById(R.id.blank_page);
        blankPage.setVisibility(View.GONE);
        adapter = new TopicAdapter(this, data);
        adapter.setCancelCollect(true);
        listView = (MyListView) findViewById(R.id.list);
        listView.setOnMyListScroll(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the next TopicFilterCallback run as a refresh, so it clears data before
                // adding the first page.
                refreshing = true;
                loadCollectTopics();
            }

            @Override
            public void onLoadingMore() {
                // Load-more appends, so the callback keeps the items already shown.
                refreshing = false;
                loadMoreCollectTopics();
            }
        });
        // Puts the header into its refreshing state and fires onRefresh once, so the first page
        // loads as soon as the view is set up.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();//默认触发刷新事件
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载收藏动态列表
     */
    private void loadCollectTopics() {
        Subscription subscription = NetworkManager.getInstance().loadCollect()
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object loadCollectResult) {
                        // The response is cast unchecked to ListResult<Topic>; any other type
                        // throws ClassCastException here.
                        handleResult((ListResult<Topic>) loadCollectResult);
                    }

                    public void handleResult(ListResult<Topic> loadCollectResult) {
                        if (loadCollectResult != null) {
                            nextPage = loadCollectResult.getNext_page();
                            // A null next page disables load-more on the list, and a refresh with
                            // a next page enables it again.
                            if (nextPage == null) {//数据已经全部加载，或者数据为空时
                                listView.setIs_load(false);
                            } else {
                                listView.setIs_load(true);
                            }
                            // An empty first page clears the old items at once; showTopics then
                            // finds no topics and, because data is empty, shows the blank page.
                            if (loadCollectResult.getResp_data() == null || loadCollectResult.getResp_data().isEmpty()) {
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                            showTopics(loadCollectResult.getResp_data());
                        } else {
                            // A null result or a failure takes the same path with an empty list,
                            // so the callback still stops the refresh and footer indicators.
                            showTopics(new ArrayList<Topic>());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showTopics(new ArrayList<Topic>());
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 加载更多收藏动态
     */
    private void loadMoreCollectTopics() {
        // Requests the page after nextPage; unlike a refresh, this path can only turn load-more
        // off, never back on.
        Subscription subscription = NetworkManager.getInstance().loadMoreCollect(nextPage)
                .subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object loadMoreCollectResult) {
                        handleResult((ListResult<Topic>) loadMoreCollectResult);
                    }

                    public void handleResult(ListResult<Topic> loadMoreCollectResult) {
                        if (loadMoreCollectResult != null) {
                            nextPage = loadMoreCollectResult.getNext_page();
                            if (nextPage == null) {//数据已经全部加载
                                listView.setIs_load(false);
                            }
                            showTopics(loadMoreCollectResult.getResp_data());
                        } else {
                            showTopics(new ArrayList<Topic>());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showTopics(new ArrayList<Topic>());
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only code 13 with RESULT_OK is handled: the returned type string and topic are passed to
        // the adapter's sendTopicMessage.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    String type = intent.getStringExtra("type");
                    Parcelable topic = intent.getParcelableExtra("data");
                    adapter.sendTopicMessage(type, topic);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.stop();
    }

    /**
     * 显示topic列表
     */
    private class TopicFilterCallback implements DatabaseCallBack<List<HideTopic>> {

        /**
         * The page of topics from the server, before hidden entries are removed.
         */
        private List<Topic> list;

        public TopicFilterCallback(List<Topic> list) {
            this.list = list;
        }

        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onSuccess(List<HideTopic> filterTopicList) {
            // The indicators are stopped before the merge as well as after it, so they have
            // already ended if the merge throws.
            listView.onRefreshComplete();
            listView.hideFooterView();

            if (data == null) {
                data = new ArrayList<Parcelable>();
            }
            if (list != null && list.size() != 0) {
                // refreshing is cleared right away, so a later callback that has no new refresh
                // behind it appends.
                if (refreshing) {
                    refreshing = false;
                    // Replaces data with the new page, then removes every topic whose id equals
                    // the broadcast id of a hidden record.
                    data.clear();
                    data.addAll(list);
                    if (filterTopicList != null && filterTopicList.size() > 0) {
                        for (HideTopic filterTopic : filterTopicList) {
                            // The inner loop walks list, not data, so removing from data does not
                            // disturb the iteration; for example, page ids 5, 6 and 7 with hidden
                            // id 6 leave 5 and 7 in data.
                            for (Topic topic : list) {
                                if (topic.getId() == filterTopic.getBroadcast_id()) {
                                    data.remove(topic);
                                }
                            }
                        }
                    }
                } else {
                    // Load-more appends the page, then removes the page's hidden topics from data.
                    data.addAll(list);
                    if (filterTopicList != null && filterTopicList.size() > 0) {
                        for (HideTopic filterTopic : filterTopicList) {
                            for (Topic topic : list) {
                                if (topic.getId() == filterTopic.getBroadcast_id()) {
                                    data.remove(topic);
                                }
                            }
                        }
                    }
                }
                listView.setVisibility(View.VISIBLE);
            } else {
                // With no new topics, the blank page replaces the list only when nothing was
                // loaded earlier; a load-more that returns nothing keeps the existing items
                // visible.
                if (data == null || data.size() == 0) {
                    blankPage.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.hideFooterView();
        }


    }
}
