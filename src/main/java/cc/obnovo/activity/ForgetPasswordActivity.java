/*
 * Menu screen for password recovery that sends the user either to the phone reset screen or to the
 * email reset screen.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
	}

	@Override
	public void prepareInBackground() {

	}

	@Override
	protected void onInitialized() {

	}

	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.find_psw));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_phone:
			// The "forget" reset_type puts ForgetPhoneActivity into its password-reset mode rather
			// than its binding or modify mode.
			startActivityWithExtra(ForgetPhoneActivity.class, "reset_type", "forget");
			break;
		case R.id.forget_email:
			startActivitySlideRight(ForgetEmailActivity.class);
			break;
		}
	}
}
