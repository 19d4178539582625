/*
 * Shows every member of one group in a grid and opens a member's profile on tap. Members are first
 * read from the local database into the members list. ShowAllGroupMemberPresenter then loads them
 * for the same group id and returns them through showGroupMembers, which refreshes the adapter.
 * The group id comes from the "group_id" extra and must be read in initData before initView2 uses
 * it.
 */
package cc.obnovo.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.GroupMemberGridAdapter;
import cc.obnovo.component.MyGridView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.presenter.ShowAllGroupMemberPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShowAllGroupMemberActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ShowAllGroupMemberPresenter.View {


    private ShowAllGroupMemberPresenter presenter;
    private GroupMemberGridAdapter adapter;
    private MyGridView gridView;

    private String groupId;

    /**
     * The list handed to the adapter both in the database callback and in setupAdapter.
     */
    List<GroupMember> members = new ArrayList<>();

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.group_member_list);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_group_member);
    }

    @Override
    public void initData() {
        groupId = getIntent().getStringExtra("group_id");

        //loding all groupMembers
        DataHelper.getInstance().getGroupMembers(groupId, new DatabaseCallBack<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> obj) {
                // Appends to members, not replaces. An adapter made here when none exists yet is
                // later replaced by the one setupAdapter builds.
                ShowAllGroupMemberActivity.this.members.addAll(obj);
                if (adapter == null) {
                    adapter = new GroupMemberGridAdapter(ShowAllGroupMemberActivity.this, members == null ? new ArrayList<GroupMember>() : ShowAllGroupMemberActivity.this.members);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    public void initView2() {
        presenter = new ShowAllGroupMemberPresenter(this);
        presenter.setView(this);
        gridView = (MyGridView) findViewById(R.id.all_group_member);
        // Builds the adapter over members and attaches the click listener before the presenter
        // starts its load.
        setupAdapter();
        presenter.loadGroupMembers(groupId);
    }

    private void setupAdapter() {
        adapter = new GroupMemberGridAdapter(this, members == null ? new ArrayList<GroupMember>() : members);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
        // Takes the member from the adapter by position and opens that member's profile by user
        // id.
        GroupMember groupMember = (GroupMember) adapterView.getItemAtPosition(postion);
        UserInfoActivity.launch(ShowAllGroupMemberActivity.this, groupMember.getUser_id());
    }

    @Override
    public void showGroupMembers(List<GroupMember> members) {
        // Relies on initView2 having created the adapter in setupAdapter before
        // presenter.loadGroupMembers was called.
        adapter.refreshGroupMemberList(members);
    }


}
