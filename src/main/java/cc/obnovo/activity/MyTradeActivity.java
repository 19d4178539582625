/*
 * Shows the user's trades as a paged topic list loaded by MyTradePresenter, with two bottom
 * buttons that open ReleaseDialog as type 2 or type 1. A refresh resets the id cursor lastId to 0,
 * and load-more reuses it. Results come back through replaceTopics or appendTopics, which also
 * advance the cursor. The online config value hide_service_reward decides whether the bottom
 * buttons stay. When they stay, a two-step TourGuide walkthrough on the first visit points first
 * at the pay button and then at the reward button.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.ReleaseDialog;
import cc.obnovo.component.tourguide.Overlay;
import cc.obnovo.component.tourguide.Pointer;
import cc.obnovo.component.tourguide.TourGuide;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.presenter.MyTradePresenter;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.OnLineConfigUtil;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTradeActivity extends BaseActivity implements MyListView.OnMyListScroll {
    private View blankPage;
    private MyListView listView;
    private TopicAdapter adapter;
    private MyTradePresenter presenter;
    private Button payButton;
    private Button rewardButton;
    private List<Parcelable> data = new ArrayList<Parcelable>();//数据源
    private int lastId = 0;
    private boolean topicArea = false;
    /**
     * Holds the guide currently on screen so its overlay click can clean it up; it is null when no
     * guide is showing.
     */
    TourGuide mTutorialHandler;

    /**
     * SharedPreferences key whose value, true by default, means the walkthrough has not been shown
     * yet.
     */
    private String tipKey = "push_trade_tip";//显示推动键提示
    /**
     * "0" keeps the bottom buttons and allows the walkthrough; any other value hides them.
     */
    private String rewardSetting = "0";//是否隐藏悬赏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rewardSetting = OnLineConfigUtil.getConfigValue(getApplicationContext(), "hide_service_reward");
        // A missing or empty config value falls back to "0", so the buttons show unless the config
        // sets some other value.
        if (StringUtil.isEmpty(rewardSetting)) {
            rewardSetting = "0";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trade);
    }

    @Override
    public void initData() {
        topicArea = getIntent().getBooleanExtra("topic_area", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rtn = false;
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
        payButton = (Button) findViewById(R.id.push_pay);
        // Both buttons send their clicks to this activity's onClick.
        payButton.setOnClickListener(this);
        rewardButton = (Button) findViewById(R.id.push_reward);
        rewardButton.setOnClickListener(this);
        presenter = new MyTradePresenter(this);
        adapter = new TopicAdapter(this, data);
        listView = (MyListView) findViewById(R.id.list);
        listView.setOnMyListScroll(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId = 0;
                // Refresh and load-more call the same loadDeals; only lastId differs, and it is 0
                // for the first page.
                presenter.loadDeals(lastId);
            }

            @Override
            public void onLoadingMore() {
                presenter.loadDeals(lastId);
            }
        });
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();//默认触发刷新事件

        // Only "0" keeps the bottom bar and may start the walkthrough; otherwise the whole bar is
        // hidden.
        if ("0".equals(rewardSetting)) {
            showPushPayTip();
        } else {
            findViewById(R.id.buttom_lin).setVisibility(View.GONE);
        }
    }

    private void showPushPayTip() {
        if (SharedPreferencesUtil.getBoolean(this, tipKey, true)) {
            // The flag is written false before the guide is built, so the walkthrough appears only
            // once while the stored value lasts, even if the user leaves before the second step.
            SharedPreferencesUtil.putBoolean(this, tipKey, false);
            // Tooltip width is the screen width less three 20dp margins; if dip2px gives 60 px for
            // 20dp on a 1080 px screen, the width is 1080 - 180 = 900 px, placed 60 px from the
            // left.
            int width = getLangLandApp().getScreenWidth() - DensityUtil.dip2px(this, 20f) * 3;
            mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTipGravity(Gravity.TOP)
                    .setToolTipShadow(false)
                    .setToolTipDescription(getString(R.string.push_pay_tips))
                    .setToolTipButtonText(getString(R.string.next))
                    .setToolTipMarginLeft(DensityUtil.dip2px(this, 20f))
                    .setToolTipWidth(width)
                    .setOverlayBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_bg))
                    .overlayDisableClick(false)
                    .overlayDisableClickThroughHole(false)
                    .setOverlayStyle(Overlay.Style.RoundRectangle)
                    .setOverlayOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the overlay removes the first guide before the second one
                            // starts, which then reuses mTutorialHandler.
                            if (mTutorialHandler != null)
                                mTutorialHandler.cleanUp();
                            mTutorialHandler = null;
                            showPushRewardTip();
                        }
                    })
                    .playOn(payButton);
        }
    }

    private void showPushRewardTip() {
        // Same layout as the first step, with the reward text, the i_know button label and the
        // reward button as the target; tapping its overlay ends the walkthrough.
        int width = getLangLandApp().getScreenWidth() - DensityUtil.dip2px(this, 20f) * 3;
        mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTipGravity(Gravity.TOP)
                .setToolTipShadow(false)
                .setToolTipDescription(getString(R.string.push_reward_tips))
                .setToolTipButtonText(getString(R.string.i_know))
                .setToolTipMarginLeft(DensityUtil.dip2px(this, 20f))
                .setToolTipWidth(width)
                .setOverlayBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_bg))
                .overlayDisableClick(false)
                .overlayDisableClickThroughHole(false)
                .setOverlayStyle(Overlay.Style.RoundRectangle)
                .setOverlayOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mTutorialHandler != null)
                            mTutorialHandler.cleanUp();
                        mTutorialHandler = null;
                    }
                })
                .playOn(rewardButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs an analytics event, refreshes the location, then opens ReleaseDialog with type
            // 2.
            case R.id.push_pay:
                MobclickAgentEvent.onEvent(getApplicationContext(), "my_transaction_post_service");
                GPSUtil.refreshLocation(this);
                ReleaseDialog payDialog = new ReleaseDialog();
                payDialog.setType(2);
                payDialog.setBaseActivity(this);
                payDialog.show(this.getSupportFragmentManager(), "releaseDialog");
                break;
            // The reward button skips the location refresh and opens type 1; both dialogs use the
            // same tag, releaseDialog.
            case R.id.push_reward:
                MobclickAgentEvent.onEvent(getApplicationContext(), "my_transaction_post_reward");
                ReleaseDialog rewardDialog = new ReleaseDialog();
                rewardDialog.setType(1);
                rewardDialog.setBaseActivity(this);
                rewardDialog.show(this.getSupportFragmentManager(), "releaseDialog");
                break;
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
     * @param topicDealsList
     */
    public void replaceTopics(List<Topic> topicDealsList) {
        // Stops the header and footer indicators first, whatever the result.
        listView.onRefreshComplete();
        listView.hideFooterView();
        // An empty or null refresh shows the blank page and clears the old items from data.
        if (topicDealsList != null && topicDealsList.size() > 0) {
            blankPage.setVisibility(View.GONE);
            // Replaces rather than appends, and sets the cursor to this page's last id; for
            // example, ids 50, 44 and 38 leave lastId at 38 for the next loadDeals.
            data.clear();
            data.addAll(topicDealsList);

            lastId = topicDealsList.get(topicDealsList.size() - 1).getId();
            adapter.notifyDataSetChanged();//刷新listview
        } else {
            blankPage.setVisibility(View.VISIBLE);
            data.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 时候显示新的动态
     *
     * @param topicDealsList
     */
    public void appendTopics(List<Topic> topicDealsList) {
        // For load-more, an empty or null page only stops the indicators, leaving data, lastId and
        // the blank page as they are.
        listView.onRefreshComplete();
        listView.hideFooterView();
        if (topicDealsList != null && topicDealsList.size() > 0) {
            data.addAll(topicDealsList);
            adapter.notifyDataSetChanged();//刷新listview
            // The cursor moves to the new last id, so repeated load-more calls continue from the
            // end of the list.
            lastId = topicDealsList.get(topicDealsList.size() - 1).getId();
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
