/*
 * Shared toolbar setup for activities: it sets the navigation icon and title on creation, lets
 * subclasses change the title text, and inflates content only when the login state allows it.
 */
package cc.obnovo.activity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cc.obnovo.R;

public abstract class BaseActivity extends TransStatusBarActivity implements
		View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolbar toolbar = getToolbar();
		if (toolbar != null && isToolbarEnabled()) {
			// The back icon is set only when there is no left bar button and the subclass allows
			// it; the cancel description is set either way.
			if (!showLeftBarButton() && showBackButton()) {
				toolbar.setNavigationIcon(R.mipmap.back);
			}
			toolbar.setNavigationContentDescription(getString(R.string.cancel));
		}
		titleView.setText(getTitle());
	}

	/**
	 * 是否显示返回图标 (only when there is no left bar button)
	 */
	protected boolean showBackButton() {
		return true;
	}

	public void setToolbarTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		// When the center area holds more than one child, it is cleared and left with only the
		// title view.
		if(centerView.getChildCount()>1){
			centerView.removeAllViews();
			centerView.addView(titleView);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// When login is required and the data is not ready, no layout is inflated and
		// startInitialization is not called.
		if (!requiresLogin() || dataReady) {
			super.setContentView(layoutResID);
			startInitialization();
		}
	}
}
