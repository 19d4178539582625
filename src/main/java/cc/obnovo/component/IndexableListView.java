/*
 * Draws the adapter's section labels in a strip at the right edge and turns touches on that strip
 * into jumps. getSections supplies the labels only when the adapter is a SectionIndexer with at
 * least one section. dispatchDraw splits the padded height into equal slots, one per label, and
 * onTouchEvent maps a touch's y to the same slot through sectionAt, so drawing and hit testing
 * agree. A gesture that starts inside the strip sets indexing and keeps the later moves until the
 * finger lifts.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with a column of section letters at its right edge (when fast scroll is enabled): a
 * touch on a letter jumps to the first row of that section of the adapter's SectionIndexer.
 */
public class IndexableListView extends ListView {
    private boolean indexEnabled = false;
    private boolean indexing = false;
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        indexPaint.setColor(Color.GRAY);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // This only switches the letter strip drawn by this class; super is not called, so the
        // base fast scroller is left as it was.
        indexEnabled = enabled;
        invalidate();
    }

    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections != null && sections.length > 0) {
                return sections;
            }
        }
        return null;
    }

    private float indexWidth() {
        // The strip is 24dp wide; for example, at density 2.0 it is 48px.
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (!indexEnabled || sections == null) {
            return;
        }
        // Each label gets an equal slice of the padded height; for example, a view 520px high with
        // 10px padding top and bottom and 5 sections gives 100px per slice.
        float sectionHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() - indexWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative, so subtracting it centres the glyph in its slice: with a 20px
            // slice and ascent -10 the baseline sits 15px down, and the text spans 5px to 15px.
            float y = getPaddingTop() + sectionHeight * i + (sectionHeight - indexPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, indexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        if (indexEnabled && sections != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a press inside the right strip starts indexing; a press anywhere else
                    // goes to the normal list handling below.
                    if (ev.getX() >= getWidth() - indexWidth()) {
                        indexing = true;
                        jumpToSection(sectionAt(ev.getY(), sections.length));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once indexing has started, moves keep jumping even when the finger leaves
                    // the strip, and returning true keeps the list from scrolling under them.
                    if (indexing) {
                        jumpToSection(sectionAt(ev.getY(), sections.length));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (indexing) {
                        indexing = false;
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private int sectionAt(float y, int count) {
        float sectionHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
        // With the 520px example above, y = 260 gives (260 - 10) / 100 = 2.5, which truncates to
        // section 2; touches above or below the slots clamp to the first or last section.
        int section = (int) ((y - getPaddingTop()) / sectionHeight);
        return Math.max(0, Math.min(count - 1, section));
    }

    /** Scrolls to the first row of the given section. */
    public void jumpToSection(int section) {
        if (getAdapter() instanceof SectionIndexer) {
            // getPositionForSection counts adapter rows, while setSelection also counts header
            // views, so the header count is added.
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section) + getHeaderViewsCount());
        }
    }
}
