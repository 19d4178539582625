/*
 * Shows a tabbed pager whose first page is a fixed "index" channel page and whose other pages each
 * show one topic channel. The tab strip and pager are built once, on the first view creation.
 * Channels are first read from the database and are later replaced when a TopicChannelEvent
 * arrives over EventBus. The discover button opens RecommendChannelActivity, and the channel id it
 * returns picks the tab to show. setResetOnResume asks the next onResume to jump back to the index
 * page and tell it to refresh.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.activity.RecommendChannelActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SlidingTabLayout;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.TopicChannel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewHome extends BaseFragment implements View.OnClickListener {
	/**
	 * Carries no data; receiving it reloads the tabs from LangLandApp.topicChannels.
	 */
	public static class TopicChannelEvent {

	}
	protected View rootView;
	/**
	 * True once initTabs has run for the current rootView, so later view creations skip rebuilding
	 * the tabs.
	 */
	protected boolean channelsReady;
	protected BaseActivity baseActivity;
	private SlidingTabLayout tabLayout;
	private ViewPager mViewPager;
	private List<TopicChannel> channels = new ArrayList<TopicChannel>();
	private FragmentPagerAdapter pagerAdapter;
	private boolean resetOnResume;
	/**
	 * Page 0's fragment, assigned when the adapter's getItem builds position 0.
	 */
	private ChannelFragment indexFragment;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept and returned on later calls, so inflation and EventBus registration
		// happen once per fragment instance; onDestroy unregisters.
		if (rootView == null) {
			baseActivity = (BaseActivity) getActivity();
			rootView = inflater.inflate(R.layout.new_home, null);
			channelsReady = false;
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!channelsReady) {
			channelsReady = true;
			initTabs();
		} else {
			// The tabs already exist for the reused rootView, so only a new layout pass is
			// requested.
			if (view != null) {
				view.requestLayout();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set from outside via setResetOnResume; page 0 is built here when the pager has not built
		// it yet, so indexFragment is set.
		if (resetOnResume) {
			resetOnResume = false;
			mViewPager.setCurrentItem(0);
			if (indexFragment == null) {
				pagerAdapter.startUpdate(mViewPager);
				indexFragment = (ChannelFragment) pagerAdapter.instantiateItem(mViewPager, 0);
				pagerAdapter.finishUpdate(mViewPager);
			}
			indexFragment.onPublishReturn(true);
		}
	}

	private void initTabs() {
		// Position 0 is the index page and position p >= 1 maps to channels[p - 1], so with no
		// channels loaded only the index page exists.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				if (position == 0) {
					indexFragment = ChannelFragment.newInstance("index", 0);
					fragment = indexFragment;
				}
				else {
					fragment = ChannelFragment.newInstance(
							"channel",
							channels.get(position - 1).getId());
				}
				return fragment;
			}

			@Override
			public long getItemId(int position) {
				if (position == 0) {
					return 0;
				}
				// Keyed by channel so cached pages follow their channel; offset keeps clear of the index page.
				return (long) channels.get(position - 1).getId() + 1;
			}

			@Override
			public int getItemPosition(Object object) {
				// Every page reports as moved, so notifyDataSetChanged makes the pager re-resolve
				// all pages by item id after the channel list changes.
				return POSITION_NONE;
			}

			@Override
			public int getCount() {
				return channels.size() + 1;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					return getString(R.string.hot);
				}
				return channels.get(position - 1).getTitle();
			}
		};
		tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabLayout);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		mViewPager.setAdapter(pagerAdapter);
		tabLayout.setDividerColors(0);
		tabLayout.setSelectedIndicatorColors(baseActivity.getResources().getColor(R.color.text_bluec9));
		tabLayout.setCustomTabView(R.layout.tab_custom_view, R.id.item_content);
		rootView.findViewById(R.id.discover).setOnClickListener(this);
		// Runs after the adapter is set on the pager, because the callback calls
		// notifyDataSetChanged on it.
		loadChannels();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	private void loadChannels() {
		DataHelper.getInstance().getTopicChannels(new DatabaseCallBack<List<TopicChannel>>() {
			@Override
			public void onSuccess(List<TopicChannel> data) {
				// The database result is applied only when it holds entries; an empty result
				// changes nothing.
				if (data.size() > 0) {
					channels.clear();
					channels.addAll(data);
					// Re-attaching the pager makes the tab strip rebuild its tabs from the new
					// page titles.
					tabLayout.setViewPager(mViewPager);
					pagerAdapter.notifyDataSetChanged();
				}
			}

			// Errors leave the channel list and tabs as they were.
			@Override
			public void onError(String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover:
				Intent intent = new Intent(baseActivity, RecommendChannelActivity.class);
				startActivityForResult(intent, 1);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra reads as -1 and selects the index page. A known id selects tab i + 1, so
		// a channel at list index 2 shows tab 3. An unknown id leaves the current page.
		if (data != null) {
			int channelId = data.getIntExtra("channel_id", -1);
			if (channelId == -1) {
				mViewPager.setCurrentItem(0);
			}
			else {
				for (int i = 0; i < channels.size(); i++) {
					if (channelId == channels.get(i).getId()) {
						mViewPager.setCurrentItem(i + 1);
						break;
					}
				}
			}
		}
	}

	/**
	 * Unlike loadChannels, this replaces the channels even with an empty list. It relies on
	 * tabLayout and pagerAdapter already being set by initTabs.
	 */
	public void onEventMainThread(TopicChannelEvent event) {
		channels.clear();
		channels.addAll(LangLandApp.topicChannels);
		tabLayout.setViewPager(mViewPager);
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Acted on, and cleared, at the next onResume.
	 */
	public void setResetOnResume(boolean resetOnResume) {
		this.resetOnResume = resetOnResume;
	}
}
