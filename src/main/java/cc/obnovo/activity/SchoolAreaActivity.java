/*
 * Walks the user down a three-level region tree, province, city and area, in one list under a tab
 * strip that shows the path chosen so far. A row tap at level 0 or 1 rebuilds the tab titles,
 * selects the next tab and loads the tapped region's children into mData. A tap at level 2 returns
 * all three regions to the caller with result code 11. A tab change reported through onTabChanged
 * clears the deeper choices and reloads that level's list.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.RegionAdapter;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.datacenter.model.Region;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class SchoolAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyTabHost.OnTabChangedListener {
    private MyTabHost tabHost;
    private List<Region> mData;
    private ListView listView;
    /**
     * Level the list shows: 0 provinces, 1 cities, 2 areas; it is changed only in onTabChanged.
     */
    private int currentLevel;
    private RegionAdapter regionAdapter;
    private Region selectedProvince;
    private Region selectedCity;
    private Region selectedArea;

    public SchoolAreaActivity() {
        this.currentLevel = 0;
        // Created here so that the adapter built in initView2 and the load callbacks share one
        // list instance.
        this.mData = new ArrayList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_area_activity);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView2() {
        this.tabHost = (MyTabHost) findViewById(R.id.my_tab_host);
        this.tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
        this.tabHost.setUnSelectColor(getResources().getColor(R.color.text_gray2));
        this.tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
        this.tabHost.setOnTabChangedListener(this);
        this.tabHost.addTitle(getString(R.string.please_select));
        this.listView = (ListView) findViewById(R.id.list);
        this.regionAdapter = new RegionAdapter(this, this.mData);
        this.listView.setAdapter(this.regionAdapter);
        this.listView.setOnItemClickListener(this);
        // The first level is loaded with id 0; later levels are loaded with the chosen parent's
        // id.
        loadRegions(0);
    }

    @Override
    public void onTabChanged(int level) {
        // Reporting the current level again does nothing, so the list is not reloaded.
        if (level != this.currentLevel) {
            this.currentLevel = level;
            // Level 2 and above fall to default and only update currentLevel.
            switch (level) {
                case 0:
                    this.tabHost.clearTitle();
                    this.tabHost.addTitle(getString(R.string.please_select));
                    this.tabHost.selectIndex(0);
                    this.selectedProvince = null;
                    this.selectedCity = null;
                    this.selectedArea = null;
                    loadRegions(0);
                    return;
                case 1:
                    this.tabHost.clearTitle();
                    // Returning to level 1 needs selectedProvince, which is set once a province
                    // row has been tapped.
                    this.tabHost.addTitle(this.selectedProvince.getArea());
                    this.tabHost.addTitle(getString(R.string.please_select));
                    this.tabHost.selectIndex(1);
                    this.selectedCity = null;
                    this.selectedArea = null;
                    loadRegions(this.selectedProvince.getId());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The subscription is kept in the base class's subscriptions list.
     */
    private void loadRegions(int region_id) {
        this.subscriptions.add(NetworkManager.getInstance().getRegion(region_id, this.showLoadingAction, this.dismissLoadingAction).subscribe(new HttpResponseSubscriber<ListResult<Region>>() {
            @Override
            public void onSuccess(ListResult<Region> regions) {
                showRegions(regions);
            }

            public void showRegions(ListResult<Region> rs) {
                // A null result or null data leaves the current rows in place.
                if (!(rs == null || rs.getResp_data() == null)) {
                    // Scrolls to the top first, so a new level does not open at the old position;
                    // the rows are then replaced in place, because the adapter holds this same
                    // list object.
                    SchoolAreaActivity.this.listView.setSelection(0);
                    SchoolAreaActivity.this.mData.clear();
                    SchoolAreaActivity.this.mData.addAll(rs.getResp_data());
                    SchoolAreaActivity.this.regionAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row belongs to the level in currentLevel; this method rebuilds tabs and loads
        // lists but never changes currentLevel itself.
        Region region = this.mData.get(i);
        switch (this.currentLevel) {
            case 0:
                this.selectedProvince = region;
                this.tabHost.clearTitle();
                this.tabHost.addTitle(this.selectedProvince.getArea());
                this.tabHost.addTitle(getString(R.string.please_select));
                this.tabHost.selectIndex(1);
                loadRegions(this.selectedProvince.getId());
                return;
            case 1:
                this.selectedCity = region;
                this.tabHost.clearTitle();
                this.tabHost.addTitle(this.selectedProvince.getArea());
                this.tabHost.addTitle(this.selectedCity.getArea());
                this.tabHost.addTitle(getString(R.string.please_select));
                // Tab titles are rebuilt from scratch each time: each chosen name, then a
                // please-select title for the next level.
                this.tabHost.selectIndex(2);
                loadRegions(this.selectedCity.getId());
                return;
            case 2:
                this.selectedArea = region;
                this.tabHost.clearTitle();
                this.tabHost.addTitle(this.selectedProvince.getArea());
                this.tabHost.addTitle(this.selectedCity.getArea());
                this.tabHost.addTitle(this.selectedArea.getArea());
                // The three regions go back on the launching intent; SchoolActivity reads them
                // under these keys for request code 1.
                Intent intent = getIntent();
                intent.putExtra("province", this.selectedProvince);
                intent.putExtra("city", this.selectedCity);
                intent.putExtra("area", this.selectedArea);
                setResult(11, intent);
                finish();
                return;
            default:
                return;
        }
    }
}
