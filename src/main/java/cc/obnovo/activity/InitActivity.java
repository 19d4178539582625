/*
 * Opens StartActivity at once with a right-to-left slide and finishes itself, so it does not stay
 * on the back stack.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.obnovo.R;

public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StartActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
