/*
 * Shows the topics of one channel received as topic_channel. The list starts with a header (title,
 * description, background image) and a three-tab strip: selected, nearby and news. A second, fixed
 * copy of the strip appears once the header scrolls away, and tab changes on either copy are
 * mirrored to the other. Each tab sets a feed type for the presenter. Paging uses the last topic's
 * reset_time for type 1 and its id otherwise. For a logged-in user each page is first filtered
 * against the user's hidden topics in HideTopicCallback, whose loadingMore flag decides between
 * replacing and appending.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.presenter.TopicChannelPresenter;
import cc.obnovo.utils.GPSUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TopicChannelActivity extends BaseActivity implements
        MyListView.OnMyListScroll, MyTabHost.OnTabChangedListener {

    private MyListView listView;

    private TextView info, title;

    private ImageView backImageView;

    private View headView;

    private TopicChannel topicChannel;

    private MyTabHost tabHost, hideTabHost;

    private View tabView, hideTabView;

    /**
     * Index of the last accepted tab; used to roll back a refused tap on the nearby tab.
     */
    private int selectedTab;

    private TopicChannelPresenter presenter;

    private TopicAdapter topicAdapter;

    /**
     * Set when load-more starts and cleared when its reply is handled, so HideTopicCallback knows
     * whether to append or replace.
     */
    private boolean loadingMore = false;

    /**
     * Paging cursor for types other than 1: the id of the last topic received. Reset to 0 on
     * refresh.
     */
    private int lastId = 0;

    /**
     * Paging cursor for type 1: the last topic's reset_time. Reset to empty on refresh.
     */
    private String reset_time = "";

    /**
     * Feed type sent to the presenter: 1 for tab 0, 5 for tab 1 and 2 for tab 2. It starts at 1 to
     * match the first tab.
     */
    private int type = 1;

    /**
     * Holds Parcelable rather than Topic because an empty refresh replaces the topics with a
     * single IndexMode placeholder.
     */
    private List<Parcelable> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        presenter = new TopicChannelPresenter(this);
        setContentView(R.layout.topic_channel);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void initData() {
        topicChannel = getIntent().getParcelableExtra("topic_channel");
    }

    @Override
    public void initView2() {

        headView = getLayoutInflater().inflate(R.layout.topic_channel_head, null);
        title = (TextView) headView.findViewById(R.id.title);
        info = (TextView) headView.findViewById(R.id.info);
        listView = (MyListView) findViewById(R.id.list);
        backImageView = (ImageView) headView.findViewById(R.id.back_image);
        tabView = getLayoutInflater().inflate(R.layout.topic_list_tab, null);
        // The fixed strip lives in the activity layout rather than the list, so it stays put while
        // the list scrolls beneath it.
        hideTabView = findViewById(R.id.tab_hide_lin);
        tabHost = (MyTabHost) tabView.findViewById(R.id.my_tab_host);
        hideTabHost = (MyTabHost) hideTabView.findViewById(R.id.my_tab_hide_host);
        tabHost.setIconBackColor(getResources().getColor(
                R.color.text_bluec9));
        tabHost.setUnSelectColor(getResources().getColor(
                R.color.text_gray2));
        tabHost.setSelectColor(getResources()
                .getColor(R.color.text_bluec9));

        hideTabHost.setIconBackColor(getResources().getColor(
                R.color.text_bluec9));
        hideTabHost.setUnSelectColor(getResources().getColor(
                R.color.text_gray2));
        hideTabHost.setSelectColor(getResources().getColor(
                R.color.text_bluec9));
        tabHost.addTitle(getString(R.string.selected_t));
        tabHost.addTitle(getString(R.string.nearby));
        tabHost.addTitle(getString(R.string.news_t));
        tabHost.setOnTabChangedListener(this);
        hideTabHost.addTitle(getString(R.string.selected_t));
        hideTabHost.addTitle(getString(R.string.nearby));
        hideTabHost.addTitle(getString(R.string.news_t));
        hideTabHost.setOnTabChangedListener(this);
        topicAdapter = new TopicAdapter(this, data);
        // The header is added first and the tab strip second, so the strip sits just below the
        // header.
        listView.setIndexView(headView);
        listView.setIndexView(tabView);
        listView.setAdapter(topicAdapter);
        listView.setOnMyListScroll(this);
        // Without a channel there is no refresh listener and no initial load, so the list stays
        // empty.
        if (topicChannel != null) {
            title.setText(topicChannel.getTitle());
            info.setText(topicChannel.getDescription());
            Glide.with(TopicChannelActivity.this.getApplicationContext()).load(topicChannel.getBg_url())
                    .into(backImageView);
            listView
                    .setonRefreshListener(new MyListView.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // A refresh restarts paging from the beginning by clearing both
                            // cursors before requesting.
                            lastId = 0;
                            reset_time = "";
                            presenter.loadChannelTopics(topicChannel.getId(), type, lastId, reset_time);

                        }

                        @Override
                        public void onLoadingMore() {
                            loadingMore = true;
                            presenter.loadChannelTopics(topicChannel.getId(), type, lastId, reset_time);
                        }
                    });
            // Puts the list into its refreshing state and fires the listener above, which performs
            // the first load.
            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                this.navigateUp();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the list with a fresh first page. Logged-in users go through HideTopicCallback,
     * which clears data because loadingMore is false. Others get the page directly, with the
     * cursor taken from its last topic.
     */
    public void onTopicsRefreshed(List<Topic> topics) {
        try {
            if (topics != null) {
                if (topics.size() > 0) {
                    if (getLangLandApp().getCurrentUser() != null) {
                        DataHelper.getInstance().getHideTopics(
                                getLangLandApp().getCurrentUser().getUser_id(),
                                new HideTopicCallback(topics));
                    } else {
                        listView.onRefreshComplete();
                        listView.hideFooterView();
                        data.clear();
                        data.addAll(topics);
                        // For example, with type 2 and a page whose last topic has id 57, the next
                        // load-more sends lastId 57.
                        if (1 == type) {
                            reset_time = topics.get(topics.size() - 1)
                                    .getReset_time();
                        } else {
                            lastId = topics.get(topics.size() - 1).getId();
                        }
                        topicAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page swaps in one IndexMode marked no_data, which the adapter can
                    // show as an empty state.
                    data.clear();
                    IndexMode mode = new IndexMode();
                    mode.setInfoType("no_data");
                    data.add(mode);
                    topicAdapter.notifyDataSetInvalidated();
                    listView.onRefreshComplete();
                    listView.hideFooterView();
                }
            } else {
                listView.onRefreshComplete();
                listView.hideFooterView();
                showToast(getString(R.string.network_fail));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends the next page. Every path that finishes without HideTopicCallback clears
     * loadingMore, so the next refresh replaces the data again.
     */
    public void onTopicsLoadedMore(List<Topic> topics) {
        try {
            if (topics != null) {
                if (topics.size() > 0) {
                    if (getLangLandApp().getCurrentUser() != null) {
                        DataHelper.getInstance().getHideTopics(
                                getLangLandApp().getCurrentUser().getUser_id(),
                                new HideTopicCallback(topics));
                    } else {
                        loadingMore = false;
                        listView.onRefreshComplete();
                        listView.hideFooterView();
                        if (topics != null && topics.size() > 0) {
                            data.addAll(topics);
                            if (1 == type) {
                                reset_time = topics.get(topics.size() - 1)
                                        .getReset_time();
                            } else {
                                lastId = topics.get(topics.size() - 1).getId();
                            }
                            topicAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    loadingMore = false;
                    listView.onRefreshComplete();
                    listView.hideFooterView();
                }
            } else {
                loadingMore = false;
                listView.onRefreshComplete();
                listView.hideFooterView();
                showToast(getString(R.string.network_fail));
            }
        } catch (Exception e) {

        }
    }

    private int lastFirstVisibleItem = 0;

    private boolean tabVisible = false;
    private boolean scrollingDown = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {
            // An unchanged first index also counts as scrolling down.
            if (firstVisibleItem >= lastFirstVisibleItem) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            lastFirstVisibleItem = firstVisibleItem;
            // Moving from first item 0 to 1 while scrolling down shows the fixed strip. Returning
            // to 0 while scrolling up hides it, and tabVisible prevents repeated toggling.
            if (firstVisibleItem >= 1 && !tabVisible && scrollingDown) {
                tabVisible = true;
                hideTabView.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem <= 0 && tabVisible
                    && !scrollingDown) {
                tabVisible = false;
                hideTabView.setVisibility(View.GONE);

            }

            // The header count is passed so the adapter can offset list positions past the header
            // views.
            topicAdapter.onScroll(firstVisibleItem, visibleItemCount,
                    listView.getHeaderViewsCount());
        } catch (Exception e) {

        }
    }

    @Override
    public void onTabChanged(int index) {
        if (topicAdapter != null) {
            // Whatever the adapter is running is stopped before the tab switch reloads the list.
            topicAdapter.stop();
        }
        // The nearby tab needs a logged-in user and a ready location. Otherwise the login screen
        // or a message appears, and both strips are set back to selectedTab.
        if (getLangLandApp().getCurrentUser() == null && index == 1) {
            startActivitySlideUp(LoginActivity.class);
            tabHost.selectIndex(selectedTab, false);
            if (hideTabHost != null) {
                hideTabHost.selectIndex(selectedTab, false);
            }
        } else if (index == 1
                && !GPSUtil.isLocationReady(this)) {
            showMessageDialog(getString(R.string.tip),
                    getString(R.string.location_fail), null);
            tabHost.selectIndex(selectedTab, false);
            if (hideTabHost != null) {
                hideTabHost.selectIndex(selectedTab, false);
            }
        } else {
            selectedTab = index;
            switch (index) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 5;
                    break;
                case 2:
                    type = 2;
                    break;

                default:
                    break;
            }
            // Mirrors the selection onto whichever strip the user did not tap. When the fixed
            // strip is visible, the tap came from it, so the in-list strip is updated.
            if (tabVisible) {
                tabHost.selectIndex(index, false);
            } else {
                if (hideTabHost != null) {
                    hideTabHost.selectIndex(index, false);
                }
            }
            listView.setVisibility(View.VISIBLE);
            // Jumps back to the top before the reload, so the new feed starts from its first item.
            if (data.size() > 0) {
                listView.setSelection(0);
            }
            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
        }
    }

    /**
     * Receives the current user's hidden topics for one fetched page. It is created only with a
     * non-empty page, so reading the list's last element is always valid.
     */
    private class HideTopicCallback implements DatabaseCallBack<List<HideTopic>> {

        private List<Topic> list;

        public HideTopicCallback(List<Topic> list) {
            this.list = list;
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onSuccess(List<HideTopic> result) {
            // A refresh replaces data; a load-more keeps it and clears the flag.
            if (!loadingMore) {
                data.clear();
            } else {
                loadingMore = false;
            }
            data.addAll(list);
            if (result != null && result.size() > 0) {
                // Removes every topic of this page whose id equals a hidden topic's broadcast_id;
                // earlier pages are not rechecked.
                for (HideTopic hideTopic : result) {
                    for (Topic topic : list) {
                        if (topic.getId() == hideTopic.getBroadcast_id()) {
                            data.remove(topic);
                        }
                    }
                }
            }
            // The cursor comes from the unfiltered page, so paging continues past topics that were
            // hidden.
            if (1 == type) {
                reset_time = list.get(list.size() - 1).getReset_time();
            } else {
                lastId = list.get(list.size() - 1).getId();
            }
            topicAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.hideFooterView();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the adapter's ongoing work whenever the activity leaves the foreground.
        if (topicAdapter != null) {
            topicAdapter.stop();
        }
    }
}
