/*
 * Lets the user pick which languages filter topics, and saves the choice as a comma-separated id
 * string under the "topic_filter_lang" preference. The language catalogue lives in the shared
 * LangLandApp.languageInfos list, and when that list is empty, initView2 fetches it from
 * LANGUAGE_FILTER_URL and rebuilds the screen. init wraps the catalogue with an "all" row first
 * and an "other" row last, then marks each row's level from the saved ids, where a level above
 * zero means selected. A click reads those levels back, saves the result and finishes with result
 * code 2001, or warns when nothing is selected.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.FilterLanguageAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterLanguageActivity extends BaseActivity {
	private ListView languageListView;
	private ImageView closeButton;
	private List<LanguageInfo> languageList = new ArrayList<>();
	private FilterLanguageAdapter languageAdapter;
	/**
	 * Stays null when no ids were saved, and then init leaves every language row at whatever level
	 * its shared object already had.
	 */
	private String[] selectedLanguageIds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_language);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return false;
	}

	@Override
	public void initData() {
		String selectedIds = SharedPreferencesUtil.getString(this, "topic_filter_lang", "");
		if (!StringUtil.isEmpty(selectedIds))
			selectedLanguageIds = selectedIds.split(",");
		if (LangLandApp.languageInfos.size() > 0)
			init();
	}

	private void init() {
		// Refilled in place, as the adapter holds this list. Levels are later set on the copied
		// objects, which are the same ones held in LangLandApp.languageInfos.
		languageList.clear();
		languageList.addAll(LangLandApp.languageInfos);
		LanguageInfo allLanguageInfo = new LanguageInfo();
		allLanguageInfo.setLanguage_id("all");
		allLanguageInfo.setLevel(5);
		allLanguageInfo.setFull_name(getString(R.string.all));
		languageList.add(0, allLanguageInfo);
		LanguageInfo otherLanguageInfo = new LanguageInfo();
		otherLanguageInfo.setLanguage_id("other");
		otherLanguageInfo.setLevel(-1);
		otherLanguageInfo.setFull_name(getString(R.string.other));
		languageList.add(otherLanguageInfo);

		// A row ends at level 5 if any saved id equals its numeric id or its language_id, and at
		// -1 otherwise; the break keeps later ids from resetting a match. Example: saved "other"
		// leaves "other" at 5 and "all" and every language at -1.
		if (selectedLanguageIds != null && selectedLanguageIds.length > 0) {
			for (LanguageInfo languageInfo : languageList)
				for (String languageId : selectedLanguageIds) {
					if (languageId.equals("" + languageInfo.getId()) || languageId.equals(languageInfo.getLanguage_id())) {
						languageInfo.setLevel(5);
						break;
					} else
						languageInfo.setLevel(-1);
				}
		}
	}

	@Override
	public void initView2() {
		languageListView = (ListView) findViewById(R.id.list);
		languageAdapter = new FilterLanguageAdapter(this, languageList);
		languageListView.setAdapter(languageAdapter);
		closeButton = (ImageView) findViewById(R.id.close);

		if (LangLandApp.languageInfos.size() == 0) {
			showLoading("");
			String url = HttpConstants.LANGUAGE_FILTER_URL;
			NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
				@Override
				public void onSuccess(int statusCode, String respondMsg, JSONArray array) {
					dismissLoading();
					try {
						Gson gson = new Gson();
						// A null or empty array changes nothing, so the list stays as it was
						// before the request.
						if (array != null && array.length() > 0) {
							List<LanguageInfo> languageInfos = new ArrayList<LanguageInfo>();
							for (int i = 0; i < array.length(); i++) {
								LanguageInfo languageInfo = gson.fromJson(array.getJSONObject(i).toString(), LanguageInfo.class);
								languageInfos.add(languageInfo);
							}
							// The shared catalogue is replaced only after every element has
							// parsed, so an exception partway through leaves it untouched.
							LangLandApp.languageInfos.clear();
							LangLandApp.languageInfos.addAll(languageInfos);
							init();
							languageAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		String languageIds = "";
		boolean isReturn = false;
		boolean first = true;
		// Rows are read in list order, so a selected "all" row (first) wins and yields an empty
		// string, while "other" (last) discards the ids gathered before it. Example: languages 3
		// and 7 plus "other" selected build "3,7" and then end as "other".
		for (LanguageInfo info : languageList) {

			if (info.getLevel() > 0) {
				isReturn = true;
				if ("all".equals(info.getLanguage_id()) && info.getLevel() > 0) {
					isReturn = true;
					languageIds = "";
					break;
				} else if ("other".equals(info.getLanguage_id()) && info.getLevel() > 0) {
					isReturn = true;
					languageIds = "other";
					break;
				} else if (first) {
					isReturn = true;
					languageIds += "" + info.getId();
					first = false;
				} else {
					languageIds += "," + info.getId();
					isReturn = true;
				}
			}
		}

		// An empty string is stored when "all" was chosen, and initData reads it back as no saved
		// ids.
		if (isReturn) {
			if (!StringUtil.isEmpty(languageIds)) {
				SharedPreferencesUtil.putString(this, "topic_filter_lang", languageIds);
			} else {
				SharedPreferencesUtil.putString(this, "topic_filter_lang", "");
			}
			setResult(2001);
			finish();
		} else {
			// Reached only when no row has a level above 0.
			showMessageDialog(getString(R.string.tip), getString(R.string.filter_language_fail), null);
		}
	}

	public void setCloseIcon() {
		closeButton.setImageResource(R.mipmap.suer_close);
	}
}
