/*
 * Shows a paged list of topic likes and opens a topic's details when a row is tapped. On creation
 * it marks one C2C conversation as read and posts an event so the unread total is updated.
 * Pull-to-refresh and load-more both call TopicLikeListPresenter with nextPage and the shared
 * loadCallback. Its answers end in refreshList, which replaces the list, or onDataLoaded, which
 * appends to it.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicLikeAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.TopicLike;
import cc.obnovo.presenter.TopicLikeListPresenter;
import cc.obnovo.utils.LoadDataCallBack;
import cc.obnovo.utils.MessageManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicLikeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private TopicLikeAdapter adapter;
    private MyListView listView;
    private TopicLikeListPresenter presenter;
    /**
     * Page to request next. It is reset to 0 on refresh and advances only when a page holds at
     * least one item.
     */
    private int nextPage = 0;

    private List<TopicLike> mData = new ArrayList<>();

    private LoadDataCallBack<List<TopicLike>> loadCallback = new LoadDataCallBack() {
        public void onDataLoaded(List<TopicLike> data) {
            TopicLikeActivity.this.onDataLoaded(data);
        }

        // Each callback method hands over to the list overload of the other name
        @Override
        public void onDataLoaded(Object data) {
            onDataRefreshed((List) data);
        }

        public void onDataRefreshed(List<TopicLike> data) {
            TopicLikeActivity.this.refreshList(data);
        }

        @Override
        public void onDataRefreshed(Object data) {
            onDataLoaded((List) data);
        }

        // Both error paths pass null, which onDataLoaded reports as a network failure. The refresh
        // error path also clears the list first.
        @Override
        public void onLoadError(int operatorType, String desc) {
            onDataLoaded(null);
        }

        @Override
        public void onRefreshError(int operatorType, String desc) {
            refreshList(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TopicLikeListPresenter();
        adapter = new TopicLikeAdapter(this, mData);
        setContentView(R.layout.activity_my_concerned_topic);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9998");
        conversation.setReadMessage();

        EventBus.getDefault().post(new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is detached before the presenter reference is dropped.
        presenter.detachCallback();
        presenter = null;
    }

    @Override
    public void initView2() {
        listView = (MyListView) findViewById(R.id.list);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nextPage = 0;
                presenter.loadTopicLikes(nextPage, loadCallback, true, null);
            }

            @Override
            public void onLoadingMore() {
                presenter.loadTopicLikes(nextPage, loadCallback, false, null);
            }
        });
        listView.setAdapter(adapter);
        listView.setState(MyListView.REFRESHING);
        // 自动刷新
        listView.onLvRefresh();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the list by clearing it and then reusing onDataLoaded, so a failed refresh leaves
     * the list empty.
     */
    public void refreshList(List<TopicLike> bizData) {
        mData.clear();
        onDataLoaded(bizData);
    }

    public void onDataLoaded(List<TopicLike> bizData) {
        try {
            // Null signals a failure. An empty list changes nothing, not even nextPage, so the
            // next load-more asks for the same page.
            if (bizData != null) {
                if (bizData.size() > 0) {
                    mData.addAll(bizData);
                    nextPage++;
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(getString(R.string.network_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whatever happened above, so the pull indicator and the footer always stop.
            listView.onRefreshComplete();
            listView.hideFooterView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens TopicInfoActivity for the liked topic, passing its id as topic_id.
        TopicLike topicLike = (TopicLike) parent.getAdapter().getItem(position);
        int topicId = topicLike.getTopic_id();
        Intent intent = new Intent(this, TopicInfoActivity.class);
        intent.putExtra("topic_id", topicId);
        startIntentSlideRight(intent);
    }
}
