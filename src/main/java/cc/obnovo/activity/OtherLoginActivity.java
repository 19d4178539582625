/*
 * Handles third-party login: the "other_type" intent extra selects either the WeChat or the
 * Facebook toolbar title, and the submit button asks OtherAccountLoginPresenter to log in with
 * platform code 3 or 4.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.OtherAccountLoginPresenter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OtherLoginActivity extends BaseActivity implements PlatformActionListener{

	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_login_activity);
	}

	@Override
	public void prepareInBackground() {
		
	}

	@Override
	public void initData() {
		type = getIntent().getStringExtra("other_type");
	}

	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}

	@Override
	protected void onInitialized() {

	}

	@Override
	public void initView2() {
		// Any type other than "wechat", including a missing extra (null), gets the Facebook title.
		if("wechat".equals(type)){
			setToolbarTitle(getString(R.string.wechat_login));
		}else{
			setToolbarTitle(getString(R.string.facebook_login));
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Each tap builds a new presenter. A null or unknown type falls through to code 4, the
		// same as the title choice.
		case R.id.submit:
			// 3 微信, 4 Facebook
			new OtherAccountLoginPresenter(this).loginByPlatform("wechat".equals(type) ? 3 : 4);
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
	
	}

	@Override
	public void onCancel(Platform platform, int i) {
	
	}
}
