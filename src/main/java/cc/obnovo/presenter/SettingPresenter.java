/*
 * Lets the user switch the app's system language. showLangDialog opens a two-entry dialog with
 * this presenter as its listener. OnSelectLang stores the chosen id, clears the cached language
 * list and restarts MainActivity with a flag set. The HTTP callbacks only close the loading
 * indicator and, on failure, show a message dialog.
 */
package cc.obnovo.presenter;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SelectSparringLangDialog;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置相关的Presenter
 */
public class SettingPresenter extends HttpCallBack implements
		SelectSparringLangDialog.SelectLangListener {

	private SettingActivity activity;

	public SettingPresenter(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * 选择系统语言
	 */
	public void showLangDialog() {
		// The list holds the Chinese and English entries in that order, each looked up by its
		// English name through the file reader.
		List<LanguageInfo> languageInfos = new ArrayList<>();
		languageInfos.add(FileReadUtil.findLanguageByEnglishName(activity, "Chinese"));
		languageInfos.add(FileReadUtil.findLanguageByEnglishName(activity, "English"));
		SelectSparringLangDialog selectSparringLangDialog = new SelectSparringLangDialog();
		selectSparringLangDialog.setLangs(languageInfos);
		selectSparringLangDialog.setSelectLangListener(this);
		selectSparringLangDialog.show(activity.getSupportFragmentManager(),
				"SelectSparringLangDialog");
	}

	@Override
	public void onSuccess(String content) {
		try {
			// Any exception from dismissing the loading indicator is swallowed, so this success
			// callback does not pass an Exception to its caller.
			activity.dismissLoading();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onFailure(int statusCode, String error_msg) {
		activity.dismissLoading();
		String title = activity.getString(R.string.tip);
		// When the error text is a JSON object with a message field, that field replaces it.
		// Otherwise the raw text is shown, including when parsing fails. For example,
		// {"message":"x"} shows x.
		if (!StringUtil.isEmpty(error_msg)) {
			try {
				JSONObject object = new JSONObject(error_msg);
				if (object.has("message")) {
					error_msg = object.getString("message");
				}
			} catch (JSONException e) {
			}
		}
		activity.showMessageDialog(title, error_msg, null);
	}


	@Override
	public void OnSelectLang(LanguageInfo language) {
		// The chosen id is saved under sys_lang_v2 before the cached list is cleared and
		// MainActivity is started with chang_sys set to true. This screen is then finished.
		SharedPreferencesUtil.putString(activity,
				"sys_lang_v2", language.getLanguage_id());
		LangLandApp.languageInfos.clear();
		Intent intent = new Intent(activity,MainActivity.class);
		intent.putExtra("chang_sys",true);
		activity.startIntentSlideRight(intent);
		activity.finish();
	}
}
