/*
 * Shows orders in a pager of four status pages below a two-choice top tab bar. Each page is an
 * OrderRecordFragment built with a status code, the current direction and an optional user filter
 * taken from the intent. Picking a top tab sets the direction to 1 or 2, moves the pager back to
 * its first page and passes the new direction to every page fragment built so far. initData must
 * run before the adapter is queried, because page count and titles come from the titles array it
 * fills.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MyTabHost;
import cc.obnovo.fragment.OrderRecordFragment;

import com.viewpagerindicator.TabPageIndicator;

public class OrderListActivity extends BaseActivity implements MyTabHost.OnTabChangedListener {
	private MyTabHost tabHost;
	
	private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Static, so it is shared by every instance of this activity. It stays null until initData
	 * runs, and the adapter reads its length for the page count.
	 */
	private static String[] titles = null;
	
	/**
	 * These four fields keep the latest fragment created for each page so onTabChanged can update
	 * it. Each stays null until the pager first asks for that page.
	 */
	private OrderRecordFragment allFragment;
	private OrderRecordFragment noStartFragment;
	private OrderRecordFragment evFragment;
	private OrderRecordFragment refundFragment;
	
	/**
	 * Set to 1 for top tab 0 and 2 for top tab 1, and passed to each fragment when it is created.
	 */
	private int direction = 1;
	/**
	 * Null when the intent has no "filter_user_id" extra; it is passed unchanged to every page
	 * fragment.
	 */
	private String filterUserId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
	}
	
	@Override
	protected boolean requiresLogin() {
		return true;
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void initData() {
		filterUserId = getIntent().getStringExtra("filter_user_id");
		// The order must match the page indexes in getItem: 0 all, 1 not started, 2 the ev page, 3
		// refund.
		titles = new String[] {getString(R.string.order_all), getString(R.string.order_no_start),
				getString(R.string.order_ev), getString(R.string.order_refund)};
	}

	@Override
	public void initView2() {
		setToolbarCenterLayout(R.layout.order_list_toolbar);
		tabHost = (MyTabHost) findViewById(R.id.tab_host);
		tabHost.setSelectColor(getResources().getColor(R.color.text_bluec9));
		tabHost.setUnSelectColor(getResources().getColor(R.color.text_black));
		tabHost.setIconBackColor(getResources().getColor(R.color.text_bluec9));
		tabHost.setTextSize(15);
		tabHost.addTitle(getString(R.string.order_list_my_buy));
		tabHost.addTitle(getString(R.string.order_list_my_sell));
		tabHost.setOnTabChangedListener(this);
		
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
		
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
			// The page index and the status code differ for the last two pages: index 2 passes 3
			// and index 3 passes 4. Any other index returns null.
			switch (index) {
			case 0:
				allFragment = new OrderRecordFragment(OrderListActivity.this, 0, direction, filterUserId);
				fragment = allFragment;
				break;
			case 1:
				noStartFragment = new OrderRecordFragment(OrderListActivity.this, 1, direction, filterUserId);
				fragment = noStartFragment;
				break;
			case 2:
				evFragment = new OrderRecordFragment(OrderListActivity.this, 3, direction, filterUserId);
				fragment = evFragment;
				break;
			case 3:
				refundFragment = new OrderRecordFragment(OrderListActivity.this, 4, direction, filterUserId);
				fragment = refundFragment;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array; with four titles, position 5 gives
			// title 1.
			return titles[position % titles.length];
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

	@Override
	public void onTabChanged(int index) {
		// Indexes other than 0 and 1 change nothing.
		switch (index) {
		case 0:
			direction = 1;
			tabIndicator.setCurrentItem(0);
			
			// The null checks cover pages the adapter has not created yet; such pages get the new
			// direction from the field when they are built.
			if (allFragment != null) {
				allFragment.setDirection(direction);
			}
			if (noStartFragment != null) {
				noStartFragment.setDirection(direction);
			}
			if (evFragment != null) {
				evFragment.setDirection(direction);
			}
			if (refundFragment != null) {
				refundFragment.setDirection(direction);
			}
			break;
		case 1:
			direction = 2;
			tabIndicator.setCurrentItem(0);
			
			if (allFragment != null) {
				allFragment.setDirection(direction);
			}
			if (noStartFragment != null) {
				noStartFragment.setDirection(direction);
			}
			if (evFragment != null) {
				evFragment.setDirection(direction);
			}
			if (refundFragment != null) {
				refundFragment.setDirection(direction);
			}
			break;
		}
	}

	
}
