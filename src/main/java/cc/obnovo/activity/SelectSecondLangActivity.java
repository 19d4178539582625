package cc.obnovo.activity;

import android.os.Bundle;

import cc.obnovo.R;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.datacenter.model.LanguageInfo;

/**
 * 选择第二语言(可多选), 选中时选择语言等级, 传入"second_langs", 结果以"lang"返回
 */
public class SelectSecondLangActivity extends SelectNativeLangActivity implements SelectionDialog.SelectionDialogListener {

    private static final int[] LEVELS = {R.string.lang_level_1, R.string.lang_level_2,
            R.string.lang_level_3, R.string.lang_level_4, R.string.lang_level_5};

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_select_second_lang;
    }

    @Override
    protected String getLangsExtra() {
        return "second_langs";
    }

    @Override
    public void initView2() {
        super.initView2();
        // 显示语言等级
        adapter.setType(1);
    }

    @Override
    protected void onLanguageChecked(LanguageInfo language) {
        Bundle bundle = new Bundle();
        bundle.putString("language_id", language.getLanguage_id());
        SelectionDialog.newInstance(LEVELS, 0, bundle, false).show(getSupportFragmentManager(), SelectionDialog.TAG);
    }

    @Override
    public void onSelected(int which, int[] selections, int selectionType, Bundle bundle) {
        if (which < 0 || which >= LEVELS.length) {
            return;
        }
        String languageId = bundle.getString("language_id");
        for (LanguageInfo language : allLanguages) {
            if (language.getInfoType() != LanguageInfo.TYPE_GROUP && languageId.equals(language.getLanguage_id())) {
                language.setLevel(which + 1);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
