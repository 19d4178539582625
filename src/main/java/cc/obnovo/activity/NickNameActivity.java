/*
 * Lets the user edit a nickname that the caller passes in as the "full_name" extra, and returns
 * the edited text with result code 11 when the submit menu action is chosen. Pressing back also
 * returns code 11, but with no data Intent.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

/**
 * 昵称
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText nicknameEdit;
	private EditText jobEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		nicknameEdit = (EditText)findViewById(R.id.nickname);
		jobEdit = (EditText)findViewById(R.id.job);
		// The caller must start this screen with extras holding "full_name"; its value seeds the
		// nickname box.
		Bundle bundle = getIntent().getExtras();
		String nickname = bundle.getString("full_name");
		nicknameEdit.setText(nickname);
	}

	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.nick));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the action_submit item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_submit){
			// Replacing the extras with an empty bundle leaves "full_name" as the only value the
			// caller gets back.
			getIntent().replaceExtras(new Bundle());
			getIntent().putExtra("full_name", nicknameEdit.getText().toString());
			// The launching Intent itself is sent back as the result data.
			setResult(11, getIntent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Same code as a submit, so a caller can only tell the two apart by whether the result
		// data is null.
		setResult(11);
		super.onBackPressed();
	}

}
