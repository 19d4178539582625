/*
 * Hosts a three-tab search screen (topics, users, schools) where one search bar drives the
 * fragment of the selected tab. The tab host reports selections to onTabChanged, which records
 * currentTab, swaps the matching fragment into content_frame and re-runs any text already typed.
 * Typing and submitting both start a SearchDelayThread. It waits half a second and calls
 * performSearch on the UI thread only if searchText still matches, so a burst of keystrokes
 * collapses into one search. performSearch then sends the shared searchText to the fragment for
 * currentTab.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.component.SearchView;
import cc.obnovo.fragment.SchoolFragment;
import cc.obnovo.fragment.TopicLabelFragment;
import cc.obnovo.fragment.UserSearchFragment;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.StringUtil;

public class TopicLabelOrUserSearchActivity extends BaseActivity
        implements MyTabHost.OnTabChangedListener, SearchView.SearchViewListener {
    private TopicLabelFragment topicLabelFragment;
    private UserSearchFragment userSearchFragment;
    private SchoolFragment schoolFragment;
    /**
     * Index of the selected tab. 0 is topics, 1 is users, and any other value is schools, matching
     * the order of the addTitle calls in initView2.
     */
    private int currentTab = 0;
    private MyTabHost tabHost;
    private SearchView searchView;
    /**
     * Latest text from the search bar. Each delay thread compares its own text against this to
     * tell whether typing has moved on.
     */
    private String searchText;
    /**
     * Tab requested by the launching intent's init_tab extra, 0 when the extra is absent.
     */
    private int initialTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_label_user_search);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cancel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void initData() {
        initialTab = getIntent().getIntExtra("init_tab", 0);
    }

    @Override
    public void initView2() {
        setBackNavigation(false);
        setToolbarCenterLayout(R.layout.topic_label_search_bar);
        topicLabelFragment = new TopicLabelFragment();
        topicLabelFragment.setBaseActivity(this);
        schoolFragment = new SchoolFragment();
        schoolFragment.setBaseActivity(this);
        userSearchFragment = new UserSearchFragment();
        userSearchFragment.setBaseActivity(this);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchHint(getString(R.string.service_topic_user_search));
        searchView.setSearchViewListener(this);
        tabHost = (MyTabHost) this.findViewById(R.id.my_tab_host);
        tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setUnSelectColor(getResources().getColor(R.color.text_hint));
        tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        tabHost.setOnTabChangedListener(this);
        // The titles are added in the same order that currentTab indexes them: topics, users,
        // schools.
        tabHost.addTitle(getString(R.string.service_topic_tab));
        tabHost.addTitle(getString(R.string.search_user));
        tabHost.addTitle(getString(R.string.school));
        if (initialTab > 0) {
            tabHost.selectIndex(initialTab);
            showFragment(userSearchFragment);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefreshAutoComplete(String text) {
        // Autocomplete and submit both record the text and then start a delayed search. A thread
        // started for older text finds searchText changed and does nothing. For example, typing a
        // and then ab within half a second leaves only the ab thread to search.
        searchText = text;
        new SearchDelayThread(text).start();
    }

    @Override
    public void onSearch(String text) {
        searchText = text;
        new SearchDelayThread(text).start();
    }

    /**
     * Runs on the UI thread. Topic and user searches also log an analytics event; school searches
     * do not.
     */
    private void performSearch() {
        if (currentTab == 0) {
            MobclickAgentEvent.onEvent(this, "search_topic");
            topicLabelFragment.search(searchText);
        } else if (1 == currentTab) {
            MobclickAgentEvent.onEvent(this, "search_user");
            userSearchFragment.search(searchText);
        } else {
            schoolFragment.search(searchText);
        }
    }

    @Override
    public void onTabChanged(int position) {
        currentTab = position;
        if (position == 0) {
            showFragment(topicLabelFragment);
        } else if (1 == position) {
            showFragment(userSearchFragment);
        } else {
            showFragment(schoolFragment);
        }
        // Re-reads the bar so the newly shown tab gets the same query. When the text is empty, no
        // search is started.
        searchText = searchView.getText();
        if (!StringUtil.isEmpty(searchText)) {
            onSearch(searchText);
        }
    }

    private void showFragment(Fragment fragment) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // 开启Fragment事务
            FragmentTransaction transaction = fm.beginTransaction();
            // Each switch is pushed on the back stack under the fragment's class name, which is
            // also used as its tag.
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    // Waits briefly and only searches if the text has not changed meanwhile
    private class SearchDelayThread extends Thread {
        String text;

        public SearchDelayThread(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                // Half-second wait. The comparison after it sees searchText as updated by any
                // later keystroke, so only the newest text gets searched.
                Thread.sleep(500);
                if (text.equals(searchText)) {
                    // The search calls into fragments, so it is posted back to the UI thread
                    // instead of running on this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            performSearch();
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }
}
