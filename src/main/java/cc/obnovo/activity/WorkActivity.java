/*
 * Edits a user's company and job title and returns them to the caller. The submit menu action puts
 * both texts into the launching intent and finishes with result code 8. Back also finishes with
 * code 8 but attaches no intent.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

public class WorkActivity extends BaseActivity implements View.OnClickListener {

	private EditText companyInput;
	private EditText jobInput;

	@Override
	protected boolean shouldUseScrollView()
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_work);
		companyInput = (EditText) findViewById(R.id.company);
		jobInput = (EditText) findViewById(R.id.job);

		// Expects the launching intent to carry extras with a non-null company string, since its
		// length is used to put the cursor at the end.
		String company = getIntent().getExtras().getString("company");
		companyInput.setText(company);
		String job = getIntent().getExtras().getString("job");
		jobInput.setText(job);
		companyInput.setSelection(company.length());
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		setToolbarTitle(getString(R.string.title_activity_work));
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView2() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reg_profile_other_info,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId()==R.id.action_submit){
			getIntent().getExtras().clear();
			// The new values replace any company and job extras in the intent that is handed back.
			getIntent().putExtra("company",companyInput.getText().toString());
			getIntent().putExtra("job",jobInput.getText().toString());
			setResult(8,getIntent());
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(8);
		super.onBackPressed();
	}
}
