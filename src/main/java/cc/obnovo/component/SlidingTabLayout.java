/*
 * Keeps a horizontally scrollable strip of tabs in step with a ViewPager. setViewPager registers a
 * page-change listener and rebuilds the tabs from the adapter's titles, and each tab's click calls
 * setCurrentItem with its index. As pages scroll, the listener passes the position and offset to
 * the inner TabStrip. The strip draws an indicator sliding between two tabs and a divider after
 * each tab but the last. The listener also scrolls this view to keep the moving tab about a third
 * of the way in from the left. Tabs are built only in setViewPager, so setCustomTabView must come
 * before it.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of a ViewPager (its page titles), with an indicator under
 * the selected tab and dividers between tabs. A tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower than the
        // view.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // A HorizontalScrollView holds one child, so all tabs live inside this strip.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Each tab is inflated from layoutResId; its title goes into the TextView textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int color) {
        mTabStrip.indicatorPaint.setColor(color);
        // onDraw reads this paint, so invalidating makes the new colour show at once.
        mTabStrip.invalidate();
    }

    public void setDividerColors(int color) {
        mTabStrip.dividerPaint.setColor(color);
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // A listener is added only when the pager changes. Calling this again with the same pager
        // just rebuilds the tabs.
        if (mViewPager != viewPager) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mTabStrip.onPageScrolled(position, positionOffset);
                    View tab = mTabStrip.getChildAt(position);
                    if (tab != null) {
                        // The scroll target is the tab's left edge, plus the part of its width
                        // already scrolled past, minus a third of this view's width. For a tab at
                        // x 300 that is 200 wide, offset 0.5 and a 600-wide view: 300 + 100 - 200
                        // = 200. HorizontalScrollView clamps targets outside its range.
                        scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                    }
                }
            });
        }
        mViewPager = viewPager;
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Old tabs are dropped first, so repeated calls never duplicate them. With no adapter the
        // strip stays empty.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            // A layout id of 0 means no custom layout has been set.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // textViewId must name a TextView inside the inflated layout, or the cast or the
                // setText below throws.
                titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                // Sets 16 dp of side padding and 8 dp above and below, in pixels. At density 2
                // that is 32 and 16 px.
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                titleView.setPadding(pad, pad / 2, pad, pad / 2);
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));
            // The index is copied into a final local so each click listener keeps its own.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Puts the indicator under the current page at once, before any scroll event arrives.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
    }

    private static class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint();
        final Paint dividerPaint = new Paint();
        /**
         * Holds the page index and a fraction from 0 to 1 towards the next page, as given by
         * onPageScrolled. onDraw turns them into the indicator's place.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default. This turns drawing on so the dividers and
            // indicator appear.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            float density = getResources().getDisplayMetrics().density;
            // Dividers go at the right edge of every tab but the last. Each is one density unit (1
            // dp) wide and covers the middle half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density, height * 3 / 4f, dividerPaint);
            }
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft(), right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (next != null && selectionOffset > 0) {
                // Interpolates between the two tabs. Halfway from a tab spanning 0 to 100 to one
                // spanning 100 to 250 gives left 50 and right 175.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The indicator is 3 dp tall, along the strip's bottom edge.
            canvas.drawRect(left, height - 3 * density, right, height, indicatorPaint);
        }
    }
}
