/*
 * Listens to the report-reason and share-mode dialogs, acting on the topic field. topic is
 * assigned only in hideTopic, so hideTopic must have been called with that topic before either
 * dialog reports a choice. A chosen reason posts a report and, on success, hides the topic locally
 * by storing a HideTopic row. A chosen share mode opens the user-or-group picker for mode 8 or
 * shows a relay toast for mode 9. Then, for every mode, it marks the topic as relayed once and
 * posts a relay count.
 */
package cc.obnovo.presenter;

import android.content.Intent;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.SelectUserOrGroupActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.ReportResonDialog;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles hiding, reporting and sharing for a single topic, on the screen it is made with. No
 * adapter is assigned here, so hiding removes nothing from a list.
 */
public class TopicPresenter implements
		ReportResonDialog.SelectReportResonListener,
		ShareDialog.SelectShareModeListener {

	private BaseActivity baseActivity;

	private TopicAdapter adapter;

	public TopicPresenter(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	/**
	 * Set only by hideTopic, and read by both dialog callbacks.
	 */
	private Topic topic;

	public void hideTopic(Topic topic) {
		this.topic = topic;

		HideTopic hideTopic = new HideTopic();
		// The user id is stored as a string, along with the topic id as the hidden broadcast id.
		hideTopic.setUser_id(topic.getUser_id() + "");
		hideTopic.setBroadcast_id(topic.getId());
		DataHelper.getInstance().insertHideTopic(hideTopic);

		if (adapter != null) {
			adapter.removeData(topic);
		}
	}

	@Override
	public void OnSelectReson(Label label) {
		baseActivity.showLoading("");
		// Reporting needs cache data for the token. The form carries the reason label id, type 1
		// and the topic id.
		String url = HttpConstants.REPORTS_URL + "?access_token="
				+ baseActivity.getLangLandApp().getCacheData().getAccessToken();
		Map<String, String> params = new HashMap<String, String>();
		params.put("reason", label.getId() + "");
		params.put("type", 1 + "");
		params.put("topic_id", topic.getId() + "");
		NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String content) {
						baseActivity.dismissLoading();
						baseActivity.showToast(baseActivity
								.getString(R.string.report_success));
						// A reported topic is then hidden for this user, which reassigns topic to
						// the same object.
						hideTopic(topic);
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						// On failure only the indicator is closed, and no message is shown.
						baseActivity.dismissLoading();
					}
				});
	}

	@Override
	public void selectMode(int ID_MODE) {

		// Mode 8 opens the picker with request code 13 for the activity's result handling. Mode 9
		// only shows a toast, whose text depends on whether the topic was relayed before.
		if (8 == ID_MODE) {
			Intent intent = new Intent(baseActivity,
					SelectUserOrGroupActivity.class);
			baseActivity.startActivityForResult(intent,
					13);
		} else if (9 == ID_MODE) {
			if (topic.getIs_relay() == 0) {
				Toast.makeText(baseActivity,
						baseActivity.getString(R.string.relay_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(baseActivity,
						baseActivity.getString(R.string.relay_success_ed),
						Toast.LENGTH_LONG).show();
			}
		}

		// This runs for every mode, so the relay count rises by one only the first time. For
		// example, relay_num 4 with is_relay 0 becomes 5 with is_relay 1, and a second share
		// leaves it at 5.
		if (topic.getIs_relay() == 0) {
			topic.setIs_relay(1);
			topic.setRelay_num(topic.getRelay_num() + 1);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The relay report is posted every time, even when the local count was not changed.
		StatisticsPresenter.postTopicRelay(topic.getId());
	}
}
