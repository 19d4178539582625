package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.fragment.FollowFragment;

/**
 * 我的关注: hosts FollowFragment, the list of users the current user follows.
 */
public class FollowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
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
        setToolbarTitle(getString(R.string.message_toolbar_follows));
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, FollowFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
