/*
 * Asks the user for the current password and checks it with the server before opening an
 * account-edit screen. The password is RSA-encrypted on the device, and the same encrypted value
 * is later handed to the edit screen. The "forget password" link opens password retrieval instead.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.AccountSecurityPresenter;
import cc.obnovo.utils.LLCrypto;
import cc.obnovo.utils.MobclickAgentEvent;

import com.google.gson.JsonElement;

import rx.Subscription;

public class PasswordCheckActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity title comes from the "title" intent extra; initView2 later sets the toolbar
		// to a fixed string.
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_check);
	}

	@Override
	public void initData() {

	}
	
	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.verify_password));
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.next:
				String pwd = ((EditText) findViewById(R.id.password)).getText()
						.toString();
				// An empty field only shows a toast, and no request is sent.
				if (TextUtils.isEmpty(pwd)) {
					showToast(getResources().getString(R.string.v_password));
				} else {
					String pwdCrypto = LLCrypto.rsaEncrypt(pwd);
					Subscription sub = NetworkManager.getInstance()
							.verifyPassword(pwdCrypto,
									showLoadingAction,
									dismissLoadingAction)
							.subscribe(new HttpResponseSubscriber<JsonElement>() {
								@Override
								public void onSuccess(JsonElement element) {
									// Forwards the "reset_type" and "binding" extras (binding
									// defaults to false), along with the encrypted password, then
									// returns RESULT_OK and closes this screen.
									AccountSecurityPresenter.openAccountEdit(PasswordCheckActivity.this, getIntent().getStringExtra("reset_type"),
											getIntent().getBooleanExtra("binding", false), pwdCrypto);
									setResult(RESULT_OK);
									finish();
								}
								
								@Override
								public void onFailure(ApiException exception) {
									super.onFailure(exception);
									// Runs the default failure handling first, then shows the
									// server's message in a dialog. The screen stays open so the
									// user can try again.
									showMessageDialog(getString(R.string.tip), exception.getMessage(), null);
								}
							});
					// The subscription is kept in the activity's shared list rather than
					// discarded.
					subscriptions.add(sub);
				}
				break;
			case R.id.tv_forget_password: {
				MobclickAgentEvent.onEvent(PasswordCheckActivity.this, "forget_pwd");
				startActivitySlideRight(RetrievePasswordActivity.class);
				break;
			}
		}
	}
}
