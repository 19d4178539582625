/*
 * Lets a caller observe size changes of a LinearLayout: onSizeChanged first runs the normal
 * handling, then forwards the new and old width and height to the one registered listener, if any.
 */
package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
    private OnResizeRelativeListener mListener;

    public interface OnResizeRelativeListener {
        void OnResizeRelative(int w, int h, int oldw, int oldh);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener l) {
        this.mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Values pass through unchanged; a listener set later sees only later size changes.
        if (mListener != null)
            mListener.OnResizeRelative(w, h, oldw, oldh);
    }
}
