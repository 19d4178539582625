/*
 * Country picker for phone zones, built on the SMS SDK. The zone-to-rule map comes from the
 * "rules" extra or, when that is missing or empty, from an asynchronous SDK query started in
 * prepareInBackground. The query's callback fills countryRules and reruns initView2 on the UI
 * thread. initView2 builds the list only once rules exist, taking grouped country entries from the
 * SDK and putting a header row before each group. A tapped row is returned with result code 0 as a
 * map of id, code, name, the rules map and page 1.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.adapter.SelectPhoneAdapter;
import cc.obnovo.datacenter.model.CountryPhone;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectCountryActivity extends cc.obnovo.activity.base.SearchIndexableListViewActivity implements AdapterView.OnItemClickListener {
    private SelectPhoneAdapter countryAdapter;
    private ArrayList<CountryPhone> countryList;
    /**
     * Zone code to rule; entries with an empty zone or rule are never added.
     */
    private HashMap<String, String> countryRules;
    /**
     * Stays null when the rules came with the intent and no query is made.
     */
    private EventHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void prepareInBackground() {
        // A map that is present but empty also triggers the query.
        if (this.countryRules == null || this.countryRules.size() == 0) {
            this.handler = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // Any result other than RESULT_COMPLETE passes null, which leaves
                            // countryRules unchanged.
                            onCountryListGot((ArrayList) data);
                        } else {
                            onCountryListGot(null);
                        }
                    }
                }
            };
            SMSSDK.registerEventHandler(this.handler);
            SMSSDK.getSupportedCountries();
        }
    }

    @Override
    protected void onInitialized() {
    }

    @Override
    public void initData() {
        this.countryRules = (HashMap) getIntent().getSerializableExtra("rules");
        if (this.countryRules == null) {
            // Loading stays until initView2 runs again once the lookup has answered.
            showLoading("");
        }
    }

    private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
        if (countries != null) {
            // New entries are merged into any existing map; a repeated zone keeps the last rule
            // seen.
            for (HashMap<String, Object> country : countries) {
                String code = (String) country.get("zone");
                String rule = (String) country.get("rule");
                if (!(TextUtils.isEmpty(code) || TextUtils.isEmpty(rule))) {
                    if (this.countryRules == null) {
                        this.countryRules = new HashMap();
                    }
                    this.countryRules.put(code, rule);
                }
            }
        }
        // The SDK callback may come off the main thread, so the list is built on the UI thread;
        // after a failed lookup this only dismisses the loading view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectCountryActivity.this.initView2();
            }
        });
    }

    @Override
    public void initView2() {
        super.initView2();
        dismissLoading();
        if (this.countryRules != null && this.countryRules.size() != 0) {
            // The rows come from the SDK's grouped list; countryRules only decides whether the
            // list is built at all.
            HashMap<Character, ArrayList<String[]>> map = SMSSDK.getGroupedCountryList();
            this.countryList = new ArrayList();
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                char key = ((Character) it.next()).charValue();
                CountryPhone phone = new CountryPhone();
                // Header row: type "group" with the group's key as its name, followed by the
                // countries under that key.
                phone.setType("group");
                phone.setGroupName("" + key);
                this.countryList.add(phone);
                Iterator countryIterator = ((ArrayList) map.get(Character.valueOf(key))).iterator();
                while (countryIterator.hasNext()) {
                    String[] country = (String[]) countryIterator.next();
                    CountryPhone country_phone = new CountryPhone();
                    country_phone.setGroupName("" + key);
                    // Each SDK entry is read as name, code and id at positions 0, 1 and 2.
                    country_phone.setName(country[0]);
                    country_phone.setCode(country[1]);
                    country_phone.setId(country[2]);
                    this.countryList.add(country_phone);
                }
            }
            this.countryAdapter = new SelectPhoneAdapter(this, this.countryList);
            this.indexableListView.setAdapter(this.countryAdapter);
            this.indexableListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering, including when no handler was ever created, is
            // ignored.
            SMSSDK.unregisterEventHandler(this.handler);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row index maps straight into countryList, header rows included.
        CountryPhone country = this.countryList.get(i);
        HashMap<String, Object> data = new HashMap();
        data.put("id", country.getId());
        data.put("code", country.getCode());
        data.put("name", country.getName());
        // A caller that passes this same map back as the "rules" extra on a later launch gives
        // initData a non-empty countryRules.
        data.put("rules", this.countryRules);
        data.put("page", Integer.valueOf(1));
        // The result goes back on the launching intent under "data", with result code 0.
        getIntent().putExtra("data", data);
        setResult(0, getIntent());
        finish();
    }
}
