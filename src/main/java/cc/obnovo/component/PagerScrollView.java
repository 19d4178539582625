package cc.obnovo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position to an OnScrollListener, keeps reporting while a
 * fling settles after the finger lifts, and calls onBottom whenever the content end is in view.
 */
public class PagerScrollView extends ScrollView{

    // marks the last position of the scroll view
    private int lastScrollY;

    private OnScrollListener onScrollListener;
    private GestureDetector mGestureDetector;

    // detect the scrolling is stopped or not
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int scrollY = getScrollY();

            // the start position and the end position are different, means the stopped scrolling is not finished
            if (lastScrollY != scrollY) {

                // mark the start position is the end scrolling position
                lastScrollY = scrollY;

                // delay to send message and void the false detection
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }

            // Runs on every poll, including the last one where the position no longer changes, so
            // the listener always gets the resting scrollY.
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }
        }

    };

    public PagerScrollView(Context context) {
        super(context);
        init();
    }

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The detector is created here but never fed touch events in this class, so
        // YScrollDetector has no effect on scrolling as written.
        mGestureDetector = new GestureDetector(getContext(), new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Checked on every scroll change, so onBottom can fire many times in a row while the view
        // stays at the end.
        doOnBorderListener();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnScrollListener{

        // for scroll event callback
        public void onScroll(int scrollY);

        // called when the content is scrolled to the bottom
        public void onBottom();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener){
        this.onScrollListener = onScrollListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Resetting lastScrollY on every touch event means the poll started on ACTION_UP compares
        // against the position at release.
        if(onScrollListener != null){
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }

        switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
                // The 20 ms head start gives the fling time to move before the first comparison;
                // otherwise both readings could match and polling would stop at once.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
        }

        return super.onTouchEvent(ev);
    }


    /**
     * Claims a scroll only when the vertical distance is at least the horizontal one, for example
     * dy 12 against dx 5.
     */
    private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(Math.abs(distanceY) >= Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }

    private void doOnBorderListener() {
        View view = getChildAt(0);
        // At the bottom when the first child's measured height fits within scrollY plus the
        // visible height, for example 1800 <= 1200 + 600.
        if (view != null && view.getMeasuredHeight() <= getScrollY() + getHeight()) {

            if(onScrollListener != null){
                onScrollListener.onBottom();
            }
        }
    }

}
