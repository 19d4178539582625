/*
 * Activity base that wraps every subclass layout in a shared root layout with a toolbar, a content
 * area that is either a plain container or a scroll view, and a bottom menu. onCreate must run
 * before the subclass calls setContentView, since the override puts the subclass layout into views
 * looked up there. Overridable hooks (isToolbarEnabled, showLeftBarButton, isBottomMenuVisible,
 * shouldUseScrollView) decide which parts of the root are visible, and setBackNavigation and
 * setToolbarCenterLayout adjust the toolbar later.
 */
package cc.obnovo.activity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.obnovo.R;

/**
 * 全屏activity
 */

public abstract class TransStatusBarActivity extends SuperBaseActivity {

    protected LinearLayout contentContainer;
    protected ScrollView scrollView;
    private LinearLayout bottomMenu;
    private Toolbar toolbar;
    protected TextView titleView;
    protected TextView leftButton;
    protected LinearLayout centerView;
    /**
     * The root view of the subclass layout, set by setContentView.
     */
    protected View mContentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStatusBarTransparent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //使用全屏layout
        super.setContentView(R.layout.layout_root);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        toolbar = (Toolbar) findViewById(R.id.toolsbar);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        leftButton = (TextView) findViewById(R.id.bar_left);
        centerView = (LinearLayout) findViewById(R.id.toolsBarCenterView);
        //清空toolbar标题
        toolbar.setTitle("");
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                toolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(toolbar);
            } else {
                // With the toolbar hidden, the divider line below it is hidden too.
                findViewById(R.id.line).setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
            // Only shows the left button here; hiding it happens in setBackNavigation.
            if (showLeftBarButton()) {
                leftButton.setVisibility(View.VISIBLE);
            }
        }
        if (bottomMenu != null) {
            if (isBottomMenuVisible()) {
                bottomMenu.setVisibility(View.VISIBLE);
            } else {
                bottomMenu.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Read in setContentView, so an override must return its answer before the subclass sets its
     * layout.
     */
    protected boolean shouldUseScrollView() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 设置中间View
     *
     * @param layout
     */
    public void setToolbarCenterLayout(int layout) {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
            // When custom content was added before, the container is reset to just the title so
            // only the newest layout remains; the first call adds a second child, a later call
            // clears and adds again.
            if (centerView.getChildCount() > 1) {
                centerView.removeAllViews();
                centerView.addView(titleView);
            }
            // The title stays in the container but hidden, so the inflated layout takes its place.
            LayoutInflater.from(this).inflate(layout, centerView, true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (shouldUseScrollView()) {
            contentContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // A ScrollView accepts a single direct child, so in this mode the layout should be set
            // once.
            LayoutInflater.from(this).inflate(layoutResID, scrollView, true);
            mContentView = scrollView.getChildAt(0);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
            mContentView = contentContainer.getChildAt(0);
        }
    }

    /**
     * 透明状态栏, read once in onCreate
     */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean showLeftBarButton() {
        return false;
    }

    public void setBackNavigation(boolean enabled) {
        if (enabled) {
            if (toolbar != null && isToolbarEnabled()) {
                //显示左侧actionbar
                leftButton.setVisibility(View.VISIBLE);
                if (!showLeftBarButton()) {
                    //有左侧按钮的时候，不显示返回icon
                    toolbar.setNavigationIcon(R.mipmap.back);
                }
                toolbar.setNavigationContentDescription("取消");
            }
        } else {
            if (toolbar != null && isToolbarEnabled()) {
                //隐藏左侧actionbar
                toolbar.setNavigationIcon(null);
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示底部菜单栏
     *
     * @return
     */
    protected boolean isBottomMenuVisible() {
        // Read once in onCreate; later changes to the returned value have no effect.
        return true;
    }


}
