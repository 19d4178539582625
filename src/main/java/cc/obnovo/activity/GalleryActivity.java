/*
 * Image pager: takes an array of image URLs and a start index from the launching Intent, shows
 * them through GalleryAdapter in a ViewPager and keeps a "current/total" caption in step with the
 * selected page.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.GalleryAdapter;

public class GalleryActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView textView;

	private String[] imageUrls;
	private int index;

	public static String EXTRA_URLS = "url";
	public static String EXTRA_INDEX = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		imageUrls = intent.getStringArrayExtra(EXTRA_URLS);
		// Opens on the first image when no index is given.
		index = intent.getIntExtra(EXTRA_INDEX, 0);
	}

	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}

	@Override
	public void initView2() {
		setToolbarTitle(getString(R.string.photoGallery));

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		textView = (TextView) findViewById(R.id.page_title);
		// With a single image the caption is hidden; otherwise it counts from 1, so index 2 of 5
		// URLs shows "3/5".
		if (imageUrls.length < 2) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(String.format("%d/%d", index + 1, imageUrls.length));
		}
		viewPager.setAdapter(new GalleryAdapter(this, imageUrls));
		viewPager.setCurrentItem(index);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the caption in step with swipes, using the same 1-based numbering.
				textView.setText(String.format("%d/%d", position + 1, imageUrls.length));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

}
