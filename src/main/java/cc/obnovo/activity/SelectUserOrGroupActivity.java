package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.SelectUserOrGroupAdapter;
import cc.obnovo.component.PinnedHeaderListView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.UIContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择关注的人或加入的群, 用于分享/转发. 结果: "type" 为 "friend"(data: User) 或 "group"(data: Group)
 */
public class SelectUserOrGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PinnedHeaderListView listView;
    private SelectUserOrGroupAdapter adapter;
    private List<User> users = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    /**
     * 网络结果返回后不再使用数据库中的关注列表
     */
    private boolean showLocalUsers = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_or_group);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.title_activity_select_user_or_group));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        listView = (PinnedHeaderListView) findViewById(R.id.select_list);
        adapter = new SelectUserOrGroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.group_index, listView, false));
        listView.setOnItemClickListener(this);
        loadContacts();
    }

    private void loadContacts() {
        String userId = getLangLandApp().getCurrentUser().getUser_id();
        DataHelper.getInstance().getFollowUsers(userId, new DatabaseCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                if (showLocalUsers && result != null) {
                    users = result;
                    adapter.buildContactsList(users, groups);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        DataHelper.getInstance().getJoinedGroups(userId, new DatabaseCallBack<List<Group>>() {
            @Override
            public void onSuccess(List<Group> result) {
                if (result != null) {
                    groups = result;
                    adapter.buildContactsList(users, groups);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        subscriptions.add(NetworkManager.getInstance().followWithGetList()
                .subscribe(new HttpResponseSubscriber<List<User>>() {
                    @Override
                    public void onSuccess(List<User> response) {
                        showLocalUsers = false;
                        users = response;
                        adapter.buildContactsList(users, groups);
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position - listView.getHeaderViewsCount();
        if (pos < 0 || pos >= adapter.getCount()) {
            return;
        }
        UIContact contact = adapter.getItem(pos);
        Intent intent = new Intent();
        if (contact.getType() == 0) {
            intent.putExtra("type", "friend");
            intent.putExtra("data", contact.getUser());
        } else {
            for (Group group : groups) {
                if (TextUtils.equals(group.getId() + "", contact.getDisplayName())) {
                    intent.putExtra("type", "group");
                    intent.putExtra("data", group);
                    break;
                }
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
