/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. The header is kept out of
 * sight by a negative top padding equal to its measured height. onTouchEvent tracks a pull that
 * begins at the top, moves state between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH, and on
 * release either hides the header or enters REFRESHING and calls onRefresh. onScroll records the
 * visible range, and when scrolling stops at the last row, onLoadMore shows the footer and calls
 * onLoadingMore. The caller ends each cycle with onRefreshComplete or hideFooterView.
 */
package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.obnovo.R;

/**
 * ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer shown
 * when the last row comes into view). The states follow the pull: RELEASE_TO_REFRESH, PULL_TO_REFRESH,
 * REFRESHING, DONE, LOADING.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public static final int RELEASE_TO_REFRESH = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
    public static final int LOADING = 4;

    /** pulled distance is divided by this, so the header follows the finger at a third of its speed */
    private static final int RATIO = 3;

    private LinearLayout headView;
    private TextView headTipView;
    private ProgressBar headProgress;
    /**
     * The header's natural height, which is also the pull distance needed to reach
     * RELEASE_TO_REFRESH.
     */
    private int headHeight;
    private LinearLayout footView;

    private int state = DONE;
    private boolean refreshable = true;
    /**
     * Decides whether reaching the end starts a load; loadingMore blocks a second load until
     * hideFooterView clears it.
     */
    private boolean is_load = true;
    private boolean loadingMore = false;
    /**
     * True once the start of the current pull has been recorded in startY; it is reset on each
     * lift.
     */
    private boolean isRecored = false;
    private int startY;
    private int firstItemIndex;
    /**
     * These are list positions, headers included, and onScroll updates them.
     */
    private int lastVisibleIndex;

    private OnRefreshListener refreshListener;
    private OnMyListScroll onMyListScroll;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        headProgress = new ProgressBar(context);
        headTipView = new TextView(context);
        headTipView.setPadding(pad, 0, 0, 0);
        headView.addView(headProgress, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        headView.addView(headTipView);
        headView.setPadding(0, pad, 0, pad);
        // Measured before it is attached, with no size limits, to get the natural height used both
        // for hiding it and for the pull threshold.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus its own height pushes the whole header above the list's top edge.
        headView.setPadding(0, -headHeight, 0, 0);
        // Added first and as a non-selectable header, so it stays the first row, ahead of any
        // header added through setIndexView.
        addHeaderView(headView, null, false);

        footView = new LinearLayout(context);
        footView.setGravity(Gravity.CENTER);
        footView.setPadding(0, pad, 0, pad);
        footView.addView(new ProgressBar(context), new LinearLayout.LayoutParams(pad * 2, pad * 2));
        TextView footTip = new TextView(context);
        footTip.setText(R.string.my_list_view_loading_more);
        footTip.setPadding(pad, 0, 0, 0);
        footView.addView(footTip);
        addFooterView(footView, null, false);
        // The footer stays in the list but is hidden until a load starts.
        footView.setVisibility(View.GONE);

        setOnScrollListener(this);
        // Gives the header its DONE look: hidden, with no spinner.
        changeHeaderViewByState();
    }

    /** Adds a header below the refresh header; headers show in the order they are set. */
    public void setIndexView(View view) {
        addHeaderView(view);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnMyListScroll(OnMyListScroll onMyListScroll) {
        this.onMyListScroll = onMyListScroll;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /** Whether reaching the end of the list loads more. */
    public void setIs_load(boolean is_load) {
        this.is_load = is_load;
    }

    public void setState(int state) {
        // Setting LOADING here blocks pulling; both DONE and LOADING hide the header.
        this.state = state;
        changeHeaderViewByState();
    }

    /** Starts a refresh: the listener's onRefresh loads the first page. */
    public void onLvRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        // Hides the header again. It must be called once onRefresh's work ends, or the list stays
        // in REFRESHING and ignores both pulls and load-more.
        state = DONE;
        changeHeaderViewByState();
    }

    public void hideFooterView() {
        loadingMore = false;
        // Clears loadingMore so that the next time the end is reached another load can start.
        footView.setVisibility(View.GONE);
    }

    private void onLoadMore() {
        // Starts no load while one is running, while refreshing, when loading is switched off, or
        // when no listener is set.
        if (refreshListener != null && is_load && !loadingMore && state != REFRESHING) {
            loadingMore = true;
            footView.setVisibility(View.VISIBLE);
            refreshListener.onLoadingMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Because headers and a footer are added, getAdapter returns the wrapping adapter, whose
        // count includes them, so the check passes once the footer row is visible when scrolling
        // stops.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && lastVisibleIndex >= getAdapter().getCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        // For example, a first visible position of 5 with 8 rows visible makes the last visible
        // position 12.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (onMyListScroll != null) {
            onMyListScroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshable) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked only when the gesture starts with the first row showing.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release during REFRESHING or LOADING changes nothing; a short pull springs
                    // back to DONE, and a pull past the threshold starts the refresh.
                    if (state != REFRESHING && state != LOADING) {
                        if (state == PULL_TO_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                        } else if (state == RELEASE_TO_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onLvRefresh();
                        }
                    }
                    isRecored = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began lower down is picked up here once the list reaches the
                    // top, and the pull is measured from that point.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = y;
                    }
                    if (state != REFRESHING && isRecored && state != LOADING) {
                        // The header moves at a third of the finger's travel: with a 60px header,
                        // 240px of travel gives 80, past the threshold, while 90px gives 30, still
                        // PULL_TO_REFRESH.
                        int pulled = (y - startY) / RATIO;
                        if (state == RELEASE_TO_REFRESH) {
                            // Keeps the list pinned at its first row while the header grows.
                            setSelection(0);
                            if (pulled < headHeight && pulled > 0) {
                                state = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (pulled <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (pulled >= headHeight) {
                                state = RELEASE_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (pulled <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == DONE && pulled > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                        if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                            // The padding is pulled - headHeight: 30 - 60 = -30 shows half of the
                            // header, and 80 - 60 = 20 opens a 20px gap above it.
                            headView.setPadding(0, pulled - headHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // Always passed on, so the list still scrolls and handles taps during a pull.
        return super.onTouchEvent(event);
    }

    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTipView.setText(R.string.my_list_view_release_to_refresh);
                break;
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTipView.setText(R.string.my_list_view_pull_to_refresh);
                break;
            case REFRESHING:
                // Zero padding shows the whole header while refreshing, whatever height the pull
                // left it at.
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                headTipView.setText(R.string.my_list_view_refreshing);
                break;
            // DONE and LOADING both hide the header and reset its text.
            default:
                headView.setPadding(0, -headHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                headTipView.setText(R.string.my_list_view_pull_to_refresh);
                break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadingMore();
    }

    public interface OnMyListScroll {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
