/*
 * Draws a column of adapter strings around a centre row and turns drags into changes of the
 * current item. While a finger moves, scrollingOffset holds the pixel shift of the rows. Each time
 * it passes half a row, it is pulled back by one row height and turn moves the current item by
 * one, which notifies the listeners through setCurrentItem. onDraw paints the visible rows plus
 * one more at each end at their shifted places, the centre one in the larger black paint, and
 * wraps indexes on a cyclic wheel. Releasing the finger drops the leftover offset, so the wheel
 * snaps to the current item.
 */
package cc.obnovo.component.datepickwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cc.obnovo.component.datepickwheel.adapters.WheelAdapter;

/**
 * A wheel of text items turned by dragging up and down; the middle row is the current item. A
 * cyclic wheel goes on from the last item to the first and back.
 */
public class WheelView extends View {
    /**
     * The number of rows shown at once. It also sets the measured height: five row heights plus
     * padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * This is 40 dp in pixels. The same height is used for measuring, drawing and deciding when a
     * drag has moved one row.
     */
    private final int itemHeight;
    private float lastY;
    /**
     * The pixel shift of all rows from their rest place during a drag. onTouchEvent keeps it
     * within half a row either way.
     */
    private float scrollingOffset = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes the text sizes follow the user's font-size setting, while itemHeight
        // below uses plain density.
        float density = getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(16 * density);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(18 * density);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Listeners are not checked for duplicates, so one added twice is called twice.
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item and tells the listeners. An index out of range wraps round on a
     * cyclic wheel and is ignored otherwise. The wheel moves at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        // With no adapter or no items there is nothing to select.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps both ways: with 12 items, 13 becomes 1 and -1 becomes 11. Adding count again
            // keeps Java's negative remainder from giving a negative index.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called on a copy of the list, so one can add a listener during its
            // callback without a ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    /** Turns the wheel by the given number of items (negative: towards the first item). */
    private void turn(int items) {
        // This is called only from onTouchEvent after its adapter check, so the adapter is set and
        // has items here.
        int count = adapter.getItemsCount();
        int index = currentItem + items;
        if (!isCyclic) {
            // A non-cyclic wheel stops at its ends. Turning past the last item keeps the last item
            // current rather than being ignored by setCurrentItem.
            index = Math.max(0, Math.min(count - 1, index));
        }
        setCurrentItem(index, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter != null ? adapter.getMaximumLength() : 0;
        // The width fits the longest item, at least four characters, each counted as the width of
        // a 0 in the larger paint. resolveSize then applies the parent's limits.
        int width = (int) (Math.max(length, 4) * valuePaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Two rows above and two below the centre are visible. half is 3, so one more row at each
        // end is drawn and slides into view while dragging.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            // Rows for which the adapter returns null are skipped and leave a blank space.
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            Paint paint = i == 0 ? valuePaint : itemPaint;
            // Subtracting the mean of ascent and descent centres the text vertically on y instead
            // of using y as its baseline.
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with 80 px rows: a 100 px drag down makes the offset 100, and one turn
                // back leaves 20. A further 30 px down gives 50, which is above 40, so the wheel
                // turns again and the offset becomes -30.
                scrollingOffset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down by one row brings the previous item to the middle
                while (scrollingOffset > itemHeight / 2f) {
                    scrollingOffset -= itemHeight;
                    turn(-1);
                }
                while (scrollingOffset < -itemHeight / 2f) {
                    scrollingOffset += itemHeight;
                    turn(1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or settling. The leftover offset is dropped and the current
                // item snaps to the middle.
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
