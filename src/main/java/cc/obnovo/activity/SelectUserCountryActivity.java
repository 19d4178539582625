package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.SearchIndexableListViewActivity;
import cc.obnovo.adapter.SelectCountryAdapter;
import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.utils.FileReadUtil;

import java.util.ArrayList;

/**
 * 选择用户所在国家, 结果以"countryCode"(CountryInfo)返回, resultCode为0
 */
public class SelectUserCountryActivity extends SearchIndexableListViewActivity {

    private ArrayList<CountryInfo> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_activity_select_user_country));
    }

    @Override
    public void initData() {
        countries = FileReadUtil.getCountries(this);
    }

    @Override
    public void initView2() {
        super.initView2();
        indexableListView.setAdapter(new SelectCountryAdapter(this, countries));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CountryInfo country = (CountryInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("countryCode", country);
        setResult(0, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
