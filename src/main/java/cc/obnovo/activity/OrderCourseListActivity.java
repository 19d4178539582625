/*
 * Lists course orders in four pages, one per order status, inside a pager that the user switches
 * through a row of four status tabs. Users whose auth_identity is 1 also get a buyer/seller tab
 * row in the toolbar; choosing a tab sets type to 1 or 2 and passes the new type to every page
 * fragment already built. Page fragments are made lazily by the adapter and kept in fields, so
 * later tab changes can reach them. A code-entry dialog opens on start when the launching Intent
 * asks for it, or from the check_code button.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.InputCodeDialog;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.component.NonSwipeableViewPager;
import cc.obnovo.fragment.OrderCourseFragment;
import cc.obnovo.utils.MobclickAgentEvent;

public class OrderCourseListActivity extends BaseActivity implements MyTabHost.OnTabChangedListener {
    private NonSwipeableViewPager viewPager;
    /**
     * 1 when the first toolbar tab (my purchases) is chosen and 2 for the second (my sales); users
     * without the toolbar tabs keep 1. New page fragments copy this value when they are built.
     */
    private int type = 1;
    private boolean showDialogOnStart = false;

    /**
     * Each stays null until the adapter first builds that page; the toolbar tab listener skips any
     * still null.
     */
    private OrderCourseFragment allFragment;
    private OrderCourseFragment pendingFragment;
    private OrderCourseFragment toBeConsumedFragment;
    private OrderCourseFragment refundFragment;

    private MessageViewPagerAdapter pagerAdapter;
    /**
     * The four status tabs; a tab's index equals the pager page index.
     */
    private MyTabHost myTabHost;
    /**
     * Buyer/seller tabs, looked up only after the toolbar layout holding them is set.
     */
    private MyTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass gets no saved state, so it recreates no saved fragments and the adapter
        // builds fresh pages into the empty fields.
        super.onCreate(null);
        setContentView(R.layout.order_course_list);
    }

    @Override
    public void initData() {
        // False when the launching Intent has no "show_dialog" extra.
        showDialogOnStart = getIntent().getBooleanExtra("show_dialog", false);
    }

    @Override
    public void initView2() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.content_frame);
        myTabHost = (MyTabHost) findViewById(R.id.my_tab_host);
        pagerAdapter = new MessageViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        if (1 == getLangLandApp().getCurrentUser().getAuth_identity()) {//具备卖家资格
            setToolbarCenterLayout(R.layout.order_list_toolbar);
            tabHost = (MyTabHost) findViewById(R.id.tab_host);
            tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
            tabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
            tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
            tabHost.setTextSize(15f);
            tabHost.addTitle(getString(R.string.order_list_my_buy));
            tabHost.addTitle(getString(R.string.order_list_my_sell));
            tabHost.setOnTabChangedListener(new MyTabHost.OnTabChangedListener() {
                @Override
                public void onTabChanged(int position) {
                    // Only fragments already built are updated here; pages built later take the
                    // new type from the field in getItem.
                    switch (position) {
                        case 0:
                            type = 1;
                            // Only the purchases tab also moves the status tabs back to the first
                            // one.
                            myTabHost.selectIndex(0);
                            if (allFragment != null)
                                allFragment.setType(type);
                            if (toBeConsumedFragment != null)
                                toBeConsumedFragment.setType(type);
                            if (pendingFragment != null)
                                pendingFragment.setType(type);
                            if (refundFragment != null)
                                refundFragment.setType(type);
                            break;
                        case 1:
                            type = 2;
                            if (allFragment != null)
                                allFragment.setType(type);
                            if (toBeConsumedFragment != null)
                                toBeConsumedFragment.setType(type);
                            if (pendingFragment != null)
                                pendingFragment.setType(type);
                            if (refundFragment != null)
                                refundFragment.setType(type);
                            break;
                    }
                }
            });
        } else {
            // Users without seller rights get no code button and a fixed purchases title instead
            // of the tab row.
            findViewById(R.id.check_code).setVisibility(View.GONE);
            setToolbarTitle(getString(R.string.order_list_my_buy));
        }
        myTabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        myTabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
        myTabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        myTabHost.setTextSize(15f);
        myTabHost.addTitle(getString(R.string.all_members));
        myTabHost.addTitle(getString(R.string.to_be_consumed));
        myTabHost.addTitle(getString(R.string.pending_confirmation));
        myTabHost.addTitle(getString(R.string.order_refund));
        // This listener pages the pager directly, so the four titles above must stay in the order
        // of getItem's positions 0 to 3.
        myTabHost.setOnTabChangedListener(this);

        if (showDialogOnStart) {
            // Same dialog as the check_code button, shown here once when the launching Intent sets
            // show_dialog.
            InputCodeDialog codeDialog = new InputCodeDialog();
            codeDialog.setBaseActivity(this);
            codeDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_code:
                // check_code logs an analytics event and then opens the code-entry dialog bound to
                // this activity.
                MobclickAgentEvent.onEvent(this, "course_verify");
                InputCodeDialog codeDialog = new InputCodeDialog();
                codeDialog.setBaseActivity(this);
                codeDialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    public void onTabChanged(int position) {
        viewPager.setCurrentItem(position);
    }


    /**
     * Serves the four status pages for the pager, reusing the outer activity's fragment fields.
     */
    public class MessageViewPagerAdapter extends FragmentPagerAdapter {

        public MessageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment
            // for a position; each page is built once, with status equal to its position (0 to 3)
            // and the current type. A position outside 0 to 3 returns null.
            OrderCourseFragment fragment = null;
            switch (position) {
                case 0:
                    if (allFragment == null) {
                        allFragment = new OrderCourseFragment();
                        allFragment.setBaseActivity(OrderCourseListActivity.this);
                        allFragment.setType(type);
                        allFragment.setStatus(0);
                    }
                    fragment = allFragment;
                    break;
                case 1:
                    if (toBeConsumedFragment == null) {
                        toBeConsumedFragment = new OrderCourseFragment();
                        toBeConsumedFragment.setBaseActivity(OrderCourseListActivity.this);
                        toBeConsumedFragment.setType(type);
                        toBeConsumedFragment.setStatus(1);
                    }
                    fragment = toBeConsumedFragment;
                    break;
                case 2:
                    if (pendingFragment == null) {
                        pendingFragment = new OrderCourseFragment();
                        pendingFragment.setBaseActivity(OrderCourseListActivity.this);
                        pendingFragment.setType(type);
                        pendingFragment.setStatus(2);
                    }
                    fragment = pendingFragment;
                    break;
                case 3:
                    if (refundFragment == null) {
                        refundFragment = new OrderCourseFragment();
                        refundFragment.setBaseActivity(OrderCourseListActivity.this);
                        refundFragment.setType(type);
                        refundFragment.setStatus(3);
                    }
                    fragment = refundFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four status tabs added in initView2.
            return 4;
        }

    }

    public static class CheckCode {


    }

}
