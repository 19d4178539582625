package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.AttentionEventBusResult;
import cc.obnovo.fragment.AttentionFragment;
import cc.obnovo.fragment.NewHome;
import cc.obnovo.presenter.MainActivityPresenter;
import cc.obnovo.service.ServerHeartService;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.MessageManager;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 底部五个tab (首页, 关注, 发布, 消息, 我), 切换由MainActivityPresenter完成
 */
public class MainActivity extends BaseActivity {

    private MainActivityPresenter presenter;

    private ImageView homeMenu;
    private TextView homeLabel;
    private ImageView attentionIcon;
    private ImageView releaseMenu;
    private ImageView newsIcon;
    private TextView messageLabel;
    private TextView unreadCount;
    private ImageView profileMenu;
    private TextView profileLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // 每次切换tab都会入栈: 重建菜单 (onCreateOptionsMenu)
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });
        if (getLangLandApp().getCacheData() != null) {
            // 登录后: 恢复未完成的上传, 开始UDP在线心跳
            LLUploadManager.getInstance().init();
            startService(new Intent(this, ServerHeartService.class));
        }
    }

    @Override
    public void initData() {
        presenter = new MainActivityPresenter(this);
    }

    @Override
    public void initView2() {
        setBackNavigation(false);
        setToolbarTitle(getString(R.string.app_name));

        homeMenu = (ImageView) findViewById(R.id.main_home_icon);
        homeLabel = (TextView) findViewById(R.id.main_home_label);
        attentionIcon = (ImageView) findViewById(R.id.main_attention_icon);
        releaseMenu = (ImageView) findViewById(R.id.main_release_icon);
        newsIcon = (ImageView) findViewById(R.id.main_news_icon);
        messageLabel = (TextView) findViewById(R.id.main_message_label);
        unreadCount = (TextView) findViewById(R.id.main_unread_count);
        profileMenu = (ImageView) findViewById(R.id.main_profile_icon);
        profileLabel = (TextView) findViewById(R.id.main_profile_label);

        findViewById(R.id.main_tab_home).setOnClickListener(this);
        findViewById(R.id.main_tab_attention).setOnClickListener(this);
        findViewById(R.id.main_tab_release).setOnClickListener(this);
        findViewById(R.id.main_tab_message).setOnClickListener(this);
        findViewById(R.id.main_tab_profile).setOnClickListener(this);

        showTab(getIntent());
        presenter.loadHomeData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent);
    }

    /**
     * goto_attention: 关注; upload_start_action: 刷新首页; chang_sys (切换语言后): 我; 其他: 首页
     */
    private void showTab(Intent intent) {
        if (AttentionEventBusResult.GOTO_ATTENTION.equals(intent.getAction())) {
            presenter.showAttention();
        } else if ("upload_start_action".equals(intent.getAction())) {
            presenter.setPendingRefresh(true);
            presenter.showHome();
        } else if (intent.getBooleanExtra("chang_sys", false)) {
            presenter.showProfile();
        } else {
            presenter.showHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getLangLandApp().getCacheData() != null) {
            MessageManager.getInstance().updateTotalUnreadCount();
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * 首页和关注页的语言筛选 (action_settings, 由ChannelFragment/AttentionFragment处理)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (shown instanceof NewHome || shown instanceof AttentionFragment) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                presenter.showHome();
                break;
            case R.id.main_tab_attention:
                presenter.showAttention();
                break;
            case R.id.main_tab_release:
                presenter.openRelease();
                break;
            case R.id.main_tab_message:
                presenter.showConversations();
                break;
            case R.id.main_tab_profile:
                presenter.showProfile();
                break;
            // "我"页的行 (fragment_profile), 需要登录
            case R.id.my_trades:
            case R.id.my_groups:
            case R.id.course_orders:
                if (getLangLandApp().getCacheData() == null) {
                    startActivitySlideUp(LoginActivity.class);
                } else {
                    startActivitySlideRight(v.getId() == R.id.my_trades ? MyTradeActivity.class
                            : v.getId() == R.id.my_groups ? GroupActivity.class : OrderCourseListActivity.class);
                }
                break;
        }
    }

    public void onEventMainThread(UploadModel model) {
        presenter.onUploadStateChanged(model);
    }

    public void onEventMainThread(MessageManager.UpdateTotalUnreadMessageCountEvent event) {
        if (event.visible && getLangLandApp().getCacheData() != null) {
            MessageManager.getInstance().updateTotalUnreadCount();
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(MessageManager.SetTotalUnreadMessageCountEvent event) {
        int count = (int) event.unreadCount;
        if (count > 0) {
            unreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadCount.setVisibility(View.VISIBLE);
        } else {
            unreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * 被挤下线 (IM), 已经登出: 提示并回到首页
     */
    public void onEventMainThread(MessageManager.TIMOnForceOfflineEvent event) {
        onLoggedOut();
    }

    public void onEventMainThread(AccountManager.RefreshTokenInvalidEvent event) {
        onLoggedOut();
    }

    private void onLoggedOut() {
        unreadCount.setVisibility(View.GONE);
        showMessageDialog(getString(R.string.already_logout), getString(R.string.login_on_other_device), null);
        presenter.showHome();
    }

    public void setToolbarLayout(int layout) {
        setToolbarCenterLayout(layout);
    }

    public ImageView getHomeMenu() {
        return homeMenu;
    }

    public TextView getHomeLabel() {
        return homeLabel;
    }

    public ImageView getAttentionIcon() {
        return attentionIcon;
    }

    public ImageView getReleaseMenu() {
        return releaseMenu;
    }

    public ImageView getNewsIcon() {
        return newsIcon;
    }

    public TextView getMessageLabel() {
        return messageLabel;
    }

    public ImageView getProfileMenu() {
        return profileMenu;
    }

    public TextView getProfileLabel() {
        return profileLabel;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
