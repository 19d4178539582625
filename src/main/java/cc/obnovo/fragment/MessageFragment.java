/*
 * Hosts two child pages, conversations and follows, in a view pager driven by a tab strip that
 * lives in the main activity's toolbar. Tab changes move the pager, and the pager's current page
 * selects the tab whenever the view is created. A search menu item opens user search.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.TopicLabelOrUserSearchActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.component.NonSwipeableViewPager;

public class MessageFragment extends Fragment implements MyTabHost.OnTabChangedListener {
    private View rootView;
    private MyTabHost tabHost;
    private NonSwipeableViewPager viewPager;
    private MessageViewPagerAdapter pagerAdapter;

    public MessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu is enabled here, so onCreateOptionsMenu adds the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_search:
                Intent intent = new Intent(getActivity(), TopicLabelOrUserSearchActivity.class);
                // Asks the search screen to open on tab 1; the item then falls through to the
                // default handling.
                intent.putExtra("init_tab", 1);
                ((BaseActivity) getActivity()).startIntentSlideRight(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and pager are kept across view recreations, so the pager and its child
        // pages are only set up once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.message_fragment, container, false);
            viewPager = (NonSwipeableViewPager) rootView.findViewById(R.id.message_fragment_container);
            pagerAdapter = new MessageViewPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        // The toolbar layout must be set before tab_host is looked up in the activity, since the
        // tab host is part of that toolbar.
        mainActivity.setToolbarLayout(R.layout.message_toolbar);

        tabHost = (MyTabHost) mainActivity.findViewById(R.id.tab_host);
        tabHost.setSelectColor(mainActivity.getResources().getColor(R.color.text_bluec9));
        tabHost.setUnSelectColor(mainActivity.getResources().getColor(R.color.text_black));
        tabHost.setIconBackColor(mainActivity.getResources().getColor(R.color.text_bluec9));
        tabHost.setTextSize(15.0F);

        tabHost.addTitle(mainActivity.getString(R.string.message_toolbar_message));
        tabHost.addTitle(mainActivity.getString(R.string.message_toolbar_follows));
        tabHost.setOnTabChangedListener(this);
        // Syncs the tab strip with the page the pager already shows, which matters when the kept
        // view is shown again.
        tabHost.selectIndex(viewPager.getCurrentItem());

        return rootView;
    }

    @Override
    public void onTabChanged(int tabIndex) {
        // Tab selection is what moves the pager between pages.
        viewPager.setCurrentItem(tabIndex);
    }

    public class MessageViewPagerAdapter extends FragmentPagerAdapter {
        public MessageViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            // Index 0 is the conversation list and index 1 the follow list, matching the order of
            // the two tab titles.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = ConversationListFragment.newInstance();
                    break;
                case 1:
                    fragment = FollowFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of titles added to the tab host.
            return 2;
        }
    }
}
