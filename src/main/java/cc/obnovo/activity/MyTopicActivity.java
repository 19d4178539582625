/*
 * Shows a paged list of topics for the user whose id arrives in the intent, loaded by
 * MytopicPresenter, which calls back into showTopics through its View interface. A refresh resets
 * the id cursor lastId to 0 and sets refreshing, so the next showTopics clears data. Load-more
 * keeps the cursor, and showTopics advances it to the last topic's id. With the topic_area extra,
 * the screen gets the topic-area title and the home menu. A result code of 2001 from any started
 * activity triggers a fresh load.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.presenter.MytopicPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态
 * Activity
 */
public class MyTopicActivity extends BaseActivity implements MyListView.OnMyListScroll, MytopicPresenter.View {

    private View blankPage;
    private MyListView listView;
    private TopicAdapter adapter;
    private List<Parcelable> data = new ArrayList<Parcelable>();//数据源
    private boolean refreshing = false;//判断是否刷新操作
    private int lastId = 0;
    private MytopicPresenter presenter;
    /**
     * From the userid extra; it stays null when the extra is absent and is passed unchanged to the
     * presenter.
     */
    private String userid = null;//查看用户id
    /**
     * From the topic_area extra; it sets the toolbar title and the options menu, and goes to the
     * presenter's constructor.
     */
    private boolean topicArea = false;
    /**
     * From the type extra, default 0, and forwarded on every load.
     */
    private int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
    }


    @Override
    public void initData() {
        userid = getIntent().getStringExtra("userid");
        topicArea = getIntent().getBooleanExtra("topic_area", false);
        type = getIntent().getIntExtra("type",0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rtn = false;
        // With topicArea, the home menu replaces the base menu; onOptionsItemSelected handles
        // action_settings by starting FilterLanguageActivity with request 2000.
        if (topicArea) {
            // 话题区
            getMenuInflater().inflate(R.menu.menu_home, menu);
            rtn = true;
        } else {
            rtn = super.onCreateOptionsMenu(menu);
        }

        return rtn;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;
        int selectedId = item.getItemId();
        if (selectedId == R.id.action_settings) {//选择语言
            Intent intent = new Intent(this, FilterLanguageActivity.class);
            startActivityForResult(intent, 2000);
            rtn = true;
        } else {
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    @Override
    public void initView2() {
        if (topicArea) {
            this.setToolbarTitle(this.getString(R.string.topic_area));
        }
        blankPage = findViewById(R.id.blank_page);
        blankPage.setVisibility(View.GONE);
        // The presenter gets topicArea at construction and this activity as the view it reports
        // results to.
        presenter = new MytopicPresenter(this, topicArea);
        presenter.setView(this);
        adapter = new TopicAdapter(this, data);
        listView = (MyListView) findViewById(R.id.list);
        listView.setOnMyListScroll(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshing tells showTopics to clear data before adding, and the reset cursor
                // asks for the first page.
                refreshing = true;
                lastId = 0;
                presenter.loadTopics(userid, lastId,type);
            }

            @Override
            public void onLoadingMore() {
                refreshing = false;
                presenter.loadTopics(userid, lastId ,type);
            }
        });
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();//默认触发刷新事件
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 13 forwards the returned type and topic to the adapter's sendTopicMessage.
                case 13:
                    String type = intent.getStringExtra("type");
                    Parcelable topic = intent.getParcelableExtra("data");
                    adapter.sendTopicMessage(type, topic);
                    break;
                default:
                    break;
            }
        } else if(resultCode == 2001){
            refreshing = true;
            lastId = 0;
            listView.onLvRefresh();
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
     * 时候显示新的动态
     *
     * @param newTopicList
     */
    @Override
    public void showTopics(List<Topic> newTopicList) {
        blankPage.setVisibility(View.GONE);
        // refreshing is consumed here, so only the first response after a refresh replaces the
        // items.
        if (refreshing) {
            refreshing = false;
            data.clear();
        }
        listView.onRefreshComplete();
        listView.hideFooterView();
        if (data == null) {
            data = new ArrayList<Parcelable>();
        }
        data.addAll(newTopicList);
        if (newTopicList != null && newTopicList.size() != 0) {
            adapter.notifyDataSetChanged();
            // The cursor becomes the id of the last topic added; for example, ids 30, 27 and 21
            // make the next load-more pass 21.
            lastId = newTopicList.get(newTopicList.size() - 1).getId();
        } else {
            // An empty page shows the blank view only when data holds nothing, as after a refresh;
            // an empty load-more leaves the list as it is.
            if (data == null || data.size() == 0) {
                blankPage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {
            // The header count goes to the adapter together with the visible range; exceptions
            // thrown there are discarded.
            adapter.onScroll(firstVisibleItem, visibleItemCount, listView.getHeaderViewsCount());
        } catch (Exception e) {
        }
    }

}
