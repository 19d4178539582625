/*
 * Shows the topics filed under one topic label. The screen has a header with the label's info and
 * a follow button, an advertisement carousel that appears only when ads come back, and
 * hot/nearby/new tabs. initView2 builds the list with three header views and two identical tab
 * hosts: one scrolls inside the list, the other is pinned and shown once the list scrolls past its
 * first row. Topic pages arrive through onTopicsRefreshed and onTopicsAppended. For a signed-in
 * user, each page first passes through HiddenTopicFilter to drop hidden topics. The pageCursor and
 * type fields, which every load request shares, decide where the next page starts.
 */
package cc.obnovo.activity;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.AdvertisementPagerAdapter;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.AutoScrollViewPager;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.FollowTopicLabel;
import cc.obnovo.presenter.TopicLabelInfoPresenter;
import cc.obnovo.presenter.TopicLabelListPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.MyTypeFaceSpan;
import cc.obnovo.utils.ScreenShot;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's scroll listener, so the pinned tab bar can be toggled, and as the tab
 * listener for both tab hosts.
 */
public class TopicLabelListActivity extends BaseActivity implements
        MyListView.OnMyListScroll, MyTabHost.OnTabChangedListener {
    private MyListView listView;
    private LinearLayout labelInfoLayout;
    private LinearLayout polyHeaderLayout;
    private GridView polyTopicGrid;
    private Toolbar toolbar;
    private View headView, tabHideLayout;
    private TextView label_name, labelInfo, topic_num;
    private TextView shareLabelNum, followLabelNum;
    private TextView followLabel;
    private View tabView;
    /**
     * tabHost lives inside tabView, a list header that scrolls away. hideTabHost sits in the
     * activity layout under tab_hide_lin and is shown only while the header tab is off screen.
     * Both must stay on the same index.
     */
    private MyTabHost tabHost, hideTabHost;
    private LinearLayout iconIndexLayout;
    private AutoScrollViewPager advViewPager;
    private ImageView[] spotViews;

    /**
     * Sort mode sent with every load request: "pop", "near", "new" or "order". It also decides
     * which topic field becomes the next page cursor.
     */
    private String type = "pop";
    /**
     * Read from the "topic_label_id" extra in initData, falling back to 0 when the extra is
     * missing.
     */
    private int topicLabelId;

    /**
     * Typed as Parcelable so an IndexMode "no_data" placeholder can stand in the list in place of
     * topics.
     */
    private List<Parcelable> data = new ArrayList<>();
    private TopicAdapter topicAdapter;
    private TopicLabel topicLabel;

    private String sharePath = null;
    /**
     * Set from the "back_main" extra. When true, navigateUp opens MainActivity instead of the
     * default up navigation.
     */
    private boolean backToMain = false;

    /**
     * Tells HiddenTopicFilter whether to append the filtered page or replace the list. Set by
     * onLoadingMore and cleared once a page is handled.
     */
    private boolean loadingMore = false;
    /**
     * True while the pinned tab layout is visible, meaning the in-list tab header has scrolled out
     * of view.
     */
    private boolean tabHidden = false;
    private boolean scrollingDown = false;
    private int lastFirstVisibleItem = 0;
    /**
     * Last tab that was accepted. Used to put both tab hosts back when a switch to the nearby tab
     * is refused.
     */
    private int selectedTabIndex;
    /**
     * Start point for the next page: 0 on refresh, then the heat_time (for "pop") or id of the
     * last topic received.
     */
    private int pageCursor = 0;

    private static int mState = 1;
    private TopicLabelListPresenter listPresenter;
    private TopicLabelInfoPresenter infoPresenter;
    private List<Advertisement> advertisements = new ArrayList<>();

    /**
     * Only the presenters and the layout are set up here. Views are found and wired in initView2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listPresenter = new TopicLabelListPresenter(this);
        infoPresenter = new TopicLabelInfoPresenter(this);

        setContentView(R.layout.topic_label_list_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * The screenshot is saved before the dialog is built, so its path can be attached to the
     * Share. It is taken even when the label is not loaded yet. Return false once the share action
     * is handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            saveShareImage();
            if (topicLabel != null) {
                ShareDialog dialog = new ShareDialog();
                dialog.setShowLangland(false);

                Share share = new Share();
                share.setShareData(topicLabel);
                share.setData_type(5);
                share.setFilePath(sharePath);
                // Link is the poly web URL plus the label id, e.g. id 42 gives TOPIC_POLY_WEB_URL
                // + "/42".
                share.setShare_url(HttpConstants.TOPIC_POLY_WEB_URL + "/" + topicLabel.getId());

                dialog.setShare(share);
                dialog.show(getSupportFragmentManager(), "ShareDialog");
            }

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false; this screen sets up its own Toolbar in initView2 and installs it with
     * setSupportActionBar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void initData() {
        topicLabelId = getIntent().getIntExtra("topic_label_id", 0);
        backToMain = getIntent().getBooleanExtra("back_main", false);
    }

    /**
     * Uses topicLabelId, so it depends on initData having already read the intent extras.
     */
    @Override
    public void initView2() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.topic_back_icon);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);

        // Inflated with no parent because it is handed to the list as a header view, not attached
        // to a layout.
        headView = getLayoutInflater().inflate(R.layout.topic_list_head_view, null);
        listView = (MyListView) this.findViewById(R.id.list);
        labelInfoLayout = (LinearLayout) this.headView.findViewById(R.id.label_info_lin);
        label_name = (TextView) this.headView.findViewById(R.id.label_name);
        labelInfo = (TextView) this.headView.findViewById(R.id.label_info);
        topic_num = (TextView) this.headView.findViewById(R.id.topic_num);
        shareLabelNum = (TextView) this.headView.findViewById(R.id.share_label_num);
        followLabelNum = (TextView) this.headView.findViewById(R.id.follow_label_num);
        followLabel = (TextView) this.headView.findViewById(R.id.follow_label);
        // 引入字体文件
        Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/iconfont.ttf");
        labelInfo.setTypeface(textFont);

        // Both tab hosts get the same colors and the same three titles in the same order, so index
        // 0, 1 and 2 mean hot, nearby and new in either host.
        tabView = getLayoutInflater().inflate(R.layout.topic_list_tab, null);
        tabHost = (MyTabHost) tabView.findViewById(R.id.my_tab_host);
        tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setUnSelectColor(getResources().getColor(R.color.text_gray2));
        tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setOnTabChangedListener(this);
        tabHost.addTitle(getString(R.string.hot));
        tabHost.addTitle(getString(R.string.nearby));
        tabHost.addTitle(getString(R.string.news_t));

        tabHideLayout = findViewById(R.id.tab_hide_lin);
        hideTabHost = (MyTabHost) tabHideLayout.findViewById(R.id.my_tab_host);
        hideTabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        hideTabHost.setUnSelectColor(getResources().getColor(R.color.text_gray2));
        hideTabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        hideTabHost.setOnTabChangedListener(this);
        hideTabHost.addTitle(getString(R.string.hot));
        hideTabHost.addTitle(getString(R.string.nearby));
        hideTabHost.addTitle(getString(R.string.news_t));

        // Both clicks go to this activity's onClick, which tells them apart by view id.
        labelInfoLayout.setOnClickListener(this);
        followLabel.setOnClickListener(this);

        // The adapter shares the data list, so every change to data here is followed by
        // notifyDataSetChanged.
        topicAdapter = new TopicAdapter(this, data);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from cursor 0. Load-more reuses the cursor left by the
                // previous page and flags loadingMore so the result is appended.
                pageCursor = 0;
                listPresenter.loadLabelTopics(topicLabelId, type, pageCursor);
            }

            @Override
            public void onLoadingMore() {
                loadingMore = true;
                listPresenter.loadLabelTopics(topicLabelId, type, pageCursor);
            }
        });
        // Headers are added in order: label info, ad carousel, tab bar. The count of list headers
        // is what onScroll passes on to the adapter.
        listView.setIndexView(headView);

        polyHeaderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.poly_recommend,
                null);
        // Stays hidden until ads arrive. loadAdvertisements removes it from the list entirely when
        // there are none or the request fails.
        polyHeaderLayout.setVisibility(View.GONE);
        polyTopicGrid = (GridView) polyHeaderLayout.findViewById(R.id.poly_topic);
        iconIndexLayout = (LinearLayout) polyHeaderLayout.findViewById(R.id.icon_index);
        advViewPager = (AutoScrollViewPager) polyHeaderLayout.findViewById(R.id.adv_auto_scroll);

        listView.setIndexView(polyHeaderLayout);
        listView.setIndexView(tabView);
        listView.setAdapter(topicAdapter);
        // Marks the list as refreshing and asks it to refresh, the same pair onTabChanged uses to
        // reload after a tab switch.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
        listView.setOnMyListScroll(this);

        // The ad request and the label info request run independently of the topic load.
        loadAdvertisements();
        infoPresenter.loadTopicLabel(topicLabelId);
    }

    /**
     * Requests ads of type "poly" for this label. A null result, an empty list or a failure all
     * take the carousel header out of the list.
     */
    private void loadAdvertisements() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "poly");
        map.put("topic_poly_id", "" + topicLabelId);
        NetworkManager.getInstance().getAdvertisement(map).subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object resp) {
                handleAdvertisements((ListResult<Advertisement>) resp);
            }

            public void handleAdvertisements(ListResult<Advertisement> result) {
                if (result != null && result.getResp_data() != null
                        && result.getResp_data().size() > 0) {
                    polyHeaderLayout.setVisibility(View.VISIBLE);
                    showAdvertisements(result.getResp_data());
                } else {
                    listView.removeHeaderView(polyHeaderLayout);
                }
            }

            @Override
            public void onFailure(ApiException exception) {
                listView.removeHeaderView(polyHeaderLayout);
            }
        });
    }

    private void showAdvertisements(List<Advertisement> advertisementList) {
        // Makes the carousel half as tall as the screen is wide, e.g. 1080 px wide gives 540 px.
        advViewPager.getLayoutParams().height = getLangLandApp().getScreenWidth() / 2;
        advViewPager.requestLayout();
        // Copied into the field because the page listener below reads the field's size to map
        // positions to spots.
        advertisements.clear();
        advertisements.addAll(advertisementList);
        AdvertisementPagerAdapter adapter = new AdvertisementPagerAdapter(this, advertisements);
        advViewPager.setAdapter(adapter);
        advViewPager.setOnMeasure(false);
        advViewPager.setCurrentItem(0);
        advViewPager.startAutoScroll();

        // 点的布局
        spotViews = new ImageView[advertisements.size()];
        for (int i = 0; i < advertisements.size(); i++) {
            ImageView spotView = new ImageView(getApplicationContext());
            spotView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            spotViews[i] = spotView;
            // 默认选中第一个点
            if (i == 0) {
                spotViews[i].setBackgroundResource(R.mipmap.tab_spot_white);
            } else {
                spotViews[i].setBackgroundResource(R.mipmap.tab_spot_black);
            }
            // 添加点视图
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // 4 dp on each side, converted to pixels for the current screen density.
            params.leftMargin = DensityUtil.dip2px(this, 4.0F);
            params.rightMargin = DensityUtil.dip2px(this, 4.0F);
            iconIndexLayout.addView(spotView, params);
        }

        advViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The modulo maps any position past the list size back onto a spot, e.g.
                        // with 3 ads, position 7 selects spot 1.
                        int current = position % advertisements.size();
                        // 改变点的图片作为指示器
                        for (int i = 0; i < spotViews.length; i++) {
                            if (i == current) {
                                spotViews[i].setBackgroundResource(R.mipmap.tab_spot_white);
                            } else {
                                spotViews[i].setBackgroundResource(R.mipmap.tab_spot_black);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * Stores the loaded label and redraws the header from it.
     */
    public void setTopicLabel(TopicLabel topicLabel) {
        this.topicLabel = topicLabel;

        refreshLabelView();
    }

    /**
     * Changes only the local follow flag and redraws; the follower count is not changed. Does
     * nothing before the label is loaded.
     */
    public void markFollowed() {
        if (topicLabel != null) {
            topicLabel.setIs_follow(1);
            refreshLabelView();
        }
    }

    public void markUnfollowed() {
        if (topicLabel != null) {
            topicLabel.setIs_follow(0);
            refreshLabelView();
        }
    }

    /**
     * The description is cut at 80 characters: a 120-character text shows its first 80 plus "..."
     * and the open marker. Only in that case does labelInfo get a click listener and mState reset
     * to 1 (collapsed). An empty description leaves labelInfoLayout's visibility as it was.
     */
    private void refreshLabelView() {
        if (topicLabel != null) {
            label_name.setText("#" + topicLabel.getTopic_poly_multi().getTopic_poly_title());
            if (!StringUtil.isEmpty(topicLabel.getTopic_poly_multi().getTopic_poly_description())) {
                labelInfoLayout.setVisibility(View.VISIBLE);
                if (topicLabel.getTopic_poly_multi().getTopic_poly_description().length() > 80) {
                    labelInfo.setText(topicLabel.getTopic_poly_multi().getTopic_poly_description().substring(0, 80) + "...");
                    labelInfo.append(MyTypeFaceSpan.buildIconSpannable(getApplicationContext(), getString(R.string.open_text)));
                    labelInfo.setOnClickListener(TopicLabelListActivity.this);
                    mState = 1;
                } else
                    labelInfo.setText(topicLabel.getTopic_poly_multi().getTopic_poly_description());
            }

            topic_num.setText(ToolsUtils.formatCount(topicLabel.getTotal_post_num()));
            shareLabelNum.setText(ToolsUtils.formatCount(topicLabel.getJoin_num()));
            followLabelNum.setText(ToolsUtils.formatCount(topicLabel.getFollow_num()));
            // Only an is_follow of exactly 1 shows the followed style. Any other value shows the
            // add-follow button.
            if (1 == topicLabel.getIs_follow()) {
                followLabel.setText(getString(R.string.followed));
                followLabel.setTextColor(getResources().getColor(R.color.text_blue));
                followLabel.setBackgroundResource(R.drawable.corners_followed);
            } else {
                followLabel.setText(getString(R.string.add_follow));
                followLabel.setTextColor(getResources().getColor(R.color.white));
                followLabel.setBackgroundResource(R.drawable.corners_follow);
            }
        }
    }

    /**
     * Handles a first page or a refresh. A null list means the request failed, and a toast is
     * shown. An empty list replaces everything with one "no_data" placeholder. A non-empty list is
     * filtered for a signed-in user; otherwise it replaces the data at once.
     */
    public void onTopicsRefreshed(List<Topic> topicList) {
        try {
            if (topicList != null) {
                if (topicList.size() > 0) {
                    if (this.getLangLandApp().getCurrentUser() != null)
                        DataHelper.getInstance().getHideTopics(this.getLangLandApp().getCurrentUser().getUser_id(),
                                new HiddenTopicFilter(topicList));
                    else {
                        listView.onRefreshComplete();
                        listView.hideFooterView();
                        data.clear();
                        data.addAll(topicList);

                        // E.g. in "pop" mode, a last topic with heat_time 1500 makes the next
                        // load-more request start from 1500.
                        if ("pop".equals(type))
                            pageCursor = topicList.get(topicList.size() - 1).getHeat_time();
                        else
                            pageCursor = topicList.get(topicList.size() - 1).getId();

                        topicAdapter.notifyDataSetChanged();
                    }
                } else {
                    listView.onRefreshComplete();
                    listView.hideFooterView();
                    data.clear();
                    IndexMode indexMode = new IndexMode();
                    indexMode.setInfoType("no_data");
                    data.add(indexMode);
                    topicAdapter.notifyDataSetChanged();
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
     * Handles a load-more page. loadingMore is cleared on every path except the signed-in one,
     * where HiddenTopicFilter clears it after filtering. An empty page only stops the footer and
     * adds nothing.
     */
    public void onTopicsAppended(List<Topic> topicList) {
        try {
            if (topicList != null) {
                if (topicList.size() > 0) {
                    if (this.getLangLandApp().getCurrentUser() != null)
                        DataHelper.getInstance().getHideTopics(this.getLangLandApp().getCurrentUser().getUser_id(),
                                new HiddenTopicFilter(topicList));
                    else {
                        loadingMore = false;
                        listView.onRefreshComplete();
                        listView.hideFooterView();
                        if (topicList != null && topicList.size() > 0) {
                            data.addAll(topicList);

                            if ("pop".equals(type))
                                pageCursor = topicList.get(topicList.size() - 1).getHeat_time();
                            else
                                pageCursor = topicList.get(topicList.size() - 1).getId();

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

    /**
     * Both following and publishing need cached data and a current user; without them the login
     * screen opens instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_label:
                if (this.getLangLandApp().getCacheData() == null
                        || this.getLangLandApp().getCurrentUser() == null) {
                    startActivitySlideUp(LoginActivity.class);
                } else {
                    if (topicLabel != null) {
                        FollowTopicLabel followTopicLabel = new FollowTopicLabel(this);
                        // An is_follow of 0 means not followed yet, so the tap follows and logs
                        // "topics_follow"; any other value unfollows.
                        if (0 == topicLabel.getIs_follow()) {
                            MobclickAgentEvent.onEvent(this, "topics_follow");
                            followTopicLabel.follow(topicLabel.getId());
                        } else {
                            followTopicLabel.unfollow(topicLabel.getId());
                        }
                    }
                }
                break;
            case R.id.add_icon:
                if (this.getLangLandApp().getCacheData() == null
                        || this.getLangLandApp().getCurrentUser() == null) {
                    startActivitySlideUp(LoginActivity.class);
                } else {
                    if (topicLabel != null) {
                        // Publishing goes through the list presenter with the current label.
                        listPresenter.publishTopicWithLabel(topicLabel);
                    }
                }
                break;
            case R.id.label_info:
                // mState toggles the description between collapsed (1) and expanded (2). It is
                // static, so refreshLabelView sets it back to collapsed whenever it redraws the
                // text collapsed.
                if (mState == 2) {
                    // Collapsing redraws the 80-character cut with the open marker.
                    if (topicLabel.getTopic_poly_multi().getTopic_poly_description().length() > 80) {
                        labelInfo.setText(topicLabel.getTopic_poly_multi().getTopic_poly_description().substring(0, 80) + "...");
                        labelInfo.append(MyTypeFaceSpan.buildIconSpannable(getApplicationContext(), getString(R.string.open_text)));
                    }
                    mState = 1;
                } else if (mState == 1) {
                    labelInfo.setText(topicLabel.getTopic_poly_multi().getTopic_poly_description());
                    labelInfo.append(MyTypeFaceSpan.buildIconSpannable(getApplicationContext(), getString(R.string.close_text)));
                    mState = 2;
                }

                break;
        }
    }

    /**
     * The adapter is stopped before anything else, whether or not the tab switch goes through.
     */
    @Override
    public void onTabChanged(int selectedIndex) {
        if (topicAdapter != null)
            topicAdapter.stop();

        // The nearby tab (index 1) needs a signed-in user and a ready location. If either is
        // missing, both hosts return to the last accepted tab and type is not changed.
        if (this.getLangLandApp().getCurrentUser() == null && selectedIndex == 1) {
            startActivitySlideUp(LoginActivity.class);

            tabHost.selectIndex(selectedTabIndex, false);
            if (hideTabHost != null)
                hideTabHost.selectIndex(selectedTabIndex, false);
        } else if (selectedIndex == 1 && !GPSUtil.isLocationReady(this)) {
            showMessageDialog(getString(R.string.tip), getString(R.string.location_fail), null);

            tabHost.selectIndex(selectedTabIndex, false);
            if (hideTabHost != null)
                hideTabHost.selectIndex(selectedTabIndex, false);
        } else {
            // Only an accepted switch updates selectedTabIndex, type and the analytics event.
            selectedTabIndex = selectedIndex;
            switch (selectedIndex) {
                case 0:
                    type = "pop";
                    MobclickAgentEvent.onEvent(this, "topics_hot");
                    break;
                case 1:
                    type = "near";
                    MobclickAgentEvent.onEvent(this, "topics_nearby");
                    break;
                case 2:
                    type = "new";
                    MobclickAgentEvent.onEvent(this, "topics_new");
                    break;
                case 3:
                    type = "order";
                    MobclickAgentEvent.onEvent(this, "topcis_transaction");
                    break;
            }

            // Keeps the two hosts in step. While the pinned bar is shown, the in-list host is
            // updated; otherwise the pinned one is.
            if (tabHidden)
                tabHost.selectIndex(selectedIndex, false);
            else if (hideTabHost != null)
                hideTabHost.selectIndex(selectedIndex, false);

            // Jumps to the top before the reload so the new first page is in view.
            if (data.size() > 0)
                listView.setSelection(0);

            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the adapter when the screen leaves the foreground, as a tab switch also does.
        if (topicAdapter != null)
            topicAdapter.stop();
    }

    /**
     * An unchanged first item counts as scrolling down. E.g. moving from item 0 to 1 shows the
     * pinned tab bar, and coming back from 1 to 0 while scrolling up hides it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        try {
            if (firstVisibleItem >= lastFirstVisibleItem)
                scrollingDown = true;
            else
                scrollingDown = false;
            lastFirstVisibleItem = firstVisibleItem;

            if (firstVisibleItem >= 1 && !tabHidden && scrollingDown) {
                tabHidden = true;
                tabHideLayout.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem <= 0 && tabHidden && !scrollingDown) {
                tabHidden = false;
                tabHideLayout.setVisibility(View.GONE);
            }
            // The adapter gets the header count so it can turn list positions into positions in
            // its own data.
            topicAdapter.onScroll(firstVisibleItem, visibleItemCount, listView.getHeaderViewsCount());
        } catch (Exception e) {
        }
    }

    /**
     * The image is written in the image save directory under a fixed name, so
     * each share overwrites the previous file. If saving fails, sharePath is cleared.
     */
    private void saveShareImage() {
        Bitmap bmp = ScreenShot.takeScreenShot(this);
        String filepath = AndroidUtilities.createImageFile().getAbsolutePath();
        // Keeps the directory of a newly created image file and swaps in the fixed name, e.g.
        // /dir/abc.jpg becomes /dir/topiclabel.jpg.
        sharePath = filepath.substring(0, filepath.lastIndexOf("/") + 1) + "topiclabel.jpg";

        try {
            ImageUtils.saveImage(sharePath, false, bmp);
        } catch (IOException e) {
            e.printStackTrace();
            sharePath = null;
        }
    }

    @Override
    protected boolean navigateUp() {
        // When the screen was opened with back_main, up navigation starts MainActivity and
        // finishes this screen.
        if (backToMain) {
            startActivitySlideLeft(MainActivity.class);
            finish();
            return true;
        }

        return super.navigateUp();
    }

    /**
     * Database callback that holds one received page and applies it to data once the user's hidden
     * topics are known.
     */
    private class HiddenTopicFilter implements DatabaseCallBack<List<HideTopic>> {
        private List<Topic> list;

        public HiddenTopicFilter(List<Topic> list) {
            this.list = list;
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onSuccess(List<HideTopic> hiddens) {
            // Replaces the list on a refresh and appends on a load-more, clearing the loadingMore
            // flag in the second case.
            if (!loadingMore)
                data.clear();
            else
                loadingMore = false;
            data.addAll(list);

            // Removes any topic whose id matches a hidden entry's broadcast id. Only topics from
            // this page are removed from data.
            if (hiddens != null && hiddens.size() > 0) {
                for (HideTopic hideTopic : hiddens) {
                    for (Topic topic : list) {
                        if (topic.getId() == hideTopic.getBroadcast_id())
                            data.remove(topic);
                    }
                }
            }
            // The cursor comes from the last topic of the unfiltered page, so paging moves past
            // hidden topics as well.
            if ("pop".equals(type))
                pageCursor = list.get(list.size() - 1).getHeat_time();
            else
                pageCursor = list.get(list.size() - 1).getId();

            topicAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.hideFooterView();
        }
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The image source string must be a number, which is parsed as a drawable resource id.
            // A non-numeric string makes parseInt throw NumberFormatException.
            int drawableId = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(drawableId);
            // Bounds are set to the drawable's own size so it draws at its natural dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            return drawable;
        }
    };
}
