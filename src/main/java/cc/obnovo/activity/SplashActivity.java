/*
 * Runs the intro screen: three fixed images in an auto-scrolling pager. A tap on the last page
 * moves on to the main screen for a signed-in user, or to the login screen otherwise. The pager
 * reports each selected page into currentPage, which the click handler checks.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.AutoScrollViewPager;
import cc.obnovo.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private List<Integer> imageIdList;
    private int currentPage = 0;// 当前页面，默认为0
    private AutoScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initData();
        initView();
    }

    public void initData() {

        // Marks the intro as seen as soon as it is created, before the user reaches the last page.
        SharedPreferencesUtil.putBoolean(this, "frist_start", false);
        imageIdList = new ArrayList<Integer>();

        imageIdList.add(R.mipmap.f1);
        imageIdList.add(R.mipmap.f2);
        imageIdList.add(R.mipmap.f3);
    }

    public void initView() {
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setOnMeasure(false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageIdList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(SplashActivity.this);
                imageView.setImageResource(imageIdList.get(position));
                imageView.setOnClickListener(SplashActivity.this);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(0);
        viewPager.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored except on page index 2, the third and last image; adding images means
        // changing this index too.
        if (currentPage == 2) {
            Intent intent;
            if (LangLandApp.instance.getCurrentUser() == null) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // CLEAR_TOP removes activities above the target if it is already in the task.
            // Finishing afterwards keeps back from returning to the intro.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
