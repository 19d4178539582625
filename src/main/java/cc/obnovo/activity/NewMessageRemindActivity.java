/*
 * Shows three check boxes for new-message notices and keeps each box's state as a boolean in a
 * private preferences file. initView2 opens the file, sets every box from its stored value and
 * then registers this activity as the listener; onCheckedChanged writes a changed box back under
 * the key it was read from.
 */
package cc.obnovo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

/**
 * 新信息提醒,此页存储到sharedPreference的类型为boolean布尔型
 */
public class NewMessageRemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Opened in initView2; onCheckedChanged relies on it being set, which holds because the
	 * listeners are registered only after this assignment.
	 */
	private SharedPreferences settingsPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_remind);
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.new_message_notice));
		settingsPrefs = getSharedPreferences("new_messages_notification_settings", Context.MODE_PRIVATE);
		CheckBox newMessageNoticeCheck = (CheckBox) findViewById(R.id.new_message_notice_check);
		// Each box is set before its listener is attached, so loading stored values does not write
		// them back. When a key is absent, not disturb defaults to false and no sound and no
		// vibrator default to true.
		newMessageNoticeCheck.setChecked(settingsPrefs.getBoolean("new_messages_not_disturb", false));
		newMessageNoticeCheck.setOnCheckedChangeListener(this);
		CheckBox voiceCheck = (CheckBox) findViewById(R.id.voice_check);
		voiceCheck.setChecked(settingsPrefs.getBoolean("new_messages_no_sound", true));
		voiceCheck.setOnCheckedChangeListener(this);
		CheckBox shockCheck = (CheckBox) findViewById(R.id.vibration_check);
		shockCheck.setChecked(settingsPrefs.getBoolean("new_messages_no_vibrator", true));
		shockCheck.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onInitialized() {

	}

	@Override
	public void prepareInBackground() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = settingsPrefs.edit();
		// Box ids map to the same three keys read in initView2; any other id puts nothing, so the
		// apply below changes no value.
		switch (buttonView.getId()) {
			case R.id.new_message_notice_check:
				editor.putBoolean("new_messages_not_disturb", isChecked);
				break;
			case R.id.voice_check:
				editor.putBoolean("new_messages_no_sound", isChecked);
				break;
			case R.id.vibration_check:
				editor.putBoolean("new_messages_no_vibrator", isChecked);
				break;
			default:
				break;
		}
		// apply writes the change asynchronously and reports no error to this code.
		editor.apply();
	}
}
