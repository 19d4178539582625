/*
 * Lists the topic labels the user follows, paged through MyConcernTopicLabelListPresenter, with
 * the id of the last label received as the cursor. The list's refresh resets the cursor to 0, and
 * load-more reuses it. Results reach labelCallback, which routes them to replaceLabels or
 * appendLabels. Tapping a label with a positive id opens that label's topic list.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.MyConcernedTopicAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.presenter.MyConcernTopicLabelListPresenter;
import cc.obnovo.utils.LoadDataCallBack;

import java.util.ArrayList;
import java.util.List;

public class MyConcernedTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MyListView listView;


    private MyConcernTopicLabelListPresenter presenter;
    /**
     * Cursor for the next request: 0 on refresh, then the id of the last label appended.
     */
    private int lastId = 0;

    /**
     * Backing list passed to the adapter in onCreate, so it is only ever changed in place.
     */
    private List<TopicLabel> mData = new ArrayList<>();
    private MyConcernedTopicAdapter adapter;
    private LoadDataCallBack<List<TopicLabel>> labelCallback = new LoadDataCallBack<List<TopicLabel>>() {
        public void loadedList(List<TopicLabel> dataList) {
            appendLabels(dataList);
        }


        public void refreshedList(List<TopicLabel> dataList) {
            replaceLabels(dataList);
        }

        @Override
        public void onDataLoaded(List<TopicLabel> dataList) {
            refreshedList(dataList);
        }

        @Override
        public void onDataRefreshed(List<TopicLabel> dataList) {
            loadedList(dataList);
        }

        @Override
        public void onLoadError(int errorCode, String message) {
            // A null list makes appendLabels show the network failure toast while still stopping
            // the indicators.
            appendLabels(null);
        }

        @Override
        public void onRefreshError(int errorCode, String message) {
            // A failed refresh clears the current labels, then shows the same toast.
            replaceLabels(null);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MyConcernTopicLabelListPresenter();
        adapter = new MyConcernedTopicAdapter(this, mData);
        setContentView(R.layout.activity_my_concerned_topic);
    }


    @Override
    public void initData() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
        presenter = null;
    }

    @Override
    public void initView2() {
        listView = (MyListView) findViewById(R.id.list);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId = 0;
                // true marks this call as a refresh; the access token comes from the application's
                // cached data.
                presenter.loadTopicLabels(lastId, labelCallback, true, getLangLandApp().getCacheData().getAccessToken());
            }

            @Override
            public void onLoadingMore() {
                // Load-more passes false and the current cursor, so the presenter continues after
                // the last label shown.
                presenter.loadTopicLabels(lastId, labelCallback, false, getLangLandApp().getCacheData().getAccessToken());
            }
        });
        listView.setAdapter(adapter);
        // Fires onRefresh once so the first page loads as soon as the list is set up.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();//默认触发刷新事件
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 替换列表(刷新)
     *
     * @param dataList
     */
    public void replaceLabels(List<TopicLabel> dataList) {
        // Clears the old labels, then reuses appendLabels for adding, updating the cursor and
        // stopping the indicators.
        mData.clear();
        appendLabels(dataList);
    }

    /**
     * 加在列表(加载更多)
     *
     * @param dataList
     */
    public void appendLabels(List<TopicLabel> dataList) {
        try {
            if (dataList != null) {
                // An empty list counts as success with nothing to add: no toast is shown and the
                // cursor stays where it was.
                if (dataList.size() > 0) {
                    mData.addAll(dataList);
                    // The last label's id becomes the cursor; for example, a page with ids 12, 9
                    // and 4 sets lastId to 4 for the next load-more.
                    lastId = dataList.get(dataList.size() - 1).getId();
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(getString(R.string.network_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the refresh header and footer stop on every path, including
            // when an exception is caught.
            listView.onRefreshComplete();
            listView.hideFooterView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicLabel topicLabel = (TopicLabel) parent.getAdapter().getItem(position);
        // Only labels with a positive id open TopicLabelListActivity, which receives the id as
        // topic_label_id.
        if (topicLabel.getId() > 0) {
            Intent intent = new Intent(this, TopicLabelListActivity.class);
            intent.putExtra("topic_label_id", topicLabel.getId());
            startIntentSlideRight(intent);
        }
    }
}
