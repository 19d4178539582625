/*
 * Email branch of password recovery: when the submit view is clicked, the text of the single email
 * field goes to ForgetEmailPresenter to request the reset.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.ForgetEmailPresenter;

public class ForgetEmailActivity extends BaseActivity {
	private EditText emailInput;
	private ForgetEmailPresenter emailPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_email_activity);
		emailPresenter = new ForgetEmailPresenter(this);
	}

	@Override
	public void prepareInBackground() {

	}

	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}

	@Override
	protected void onInitialized() {

	}

	@Override
	public void initData() {
	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.find_psw));
		emailInput = (EditText) findViewById(R.id.email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The text is sent as typed, with no trimming or empty check in this class.
			emailPresenter.requestResetByEmail(emailInput.getText().toString());
			break;
		}
	}
}
