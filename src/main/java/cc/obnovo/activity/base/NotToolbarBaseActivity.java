/*
 * Base for activities that need no login: since requiresLogin is false, setContentView always
 * inflates the layout and starts initialization, and the activity finishes when it is recreated.
 */
package cc.obnovo.activity.base;

import android.view.View;

public abstract class NotToolbarBaseActivity extends SuperBaseActivity implements
        View.OnClickListener {

    @Override
    protected boolean shouldFinishOnRecreate() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!requiresLogin() || dataReady) {
            super.setContentView(layoutResID);
            startInitialization();
        }
    }

}
