/*
 * Shows the installed version name on a scrollable page, and opens the terms or privacy page in
 * WebActivity when the matching view is tapped.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;

public class VersionActivity extends BaseActivity {
    private TextView versionNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_activity);
    }

    @Override
    public void initData() {
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initView2() {
        versionNameText = (TextView) findViewById(R.id.versionName);
        versionNameText.setText(getVersionName());
    }

    /**
     * Looks up this package's own info; if the lookup throws, it logs the stack trace and returns
     * an empty string, so the label shows nothing.
     */
    private String getVersionName() {
        String packageName = getPackageName();
        String versionName = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases pass the page address to WebActivity in the "url" extra; the terms
            // address comes from a string resource.
            case R.id.use_clause:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", getString(R.string.label_langland_url));
                startIntentSlideRight(intent);
                break;
            case R.id.privacy_clause:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://www.app-site.example/privacy_policy.html");
                startIntentSlideRight(intent);
                break;
        }
    }
}
