/*
 * Lists the groups the current user has joined and opens a group conversation on tap. initData
 * fills the shared list from the local database. After 500 ms, initView2 starts a pull-to-refresh
 * that asks GroupPresenter for the group list, and the result in showGroups replaces the contents.
 * isInitialLoad lets the database result through only until the first showGroups call. A
 * quit-group event from EventBus removes that group from the adapter.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.GroupAdpter;
import cc.obnovo.component.MyListView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.presenter.GroupPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, GroupPresenter.View {
	private GroupAdpter groupAdapter;
	private MyListView listView;
	private List<Group> list = new ArrayList<Group>();
	private View blankPageView;
	GroupPresenter groupPresenter;
	/**
	 * Cleared by showGroups, so a late database callback cannot add its rows on top of the
	 * presenter's list.
	 */
	private boolean isInitialLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so registration is guarded; groupPresenter
		// must already exist from initView2.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		groupPresenter.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initData() {
		list.clear();
		DataHelper.getInstance().getJoinedGroups("" + app.getCacheData().getUserId(), new DatabaseCallBack<List<Group>>() {
			@Override
			public void onError(String message) {

			}

			@Override
			public void onSuccess(List<Group> data) {
				if (isInitialLoad)
					list.addAll(data);
			}
		});
	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.group));
		blankPageView = findViewById(R.id.blank_page);
		blankPageView.setVisibility(View.GONE);

		groupPresenter = new GroupPresenter(this);
		groupPresenter.setView(this);

		listView = (MyListView) findViewById(R.id.group_list);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				groupPresenter.loadOwnGroups();
			}

			@Override
			public void onLoadingMore() {

			}
		});
		groupAdapter = new GroupAdpter(this, list);
		listView.setAdapter(groupAdapter);

		listView.setIs_load(false);
		// Starts the first load as if the user had pulled down, which reaches loadOwnGroups
		// through the refresh listener above.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setState(MyListView.REFRESHING);
				listView.onLvRefresh();
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group info = (Group) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ConversationActivity.class);
		intent.putExtra("conversation_type", "Group");
		intent.putExtra("peer", "" + info.getId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntentSlideRight(intent);
	}

	@Override
	public void showGroups(List<Group> groups) {
		isInitialLoad = false;
		blankPageView.setVisibility(View.GONE);
		// Pull-to-refresh is switched off after the first result, so the list loads through the
		// presenter once per initView2.
		listView.setRefreshable(false);
		listView.onRefreshComplete();

		if (this.list != null) {
			this.list.clear();
			this.list.addAll(groups);
		}

		// An empty result shows the blank page; both branches hide the footer and redraw the
		// adapter.
		if (groups == null || groups.size() == 0) {
			listView.hideFooterView();
			groupAdapter.notifyDataSetChanged();
			blankPageView.setVisibility(View.VISIBLE);
		} else {
			listView.hideFooterView();
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name; the guard
	 * skips events that arrive before the views exist.
	 */
	public void onEventMainThread(GroupSetActivity.QuitGroupEvent event) {
		if (listView != null && groupAdapter != null) {
			groupAdapter.removeItemByGroupId(event.groupId);
		}
	}
}
