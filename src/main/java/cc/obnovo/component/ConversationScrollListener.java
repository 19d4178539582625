/*
 * Tracks scrolling within a top band of setTopHeight pixels and passes the offset, clamped to
 * 0..topHeight, to subclasses through onMoved.
 */
package cc.obnovo.component;

import android.support.v7.widget.RecyclerView;

public abstract class ConversationScrollListener extends RecyclerView.OnScrollListener {
    private int topOffset;
    private int topHeight;

    public void setTopHeight(int height) {
        topHeight = height;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        clipTopOffset();
        onMoved(topOffset);

        // The offset is reported before this dy is added. With height 100, an offset of 90 and a
        // dy of 30 give 120, which is reported as 100 on the next call.
        if((topOffset < topHeight && dy > 0) || (topOffset > 0 && dy < 0)) {
            topOffset += dy;
        }
    }

    private void clipTopOffset() {
        if (topOffset > topHeight) {
            topOffset = topHeight;
        } else if (topOffset < 0) {
            topOffset = 0;
        }
    }

    public abstract void onMoved(int topOffset);
}
