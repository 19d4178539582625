package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.SearchIndexableListViewActivity;
import cc.obnovo.adapter.SelectLangAdapter;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.utils.FileReadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择母语(可多选), 传入"mother_langs", 结果以"lang"返回
 */
public class SelectNativeLangActivity extends SearchIndexableListViewActivity {

    /**
     * 列表数据, 搜索时会被过滤
     */
    protected ArrayList<LanguageInfo> languages;
    /**
     * 全部语言, 不受搜索影响
     */
    protected List<LanguageInfo> allLanguages;
    protected SelectLangAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(getTitleRes()));
    }

    protected int getTitleRes() {
        return R.string.title_activity_select_native_lang;
    }

    protected String getLangsExtra() {
        return "mother_langs";
    }

    @Override
    public void initData() {
        languages = FileReadUtil.getLanguages(this);
        allLanguages = new ArrayList<>(languages);
        ArrayList<LanguageInfo> selected = getIntent().getParcelableArrayListExtra(getLangsExtra());
        if (selected != null) {
            for (LanguageInfo item : allLanguages) {
                for (LanguageInfo s : selected) {
                    if (item.getInfoType() != LanguageInfo.TYPE_GROUP
                            && item.getLanguage_id().equals(s.getLanguage_id())) {
                        item.setLevel(s.getLevel() > 0 ? s.getLevel() : 5);
                    }
                }
            }
        }
    }

    @Override
    public void initView2() {
        super.initView2();
        adapter = new SelectLangAdapter(this, languages);
        indexableListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageInfo language = adapter.getItem(position);
        if (language.getInfoType() == LanguageInfo.TYPE_GROUP) {
            return;
        }
        if (language.getLevel() > 0) {
            language.setLevel(-1);
            adapter.notifyDataSetChanged();
        } else {
            onLanguageChecked(language);
        }
    }

    /**
     * 母语默认为最高等级
     */
    protected void onLanguageChecked(LanguageInfo language) {
        language.setLevel(5);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            ArrayList<LanguageInfo> result = new ArrayList<>();
            for (LanguageInfo language : allLanguages) {
                if (language.getInfoType() != LanguageInfo.TYPE_GROUP && language.getLevel() > 0) {
                    result.add(language);
                }
            }
            if (result.size() == 0) {
                showToast(getString(R.string.select_lang_empty));
                return true;
            }
            Intent intent = new Intent();
            intent.putExtra("lang", result);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }
}
