package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.SelectTagCategoryAdapter;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.TagCategory;
import cc.obnovo.presenter.SelectTagCatagoryPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签分类列表, 点击分类进入SelectTagActivity选择标签; 传入用户已有的"tags"
 */
public class SelectTagCategoryActivity extends BaseActivity implements SelectTagCatagoryPresenter.View,
        SelectTagCategoryAdapter.OnItemClickListener {

    private ArrayList<Tag> tags;
    private SelectTagCategoryAdapter adapter;
    private SelectTagCatagoryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag_category);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.title_activity_select_tag_category));
    }

    @Override
    public void initData() {
        tags = getIntent().getParcelableArrayListExtra("tags");
        if (tags == null) {
            tags = new ArrayList<>();
        }
        presenter = new SelectTagCatagoryPresenter(this);
        presenter.setView(this);
    }

    @Override
    public void initView2() {
        RecyclerView list = (RecyclerView) findViewById(R.id.tag_category_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectTagCategoryAdapter(this);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        presenter.loadCategories();
    }

    @Override
    public void showCategories(List<TagCategory> categories) {
        adapter.setmData(categories);
    }

    @Override
    public void onItemClick(View view, int position) {
        TagCategory category = adapter.getItem(position);
        Intent intent = new Intent(this, SelectTagActivity.class);
        intent.putExtra("category_id", category.getId() + "");
        intent.putExtra("category_name", category.getTag_sort());
        intent.putParcelableArrayListExtra("tags", tags);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 保存标签后刷新已选数量
        if (requestCode == 10 && data != null) {
            tags = data.getParcelableArrayListExtra("tags");
            presenter.loadCategories();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
