/*
 * Displays the activity_present_out_of_time layout only; the BaseActivity hooks are implemented
 * empty.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

public class PresentOutOfTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_out_of_time);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {

    }

    @Override
    public void onClick(View v) {

    }
}
