/*
 * Drives an ImageView's image matrix by hand. fitImage sets a centred fit whenever the drawable or
 * the view size changes. The scale detector multiplies the matrix around the pinch point, and
 * single-finger drags translate it. After each pinch or drag, fixTranslation shifts the matrix so
 * the image is centred on any axis where it is smaller than the view and leaves no gap at the
 * edges otherwise. scale tracks the current zoom so it can be clamped between fitScale and
 * MAX_SCALE times fitScale.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view and can be zoomed by pinching (up to MAX_SCALE times the fit)
 * and moved by dragging, kept from leaving the view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float fitScale = 1f;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView use the matrix set below instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the proposed zoom and then works out the factor actually applied. With
                // fit 0.5, current 1.9 and a pinch factor of 1.2, the product 2.28 is clamped to
                // 2.0 (4 × 0.5), so the matrix is scaled by 2.0 / 1.9, about 1.05.
                float newScale = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable resets any zoom and pan to the fit.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the view's size is 0, and some drawables report no intrinsic size. Both
        // cases leave the matrix as it is until a later call.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. A 1000×500 image in a 400×400 view gives
        // min(0.4, 0.8) = 0.4, so 400×200, then moved down by (400 - 200) / 2 = 100 to centre it.
        fitScale = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
        scale = fitScale;
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch updates the matrix before the drag
        // code below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // When the image is zoomed in, the parent is asked not to take the drag. At the
                // fit size, the parent may take it.
                getParent().requestDisallowInterceptTouchEvent(scale > fitScale);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress, so a pinch does not also
                // pan the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                }
                // last is updated even when not dragging, so the next drag starts from here
                // without a jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger lifts, last moves to the other of the first two pointers, so the
                // drag goes on from the remaining finger without a jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Consuming every event lets the scale detector and the drag code see the whole gesture.
        return true;
    }

    /** Centres an image smaller than the view and keeps a larger one covering it. */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // These are the image's bounds in view coordinates under the current matrix.
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            // An image narrower than the view is centred. An image 300 wide with its left edge at
            // 20 in a 400-wide view gives dx = (400 - 300) / 2 - 20 = 30.
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            // An image wider than the view closes a gap on the left by moving left, and a gap on
            // the right by moving right.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
