/*
 * Lists the users attached to one tag, given as tag_id and tag_name, and lets the current user add
 * that tag to their own tags. The presenter loads users in pages keyed by the last shown user's id
 * and returns each page to showUsers. The user's stored tags, read through DataHelper, decide
 * whether the add button shows. Saving goes through the presenter, which returns the new tag list
 * to showTags. Tapping a user opens profile editing for oneself, or a one-to-one conversation for
 * anyone else.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.UserListAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.presenter.TagSearchUserPresenter;

import java.util.ArrayList;
import java.util.List;

public class TagSearchUserActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TagSearchUserPresenter.View {

    private MyListView userListView;

    private UserListAdapter userAdapter;

    private TagSearchUserPresenter presenter;

    /**
     * Grows page by page; the adapter is built on this same list, so appending and then notifying
     * refreshes the view.
     */
    private List<User> data = new ArrayList<User>();

    private int tagId;

    private View blankPage;

    private String name;

    private LinearLayout addTagView;

    /**
     * The current user's tag list, kept so that a tap on add sends the latest known list. It stays
     * empty if the database read reports an error.
     */
    private List<Tag> tags = new ArrayList<Tag>();

    private static final String TAG = TagSearchUserActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_search_user);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {

        blankPage = this.findViewById(R.id.blank_page);
        blankPage.setVisibility(View.GONE);
        presenter = new TagSearchUserPresenter(this);
        presenter.setView(this);
        // Defaults to 0 when the extra is missing.
        tagId = this.getIntent().getIntExtra("tag_id", 0);
        name = getIntent().getStringExtra("tag_name");
        this.setToolbarTitle(name);
        userListView = (MyListView) this.findViewById(R.id.user_List);
        addTagView = (LinearLayout) this.findViewById(R.id.add_tag);
        addTagView.setOnClickListener(this);
        // The numeric user id is turned into text for the query. The result only drives the add
        // button's visibility and the tags field.
        DataHelper.getInstance().getUserTags(app.getCacheData().getUserId() + "", new DatabaseCallBack<List<Tag>>() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(List<Tag> result) {
                refreshTagState(result);

            }
        });
        userAdapter = new UserListAdapter(this, data);
        userAdapter.setPaddingBottom(true);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(this);
        // Pull-to-refresh is off; only load-more at the bottom asks for further pages.
        userListView.setRefreshable(false);
        userListView.setIs_load(false);
        userListView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadingMore() {
                // The cursor is the id of the last user shown, or 0 before anything loads, the
                // same value the first request uses. For example, if the last row has id 340, the
                // next call is loadUsersByTag(tagId, 340).
                int id = 0;
                if (data != null && data.size() > 0) {
                    id = data.get(data.size() - 1).getId();
                }
                presenter.loadUsersByTag(tagId, id);
            }
        });
        showLoading("");
        presenter.loadUsersByTag(tagId, 0);
    }

    private void refreshTagState(List<Tag> result) {

        boolean isadd = false;
        // The loop never stops early. A match on any tag hides the add button, and no match shows
        // it.
        for (Tag tag : result) {
            if (tag.getId() == tagId) {
                isadd = true;
            }
        }
        if (isadd) {
            addTagView.setVisibility(View.GONE);
        } else {
            addTagView.setVisibility(View.VISIBLE);
        }
        tags = result;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.add_tag:
                // Sends the stored tags with this tag's name and id; the reply arrives in
                // showTags.
                presenter.saveUserTags(tags, name, tagId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        User user = (User) parent.getAdapter().getItem(position);
        // The cached id is converted to text to compare with the User's string id; a match means
        // the tapped row is the current user.
        if (TextUtils.equals(user.getUser_id(), app.getCacheData().getUserId() + "")) {
            Intent intent = new Intent(this, UserInfoEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            intent.putExtras(bundle);
            startIntentSlideRight(intent);
        } else {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("conversation_type", "C2C");
            intent.putExtra("peer",
                    user.getUser_id());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntentSlideRight(intent);
        }
    }

    @Override
    public void showUsers(List<User> result) {

        // Each page is appended, never replacing what is shown. The blank page follows only the
        // page just received, so a null or empty reply shows it even when earlier pages are
        // already listed.
        dismissLoading();
        if (result != null) {
            data.addAll(result);
            userAdapter.notifyDataSetChanged();
        }
        userListView.hideFooterView();
        if (result == null || result.size() == 0) {
            blankPage.setVisibility(View.VISIBLE);
        } else {
            blankPage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTags(List<Tag> result) {
        // Called after a save; refreshTagState then hides the add button once the returned list
        // contains tagId.
        dismissLoading();
        showToast(getString(R.string.update_succes_msg));
        refreshTagState(result);
    }

}
