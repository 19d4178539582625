package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.SchoolAdapter;
import cc.obnovo.datacenter.model.School;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 按地区("dist_id", "city_id")列出学校, 选中的学校以"school"返回
 */
public class SelectSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<School> schools = new ArrayList<>();
    private SchoolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.title_activity_select_school));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new SchoolAdapter(this, schools);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadSchools();
    }

    private void loadSchools() {
        int distId = getIntent().getIntExtra("dist_id", 0);
        int cityId = getIntent().getIntExtra("city_id", 0);
        subscriptions.add(NetworkManager.getInstance().getSchools(distId, cityId, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<ListResult<School>>() {
                    @Override
                    public void onSuccess(ListResult<School> result) {
                        if (result != null && result.getResp_data() != null) {
                            schools.clear();
                            schools.addAll(result.getResp_data());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("school", schools.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
