/*
 * Draws one extra header view over a ListView, outside its adapter rows, so the current section's
 * title stays at the top. The header is measured and laid out by hand in onMeasure and onLayout.
 * dispatchDraw paints it after the rows, and only while mHeaderViewVisible is set.
 * configureHeaderView asks the adapter for the state of the first visible row and lets it fill the
 * header. It then hides the header, places it at the top, or slides and fades it upward as the
 * next section arrives. The adapter must implement PinnedHeaderAdapter, since setAdapter casts it.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView keeping the header of the section at the top pinned over the list; the next section's
 * header pushes it up. The adapter (a PinnedHeaderAdapter) fills the header and tells its state;
 * the list's scroll listener calls configureHeaderView with the first visible row.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * This is the contract the list's adapter must also implement. The three constants are the
     * only states configureHeaderView reacts to.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** The header state for the given row: gone, visible, or pushed up by the next section. */
        int getPinnedHeaderState(int position);

        /** Fills the header for the section of the given row. */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    /**
     * This is the same object as the ListView adapter, cast once in setAdapter.
     */
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw. It starts false, so nothing is drawn
     * before the first configuration.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // With a header in place, the fading edge is switched off, so rows are not faded at
            // the list's edges.
            setFadingEdgeLength(0);
        }
        // requestLayout makes onMeasure and onLayout run again, so the new view gets its size and
        // position.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a PinnedHeaderAdapter fails this cast with a ClassCastException.
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it is measured here by hand with the
            // list's own specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is laid out at the top first. configureHeaderView then moves it if the
            // state is pushed up.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Configuring here keeps the header right after any layout pass, not only after
            // scrolls.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // Rows added with addHeaderView come before the adapter's rows, so the list position is
        // turned into an adapter position. It is negative while such a row is on top.
        position -= getHeaderViewsCount();
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // The header is laid out again only when it has moved, so a steady scroll does not
                // repeat the layout.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no rows there is nothing to push against, so the header keeps its previous
                // visibility and place.
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                // Example: header 60 px high and the first row's bottom at 45 px. Then y = -15, so
                // the header spans -15 to 45 and its bottom meets the row's, and alpha = 255 * 45
                // / 60 = 191. Once bottom is 60 or more, the header sits at 0 with full alpha.
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                int alpha = bottom < headerHeight ? MAX_ALPHA * (headerHeight + y) / headerHeight : MAX_ALPHA;
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them. drawChild needs the frame's
        // drawing time.
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
