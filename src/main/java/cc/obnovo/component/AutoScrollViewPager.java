/*
 * Advances the pages with a Runnable that reposts itself on the view's queue, and can size its
 * height to its tallest child. startAutoScroll removes any pending post first, so repeated calls
 * keep only one timer. stopAutoScroll and detaching from the window clear both the flag and the
 * post.
 */
package cc.obnovo.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that moves to the next page every few seconds once startAutoScroll is called, going
 * back to the first page after the last. With setOnMeasure(true) its height wraps the tallest page.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between moves, and also before the first move.
     */
    private static final long INTERVAL = 4000;
    private boolean onMeasure = true;
    private boolean autoScroll = false;
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the chain once the flag is cleared.
            if (!autoScroll) {
                return;
            }
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps: with 3 pages, page 2 moves to (2+1)%3 = 0. A null adapter or a
                // single page skips the move but keeps reposting.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasure(boolean onMeasure) {
        this.onMeasure = onMeasure;
        requestLayout();
    }

    public void startAutoScroll() {
        removeCallbacks(scrollTask);
        autoScroll = true;
        postDelayed(scrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onMeasure) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Unbounded height gives each child its natural height; only the pages currently
                // attached as children count.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // EXACTLY pins the pager to the tallest child's height, which is 0 when there are no
            // children.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
