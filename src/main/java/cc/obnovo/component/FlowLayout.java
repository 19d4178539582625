/*
 * Measures and places children in wrapped rows. The two static helpers hold the logic so that
 * CustomListView can reuse it. measureRows must run first, because layoutRows places each child at
 * the size measured there. Both skip GONE children.
 */
package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row at the right edge.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                measureRows(this, widthMeasureSpec, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(this, r - l);
    }

    /** Measures the children and returns the height of the wrapped rows. */
    static int measureRows(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for content; each child is measured AT_MOST this width, so no child is
        // wider than a row.
        int width = MeasureSpec.getSize(widthMeasureSpec) - group.getPaddingLeft() - group.getPaddingRight();
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child that would overflow starts a new row unless it is first in its row (x > 0),
            // so an oversized child still gets a row of its own. Example: width 100 with children
            // of 60, 50 and 30 gives rows [60] and [50, 30].
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added here, because the loop only adds the height of rows it closes.
        return height + rowHeight + group.getPaddingTop() + group.getPaddingBottom();
    }

    /** Places the measured children in rows within the given width. */
    static void layoutRows(ViewGroup group, int totalWidth) {
        int right = totalWidth - group.getPaddingRight();
        int x = group.getPaddingLeft(), y = group.getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Uses the same wrap rule as measureRows, counted from the left padding, so when given
            // the measured width both methods break rows at the same children.
            if (x > group.getPaddingLeft() && x + w > right) {
                x = group.getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
