/*
 * Lets a GridView size itself to its content under wrap_content. For a wrap_content height it
 * measures with a very large AT_MOST limit, so the grid reports its full height instead of
 * scrolling. For a wrap_content width it sums the widths of at most one row of children plus
 * spacing.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cc.obnovo.utils.DensityUtil;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
            // bits hold the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            // The count is capped at one row: for example, 5 children in 3 columns sum 3 widths,
            // each followed by one spacing.
            int count = getChildCount();
            if (count >= getNumColumns()) {
                count = getNumColumns();
            }
            int width = 0;
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width += getChildAt(i).getMeasuredWidth();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // getHorizontalSpacing needs Jelly Bean, so older versions add a fixed 15dp
                    // instead.
                    width += DensityUtil.dip2px(getContext(), 15.0F);
                } else {
                    width += getHorizontalSpacing();
                }
            }
            // With no children the width stays 0, and the original width spec is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
