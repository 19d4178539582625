/*
 * Fills a message dialog's title and content with text fetched from the server. Once the activity
 * is created, it blanks both text views, shows the host's loading indicator and asks
 * ProfitSharePresenter for the data. A successful response is parsed as JSON with title, content
 * and version fields, and the version is stored in SharedPreferences under REWARDTIP_VERSION.
 * onDestroy releases the presenter and drops the callback.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.presenter.CommHttpCallBack;
import cc.obnovo.presenter.ProfitSharePresenter;
import cc.obnovo.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfitShareTipDialog extends IntimacyMessageDialog{

    /**
     * The preference key is prefixed with the fully qualified class name.
     */
    public final static String REWARDTIP_VERSION = ProfitShareTipDialog.class.getName() + " " + "reward_tip_version";
    private ProfitSharePresenter presenter;
    HttpCallBack callBack;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TextView title = (TextView) getView().findViewById(R.id.tv_title);
        final TextView content = (TextView) getView().findViewById(R.id.tv_content);
        title.setText("");
        content.setText("");

        // The host must be a BaseActivity; with any other host this cast throws.
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoading("");
        callBack = new CommHttpCallBack() {
            @Override
            public void onSuccess(String responseBody) {
               baseActivity.dismissLoading();
                try {
                    JSONObject tips = new JSONObject(responseBody);
                    title.setText(tips.getString("title"));
                    content.setText(tips.getString("content"));
                    // The version is saved as its decimal string. If a field is missing or of the
                    // wrong type, JSONException stops the steps that follow it; for example, a bad
                    // version leaves the title and content set but nothing stored.
                    SharedPreferencesUtil.putString(baseActivity, REWARDTIP_VERSION, tips.getInt("version") + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                // The loading indicator is hidden before the inherited failure handling runs.
                baseActivity.dismissLoading();
                super.onFailure(statusCode, responseBody);
            }
        };
        presenter = new ProfitSharePresenter();
        presenter.fetchProfitShare(callBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if the dialog is destroyed before onActivityCreated has run.
        if (presenter != null) {
            presenter.onDestroy();
        }
        callBack = null;
        presenter = null;
    }
}
