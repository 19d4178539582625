/*
 * Draws a translucent layer over the whole content area and clears a padded hole in it over the
 * guided view. An optional pointer dot is drawn on the hole's centre. The hole rectangle, style
 * and click flags are written from outside by the guide before the view is shown. Touches are
 * routed by where they land: inside the hole they are either consumed or passed to the views
 * below, and outside it they reach the overlay's click listener or fall through.
 */
package cc.obnovo.component.tourguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dimmed layer a TourGuide lays over the screen, with a hole over the view it points at. A tap
 * in the hole reaches that view unless disableClickThroughHole; a tap elsewhere reaches the
 * overlay's click listener, or the views below unless disableClick.
 */
public class Overlay extends View {

    public enum Style {
        Circle, Rectangle, RoundRectangle, NoHole
    }

    /**
     * ARGB translucent black, used only when no backgroundBitmap is set.
     */
    int backgroundColor = 0x99000000;
    Bitmap backgroundBitmap;
    boolean disableClick = true;
    boolean disableClickThroughHole = false;
    Style style = Style.Circle;
    Pointer pointer;
    /**
     * Uses the coordinates of the overlay itself, which match the content frame because the
     * overlay fills that frame from its top-left corner; the hole is the target's exact bounds,
     * without the drawing padding.
     */
    final Rect hole = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Overlay(Context context) {
        super(context);
        // A software layer makes the CLEAR transfer mode punch real transparent pixels into the
        // saved layer, so the views underneath show through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing goes into an offscreen layer, so CLEAR erases only the dim fill; restoreToCount
        // then composites the layer, hole included, onto the screen.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        // Six density-independent pixels of margin around the target, for example 12 px at density
        // 2.
        float pad = 6 * getResources().getDisplayMetrics().density;
        RectF rect = new RectF(hole.left - pad, hole.top - pad, hole.right + pad, hole.bottom + pad);
        switch (style) {
            case Circle:
                // The circle covers the longer side of the padded box: a 100 x 40 hole at density
                // 2 becomes a 124 x 64 box, giving radius 62.
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clearPaint);
                break;
            case Rectangle:
                canvas.drawRect(rect, clearPaint);
                break;
            case RoundRectangle:
                canvas.drawRoundRect(rect, pad * 2, pad * 2, clearPaint);
                break;
            // NoHole leaves the dim layer whole.
            default:
                break;
        }
        canvas.restoreToCount(save);
        // The dot is drawn after the layer is restored so the clear paint cannot erase it; its
        // radius is twice the pad.
        if (pointer != null) {
            paint.setColor(pointer.mColor);
            canvas.drawCircle(hole.exactCenterX(), hole.exactCenterY(), pad * 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch coordinates are truncated to ints before testing them against the hole; with
        // NoHole nothing counts as inside.
        boolean inHole = style != Style.NoHole && hole.contains((int) event.getX(), (int) event.getY());
        if (inHole) {
            // Returning false leaves the touch unconsumed so it reaches the target below; true
            // swallows it.
            return disableClickThroughHole;
        }
        // With clicks enabled and no listener, the overlay steps aside and lets the touch reach
        // the views below.
        if (!disableClick && !hasOnClickListeners()) {
            return false;
        }
        // A listener still gets its click through the normal dispatch, but with disableClick the
        // touch is consumed even when nothing handled it.
        return super.dispatchTouchEvent(event) || disableClick;
    }
}
