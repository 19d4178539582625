/*
 * Shows a feed of topics in a pull-to-refresh list, topped by a header with an advertisement
 * carousel and, for the "index" type, a grid of recommended topic channels, followed by a
 * three-tab bar. The selected tab picks the request type sent to HomeFragmentPresenter, and pages
 * are chained with a cursor: reset_time for the first tab and lastId for the others. Results come
 * back through onTopicsLoaded, onMoreTopicsLoaded or onInitialTopicsLoaded. For a signed-in user
 * they are filtered against hidden topics from the database, and roll advertisements are then
 * spliced in at fixed positions. All of them write into the shared data list that backs
 * TopicAdapter. A pinned copy of the tab bar appears once the list scrolls past its top, and
 * "index" instances also listen on EventBus for upload progress to show or remove an upload draft
 * header.
 */
package cc.obnovo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.FilterLanguageActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.TopicLabelOrUserSearchActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.AdvertisementPagerAdapter;
import cc.obnovo.adapter.PolyTopicAdapter;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.component.AutoScrollViewPager;
import cc.obnovo.component.HomeAdvertisement;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.component.UploadDraftLayout;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.TopThree;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.HomeFragmentPresenter;
import cc.obnovo.presenter.StatisticsPresenter;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.MobclickAgentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for several things: clicks on the search views, taps on list
 * rows, scrolls reported by MyListView, and tab changes from both tab hosts.
 */
public class ChannelFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.OnMyListScroll, MyTabHost.OnTabChangedListener {
    private View rootView;
    /**
     * Holds the second, pinned tab host. onScroll shows it once the list has scrolled down past
     * its first item and hides it again at the top.
     */
    private View hideTabLayout;
    private UploadDraftLayout uploadDraftLayout;
    private boolean needCheckPublish;
    private MyListView listView;
    private LinearLayout tipsLayout;
    private TopicAdapter topicAdapter;
    private GridView polyTopicGrid;
    private LinearLayout recommendLayout;
    /**
     * The value "index" turns on the home behaviour: EventBus registration, cached topics, the
     * upload draft header, home advertisements and the recommend grid.
     */
    private String type;
    /**
     * Holds one dot per carousel advertisement. The dot at the selected page modulo the ad count
     * is drawn white and the rest black.
     */
    private ImageView[] indicators;
    private AutoScrollViewPager advViewPager;
    private LinearLayout indicatorLayout;
    private BaseActivity baseActivity;
    /**
     * Selected tab, in the order the titles are added: 0 selected, 1 nearby, 2 news. getType maps
     * it to the request type.
     */
    private int tabIndex = 0;
    private MyTabHost tabHost;
    private MyTabHost hideTabHost;
    /**
     * Filled only from the home advertisement response. The insert methods splice up to five of
     * these into data, at fixed positions, while tab 0 is shown.
     */
    private List<Advertisement> rollAdvertisements = new ArrayList<>();
    private List<Advertisement> playAdvertisements = new ArrayList<>();
    private List<TopicChannel> topicChannels = new ArrayList<>();
    /**
     * Mixed rows for TopicAdapter: Topic items, Advertisement items spliced in, or a single
     * IndexMode placeholder. Every change below is followed by a notify call on topicAdapter.
     */
    private List<Parcelable> data = new ArrayList<>();
    private boolean hideTabShown = false;
    private boolean scrollingDown = false;
    /**
     * True from the moment onLoadingMore requests a page until that page has been handled. It
     * routes results into the append path instead of the replace path, and onMoreTopicsLoaded
     * ignores results while it is false.
     */
    private boolean isLoadingMore = false;
    /**
     * Paging cursor for types other than 1, taken from the id of the last topic received.
     * onRefresh resets it to 0.
     */
    private int lastId = 0;
    /**
     * Paging cursor for type 1, taken from the last topic's reset_time. onRefresh resets it to
     * empty.
     */
    private String reset_time = "";
    /**
     * Overwritten by every getType call. onTopicsLoaded drops any response whose type no longer
     * matches it, so a reply for a tab that was left is not shown.
     */
    private int currentType;
    private int channelId;
    /**
     * rootView is kept across view recreation, so the list, adapters and headers are built only
     * once per fragment instance.
     */
    private boolean isViewInitialized = false;
    private HomeFragmentPresenter presenter;
    /**
     * Makes sure advertisements four and five are inserted at most once between refreshes.
     * onRefresh clears it.
     */
    private boolean rollAdsInsertedOnLoadMore = false;
    /**
     * Used both to work out scroll direction and, in onPublishReturn, as a check that the list is
     * near its top (first visible item at most 1).
     */
    private int lastFirstVisibleItem = 0;

    /**
     * Stores the arguments that onCreate reads back under the keys "type" and "id". Because they
     * are fragment arguments, they are restored when the fragment is recreated.
     */
    public static ChannelFragment newInstance(String type, int topic_channel_id) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("id", topic_channel_id);
        ChannelFragment channel = new ChannelFragment();
        channel.setArguments(args);
        return channel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            channelId = getArguments().getInt("id");
            // Only "index" instances register, and they are the ones that receive UploadModel
            // events in onEventMainThread.
            if ("index".equals(type)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the language filter with request code 2000. Any other item falls
        // through to the default handling.
        boolean ret = false;
        if (item.getItemId() == R.id.action_settings) {
            Intent settings = new Intent(baseActivity, FilterLanguageActivity.class);
            startActivityForResult(settings, 2000);
            return true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 13, OK status and extras are handled. The "type" extra
        // and the parcelable "data" extra are forwarded to the adapter, which was built with this
        // fragment as an argument.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 13:
                    String type = data.getStringExtra("type");
                    topicAdapter.sendTopicMessage(type, data.getParcelableExtra("data"));
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and handed back when the view is recreated. The
        // list, its headers and the loaded data therefore survive; a relayout is only requested.
        if (rootView == null) {
            baseActivity = (BaseActivity) getActivity();
            presenter = new HomeFragmentPresenter(baseActivity, this);
            rootView = inflater.inflate(R.layout.fragment_home, null);
        } else {
            rootView.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup and the first load happen only on the first onViewCreated. Later calls just
        // request a relayout of the reused view.
        if (!isViewInitialized) {
            isViewInitialized = true;
            initData();
            initView(view);
        } else {
            if (view != null) {
                view.requestLayout();
            }
        }
        // 搜索图标
        baseActivity.findViewById(R.id.search).setOnClickListener(this);
    }

    private void initView(View view) {

        try {
            listView = (MyListView) view.findViewById(R.id.list);
            // Stored topics are requested before the network refresh at the end of this method.
            // onInitialTopicsLoaded only uses them while data is still empty.
            if ("index".equals(type)) {
                presenter.loadTopicsFromDb();
                // 发帖失败提示
                uploadDraftLayout = (UploadDraftLayout) LayoutInflater.from(baseActivity).inflate(R.layout.layout_upload_draft, null);
                uploadDraftLayout.setListView(listView);
                uploadDraftLayout.setVisibility(View.GONE);
            }
            tipsLayout = (LinearLayout) view.findViewById(R.id.tips_lin);

            hideTabLayout = view.findViewById(R.id.hide_tab_lin);
            hideTabLayout.findViewById(R.id.search_2).setOnClickListener(this);

            // Keeps the list from drawing divider lines between the header views.
            listView.setHeaderDividersEnabled(false);

            topicAdapter = new TopicAdapter(this, baseActivity, data);
            listView.setAdapter(topicAdapter);

            listView.setOnMyListScroll(this);
            listView.setOnItemClickListener(this);

            // A refresh clears both cursors and both load-more flags so the request starts at the
            // first page. A load-more keeps the cursors that the previous result set. Both call
            // getType, which also updates currentType.
            listView.setonRefreshListener(new MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isLoadingMore = false;
                    rollAdsInsertedOnLoadMore = false;
                    lastId = 0;
                    reset_time = "";
                    presenter.loadTopics(getType(), lastId, channelId, reset_time);
                }

                @Override
                public void onLoadingMore() {
                    isLoadingMore = true;
                    presenter.loadTopics(getType(), lastId, channelId, reset_time);
                }

            });

            // Holds the carousel, its dots and the recommend grid. It stays hidden until either an
            // advertisement response or a recommend response makes it visible.
            recommendLayout = (LinearLayout) LayoutInflater.from(baseActivity).inflate(R.layout.poly_recommend, null);
            recommendLayout.setVisibility(View.GONE);
            polyTopicGrid = (GridView) recommendLayout.findViewById(R.id.poly_topic);
            indicatorLayout = (LinearLayout) recommendLayout.findViewById(R.id.icon_index);
            advViewPager = (AutoScrollViewPager) recommendLayout.findViewById(R.id.adv_auto_scroll);

            View list = LayoutInflater.from(baseActivity).inflate(R.layout.home_tab_list, null);
            // The advertisement and recommend block is passed to the list before the tab bar,
            // which is passed further down.
            listView.setIndexView(recommendLayout);
            tabHost = (MyTabHost) list.findViewById(R.id.my_tab_host);
            tabHost.setFirstCallBack(false);
            tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
            tabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
            tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
            tabHost.setOnTabChangedListener(this);
            // Both tab hosts get the same three titles in the same order, so an index means the
            // same tab in either bar.
            tabHost.addTitle(getString(R.string.selected_t));
            tabHost.addTitle(getString(R.string.nearby));
            tabHost.addTitle(getString(R.string.news_t));

            hideTabHost = (MyTabHost) hideTabLayout.findViewById(R.id.hide_tab_host);
            hideTabHost.setFirstCallBack(false);
            hideTabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
            hideTabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
            hideTabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
            hideTabHost.addTitle(getString(R.string.selected_t));
            hideTabHost.addTitle(getString(R.string.nearby));
            hideTabHost.addTitle(getString(R.string.news_t));
            hideTabHost.setOnTabChangedListener(this);

            listView.setIndexView(list);
            tipsLayout.setVisibility(View.GONE);
        } catch (Exception e) {

        }

        // Advertisements are requested for every type, and recommendations only for "index". Both
        // responses arrive independently of the topic load.
        loadAdvertisements();
        if ("index".equals(type)) {
            loadRecommend();
        }

        // Starts the first load with the same two calls that onTabChanged and onPublishReturn use
        // to reload the feed.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
    }

    /**
     * Non-index channels ask for a plain advertisement list filtered by channel id, and drop the
     * whole header block when it is missing, empty or fails. The index type asks for home
     * advertisements, whose play list feeds the carousel and whose roll list is kept for splicing.
     */
    private void loadAdvertisements() {
        Map request = new HashMap<>();
        request.put("type", type);
        if (!"index".equals(type)) {
            // The channel id is sent as a string, for example 7 becomes "7".
            request.put("topic_channel", channelId + "");
            NetworkManager.getInstance().getAdvertisement(request)
                    .subscribe(new HttpResponseSubscriber() {
                        @Override
                        public void onSuccess(Object o) {
                            handleAdvertisements((ListResult<Advertisement>) o);
                        }

                        public void handleAdvertisements(ListResult<Advertisement> advertisement) {
                            if (advertisement == null || advertisement.getResp_data() == null) {
                                listView.removeHeaderView(recommendLayout);
                            } else if (advertisement.getResp_data().size() > 0) {
                                recommendLayout.setVisibility(View.VISIBLE);
                                showPlayAdvertisements(advertisement.getResp_data());
                            } else {
                                listView.removeHeaderView(recommendLayout);
                            }
                        }

                        @Override
                        public void onFailure(ApiException error) {
                            listView.removeHeaderView(recommendLayout);
                        }
                    });
        } else {
            NetworkManager.getInstance().getHomeAdvertisement(request)
                    .subscribe(new HttpResponseSubscriber() {
                        @Override
                        public void onSuccess(Object o) {
                            handleHomeAdvertisements((HomeAdvertisement) o);
                        }

                        public void handleHomeAdvertisements(HomeAdvertisement advertisement) {
                            // Only non-null parts of the response are used. A missing play list
                            // leaves the header's visibility as it was.
                            if (advertisement != null && advertisement.getIndex_play() != null)
                            {
                                recommendLayout.setVisibility(View.VISIBLE);
                                showPlayAdvertisements(advertisement.getIndex_play());
                            }

                            // The roll ads are stored but not inserted here. A topic load handled
                            // before this response has no roll ads to splice in; later loads do.
                            if (advertisement != null && advertisement.getIndex_roll() != null) {
                                rollAdvertisements.clear();
                                rollAdvertisements.addAll(advertisement.getIndex_roll());
                            }
                        }
                    });
        }
    }

    private void loadRecommend() {
        NetworkManager.getInstance().loadRecommend().subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object o) {
                handleRecommend((ListResult<TopicChannel>) o);
            }

            // Nothing changes unless at least one channel comes back. Each tap opens the label
            // list screen with that channel's topic_poly_id.
            public void handleRecommend(ListResult<TopicChannel> result) {
                if (result != null && result.getResp_data() != null && result.getResp_data().size() > 0) {
                    recommendLayout.setVisibility(View.VISIBLE);
                    final PolyTopicAdapter adapter = new PolyTopicAdapter(baseActivity, result.getResp_data());
                    polyTopicGrid.setAdapter(adapter);
                    polyTopicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped channel is read from the grid's adapter at the tapped
                            // position.
                            TopicChannel topic = (TopicChannel) parent.getAdapter().getItem(position);
                            Intent intent = new Intent(baseActivity, TopicLabelListActivity.class);
                            intent.putExtra("topic_label_id", topic.getTopic_poly_id());
                            baseActivity.startIntentSlideRight(intent);
                        }
                    });
                }
            }
        });
    }

    private void showPlayAdvertisements(List<Advertisement> advlist) {
        // The carousel height is set to half the screen width, for example 1080 px wide gives 540
        // px high.
        advViewPager.getLayoutParams().height = baseActivity.getLangLandApp().getScreenWidth() / 2;
        advViewPager.requestLayout();
        // The shown list is copied into playAdvertisements, which the new pager adapter and the
        // dot logic both read.
        playAdvertisements.clear();
        playAdvertisements.addAll(advlist);
        AdvertisementPagerAdapter advImagePagerAdapter = new AdvertisementPagerAdapter(baseActivity, playAdvertisements);
        advViewPager.setAdapter(advImagePagerAdapter);
        advViewPager.setOnMeasure(false);

        // The carousel starts on page 0 and auto-scrolls, so dot 0 is the one drawn white.
        int index = 0;
        advViewPager.setCurrentItem(index);
        advViewPager.startAutoScroll();

        indicators = new ImageView[playAdvertisements.size()];
        for (int i = 0; i < playAdvertisements.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lp);
            indicators[i] = imageView;
            if (i == index) {
                indicators[i].setImageResource(R.mipmap.tab_spot_white);
            } else {
                indicators[i].setImageResource(R.mipmap.tab_spot_black);
            }

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Dots are spaced 4 dp on each side, converted to pixels for the current screen
            // density.
            ll.leftMargin = DensityUtil.dip2px(baseActivity, 4.0F);
            ll.rightMargin = DensityUtil.dip2px(baseActivity, 4.0F);
            indicatorLayout.addView(imageView, ll);
        }

        advViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is reduced modulo the ad count. With 3 ads, page 7 lights dot 1.
                int pos = position % playAdvertisements.size();
                for (int i = 0; i < indicators.length; i++) {
                    if (i == pos) {
                        indicators[i].setImageResource(R.mipmap.tab_spot_white);
                    } else {
                        indicators[i].setImageResource(R.mipmap.tab_spot_black);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Both search entry points, the activity's icon and the pinned bar's, open the same search
        // screen and log the same event.
        switch (v.getId()) {
            case R.id.search_2:
                baseActivity.startActivitySlideRight(TopicLabelOrUserSearchActivity.class);
                MobclickAgentEvent.onEvent(getContext(), "home_search_bar");
                break;
            case R.id.search:
                baseActivity.startActivitySlideRight(TopicLabelOrUserSearchActivity.class);
                MobclickAgentEvent.onEvent(getContext(), "home_search_bar");
                break;
            case R.id.filter_view:
                MobclickAgentEvent.onEvent(getContext(), "home_filter_language");
                Intent intent = new Intent(baseActivity, FilterLanguageActivity.class);
                startActivityForResult(intent, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabChanged(final int index) {
        // The adapter is stopped before any switch, the same call onPause makes.
        if (topicAdapter != null) {
            topicAdapter.stop();
        }

        // The check and the reload are posted to the UI thread because they touch views and both
        // tab hosts.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The nearby tab (index 1) needs a signed-in user and then a ready location. If
                // either is missing, the login screen or a message dialog is shown, and both bars
                // are set back to the previous tabIndex.
                if (baseActivity.getLangLandApp().getCurrentUser() == null && index == 1) {
                    baseActivity.startActivitySlideUp(LoginActivity.class);
                    tabHost.selectIndex(tabIndex, false);
                    if (hideTabHost != null) {
                        hideTabHost.selectIndex(tabIndex, false);
                    }
                } else if (index == 1 && !GPSUtil.isLocationReady(baseActivity)) {
                    String title = baseActivity.getString(R.string.tip);
                    String content = baseActivity.getString(R.string.location_fail);
                    baseActivity.showMessageDialog(title, content, null);

                    tabHost.selectIndex(tabIndex, false);
                    if (hideTabHost != null) {
                        hideTabHost.selectIndex(tabIndex, false);
                    }
                } else {
                    // Only an accepted switch updates tabIndex, so the reload that follows
                    // requests the new tab's type.
                    tabIndex = index;
                    // The list is scrolled to the top only when it has rows.
                    if (data.size() > 0) {
                        listView.setSelection(0);
                    }

                    listView.setState(MyListView.REFRESHING);
                    listView.onLvRefresh();
                    // The bar that is not on screen is brought to the same index: the main one
                    // while the pinned bar is shown, otherwise the pinned one.
                    if (hideTabShown) {
                        tabHost.selectIndex(tabIndex, false);
                    } else {
                        if (hideTabHost != null) {
                            hideTabHost.selectIndex(tabIndex, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps tab 0 to type 1, tab 1 to type 5, tab 2 to type 2, and any other index to 0. Each call
     * also logs the tab's analytics event and overwrites currentType, including the calls made
     * while handling results to choose a cursor.
     */
    private int getType() {
        int type = 0;
        switch (tabIndex) {
            case 0:
                MobclickAgentEvent.onEvent(getContext(), "home_recommend");
                type = 1;
                break;
            case 1:
                type = 5;
                MobclickAgentEvent.onEvent(getContext(), "home_nearby");
                break;
            case 2:
                MobclickAgentEvent.onEvent(getContext(), "home_new");
                type = 2;
                break;
            default:
                break;
        }
        currentType = type;
        return type;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // An unchanged first visible item counts as scrolling down.
            if (firstVisibleItem >= lastFirstVisibleItem) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            lastFirstVisibleItem = firstVisibleItem;

            // Show the pinned tab bar once the list scrolls past its header
            if (firstVisibleItem >= 1 && !hideTabShown && scrollingDown) {
                hideTabShown = true;
                hideTabLayout.setVisibility(View.VISIBLE);
            } else {
                if (firstVisibleItem <= 0 && hideTabShown && !scrollingDown) {
                    hideTabShown = false;
                    hideTabLayout.setVisibility(View.GONE);
                }
            }
            // The header count is passed along so the adapter can line up list positions with its
            // rows.
            int headerCount = listView.getHeaderViewsCount();
            topicAdapter.onScroll(firstVisibleItem, visibleItemCount, headerCount);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (topicAdapter != null) {
            topicAdapter.stop();
        }
    }

    public void onTopicsLoaded(List<Topic> list, TopThree topThree, int type) {
        // A reply for a type other than the one last requested is ignored entirely, refresh state
        // included.
        if (type != currentType) {
            return;
        }

        finishRefresh();
        // A null list is treated as a network failure. An empty list becomes a single "no_data"
        // placeholder row that replaces everything.
        if (list != null) {
            if (list.size() > 0) {
                // A signed-in user's topics go through the hidden-topic filter, which sets the
                // cursor and inserts ads itself once the database answers.
                if (baseActivity.getLangLandApp().getCurrentUser() != null) {
                    DataHelper.getInstance().getHideTopics(baseActivity.getLangLandApp().getCurrentUser().getUser_id(), new HideFilterCallBack(list));
                } else {
                    data.clear();
                    data.addAll(list);
                    // Type 1 pages by the last topic's reset_time, the others by its id.
                    if (1 == getType()) {
                        reset_time = list.get(list.size() - 1).getReset_time();
                    } else {
                        lastId = list.get(list.size() - 1).getId();
                    }
                    insertRollAdvertisements();
                    topicAdapter.notifyDataSetInvalidated();
                }
            } else {
                data.clear();
                IndexMode indexMode = new IndexMode();
                indexMode.setInfoType("no_data");
                data.add(indexMode);
                topicAdapter.notifyDataSetInvalidated();
            }
        } else {
            // getString needs the fragment to be attached, so the toast is skipped after
            // detachment.
            if (isAdded()) {
                baseActivity.showToast(getString(R.string.network_fail));
            }
        }
    }

    /**
     * Cached topics are shown only while data is empty, checked before posting, inside the posted
     * task and again in the database callback. A network result that lands first is therefore
     * never overwritten.
     */
    public void onInitialTopicsLoaded(final List<Topic> topics, TopThree topThree) {
        if (topics != null) {
            if (data.size() == 0) {
                if (topics.size() > 0) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data.size() > 0) {
                                return;
                            }
                            if (baseActivity.getLangLandApp().getCurrentUser() != null) {
                                // The override repeats the empty check because the hidden-topic
                                // lookup answers later, after a network load may already have
                                // filled data.
                                DataHelper.getInstance().getHideTopics(baseActivity.getLangLandApp().getCurrentUser().getUser_id(), new HideFilterCallBack(topics) {
                                    @Override
                                    public void onSuccess(List<HideTopic> hideTopics) {
                                        if (ChannelFragment.this.data.size() == 0) {
                                            super.onSuccess(hideTopics);
                                        }
                                    }
                                });
                            } else {
                                data.addAll(topics);
                                // Only lastId is taken from the cached list. reset_time stays as
                                // it was.
                                lastId = topics.get(topics.size() - 1).getId();
                                insertRollAdvertisements();
                                topicAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Rows come from the list's own adapter at the tapped position, and only Topic rows
            // react. Advertisement and placeholder rows are ignored.
            Parcelable parcelable = (Parcelable) parent.getAdapter().getItem(position);
            if (parcelable instanceof Topic) {
                Topic topic = (Topic) parcelable;
                // Without cached account data the login screen opens instead of the topic.
                if (baseActivity.getLangLandApp().getCacheData() == null) {
                    baseActivity.startActivitySlideUp(LoginActivity.class);
                } else if (!baseActivity.getLangLandApp().getCurrentUser().getUser_id().equals(topic.getUser_id() + "")) {
                    Intent intent = new Intent(baseActivity, ConversationActivity.class);
                    intent.putExtra("conversation_type", "C2C");
                    intent.putExtra("peer", topic.getUser_id() + "");
                    intent.putExtra("topic", topic);
                    baseActivity.startIntentSlideRight(intent);
                    StatisticsPresenter.postTopicView(topic.getId());
                } else {
                    Intent intent = new Intent(baseActivity, UserInfoActivity.class);
                    intent.putExtra("userid", topic.getUser_id() + "");
                    baseActivity.startIntentSlideRight(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called before the result is used, so the refresh header and loading footer close even when
     * the list is null or empty.
     */
    private void finishRefresh() {
        listView.hideFooterView();
        listView.onRefreshComplete();
    }

    // Drops the topics the user has hidden before showing the loaded list
    private class HideFilterCallBack implements DatabaseCallBack<List<HideTopic>> {
        /**
         * The page of topics this callback was created for, kept until the database answers.
         */
        private List<Topic> list;

        public HideFilterCallBack(List<Topic> list) {
            this.list = list;
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onSuccess(List<HideTopic> hideTopics) {
            // On a refresh the page replaces data, then each topic whose id matches a hidden
            // broadcast_id is removed. For example, ids 10, 11, 12 with 11 hidden leave 10 and 12.
            if (!isLoadingMore) {
                ChannelFragment.this.data.clear();
                ChannelFragment.this.data.addAll(list);
                if (hideTopics != null && hideTopics.size() > 0) {
                    for (HideTopic hideTopic : hideTopics) {
                        for (Topic topic : list) {
                            if (topic.getId() == hideTopic.getBroadcast_id()) {
                                ChannelFragment.this.data.remove(topic);
                            }
                        }
                    }
                }

                // The cursor comes from the unfiltered page, so paging continues past hidden
                // topics too. If topic 12 is hidden, lastId is still 12.
                if (1 == getType()) {
                    reset_time = list.get(list.size() - 1).getReset_time();
                } else {
                    lastId = list.get(list.size() - 1).getId();
                }
                insertRollAdvertisements();
            } else {
                // On load-more the page is appended, and hidden matches are removed from the whole
                // data list.
                ChannelFragment.this.data.addAll(list);
                if (hideTopics != null && hideTopics.size() > 0) {
                    for (HideTopic hideTopic : hideTopics) {
                        for (Topic topic : list) {
                            if (topic.getId() == hideTopic.getBroadcast_id()) {
                                ChannelFragment.this.data.remove(topic);
                            }
                        }
                    }
                }

                if (1 == getType()) {
                    reset_time = list.get(list.size() - 1).getReset_time();
                } else {
                    lastId = list.get(list.size() - 1).getId();
                }
                insertRollAdvertisementsOnLoadMore();
            }

            // Appends use notifyDataSetChanged and replaced content uses notifyDataSetInvalidated.
            // isLoadingMore is cleared here, after the signed-in load-more path has finished.
            if (isLoadingMore) {
                ChannelFragment.this.topicAdapter.notifyDataSetChanged();
            } else {
                ChannelFragment.this.topicAdapter.notifyDataSetInvalidated();
            }
            isLoadingMore = false;
        }
    }

    // Mixes the first roll advertisements into the recommended list
    private void insertRollAdvertisements() {
        // Ads are mixed only into the selected tab (index 0).
        if (tabIndex != 0) {
            return;
        }

        // Each index counts ads already inserted. For topics T0 to T9, A0 goes to 1, then A1 to 4,
        // then A2 to 8, giving T0 A0 T1 T2 A1 T3 T4 T5 A2 T6 and so on.
        if (rollAdvertisements.size() > 0) {
            if (data.size() > 2) {
                data.add(1, rollAdvertisements.get(0));
            }

            if (data.size() > 4) {
                if (rollAdvertisements.size() > 1) {
                    data.add(4, rollAdvertisements.get(1));
                }
            }

            if (data.size() > 8) {
                if (rollAdvertisements.size() > 2) {
                    data.add(8, rollAdvertisements.get(2));
                }
            }
        }
    }

    private void insertRollAdvertisementsOnLoadMore() {
        // The flag is set before the tab and size checks, so the first page appended after a
        // refresh uses up the one chance even when nothing is inserted.
        if (!rollAdsInsertedOnLoadMore) {
            rollAdsInsertedOnLoadMore = true;
        } else {
            return;
        }

        if (tabIndex != 0) {
            return;
        }

        // The fourth and fifth roll ads go to positions 12 and 16. For example, with 20 rows A3
        // lands at 12, and the list grows to 21, so A4 lands at 16.
        if (rollAdvertisements.size() > 3) {
            if (data.size() > 12) {
                data.add(12, rollAdvertisements.get(3));
            }

            if (data.size() > 16) {
                if (rollAdvertisements.size() > 4) {
                    data.add(16, rollAdvertisements.get(4));
                }
            }
        }
    }

    public void onMoreTopicsLoaded(List<Topic> list) {
        // Results that arrive after a refresh has cleared isLoadingMore are dropped.
        if (!isLoadingMore) {
            return;
        }
        finishRefresh();
        if (list != null) {
            if (list.size() > 0) {
                // For a signed-in user, isLoadingMore stays true until HideFilterCallBack has
                // appended the page.
                if (baseActivity.getLangLandApp().getCurrentUser() != null) {
                    DataHelper.getInstance().getHideTopics(baseActivity.getLangLandApp().getCurrentUser().getUser_id(), new HideFilterCallBack(list));
                } else {
                    // A signed-in user's topics go through the hidden-topic filter, but these are
                    // appended without it. The cursor then moves to the last topic of the page.
                    data.addAll(list);
                    insertRollAdvertisementsOnLoadMore();
                    topicAdapter.notifyDataSetChanged();
                    if (1 == getType()) {
                        reset_time = list.get(list.size() - 1).getReset_time();
                    } else {
                        lastId = list.get(list.size() - 1).getId();
                    }
                    isLoadingMore = false;
                }
            } else {
                // An empty or failed page ends loading-more without changing the list or the
                // cursors.
                isLoadingMore = false;
            }
        } else {
            isLoadingMore = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPublishReturn(boolean isPublish) {
        needCheckPublish = isPublish;
        if (needCheckPublish) {
            needCheckPublish = false;

            // The upload state codes decide the reload. State 3 counts only while the list is near
            // the top; states 5 and 1 count only while the publish-failed view is not visible.
            UploadModel uploadModel = LLUploadManager.getInstance().getCurrentModel();
            boolean needRefresh = false;
            if (lastFirstVisibleItem <= 1 && uploadModel != null && uploadModel.getUploadState() == 3) {
                needRefresh = true;
            }

            boolean failLayoutOn = false;
            if (uploadDraftLayout != null) {
                failLayoutOn = uploadDraftLayout.getLayoutPublishFailed().getVisibility() == View.VISIBLE;
            }

            boolean publishSuccess = false;
            if (uploadModel != null && (uploadModel.getUploadState() == 5 || uploadModel.getUploadState() == 1) && !failLayoutOn) {
                publishSuccess = true;
            }

            if (needRefresh || publishSuccess) {
                // tabIndex is set to 2 before the refresh, so getType requests type 2 for the news
                // tab.
                tabIndex = 2;
                listView.setSelection(0);
                listView.setState(MyListView.REFRESHING);
                listView.onLvRefresh();
            }
        }

        // The draft header is added only when it has no parent, isHasParent is false and an upload
        // is active, so it is never added twice.
        if (uploadDraftLayout != null && uploadDraftLayout.getParent() == null && !uploadDraftLayout.isHasParent() && LLUploadManager.getInstance().hasActiveUpload()) {
            listView.addHeaderView(uploadDraftLayout);
            uploadDraftLayout.init();
        }

        // Both bars and tabIndex end on the news tab whether or not isPublish was set.
        tabHost.selectIndex(2, false);
        hideTabHost.selectIndex(2, false);
        tabIndex = 2;
    }

    /**
     * The EventBus method name makes delivery happen on the main thread. State 5 attaches the
     * draft header if it is not yet attached, and state 6 detaches, hides and clears it.
     */
    public void onEventMainThread(UploadModel model) {
        if (model != null && model.getUploadState() == 5) {
            if (uploadDraftLayout.getParent() == null) {
                listView.addHeaderView(uploadDraftLayout);
                uploadDraftLayout.init();
            }
        } else if (model != null && model.getUploadState() == 6) {
            listView.removeHeaderView(uploadDraftLayout);
            uploadDraftLayout.setVisibility(View.GONE);
            uploadDraftLayout.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate for "index" instances.
        EventBus.getDefault().unregister(this);
    }
}
