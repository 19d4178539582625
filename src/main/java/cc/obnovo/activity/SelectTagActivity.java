package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.SelectTagAdapter;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.presenter.SelectTagPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择一个分类下的标签; 传入"category_id"和用户全部已选"tags", 保存后发送UpdateTagEvent并返回"tags"
 */
public class SelectTagActivity extends BaseActivity implements SelectTagPresenter.View,
        SelectTagAdapter.OnItemClickListener {

    private String categoryId;
    private ArrayList<Tag> selectedTags;
    private SelectTagAdapter adapter;
    private SelectTagPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = getIntent().getStringExtra("category_name");
        setToolbarTitle(TextUtils.isEmpty(name) ? getString(R.string.title_activity_select_tag) : name);
    }

    @Override
    public void initData() {
        categoryId = getIntent().getStringExtra("category_id");
        selectedTags = getIntent().getParcelableArrayListExtra("tags");
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        presenter = new SelectTagPresenter(this);
        presenter.setView(this);
    }

    @Override
    public void initView2() {
        RecyclerView list = (RecyclerView) findViewById(R.id.tag_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectTagAdapter(this, selectedTags);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        presenter.loadSelectedTags(categoryId);
    }

    @Override
    public void showTags(List<Tag> tags) {
        Map<Integer, Boolean> isSelect = new HashMap<>();
        for (int i = 0; i < tags.size(); i++) {
            if (isSelected(tags.get(i))) {
                isSelect.put(i, true);
            }
        }
        adapter.setmData(tags);
        adapter.setIsSelect(isSelect);
    }

    /**
     * 服务器标记为已选(isset为1)的标签加入已选列表
     */
    @Override
    public void showSelectedTags(List<Tag> tags) {
        for (Tag tag : tags) {
            if (1 == tag.getIsset() && !isSelected(tag)) {
                selectedTags.add(tag);
            }
        }
        showTags(tags);
    }

    private boolean isSelected(Tag tag) {
        for (Tag item : selectedTags) {
            if (item.getId() == tag.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.setcheck(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            presenter.saveTags(selectedTags);
            EventBus.getDefault().post(new UpdateTagEvent(selectedTags));
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("tags", selectedTags);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 标签修改事件, UserInfoEditActivity接收
     */
    public static class UpdateTagEvent {
        public List<Tag> tags;

        public UpdateTagEvent(List<Tag> tags) {
            this.tags = tags;
        }
    }
}
