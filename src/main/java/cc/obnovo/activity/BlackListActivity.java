/*
 * Lists the users the logged-in user has blocked and lets one be unblocked by long-pressing its
 * row. Blocked ids come from the cached contact ids in ProfileManager and again from the TIM SDK
 * blacklist, and ProfileManager.loadUsers turns each id list into User rows. A long press stores
 * the row's id in selectedUserIds and opens the context menu. Its delete item sends a server
 * DELETE, then removes the ids from the TIM blacklist and the cache, and finally drops the
 * matching rows.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.BlackUserListAdapter;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.ProfileManager;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, MyListView.OnMyListScroll {

	private TextView errorView;
	private MyListView listView;
	/**
	 * Backing list shared with the adapter; loadUsers and the unblock callback change it in place
	 * and then pass the same list back through setData.
	 */
	private List<User> data = new ArrayList<User>();
	@Override
	protected boolean requiresLogin() {
		return true;
	}
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private BlackUserListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_black_list);
	}

	@Override
	public void initData() {
		// The cached ids are loaded below without waiting for this asynchronous lookup; on success
		// the fresh list replaces the cache and the rows are loaded again, while errors leave the
		// cached result on screen.
		TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {//获取黑名单列表
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<String> users) {
				ProfileManager.getInstance().setContactIds(users);
				loadUsers(users);
			}
		});
		loadUsers(ProfileManager.getInstance().getContactIds());
	}

	private void loadUsers(List<String> userIds) {
		ProfileManager.getInstance().loadUsers(userIds, new DataCallBack<List<User>>() {
			@Override
			public void onError(String error) {
			}

			@Override
			public void onSuccess(List<User> users) {
				// A null or empty result shows the "no blacklist" message and clears the old rows.
				if(users != null && users.size() > 0){
					data.clear();
					data.addAll(users);

					if (adapter == null) {
						adapter = new BlackUserListAdapter(BlackListActivity.this, data);
					}
					errorView.setVisibility(View.GONE);
					adapter.setData(data);
				}else{
					data.clear();
					if (adapter != null) {
						adapter.setData(data);
					}
					errorView.setText(R.string.noblack);
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.blacklist));
		errorView = (TextView)findViewById(R.id.errors);
		listView = (MyListView)findViewById(R.id.list);
		adapter = new BlackUserListAdapter(this, data);
		listView.setAdapter(adapter);
		// The listener only flips two flags so refresh and load-more exclude each other; both
		// gestures are switched off just below.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadingMore = false;
			}

			@Override
			public void onLoadingMore() {
				loadingMore = true;
				refreshing = false;
			}
		});
		listView.setRefreshable(false);
		listView.setIs_load(false);
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// Clearing first leaves a single delete entry with item id 0, the id onContextItemSelected
		// switches on.
		menu.clear();
		menu.add(0, 0, 0, R.string.delete);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				removeFromBlackList(selectedUserIds, new RemoveBlackListListener() {
					@Override
					public void onSuccess() {
						// Each selected id removes at most the first user with that id; the break
						// leaves the for-each right after data.remove, which keeps the iterator
						// from throwing ConcurrentModificationException.
						for(String selectedUserId : selectedUserIds) {
							for(User user : data) {
								if(user.getUser_id().equals(selectedUserId)) {
									data.remove(user);
									break;
								}
							}
						}
						adapter.setData(data);
					}

					@Override
					public void onError() {

					}
				});
				break;

			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}

	private List<String> pendingUserIds = new ArrayList<>();
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private List<String> selectedUserIds = new ArrayList<>();

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one user is selected at a time: the list is reset and then holds just the
		// long-pressed row's id.
		selectedUserIds.clear();
		User user = (User) parent.getAdapter().getItem(position);
		selectedUserIds.add(user.getUser_id());
		openContextMenu(parent);
		// Returning true keeps the registered context menu handling from opening the menu again.
		return true;
	}

	public void removeFromBlackList(final List<String> userIds, final RemoveBlackListListener removeListener) {
		// Only the first id goes into the path, as BLACKLIST_URL + "/" + first id +
		// "?access_token=" + token, so userIds must not be empty or get(0) throws
		// IndexOutOfBoundsException; the TIM call below still gets the whole list.
		String url = HttpConstants.BLACKLIST_URL + "/" + userIds.get(0) +  "?access_token=" + getLangLandApp().getCacheData().getAccessToken();
		NetworkManager.getInstance().compatAsyncHttpDeleteText(url, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// The SDK blacklist changes only after the server DELETE succeeds; a server
				// failure just dismisses loading and shows a toast, without calling the listener.
				TIMFriendshipManager.getInstance().delBlackList(userIds, new TIMValueCallBack<List<TIMFriendResult>>() {
					@Override
					public void onError(int code, String desc) {
						if (removeListener != null) {
							removeListener.onError();
						}
						dismissLoading();
						showToast(getString(R.string.remove_blacklist_failed));
					}

					@Override
					public void onSuccess(List<TIMFriendResult> result) {
						ProfileManager.getInstance().removeContactIds(userIds);
						if (removeListener != null) {
							removeListener.onSuccess();
						}
						ProfileManager.getInstance().removeContactIds(userIds);
						dismissLoading();
						showToast(getString(R.string.remove_blacklist_succeeded));
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dismissLoading();
				showToast(getString(R.string.remove_blacklist_failed));
			}
		});
	}



	/**
	 * Completion callback for removeFromBlackList: onSuccess runs after both the server and TIM
	 * removals succeed, onError only when the TIM removal fails.
	 */
	public interface RemoveBlackListListener {
		void onSuccess();
		void onError();
	}
}
