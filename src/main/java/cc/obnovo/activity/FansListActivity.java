/*
 * Lists contacts from FansListPresenter.loadFans in a pull-to-refresh list with load-more, using
 * the access token from the app cache. Opening the screen marks the C2C conversation "9997" read
 * and posts an unread-count update on EventBus. Results come back through loadCallback: refresh
 * results replace mData and load-more results are appended. page counts only pages that returned
 * items. Tapping a row opens UserInfoActivity with the contact's display name. onSelected, the
 * SelectionDialog callback, follows or unfollows a user and updates the adapter's follow state on
 * success.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.FansListAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.UIContact;
import cc.obnovo.presenter.FansListPresenter;
import cc.obnovo.utils.LoadDataCallBack;
import cc.obnovo.utils.MessageManager;

import com.google.gson.JsonElement;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FansListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SelectionDialog.SelectionDialogListener {
    private MyListView      listView;
    private FansListPresenter presenter;
    private FansListAdapter   adapter;
    /**
     * Index of the next page to request. Pull-to-refresh resets it to 0, and it advances only when
     * a page returns items.
     */
    private int               page  = 0;
    /**
     * The adapter is built on this same list, so it is changed in place and the adapter is then
     * notified.
     */
    private List<UIContact>   mData = new ArrayList<UIContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FansListPresenter();
        adapter = new FansListAdapter(this,getSupportFragmentManager(), mData);
        setContentView(R.layout.activity_my_concerned_topic);

         /*---------- 清除该会话消息的未读数 ----------*/
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9997").setReadMessage();
        EventBus.getDefault().post(
                new MessageManager.UpdateTotalUnreadMessageCountEvent(true));
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after detach, so this activity holds no reference to the presenter after destroy.
        presenter.detach();
        presenter = null;
    }

    @Override
    public void initView2() {
        listView = (MyListView) findViewById(R.id.list);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新
                page = 0;
                presenter.loadFans(page, loadCallback, true,getLangLandApp().getCacheData().getAccessToken());
            }

            @Override
            public void onLoadingMore() {

                presenter.loadFans(page, loadCallback, false,getLangLandApp().getCacheData().getAccessToken());

            }

        });
        listView.setAdapter(adapter);
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    private LoadDataCallBack<List<UIContact>> loadCallback = new LoadDataCallBack<List<UIContact>>() {
        @Override
        public void onDataRefreshed(List<UIContact> o) {
            replaceData(o);
        }

        @Override
        public void onDataLoaded(List<UIContact> o) {
            appendData(o);
        }

        @Override
        public void onLoadError(int errorCode, String errorString) {
            // Append null
            appendData(null);
        }

        @Override
        public void onRefreshError(int errorCode, String errorString) {
            // replace null Data
            replaceData(null);
        }
    };


    /**
     * Notifies right after clearing, so the old rows disappear even when the new data is null or
     * empty.
     */
    public void replaceData(List<UIContact> data) {
        mData.clear();
        adapter.notifyDataSetChanged();
        appendData(data);
    }

    /**
     * A non-null empty list changes nothing and leaves page as it is, so the next load-more
     * requests the same page again. The finally block ends the refresh state and hides the footer
     * in every case: data, empty, null or exception.
     */
    public void appendData(List<UIContact> data) {
        try {
            if (data == null) { // 数据加载失败
                showToast(getString(R.string.network_fail));
            } else if (data.size() > 0) { // 加载得有数据
                mData.addAll(data);
                // 有数据才更新
                page++;
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.listView.onRefreshComplete();
            this.listView.hideFooterView();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list's own adapter at the given position and cast to
        // UIContact.
        UIContact uiContact = (UIContact) parent.getAdapter().getItem(position);
        UserInfoActivity.launch(this,uiContact.getDisplayName());
    }

    @Override
    public void onSelected(int title, int[] positions, int position,
                           Bundle bundle) {
        // The bundle must carry "follow_user_id". Position 0 follows; any other position
        // unfollows.
        final String follow_user_id = bundle.getString("follow_user_id");
        if(position==0){//关注
            Subscription subscription = NetworkManager.getInstance().followWithAdd(follow_user_id,
                    showLoadingAction, dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<FollowShip>() {
                        @Override
                        public void onSuccess(FollowShip followShip) {
                            // The follow ship from the server is stored for that user id in the
                            // adapter.
                            adapter.updateFollowShip(follow_user_id,followShip);
                            showToast(getString(R.string.add_follow_succeeded));

                        }

                        @Override
                        public void onFailure(ApiException e) {

                        }
                    });
            // The follow subscription is kept in the activity's subscriptions collection.
            subscriptions.add(subscription);
        }else {//取消关注
            NetworkManager.getInstance().followWithCancel(follow_user_id,showLoadingAction,dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<JsonElement>(){

                        @Override
                        public void onSuccess(JsonElement jsonElement) {
                            // Passing null records that the user is no longer followed.
                            adapter.updateFollowShip(follow_user_id,null);
                            showToast(getResources().getString(R.string.delete_follow_succeeded));
                        }

                        @Override
                        public void onFailure(ApiException e) {

                        }
                    });
        }
    }

}
